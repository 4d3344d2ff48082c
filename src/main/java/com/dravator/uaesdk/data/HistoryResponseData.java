package com.dravator.uaesdk.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result of the history requests: one row per transaction, day or month.
 */
public class HistoryResponseData extends MSDataStore implements Serializable {
	private ArrayList<HistoryData> historyData;

	public ArrayList<HistoryData> getHistoryData() {
		return historyData;
	}

	public void setHistoryData(ArrayList<HistoryData> historyData) {
		this.historyData = historyData;
	}
}
