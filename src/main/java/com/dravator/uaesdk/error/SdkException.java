/*
 * Base SDK exception that stores a numeric error code and a reason next to the message passed to
 * its parent; a separate detail string starts empty and changes only through setDetail.
 */
package com.dravator.uaesdk.error;

public class SdkException extends MSwipeException {
	private static final long serialVersionUID = 1L;

	private String m_message = "";
	private int m_errorCode = 0;
	private String m_reason = "";

	
	
	public SdkException(String detailMessage, int errorCode, String reason) {
		super(detailMessage);
		this.m_errorCode = errorCode;
		this.m_reason = reason;
	}
	
	public void setDetail(String detail) {
		 this.m_message= detail;
	}
		
	public int getErrorCode() {
		return this.m_errorCode;
	}
	
	public String getDetail() {
		return  this.m_message;
	}
	
	public String getReason() {
		return this.m_reason;
	}
	

}
