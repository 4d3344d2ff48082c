package com.dravator.uaesdk.service.sale.response;

import com.dravator.uaesdk.data.MSDataStore;

import java.io.Serializable;

/**
 * Sale outcome passed to the listener. The request id is set only on success, and every field
 * declared here starts as an empty string, not null.
 */
public class SaleResponse extends MSDataStore implements Serializable {

	private String responseFailureReason2 = "";
	private String errorCode2 = "";
	private String exceptionStackTrace2 = "";
	private String transactionRequestId = "";
	private String errorNumber = "";
	private String extraData = "";

	public String getResponseFailureReason2() {
		return responseFailureReason2;
	}

	public String getErrorCode2() {
		return errorCode2;
	}

	public String getExceptionStackTrace() {
		return exceptionStackTrace2;
	}

	public String getTransactionRequestId() {
		return transactionRequestId;
	}

	public void setResponseFailureReason2(String responseFailureReason2) {
		this.responseFailureReason2 = responseFailureReason2;
	}

	public void setErrorCode2(String errorCode2) {
		this.errorCode2 = errorCode2;
	}

	public void setExceptionStackTrace(String exceptionStackTrace2) {
		this.exceptionStackTrace2 = exceptionStackTrace2;
	}

	public void setTransactionRequestId(String transactionRequestId) {
		this.transactionRequestId = transactionRequestId;
	}

	public String getInstallationId() {
		return responseFailureReason2;
	}

	public String getCpocSessionToken() {
		return errorCode2;
	}

	public String getRegistrationData() {
		return extraData;
	}

	public void setPayload(String payload) {
		this.extraData = payload;
	}
}
