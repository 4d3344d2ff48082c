/*
 * Finishes a card sale. In the controller's secondary flow with receivers enabled it first calls
 * sendIssuerScript(null), then clears transaction fields and cleans up and resets the controller.
 * It reports the result to the listener last.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;

class CardSaleResponseRunnable implements java.lang.Runnable {
    CardSaleResponseRunnable(CardTransactionController owner, CardSaleResponseData resp) { this.owner = owner; data = resp; }
    final CardTransactionController owner; final CardSaleResponseData data;
    @Override
    public void run() { 
		if ( owner.isSecondaryFlow && owner.receiversEnabled ) { 
			owner.sendIssuerScript( null );
		}
		AppConfig.clearTransactionFields();
		owner.cleanUp();
		owner.resetState();
		
		owner.listener.onReponseData( data );
    }
}
