/*
 * SdkException subclass that forwards its detail message, error code and reason unchanged to
 * SdkException.
 */
package com.dravator.uaesdk.error;

public class ResponseException extends SdkException {
	private static final long serialVersionUID = 1L;


	public ResponseException(String detailMessage, int errorCode, String reason) {
		super(detailMessage, errorCode, reason);		
	}

}
