/*
 * Background thread that calls onSubmitPressed on the activity reached through
 * PrinterStatusListener and then clears signatureDone. When signature printing is on, it submits
 * only if signatureDone is already true.
 */
package com.dravator.uaesdk.view.cardsale;

import com.dravator.uaesdk.data.SessionPrefs;

class PrintSubmitThread extends Thread
{
    final MSCardSaleSignatureActivity.PrinterStatusListener owner;

    PrintSubmitThread(MSCardSaleSignatureActivity.PrinterStatusListener owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        try
        {
            if (SessionPrefs.isPrintSignature())
            {
                if (this.owner.activity.signatureDone)
                {
                    this.owner.activity.onSubmitPressed();
                    // The flag is cleared only after onSubmitPressed returns without throwing, so
                    // a failed submit leaves it set.
                    this.owner.activity.signatureDone = false;
                }
            }
            else
            {
                this.owner.activity.onSubmitPressed();
                this.owner.activity.signatureDone = false;
            }
        }
        catch (Exception e)
        {
            // Any exception is only printed, so the thread ends quietly and nothing reports the
            // failure to the caller.
            e.printStackTrace();
        }
    }
}
