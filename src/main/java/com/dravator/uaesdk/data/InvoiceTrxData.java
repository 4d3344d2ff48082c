/*
 * Holds fourteen string fields describing one transaction, all starting empty, alongside the
 * status fields inherited from MSDataStore; every setter stores its argument unchanged.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * A transaction found by its invoice or reference number.
 */
public class InvoiceTrxData extends MSDataStore implements Serializable {
	/**
	 * Written through setInvoiceNO, with an upper-case O; the class has no getter for it.
	 */
	private String invoiceNo = "";
	private String referenceNo = "";
	private String txnDate = "";
	/**
	 * The amount is text, stored and returned exactly as the setter received it.
	 */
	private String amount = "";
	/**
	 * Likewise set only by setResponseMsg, with no getter in this class.
	 */
	private String responseMsg = "";
	private String merchant = "";
	private String cardHolder = "";
	private String transactionNo = "";
	private String authCode = "";
	/**
	 * Accessed as getRRNO and setRRNO, matching the spelling used in CardSaleResponseData.
	 */
	private String rrno = "";
	/**
	 * The two mobile numbers are strings, so a leading plus sign or zero is kept.
	 */
	private String cardHolderMobile = "";
	private String merchantMobile = "";
	private String batchNo = "";
	/**
	 * Accessed through getCard_Last_Digits and setCard_Last_Digits, which keep the underscores of
	 * the field name.
	 */
	private String card_Last_Digits = "";

	public void setInvoiceNO(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getTransactionNo() {
		return transactionNo;
	}

	public void setTransactionNo(String transactionNo) {
		this.transactionNo = transactionNo;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getRRNO() {
		return rrno;
	}

	public void setRRNO(String rrno) {
		this.rrno = rrno;
	}

	public String getCardHolderMobile() {
		return cardHolderMobile;
	}

	public void setCardHolderMobile(String cardHolderMobile) {
		this.cardHolderMobile = cardHolderMobile;
	}

	public String getMerchantMobile() {
		return merchantMobile;
	}

	public void setMerchantMobile(String merchantMobile) {
		this.merchantMobile = merchantMobile;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getCard_Last_Digits() {
		return card_Last_Digits;
	}

	public void setCard_Last_Digits(String card_Last_Digits) {
		this.card_Last_Digits = card_Last_Digits;
	}
}
