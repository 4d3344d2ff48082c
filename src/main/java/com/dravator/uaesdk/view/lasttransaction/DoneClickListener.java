/*
 * Finishes the last-transaction screen when its done button is pressed. It returns RESULT_OK with
 * "status" true and empty message extras, the same result the activity's back key produces.
 */
package com.dravator.uaesdk.view.lasttransaction;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class DoneClickListener
  implements View.OnClickListener
{
  final MSLastTransactionActivity activity;

  DoneClickListener(MSLastTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    Intent localIntent = new Intent();
    localIntent.putExtra("status", true);
    localIntent.putExtra("statusMessage", "");
    localIntent.putExtra("errMsg", "");
    activity.setResult(Activity.RESULT_OK, localIntent);
    activity.finish();
  }
}
