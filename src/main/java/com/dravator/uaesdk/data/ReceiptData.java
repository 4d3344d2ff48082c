package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * The lines of a transaction receipt as the gateway returns them. Every field starts empty, never
 * null; flags such as isPinVarifed hold the text "true" or "false".
 */
public class ReceiptData implements Serializable {

	public String BankEmiTandC = "";
	public String CBTermsConditionse = "";
	public String MfrName = "";
	public String Mobile = "";
	public String OfferTitle = "";
	public String ProdCategory = "";
	public String ProdDesc = "";
	public String ProdSerial = "";
	public String TermsConditionse = "";
	public String appId = "";
	public String appName = "";
	public String appVersion = "";
	public String authCode = "";
	public String bankLogoData = "";
	public String bankLogoName = "";
	public String bankName = "";
	public String baseAmount = "";
	public String batchNo = "";
	public String billNo = "";
	public String cardHolderName = "";
	public String cardIssuer = "";
	public String cardNo = "";
	public String cardType = "";
	public String cashAmount = "";
	public String certif = "";
	public String currency = "";
	public String dateTime = "";
	public String discount = "";
	public String emiPer = "";
	public String emiPerMonthAmount = "";
	public String emiRate = "";
	public String emvSigExpDate = "";
	public String expDate = "";
	public String firstDigitsOfCard = "";
	public String instDiscPer = "";
	public String interestRate = "";
	public String invoiceNo = "";
	public String isConvenceFeeEnable = "";
	public String isPinVarifed = "";
	public String loanAmount = "";
	public String mId = "";
	public String merchantAdd = "";
	public String merchantName = "";
	public String noOfEmi = "";
	public String refNo = "";
	public String rrNo = "";
	public String saleType = "";
	public String stan = "";
	public String tId = "";
	public String tipAmount = "";
	public String totalAmount = "";
	public String total_Pay_Amount = "";
	public String trxBatchNo = "";
	public String trxType = "";
	public String tsi = "";
	public String tvr = "";
}
