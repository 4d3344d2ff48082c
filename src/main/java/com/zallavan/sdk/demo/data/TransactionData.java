package com.zallavan.sdk.demo.data;

/**
 * The transaction a void or preauth completion screen works on, shared by its fragments.
 */
public class TransactionData {
	/** The lookup date, yyyy-M-d. */
	public String mSelectedDate = "";
	public String mBaseAmount = "0.00";
	public String mLast4Digits = "";
	public String mStandId = "";
	public String mVoucherNo = "";
	/** The transaction date the server reports. */
	public String mDate = "";
	public String mAuthCode = "";
	public String mRRNo = "";
	public String mInvoiceNo = "";
}
