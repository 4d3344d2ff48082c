package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LastTransactionResponseData;
import com.dravator.uaesdk.data.SessionPrefs;

/**
 * Copies the identifiers of the last transaction into the controller.s cardSaleData and
 * reports that object, not the last-transaction data itself.
 */
class FlaggedLastTransactionRunnable implements java.lang.Runnable {
    FlaggedLastTransactionRunnable(
    		CardTransactionController owner, boolean reset
    				, LastTransactionResponseData resp) { this.owner = owner;
      this.resetSession = reset; 
      data = resp; }
    final CardTransactionController owner;
    final LastTransactionResponseData data;
    final boolean resetSession;
    @Override
    public void run() { if (resetSession) { SessionPrefs.setMerchantKey(""); }
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		owner.cardSaleData.setMID(data.getMID());
		owner.cardSaleData.setTID(data.getTID());
		owner.cardSaleData.setBatchNo(data.getBatchNo());
		owner.cardSaleData.setStandId(data.getStanNo());
		owner.cardSaleData.setRRNO(data.getRRNo());
		owner.cardSaleData.setAuthCode(data.getAuthNo());
		owner.cardSaleData.setDate(data.getTrxDate());
		// Expiry date and switch card type do not come from the last-transaction data. They are
		// set empty so that values already in cardSaleData are not reported.
		owner.cardSaleData.setEmvCardExpdate("");
		owner.cardSaleData.setSwitchCardType("");
		owner.cardSaleData.setVoucherNo(data.getVoucherNo());
		owner.cardSaleData.setCardType(data.getCardType());
		owner.cleanUp();
		owner.resetState();
		owner.listener.onReponseData( owner.cardSaleData );
    }
}
