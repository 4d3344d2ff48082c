/*
 * Holds one bank account entry of the IPG bank list as ten string fields. Each field has a getter
 * and a setter that store and return the value unchanged; IPGBankResponseData holds the list
 * itself.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * One bank account row of the IPG bank list.
 */
public class IPGBankListData implements Serializable {
	/**
	 * Every field starts empty; a setter given null stores null.
	 */
	private String bankCode = "";
	private String bankName = "";
	private String bankBranch = "";
	/**
	 * Reached through getIFSC and setIFSC, whose upper-case spelling differs from the field name.
	 */
	private String ifsc = "";
	private String accountType = "";
	/**
	 * Kept as text, so leading zeros in an account number survive.
	 */
	private String accountNo = "";
	private String locationCode = "";
	private String address = "";
	private String location = "";
	/**
	 * Also text, so a value such as "011001" keeps its leading zero.
	 */
	private String pincode = "";

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankBranch() {
		return bankBranch;
	}

	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}

	public String getIFSC() {
		return ifsc;
	}

	public void setIFSC(String ifsc) {
		this.ifsc = ifsc;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPincode() {
		return pincode;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
}
