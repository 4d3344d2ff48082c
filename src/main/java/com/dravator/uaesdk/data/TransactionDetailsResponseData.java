/*
 * Holds the details of a single transaction: date, card last four digits, amount, voucher, auth,
 * RRN, STAN, invoice and notes. All are strings stored as given, next to the MSDataStore status
 * fields. The getters and setters only read and write the matching field.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

public class TransactionDetailsResponseData extends MSDataStore implements Serializable {
	
	/**
	 * Every field starts as "", so an unset value reads as empty rather than null.
	 */
	private String trxDate = "";
	private String cardLastFourDigits = "";
	private String trxAmount = "";
	private String voucherNo = "";
	private String authNo = "";
	private String rrNo = "";
	private String stanNo = "";
	private String invoiceNo = "";
	private String notes = "";
	
	public String getAuthNo() {
		return authNo;
	}
	
	public String getCardLastFourDigits() {
		return cardLastFourDigits;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public String getNotes() {
		return notes;
	}
	/**
	 * @return the rRNo
	 */
	public String getRRNo() {
		return rrNo;
	}
	/**
	 * @return the stanNo
	 */
	public String getStanNo() {
		return stanNo;
	}
	public String getTrxAmount() {
		return trxAmount;
	}
	public String getTrxDate() {
		return trxDate;
	}

	public String getVoucherNo() {
		return voucherNo;
	}

	public void setAuthNo(String authNo) {
		this.authNo = authNo;
	}

	public void setCardLastFourDigits(String cardLastFourDigits) {
		this.cardLastFourDigits = cardLastFourDigits;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	/**
	 * @param rRNo the rRNo to set
	 */
	public void setRRNo(String rRNo) {
		// The parameter is rRNo, but it is stored into rrNo, the field getRRNo returns.
		this.rrNo = rRNo;
	}
	/**
	 * @param stanNo the stanNo to set
	 */
	public void setStanNo(String stanNo) {
		this.stanNo = stanNo;
	}
	public void setTrxAmount(String trxAmount) {
		this.trxAmount = trxAmount;
	}
	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}
}
