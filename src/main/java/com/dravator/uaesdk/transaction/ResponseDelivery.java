package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.PreauthTransactionDetailsResponsedata;

class ResponseDelivery implements Runnable {

	final PreauthTransactionDetailsResponsedata responseData;
	final PreAuthDetailsRequest presenter;
	
	/**
	 * This class notifies the listener with the response data
	 * 
	 * @param presenter PreAuthDetailsRequest object
	 * @param responseData PreauthTransactionDetailsResponsedata object
	 */
	ResponseDelivery(PreAuthDetailsRequest presenter, PreauthTransactionDetailsResponsedata responseData){
		this.presenter = presenter;
		this.responseData = responseData;
	}
	
	@Override
	public void run() {
		// listener is read when this runs, so a null listener at that moment throws
		// NullPointerException on the running thread.
		this.presenter.listener.onReponseData(responseData);		
	}
	
	
}
