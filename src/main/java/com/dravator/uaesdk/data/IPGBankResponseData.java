/*
 * Holds a bank name and a list of IPGBankListData rows, alongside the MSDataStore status fields.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result of the IPG bank list or bank details request.
 */
public class IPGBankResponseData extends MSDataStore implements Serializable {
	private String mBankName = "";
	/**
	 * Null until setmIPGBankListData runs, whereas mBankName starts empty.
	 */
	private ArrayList<IPGBankListData> mIPGBankListData;

	public String getmBankName() {
		return mBankName;
	}

	public void setmBankName(String mBankName) {
		this.mBankName = mBankName;
	}

	public ArrayList<IPGBankListData> getmIPGBankListData() {
		return mIPGBankListData;
	}

	public void setmIPGBankListData(ArrayList<IPGBankListData> mIPGBankListData) {
		this.mIPGBankListData = mIPGBankListData;
	}
}
