/*
 * Holds the status and error fields shared by the response classes that extend it: a success flag,
 * failure and success messages, a numeric and a text error value, a response code and a
 * stack-trace string. It only stores values. Two getter and setter pairs with different names read
 * and write the same failure-reason field.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

public abstract class MSDataStore implements Serializable{

	/**
	 * This is a boxed Boolean starting at false. setResponseStatus accepts null, and a caller that
	 * then unboxes the result, as in if (getResponseStatus()), gets a NullPointerException.
	 */
	private Boolean responseStatus = false;
	private String responseFailureReason = "";
	private String responseSuccessMessage = "";
	private int errorNo = 0;
	private String errorCode = "";
	private String responseCode = ""; 
	private String exceptionStackTrace = "";

	public String getErrorCode() {
		return errorCode;
	}
	
	public int getErrorNo() {
		return errorNo;
	}

	public String getExceptoinStackTrace() {
		return exceptionStackTrace;
	}

	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * Both getResponseFailedReason and getResponseFailureReason read responseFailureReason, and
	 * both matching setters write it. A value set through one name is seen through the other.
	 */
	public String getResponseFailedReason() {
		return responseFailureReason;
	}

	public String getResponseFailureReason() {
		return responseFailureReason;
	}

	public Boolean getResponseStatus() {
		return responseStatus;
	}

	public String getResponseSuccessMessage() {
		return responseSuccessMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public void setExceptoinStackTrace(String exceptionStackTrace) {
		this.exceptionStackTrace = exceptionStackTrace;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseFailedReason(String responseFailedReason) {
		this.responseFailureReason = responseFailedReason;
	}

	public void setResponseFailureReason(String responseFailedReason) {
		this.responseFailureReason = responseFailedReason;
	}

	public void setResponseStatus(Boolean status) {
		responseStatus = status;
	}

	public void setResponseSuccessMessage(String successMessage) {
		responseSuccessMessage = successMessage;
	}
}
