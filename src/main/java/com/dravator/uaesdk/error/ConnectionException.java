/*
 * ServiceException subclass that passes its detail message, numeric error code and reason
 * unchanged to its parent.
 */
package com.dravator.uaesdk.error;

public class ConnectionException extends ServiceException {
	private static final long serialVersionUID = 8370641378852763745L;

	public ConnectionException(String detailMessage, int errorCode, String reason) {
		super(detailMessage, errorCode, reason);
	}
}
