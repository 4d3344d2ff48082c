/*
 * ServiceException with no arguments, built with a null message, zero error code and null reason,
 * and creatable only by subclasses or package code.
 */
package com.dravator.uaesdk.error;

public class DefaultServiceException extends ServiceException {
	private static final long serialVersionUID = 8370641378852763745L;

	protected DefaultServiceException() {
		super(null, 0, null);
	}
}
