/*
 * Runnable that shows a short printing-in-process toast on the activity reached through
 * PrinterStatusListener. Toast needs a thread with a Looper, such as the UI thread.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Activity;
import android.widget.Toast;

import com.dravator.uaesdk.R;

class PrintingToastRunnable implements Runnable
{
    final MSCardSaleSignatureActivity.PrinterStatusListener owner;

    PrintingToastRunnable(MSCardSaleSignatureActivity.PrinterStatusListener owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        Activity activity = this.owner.activity;
        Toast.makeText(activity, activity.getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
    }
}
