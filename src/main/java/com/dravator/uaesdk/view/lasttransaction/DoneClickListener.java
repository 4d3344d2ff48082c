package com.dravator.uaesdk.view.lasttransaction;

import android.content.Intent;
import android.view.View;

class DoneClickListener
  implements View.OnClickListener
{
  final MSLastTransactionActivity activity;

  DoneClickListener(MSLastTransactionActivity paramLastTransactionActivity)
  {
    this.activity = paramLastTransactionActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    Intent localIntent = new Intent();
    boolean resultType = true;
    localIntent.putExtra("status", resultType);
    localIntent.putExtra("statusMessage", "");
    localIntent.putExtra("errMsg", "");
    activity.setResult(-1, localIntent);
    activity.finish();
  }
}
