package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * One history row. The per-transaction history fills the public fields directly; the day and
 * month histories use the setters, which write the same fields where the names match.
 */
public class HistoryData implements Serializable {
	public String trxDate = "";
	public String cardLastFourDigits = "";
	public String TrxAmount = "";
	public String trxType = "";
	public String stanSale = "";
	public String voucherSale = "";
	public String authNo = "";
	public String rrNo = "";
	public String TrxStatus = "";
	public String TerminalMessage = "";
	public String trxCount = "";
	public String monthId = "";
	public String monthAlias = "";
	public String mchargeStatus = "";
	public String mchargeAuthcode = "";
	public String mchargeTransId = "";

	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}

	public void setTrxAmount(String trxAmount) {
		this.TrxAmount = trxAmount;
	}

	public void setTrxCount(String trxCount) {
		this.trxCount = trxCount;
	}

	public void setMonthId(String monthId) {
		this.monthId = monthId;
	}

	public void setMonthAlias(String monthAlias) {
		this.monthAlias = monthAlias;
	}

	public void setMchargeStatus(String mchargeStatus) {
		this.mchargeStatus = mchargeStatus;
	}

	public void setMchargeAuthcode(String mchargeAuthcode) {
		this.mchargeAuthcode = mchargeAuthcode;
	}

	public void setMchargeTransId(String mchargeTransId) {
		this.mchargeTransId = mchargeTransId;
	}
}
