/*
 * SdkException subclass that forwards message, error code and reason; the void processor throws it
 * when building or starting a request fails.
 */
package com.dravator.uaesdk.error;

public class ValidationException extends SdkException {
	private static final long serialVersionUID = 1L;

	public ValidationException(String detailMessage, int errorCode, String reason) {
		super(detailMessage, errorCode, reason);
	}
}
