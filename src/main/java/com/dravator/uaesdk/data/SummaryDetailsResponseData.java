/*
 * Holds sale and void totals and counts as strings, together with the MSDataStore status fields.
 * No value is calculated from another here, so totalAmount and totalSalesAndVoids hold only what a
 * setter put in.
 */
package com.dravator.uaesdk.data;

import java.io.Serializable;

public class SummaryDetailsResponseData extends MSDataStore implements Serializable {
	
	private String saleAmount;
	private String voidAmount;
	private String cardCount;
	private String voidCount;
	private String totalAmount;
	private String totalSalesAndVoids;
	
	/**
	 * The constructor assigns "" to each field. That runs after MSDataStore's initializers, so a
	 * new object has no null fields.
	 */
	public SummaryDetailsResponseData() {
		saleAmount = "";
		voidAmount = "";
		cardCount = "";
		voidCount = "";
		totalAmount = "";
		totalSalesAndVoids = "";
	}

	public String getCardCount() {
		return cardCount;
	}
	public String getSaleAmount() {
		return saleAmount;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public String getTotalSalesAndVoids() {
		return totalSalesAndVoids;
	}
	public String getVoidAmount() {
		return voidAmount;
	}
	public String getVoidCount() {
		return voidCount;
	}
	public void setCardCount(String cardCount) {
		this.cardCount = cardCount;
	}
	public void setSaleAmount(String netSale) {
		this.saleAmount = netSale;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public void setTotalSalesAndVoids(String totalSalesAndVoids) {
		this.totalSalesAndVoids = totalSalesAndVoids;
	}
	public void setVoidAmount(String grossVoid) {
		this.voidAmount = grossVoid;
	}
	public void setVoidCount(String voidCount) {
		this.voidCount = voidCount;
	}
}
