package com.dravator.uaesdk.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result of the pre-auth list request: the pre-auth records found.
 */
public class PreauthTransactionDetailsResponsedata extends MSDataStore implements Serializable {
	private ArrayList<PreAuthData> preauthTxtResultData;

	public ArrayList<PreAuthData> getPreauthTxtResultData() {
		return preauthTxtResultData;
	}

	public void setPreauthTxtResultData(ArrayList<PreAuthData> preauthTxtResultData) {
		this.preauthTxtResultData = preauthTxtResultData;
	}
}
