package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * Result of the card history request: the records as XML text.
 */
public class CardHistoryDetailsResponseData extends MSDataStore implements Serializable {
	private String cardHistoryResultData = "";

	public String getCardHistoryResultData() {
		return cardHistoryResultData;
	}

	public void setCardHistoryResultData(String cardHistoryResultData) {
		this.cardHistoryResultData = cardHistoryResultData;
	}
}
