/*
 * Holds the result of a void: date, card type and STAN strings plus a ReceiptData object, together
 * with the MSDataStore status fields.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

public class VoidTransactionResponseData extends MSDataStore implements Serializable {
	
	private String trxDate = "";
	private String cardType = "";
	private String stanId = "";
	/**
	 * A ReceiptData instance is created up front, so getReceiptData returns non-null unless
	 * setReceiptData is given null. Serializing this object also serializes that instance, which
	 * must then be serializable itself.
	 */
	private ReceiptData receiptData = new ReceiptData();
	
	public String getCardType() {
		return cardType;
	}
	
	public ReceiptData getReceiptData() {
		return receiptData;
	}
	public String getStanId() {
		return stanId;
	}
	public String getTrxDate() {
		return trxDate;
	}
	
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setReceiptData(ReceiptData receiptData) {
		this.receiptData = receiptData;
	}
	
	public void setStanId(String stanId) {
		this.stanId = stanId;
	}
	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}
}
