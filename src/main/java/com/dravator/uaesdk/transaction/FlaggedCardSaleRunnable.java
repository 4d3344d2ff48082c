/*
 * Reports a card-sale result after resetting the controller. When resetSession is true it first
 * sets the stored merchant key to an empty string. It then marks AppConfig uninitialized, stamps
 * lastUpdateMillis and runs cleanUp and resetState. The listener is called last, after the
 * controller has been reset.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.SessionPrefs;

class FlaggedCardSaleRunnable implements java.lang.Runnable {
    FlaggedCardSaleRunnable(
    		CardTransactionController owner, boolean reset
    				, CardSaleResponseData resp) { this.owner = owner;
      this.resetSession = reset; 
      data = resp; }
    final CardTransactionController owner;
    final CardSaleResponseData data;
    final boolean resetSession;
    @Override
    public void run() { if (resetSession) { SessionPrefs.setMerchantKey(""); }
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		owner.cleanUp();
		owner.resetState();
		owner.listener.onReponseData( data );
    }
}
