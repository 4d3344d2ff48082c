/*
 * Holds one pay-by-link response: invoice, amount, customer and transaction strings, message and
 * link text, a reference number, and a list of PayByLinkTrxData entries. It also carries the
 * MSDataStore status fields. Several fields are public, so code can read or write them directly
 * without going through the accessors.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PayByLinkResponseData extends MSDataStore  implements Serializable {
	
	public String invoiceID = "";
	
	/**
	 * The list starts empty rather than null, so a reader can iterate it without a null check
	 * until setmTransHistoryData stores null.
	 */
	private ArrayList<PayByLinkTrxData> transHistoryData = new ArrayList<PayByLinkTrxData>();
	public String amount="";
	public String userId="";
	public String trxId="";
	public String trxStatus="";
	public String custName="";
	public String mobileNo="";
	public String trxDate="";
	public String emailId="";
	private String messageContent="";
	private String smsLink="";
	private String referenceNo = "";
	
	public String getAmount() {
		return amount;
	}
	public String getCustName() {
		return custName;
	}
	public String getEmailId() {
		return emailId;
	}
	public String getInvoiceID() {
		return invoiceID;
	}
	public String getMessageContent() {
		return messageContent;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getReferenceNo() {
		return referenceNo;
	}

	public String getSmsLink() {
		return smsLink;
	}
	public String getTrxDate() {
		return trxDate;
	}
	public String getTrxId() {
		return trxId;
	}
	public String getTrxStatus() {
		return trxStatus;
	}
	public String getUserId() {
		return userId;
	}

	/**
	 * This returns the live list, not a copy. Adding to or clearing the returned list changes this
	 * response's history directly.
	 */
	public ArrayList<PayByLinkTrxData> getmTransHistoryData() {
		return transHistoryData;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setCustName(String custName) {
		this.custName = custName;
	}
	
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setInvoiceID(String invoiceID) {
		this.invoiceID = invoiceID;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public void setSmsLink(String smsLink) {
		this.smsLink = smsLink;
	}

	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public void setTrxId(String trxId) {
		this.trxId = trxId;
	}

	public void setTrxStatus(String trxStatus) {
		this.trxStatus = trxStatus;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * This replaces the list reference with the caller's own list, so later changes the caller
	 * makes to that list show up here. Passing null is accepted.
	 */
	public void setmTransHistoryData(ArrayList<PayByLinkTrxData> transHistoryData){
		this.transHistoryData = transHistoryData;
	}
}
