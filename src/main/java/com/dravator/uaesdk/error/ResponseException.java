package com.dravator.uaesdk.error;

/**
 * Keeps the same message, error code and reason as SdkException.
 */
public class ResponseException extends SdkException {
	private static final long serialVersionUID = 1L;

	private String m_message = ""; 

	
	public ResponseException(String detailMessage, int errorCode, String reason) {
		super(detailMessage, errorCode, reason);		
	}

	@Override
	public void setDetail(String detail) {
		 m_message = detail;
	}
	

}
