/*
 * Holds the card details read from the terminal. setCreditCardNo is the only setter that writes
 * more than one field, keeping the first and last four digits in step with the number.
 */
package com.dravator.uaesdk.data;

import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;

import java.io.Serializable;

/**
 * The card read by the terminal, handed to the listener under the key "cardData". The strings
 * start empty, never null.
 */
public class CardData implements Serializable {

	private String creditCardNo = "";
	private String cardHolderName = "";
	private String expiryDate = "";
	private String first4Digits = "";
	private String last4Digits = "";
	/**
	 * Null until setCardSchemeResults is called.
	 */
	private CARDSCHEMERRESULTS cardSchemeResults;
	private boolean allowFallBack;
	private boolean signatureRequired;

	public String getCreditCardNo() {
		return creditCardNo;
	}

	/** Also sets the first and last four digits. */
	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
		// A number of four or more characters is split: "4111222233334444" gives first "4111" and
		// last "4444". A shorter one, such as "123", fills both with the whole string. A null
		// number throws NullPointerException at length().
		first4Digits = creditCardNo.length() >= 4 ? creditCardNo.substring(0, 4) : creditCardNo;
		last4Digits = creditCardNo.length() >= 4 ? creditCardNo.substring(creditCardNo.length() - 4) : creditCardNo;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getFirst4Digits() {
		return first4Digits;
	}

	public String getLast4Digits() {
		return last4Digits;
	}

	public CARDSCHEMERRESULTS getCardSchemeResults() {
		return cardSchemeResults;
	}

	public void setCardSchemeResults(CARDSCHEMERRESULTS cardSchemeResults) {
		this.cardSchemeResults = cardSchemeResults;
	}

	public void setAllowFallBack(boolean allowFallBack) {
		this.allowFallBack = allowFallBack;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}
}
