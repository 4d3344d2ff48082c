/*
 * SdkException subclass that forwards message, error code and reason unchanged; the connection and
 * default service exceptions extend it.
 */
package com.dravator.uaesdk.error;

public class ServiceException extends SdkException {
	private static final long serialVersionUID = 1L;


	public ServiceException(String detailMessage, int errorCode, String reason) {
		super(detailMessage, errorCode, reason);		
	}

}
