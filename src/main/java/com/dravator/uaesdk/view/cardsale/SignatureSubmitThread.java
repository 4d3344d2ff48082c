/*
 * Thread that does the same submit as PrintSubmitThread but reaches the activity through
 * DeviceResponseListener. With signature printing on, it submits only once signatureDone is true;
 * otherwise it always submits. It clears the flag after each submit.
 */
package com.dravator.uaesdk.view.cardsale;

import com.dravator.uaesdk.data.SessionPrefs;

class SignatureSubmitThread extends Thread {
    final MSCardSaleSignatureActivity.DeviceResponseListener owner;

    SignatureSubmitThread(MSCardSaleSignatureActivity.DeviceResponseListener owner) {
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
                    this.owner.activity.signatureDone = false;
                }
            }
            else
            {
                this.owner.activity.onSubmitPressed();
                // If onSubmitPressed throws, this reset is skipped and signatureDone stays as it
                // was.
                this.owner.activity.signatureDone = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
