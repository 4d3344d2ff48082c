/*
 * Holds one pre-authorisation record as public fields. Only the date, sorted-date and
 * group-by-date values have accessors; everything else is read and written directly. It is
 * standalone and does not extend MSDataStore.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

public class PreAuthData  implements Serializable {

	public String cardType = "";
	/**
	 * Only cardType has an initializer. The other String fields start as null and the int starts
	 * at 0, so readers must handle null here.
	 */
	public String trxNotes;
	public String cardLastFourDigits;
	public String merchantInvoce;
	public String trxAmount;
	public String trxDate;
	public String mSortedDate;
	public int IsPreauthTrxGroupByDate;
	
	public String voucherNo;
	public String stanNo;
	public String rrNo;
	public String authNo;
	public String prismInvoiceNo;
	
	public int getIsPreauthTrxGroupByDate() {
		return IsPreauthTrxGroupByDate;
	}

	public String getTrxDate() {
		return trxDate;
	}
	
	public String getmSortedDate() {
		return mSortedDate;
	}

	public void setIsPreauthTrxGroupByDate(int isPreauthTrxGroupByDate) {
		this.IsPreauthTrxGroupByDate = isPreauthTrxGroupByDate;
	}

	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public void setmSortedDate(String mSortedDate) {
		this.mSortedDate = mSortedDate;
	}
}
