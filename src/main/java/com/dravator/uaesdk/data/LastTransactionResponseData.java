/*
 * Holds the last transaction's details as strings that start empty, an int retry count that starts
 * at zero, and a nested ReceiptData, alongside the MSDataStore status fields. Every setter stores
 * its argument unchanged, and every field except receiptNo has a getter.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * The merchant's last transaction as the gateway reports it. Strings start empty, never null.
 */
public class LastTransactionResponseData extends MSDataStore implements Serializable {

	private String authNo = "";
	private String batchNo = "";
	private String cardHolderName = "";
	/**
	 * Holds only the last four digits as given; this class does not derive them from a full
	 * number.
	 */
	private String cardLastFourDigits = "";
	private String cardType = "";
	/**
	 * Read and written as getKSN and setKSN.
	 */
	private String kSN = "";
	private String mID = "";
	/**
	 * Accessed as getRRNo and setRRNo, with a lower-case o, unlike getRRNO in CardSaleResponseData
	 * and InvoiceTrxData.
	 */
	private String rRNo = "";
	private String stanNo = "";
	private String tID = "";
	private String terminalMessage = "";
	/**
	 * Kept as text, so an amount keeps whatever format the setter received.
	 */
	private String trxAmount = "";
	private String trxDate = "";
	private String trxNotes = "";
	/**
	 * The status is free text; the setter checks it against no set of values.
	 */
	private String trxStatus = "";
	private String trxType = "";
	private String voucherNo = "";
	/**
	 * Only setReceiptNo exists, so other code cannot read this value back through this class.
	 */
	private String receiptNo = "";
	/**
	 * Zero until setNoOfRetries runs; the setter accepts any int, negative values included.
	 */
	private int noOfRetries;
	/**
	 * Starts as a new ReceiptData, so getReceiptData returns an object unless setReceiptData
	 * stores null.
	 */
	private ReceiptData receiptData = new ReceiptData();

	public String getAuthNo() {
		return authNo;
	}

	public void setAuthNo(String authNo) {
		this.authNo = authNo;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardLastFourDigits() {
		return cardLastFourDigits;
	}

	public void setCardLastFourDigits(String cardLastFourDigits) {
		this.cardLastFourDigits = cardLastFourDigits;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getKSN() {
		return kSN;
	}

	public void setKSN(String kSN) {
		this.kSN = kSN;
	}

	public String getMID() {
		return mID;
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public String getRRNo() {
		return rRNo;
	}

	public void setRRNo(String rRNo) {
		this.rRNo = rRNo;
	}

	public String getStanNo() {
		return stanNo;
	}

	public void setStanNo(String stanNo) {
		this.stanNo = stanNo;
	}

	public String getTID() {
		return tID;
	}

	public void setTID(String tID) {
		this.tID = tID;
	}

	public String getTerminalMessage() {
		return terminalMessage;
	}

	public void setTerminalMessage(String terminalMessage) {
		this.terminalMessage = terminalMessage;
	}

	public String getTrxAmount() {
		return trxAmount;
	}

	public void setTrxAmount(String trxAmount) {
		this.trxAmount = trxAmount;
	}

	public String getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public String getTrxNotes() {
		return trxNotes;
	}

	public void setTrxNotes(String trxNotes) {
		this.trxNotes = trxNotes;
	}

	public String getTrxStatus() {
		return trxStatus;
	}

	public void setTrxStatus(String trxStatus) {
		this.trxStatus = trxStatus;
	}

	public String getTrxType() {
		return trxType;
	}

	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}

	public String getVoucherNo() {
		return voucherNo;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public int getNoOfRetries() {
		return noOfRetries;
	}

	public void setNoOfRetries(int noOfRetries) {
		this.noOfRetries = noOfRetries;
	}

	public ReceiptData getReceiptData() {
		return receiptData;
	}

	public void setReceiptData(ReceiptData receiptData) {
		this.receiptData = receiptData;
	}
}
