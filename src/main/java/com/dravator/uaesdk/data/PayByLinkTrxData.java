/*
 * Holds one pay-by-link transaction entry, as kept in PayByLinkResponseData's history list. It
 * carries amount, customer, card, address, date and reference strings. Unlike the response
 * classes, it does not extend MSDataStore, so it has no status or error fields of its own. Every
 * value is a String starting at "", and nothing is parsed, so amounts and dates keep whatever text
 * format they were given.
 */
package com.dravator.uaesdk.data;

public class PayByLinkTrxData implements java.io.Serializable {
	/**
	 * All fields are public, so they can be read or written directly, and the getters and setters
	 * below do nothing beyond that.
	 */
	public String amount="";
	public String userId="";
	public String trxId="";
	public String trxStatus="";
	public String custName="";
	public String mobileNo="";
	public String trxDate="";
	public String emailId="";
	/**
	 * Fields with underscores keep them in their accessor names, as in getPayment_status and
	 * setValid_till_date.
	 */
	public String payment_status="";
	public String billingAddress="";
	public String shippingAddress="";
	public String deliveryDateTime="";
	public String cardType="";
	public String cardNo="";
	public String voucherNo="";
	public String rrn="";
	public String auth="";
	public String stan="";
	public String invoice="";
	public String valid_till_date="";

	/**
	 * Getters return the field as stored: "" if never set, or null if a setter or direct write
	 * stored null.
	 */
	public String getAmount() {
		return amount;
	}
	
	
	public String getAuth() {
		return auth;
	}
	
	public String getBillingAddress() {
		return billingAddress;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	
	public String getCardType() {
		return cardType;
	}
	
	public String getCustName() {
		return custName;
	}
	public String getDeliveryDateTime() {
		return deliveryDateTime;
	}

	public String getEmailId() {
		return emailId;
	}
	public String getInvoice() {
		return invoice;
	}
	public String getMobileNo() {
		return mobileNo;
	}

	public String getPayment_status() {
		return payment_status;
	}

	public String getRrn() {
		return rrn;
	}
	public String getShippingAddress() {
		return shippingAddress;
	}
	
	public String getStan() {
		return stan;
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
	public String getValid_till_date() {
		return valid_till_date;
	}
	public String getVoucherNo() {
		return voucherNo;
	}
	
	/**
	 * Setters assign the argument with no check, so an empty or null amount is stored as is.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setAuth(String auth) {
		this.auth = auth;
	}
	
	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public void setDeliveryDateTime(String deliveryDateTime) {
		this.deliveryDateTime = deliveryDateTime;
	}
	
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	
	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	
	public void setPayment_status(String payment_status) {
		this.payment_status = payment_status;
	}
	public void setRrn(String rrn) {
		this.rrn = rrn;
	}
	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}
	
	public void setStan(String stan) {
		this.stan = stan;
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
	public void setValid_till_date(String valid_till_date) {
		this.valid_till_date = valid_till_date;
	}
	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}
}
