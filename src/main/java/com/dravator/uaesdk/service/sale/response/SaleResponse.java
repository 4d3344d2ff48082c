/*
 * Holds sale result fields on top of MSDataStore; each field defaults to "", so getters return ""
 * until set. Some accessors pair across names: getResponseFailureReason2 returns installationId,
 * getErrorCode2 returns cpocSessionToken, and getRegistrationData returns the value stored by
 * setPayload.
 */
package com.dravator.uaesdk.service.sale.response;

import com.dravator.uaesdk.data.MSDataStore;

import java.io.Serializable;

public class SaleResponse extends MSDataStore implements Serializable {

	private String installationId = "";
	private String cpocSessionToken = "";
	private String exceptionStackTrace = "";
	private String transactionRequestId = "";
	private String errorNumber = "";
	private String extraData = "";

	/**
	 * Returns the same value as getInstallationId.
	 */
	public String getResponseFailureReason2() {
		return installationId;
	}

	public String getErrorCode2() {
		return cpocSessionToken;
	}

	public String getExceptionStackTrace() {
		return exceptionStackTrace;
	}

	public String getTransactionRequestId() {
		return transactionRequestId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public void setCpocSessionToken(String cpocSessionToken) {
		this.cpocSessionToken = cpocSessionToken;
	}

	public void setExceptionStackTrace(String exceptionStackTrace) {
		this.exceptionStackTrace = exceptionStackTrace;
	}

	public void setTransactionRequestId(String transactionRequestId) {
		this.transactionRequestId = transactionRequestId;
	}

	public String getInstallationId() {
		return installationId;
	}

	public String getCpocSessionToken() {
		return cpocSessionToken;
	}

	/**
	 * Returns whatever was last passed to setPayload.
	 */
	public String getRegistrationData() {
		return extraData;
	}

	public void setPayload(String payload) {
		this.extraData = payload;
	}
}
