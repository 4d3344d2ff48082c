/*
 * Holds what a password change returns: a session token, which is the only field with a getter,
 * plus merchant rate and limit values kept as text with setters only. Every field starts as an
 * empty string, and the status fields come from MSDataStore.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * Result of a password change: the new session token and the merchant's rate fields.
 */
public class ChangePasswordResponseData extends MSDataStore implements Serializable {
	/**
	 * Empty until setSessionTokeniser runs; getSessionTokeniser then returns the stored token
	 * unchanged.
	 */
	private String sessionTokeniser = "";
	/**
	 * The rate fields are plain strings, so a value such as "1.75" is kept as given with no
	 * parsing or range check.
	 */
	private String intlMDRRate = "";
	private String creditPremium = "";
	private String creditNormal = "";
	private String custNetDL2 = "";
	private String custNetDG2 = "";
	private String dLCorporate = "";
	private String dGCorporate = "";
	private String dLPremium = "";
	private String dGPremium = "";
	private String amexMDRPer = "";
	private String advanceRent = "";
	private String serviceCharge = "";
	/**
	 * billingDate is a string too; no date format is checked.
	 */
	private String billingDate = "";
	private String amexActivated = "";
	/**
	 * The limit fields also hold text, so "5000" and "5,000" are stored as different strings.
	 */
	private String maxValPerTxn = "";
	private String txnCountLimit = "";
	private String maxValPerDayTxn = "";

	public String getSessionTokeniser() {
		return sessionTokeniser;
	}

	public void setSessionTokeniser(String sessionTokeniser) {
		this.sessionTokeniser = sessionTokeniser;
	}

	public void setIntlMDRRate(String intlMDRRate) {
		this.intlMDRRate = intlMDRRate;
	}

	public void setCreditPremium(String creditPremium) {
		this.creditPremium = creditPremium;
	}

	public void setCreditNormal(String creditNormal) {
		this.creditNormal = creditNormal;
	}

	public void setCustNetDL2(String custNetDL2) {
		this.custNetDL2 = custNetDL2;
	}

	public void setCustNetDG2(String custNetDG2) {
		this.custNetDG2 = custNetDG2;
	}

	public void setDLCorporate(String dLCorporate) {
		this.dLCorporate = dLCorporate;
	}

	public void setDGCorporate(String dGCorporate) {
		this.dGCorporate = dGCorporate;
	}

	public void setDLPremium(String dLPremium) {
		this.dLPremium = dLPremium;
	}

	public void setDGPremium(String dGPremium) {
		this.dGPremium = dGPremium;
	}

	public void setAmexMDRPer(String amexMDRPer) {
		this.amexMDRPer = amexMDRPer;
	}

	public void setAdvanceRent(String advanceRent) {
		this.advanceRent = advanceRent;
	}

	public void setServiceCharge(String serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public void setBillingDate(String billingDate) {
		this.billingDate = billingDate;
	}

	public void setAmexActivated(String amexActivated) {
		this.amexActivated = amexActivated;
	}

	public void setMaxValPerTxn(String maxValPerTxn) {
		this.maxValPerTxn = maxValPerTxn;
	}

	public void setTxnCountLimit(String txnCountLimit) {
		this.txnCountLimit = txnCountLimit;
	}

	public void setMaxValPerDayTxn(String maxValPerDayTxn) {
		this.maxValPerDayTxn = maxValPerDayTxn;
	}
}
