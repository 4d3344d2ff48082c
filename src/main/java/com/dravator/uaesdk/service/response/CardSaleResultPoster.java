/*
 * Delivers the failure response built in startCardSale's catch block to the owner's listener,
 * apart from the owner's shared responseData.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.data.CardSaleResponseData;

class CardSaleResultPoster implements Runnable {

	final CardSaleController owner;
	final CardSaleResponseData data;
	
	CardSaleResultPoster(CardSaleController aOwner, CardSaleResponseData aResponse) {
		this.owner = aOwner;
		this.data = aResponse;
	}
	
	@Override
	public void run() {
		owner.listener.onReponseData(data);
	}

}
