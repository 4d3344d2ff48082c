/*
 * Carries the outcome of a card sale: string fields for the receipt and EMV values, the card
 * scheme, a nested ReceiptData, and flags such as PIN and signature use. CardSaleReceiptView reads
 * the amount, card type, last four digits, date, auth code and RRN from it, and copies
 * isSignatureRequired into its own flag. Apart from the status fields inherited from MSDataStore,
 * each value is whatever its setter last stored; no setter derives another field.
 */
package com.dravator.uaesdk.data;

import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;

import java.io.Serializable;

/**
 * The result of a card sale (or preauth, EMI, sale with cash) sent online, with the card and EMV
 * values that the receipt and the signature screen show. Strings start empty, never null.
 */
public class CardSaleResponseData extends MSDataStore implements Serializable {

	private String appIdentifier = "";
	private String applicationName = "";
	private String authCode = "";
	private String cardType = "";
	private String certif = "";
	private String date = "";
	private String emvCardExpdate = "";
	private String expiryDate = "";
	private String fO39Tag = "";
	/**
	 * Set on its own through setLast4Digits, unlike CardData, where the last four digits come from
	 * the card number.
	 */
	private String last4Digits = "";
	private String rRNO = "";
	private String standId = "";
	private String strReceiptData = "";
	private String tSI = "";
	private String tVR = "";
	private String trxAmount = "";
	private String batchNo = "";
	private String cardBalance = "";
	private String cardHolderName = "";
	private String cardSaleApprovedMessage = "";
	private String creditCardNo = "";
	private String deviceId = "";
	/**
	 * Likewise set directly; nothing keeps it in step with creditCardNo.
	 */
	private String first4Digits = "";
	private String mID = "";
	private String serviceCode = "";
	private String switchCardType = "";
	private String tID = "";
	private String voucherNo = "";
	private String mCardBalanceAmount = "";
	private String mCardTicketNo = "";
	/**
	 * Null until setCardSchemeResults runs, unlike the strings, which start empty.
	 */
	private CARDSCHEMERRESULTS cardSchemeResults;
	/**
	 * Starts as a fresh ReceiptData, so getReceiptData returns an object even if setReceiptData is
	 * never called.
	 */
	private ReceiptData receiptData = new ReceiptData();
	/**
	 * The boolean flags stay false until their setters run.
	 */
	private boolean isAutoVoid;
	private boolean isPreAuthSale;
	private boolean isNFCCard;
	private boolean trxVerified;
	/**
	 * A String, not a boolean, and it starts null rather than empty.
	 */
	private String receiptEnabledForAutoVoid;
	private boolean pin;
	private boolean signatureRequired;

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public void setAppIdentifier(String appIdentifier) {
		this.appIdentifier = appIdentifier;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCertif() {
		return certif;
	}

	public void setCertif(String certif) {
		this.certif = certif;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEmvCardExpdate() {
		return emvCardExpdate;
	}

	public void setEmvCardExpdate(String emvCardExpdate) {
		this.emvCardExpdate = emvCardExpdate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getFO39Tag() {
		return fO39Tag;
	}

	public void setFO39Tag(String fO39Tag) {
		this.fO39Tag = fO39Tag;
	}

	/**
	 * Printed on the receipt view after three masked groups of XXXX.
	 */
	public String getLast4Digits() {
		return last4Digits;
	}

	public void setLast4Digits(String last4Digits) {
		this.last4Digits = last4Digits;
	}

	/**
	 * Read by CardSaleReceiptView as the value after "RRN:".
	 */
	public String getRRNO() {
		return rRNO;
	}

	public void setRRNO(String rRNO) {
		this.rRNO = rRNO;
	}

	public String getStandId() {
		return standId;
	}

	public void setStandId(String standId) {
		this.standId = standId;
	}

	public String getStrReceiptData() {
		return strReceiptData;
	}

	public void setStrReceiptData(String strReceiptData) {
		this.strReceiptData = strReceiptData;
	}

	public String getTSI() {
		return tSI;
	}

	public void setTSI(String tSI) {
		this.tSI = tSI;
	}

	public String getTVR() {
		return tVR;
	}

	public void setTVR(String tVR) {
		this.tVR = tVR;
	}

	/**
	 * Printed on the receipt view exactly as stored, after the currency code; no formatting is
	 * applied.
	 */
	public String getTrxAmount() {
		return trxAmount;
	}

	public void setTrxAmount(String trxAmount) {
		this.trxAmount = trxAmount;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setCardBalance(String cardBalance) {
		this.cardBalance = cardBalance;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public void setCardSaleApprovedMessage(String cardSaleApprovedMessage) {
		this.cardSaleApprovedMessage = cardSaleApprovedMessage;
	}

	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFirst4Digits(String first4Digits) {
		this.first4Digits = first4Digits;
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setSwitchCardType(String switchCardType) {
		this.switchCardType = switchCardType;
	}

	public void setTID(String tID) {
		this.tID = tID;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public void setmCardBalanceAmount(String mCardBalanceAmount) {
		this.mCardBalanceAmount = mCardBalanceAmount;
	}

	public void setmCardTicketNo(String mCardTicketNo) {
		this.mCardTicketNo = mCardTicketNo;
	}

	public CARDSCHEMERRESULTS getCardSchemeResults() {
		return cardSchemeResults;
	}

	public void setCardSchemeResults(CARDSCHEMERRESULTS cardSchemeResults) {
		this.cardSchemeResults = cardSchemeResults;
	}

	public ReceiptData getReceiptData() {
		return receiptData;
	}

	public void setReceiptData(ReceiptData receiptData) {
		this.receiptData = receiptData;
	}

	public void setISAutoVoid(boolean isAutoVoid) {
		this.isAutoVoid = isAutoVoid;
	}

	public void setIsPreAuthSale(boolean isPreAuthSale) {
		this.isPreAuthSale = isPreAuthSale;
	}

	public void setNFCCard(boolean isNFCCard) {
		this.isNFCCard = isNFCCard;
	}

	public void setTrxVerified(boolean trxVerified) {
		this.trxVerified = trxVerified;
	}

	public void setReceiptEnabledForAutoVoid(String receiptEnabledForAutoVoid) {
		this.receiptEnabledForAutoVoid = receiptEnabledForAutoVoid;
	}

	public boolean isPin() {
		return pin;
	}

	/**
	 * The Boolean argument is unboxed into the primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public void setPin(Boolean pin) {
		this.pin = pin;
	}

	/**
	 * CardSaleReceiptView copies this into its own flag when the sale is shown.
	 */
	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	/**
	 * Same unboxing as setPin: a null argument throws NullPointerException.
	 */
	public void setSignatureRequired(Boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}
}
