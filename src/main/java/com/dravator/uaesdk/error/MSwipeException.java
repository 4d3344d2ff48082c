package com.dravator.uaesdk.error;

/**
 * The type callers declare for SDK errors; SdkException holds the state.
 */
public abstract class MSwipeException extends Exception {
	private static final long serialVersionUID = 1L;

	protected MSwipeException(String detailMessage) {
		super(detailMessage);
	}

	public abstract void setDetail(String detail);

	public abstract String getDetail();

	public abstract int getErrorCode();

	public abstract String getReason();
}
