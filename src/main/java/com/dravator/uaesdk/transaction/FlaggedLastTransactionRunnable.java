package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LastTransactionResponseData;
import com.dravator.uaesdk.data.SessionPrefs;

/**
 * Copies the identifiers of the last transaction into the controller's saleResponseData and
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
		owner.saleResponseData.setMID(data.getMID());
		owner.saleResponseData.setTID(data.getTID());
		owner.saleResponseData.setBatchNo(data.getBatchNo());
		owner.saleResponseData.setStandId(data.getStanNo());
		owner.saleResponseData.setRRNO(data.getRRNo());
		owner.saleResponseData.setAuthCode(data.getAuthNo());
		owner.saleResponseData.setDate(data.getTrxDate());
		// Expiry date and switch card type do not come from the last-transaction data. They are
		// set empty so that values already in saleResponseData are not reported.
		owner.saleResponseData.setEmvCardExpdate("");
		owner.saleResponseData.setSwitchCardType("");
		owner.saleResponseData.setVoucherNo(data.getVoucherNo());
		owner.saleResponseData.setCardType(data.getCardType());
		owner.cleanUp();
		owner.resetState();
		owner.listener.onReponseData( owner.saleResponseData );
    }
}
