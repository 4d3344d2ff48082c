/*
 * Requests the receipt of an earlier card transaction from the payment gateway and turns the reply
 * into a LastTransactionResponseData that is posted to the main thread. sendRequest and
 * sendRequestWithRetries check their inputs, build a quoted XML body whose merchant part is
 * encrypted, and start the inherited request task. The reply is handled in onResult, the
 * BaseRequestTask callback overridden here. onResult must run processStatus, parseReceiptXml and
 * checkErrorMessage in that order because they share the responseValues map: the first stores the
 * decrypted message, the second fills the map from the <de> block and builds receiptData and
 * receiptXml from the <t31> block, and the third reads the error fields the second stored. Each
 * failure surfaces as an exception carrying a numeric code, which onResult copies into the failure
 * fields of the result.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LastTransactionResponseData;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.DefaultServiceException;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ReceiptResponseHandler
extends BaseRequestTask {

	private Context context = null;
	MSServiceControllerResponseListener responseListener = null;
	/**
	 * Null until a <t31> block opens during parsing; onResult resets it to null before each parse
	 * and hands it on with a success result.
	 */
	public ReceiptData receiptData = null;
	/**
	 * Shared by processStatus, parseReceiptXml, checkErrorMessage and onResult: it first holds the
	 * decrypted reply under TxMessage, then the values of the <de> block keyed by tag name.
	 */
	private HashMap<String, String> responseValues = new HashMap<String, String>(); 
	/**
	 * Set to the copied receipt fragments wrapped in <ReceiptData>…</ReceiptData> when a <t31>
	 * block closes; it stays empty if the block never closes.
	 */
	public String receiptXml = "";
	/**
	 * Reported as the retry count of every result built in onResult; only sendRequestWithRetries
	 * assigns it, so it starts at zero.
	 */
	private int retryCount = 0;
	public ReceiptResponseHandler(Context context,
			MSServiceControllerResponseListener responseListener) {
		super(context);
		this.context = context;
		this.responseListener = responseListener;
		// The gateway URL is read from SessionPrefs once, when the handler is built.
		urlString = SessionPrefs.getGatewayUrl();
	}
	
	/**
	 * Splits a raw reply into failure or payload: a "false" prefix raises ResponseException, and
	 * anything else is decrypted and stored under TxMessage for parseReceiptXml to read.
	 */
	protected String processStatus(String transMsg) throws Exception
	{
		try{
			try {

				StringBuffer status = new StringBuffer();

				// a failed response starts with "false", followed by the failure reason
				for (int i = 0; i < 5 && transMsg.length() >= 5; i++) {
					status.append(transMsg.charAt(i));
				}
				if (status.toString().equalsIgnoreCase("false")) {
					// The character at index 5 is skipped as a separator: "false:Card declined"
					// gives the reason "Card declined", while "false" or "false:" (length 5 or 6)
					// has no reason text and falls back to message 20005.
					String reason = transMsg.length() > 6 ? transMsg.substring(6+0)
							: MessageUtil.getMessage(context, 20005);
					// Code 100 marks a failure reported by the server; onResult copies this code
					// and both texts into the failure fields of the result.
					throw new ResponseException( reason ,100,
							MessageUtil.getMessage(context, 20001));
				} else {
					try {
						// A null decryption result is stored as an empty string, so TxMessage is
						// set whenever this method returns normally.
						String s = MessageUtil.decrypt(transMsg, context);
						if (s == null)
							s = "";
						responseValues.put("TxMessage", s);
					} catch (Exception decodeExp) {
						decodeExp.printStackTrace();
						StringWriter stringWriter = new StringWriter();
						PrintWriter printWriter = new PrintWriter(stringWriter);
						decodeExp.printStackTrace(printWriter);
						// Any decryption failure becomes error 102, with the full stack trace of
						// the cause kept as the exception's detail.
						MSwipeException validationExp = new ValidationException(MessageUtil.getMessage(context,20003),102,
										MessageUtil.getMessage(context, 20001));
						validationExp.setDetail(stringWriter.toString());
						throw validationExp;
					}
				}
			} catch (ResponseException e) {
				e.printStackTrace();
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				
				// The stack trace printed above becomes the detail of the ResponseException before
				// it is rethrown to onResult.
				e.setDetail(stringWriter.toString());
				throw e;
			} catch (Exception exp) {
				exp.printStackTrace();
				throw exp;
			}
		}catch(Throwable e){
			throw e;
			
		}
		// An empty string means success; onResult tests the length of the returned text, and every
		// failure leaves by exception instead.
		return "";
	}
	/**
	 * Must run after parseReceiptXml, since it reads the "de" marker and the ErrMsg text that
	 * parsing put into responseValues.
	 */
	protected String checkErrorMessage() throws Exception
	{
		String transError = responseValues.get("de");
		// No "de" key means the decrypted reply never opened a <de> element, which is reported as
		// error 103.
		if (transError == null) {
			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103,
					MessageUtil.getMessage(context, 20001));
	
		}
		String errMsg = responseValues.get("ErrMsg");

		// Three outcomes: ErrMsg absent is success and returns an empty string; ErrMsg present but
		// empty is error 103 with message 20005; any other text is error 100 carrying the server's
		// own words, e.g. <ErrMsg>Invalid PAN</ErrMsg> gives "Invalid PAN". Whitespace-only text
		// counts as non-empty.
		if (errMsg != null && errMsg.length() == 0) {
			throw new  ResponseException(MessageUtil
					.getMessage(context, 20005), 103,
					MessageUtil.getMessage(context, 20001));
		
		} else if (errMsg != null && errMsg.length() > 0) {
			throw 
					new ResponseException(errMsg,100,
							MessageUtil.getMessage(context, 20001));
		}
		return "";
	}
	/**
	 * Builds and starts one lookup of a transaction by id and card number; the reply is handled by
	 * onResult, not returned here, so this method only reports problems found while building the
	 * request.
	 */
	public void sendRequest(String transId, String pan) throws DefaultServiceException, Exception
	{
		// The checks run in a fixed order (card number, transaction id, listener) and throw
		// ServiceException codes 106, 107 and 101 before the try block, so they are never turned
		// into error 104; a null argument instead fails with a NullPointerException on its length
		// call.
		if(pan.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007), 106, MessageUtil.getMessage(context, 20001));
		if(transId.length() == 0){
			throw new ServiceException(MessageUtil.getMessage(context, 20014), 107, MessageUtil.getMessage(context, 20001));
		}
		if(this.responseListener == null)
			throw new ServiceException(MessageUtil.getMessage(context, 20002), 101, MessageUtil.getMessage(context, 20001));

		// Initialization comes before the encode and encrypt calls below, which all go through
		// MessageUtil.
		MessageUtil.initialize(context);
		try {
			// The PAN goes into a shared static, but t3 below is built from the pan argument
			// itself, so another request started in between cannot change what this one sends.
			AppConfig.lastPan = pan;
			
			doOutput = true;
			// The transaction id, the session version and the card number are each passed through
			// MessageUtil.encode before being wrapped in their tags.
			String t1 = "<t1>" + MessageUtil.encode(transId) + "</t1>";
			String t2 = "<t2>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</t2>";
			String t3 = "<t3>" + MessageUtil.encode(pan) + "</t3>";
			
			String mt3 = "<mt3>";

				// The merchant name goes in without encode; instead the whole <mt3> fragment is
				// encrypted as one block and placed inside <mt2><t1>.
				mt3 += "<t1>" + AppConfig.merchantName + "</t1>";//merchant name


		
			mt3 += "</mt3>";

			
			StringBuffer requestBuffer = new StringBuffer("");
			// The body is the XML request wrapped in double quotes, shaped as "<d
			// act=wm32><p1><de><mt1>t1 t2 t3</mt1><mt2><t1>encrypted
			// mt3</t1></mt2></de></p1></d>".
			requestBuffer.append("\"");
			requestBuffer.append("<d act=wm32>")
						.append("<p1>")
							.append("<de>")
								.append("<mt1>")
								.append(t1).append(t2).append(t3)
								.append("</mt1>")
								.append("<mt2>")
								.append("<t1>").append(MessageUtil.encrypt(mt3, context)).append("</t1>")
								.append("</mt2>")
							.append("</de>")
						.append("</p1>")
					.append("</d>");
			requestBuffer.append("\"");
			this.json = true;
			this.bodyString = requestBuffer.toString();
			this.start();
		

		} catch (Exception exp) {
			// Any failure while encoding, encrypting or starting becomes error 104 with the stack
			// trace as detail; the original exception type is not passed on to the caller.
			exp.printStackTrace();
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			exp.printStackTrace(printWriter);
			MSwipeException validationExp = new ValidationException(MessageUtil.getMessage(context, 20004),104,
							MessageUtil.getMessage(context, 20001));
			validationExp.setDetail(stringWriter.toString());
			throw validationExp;
		}
	}
	
	/**
	 * Walks the decrypted reply with a pull parser and fills two outputs: elements inside the
	 * first <de> block that are not receipt fields go into responseValues keyed by tag name, and
	 * known fields inside a <t31> block go into a fresh receiptData and, copied as XML, into
	 * receiptXml. It always returns an empty string; parser and reader errors are printed and
	 * rethrown to onResult.
	 */
	protected String parseReceiptXml(String transMsg) throws Exception
	{
		int eventType = 0;
		XmlPullParser xmlParser = Xml.newPullParser();
		// nesting depth of the <t31> receipt block and of the <de> response block
		int flagT31 = 0;
		// flagDE becomes -1 once the outermost <de> closes, a value that neither the opening
		// checks (zero or above zero) nor the collecting branches (exactly one) accept, so
		// everything after the first <de> block is ignored.
		int flagDE = 0;
		// Set when a look-ahead read has already consumed the next START_TAG, so the next pass
		// handles that event instead of calling next() and skipping it.
		boolean pendingEvent = false;
		StringBuffer merchantServiceMsg = new StringBuffer();
		try {
			xmlParser.setInput(new StringReader(transMsg));
			// START_TAG here only lets the loop begin; the first pass always calls next(), so this
			// value is never handled as an event.
			eventType = XmlPullParser.START_TAG;
		} catch (Exception otherException) {
			otherException.printStackTrace();
			throw otherException;
		}

		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				if (pendingEvent)
					pendingEvent = false;
				else
					eventType = xmlParser.next();
				String currTag = null;
				String tag = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = xmlParser.getName().toString();
					// Receipt fields are read only while inside the first <de> and exactly one
					// level of <t31>; receiptData is non-null here because flagT31 reaches one
					// only after a new ReceiptData is made. Each known tag is read with nextText,
					// which also consumes its end tag, so the END_TAG case never sees it; the text
					// is copied into merchantServiceMsg as <tag>text</tag> and stored in the
					// matching field. Tag names are compared ignoring case, and unknown tags here
					// are skipped without being copied.
					if (flagDE == 1 && flagT31 == 1) {
						if (tag.equalsIgnoreCase("MELOGOBANKNAME")) {
							String bankNAme = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((bankNAme == null ? "" : bankNAme))
									.append("</").append(tag).append(">");
							receiptData.bankLogoName = (bankNAme == null ? ""
											: bankNAme);
						} else if (tag.equalsIgnoreCase("BANKLOGO")) {
							String bankLogo = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((bankLogo == null ? "" : bankLogo))
									.append("</").append(tag).append(">");
							receiptData.bankLogoData = (bankLogo == null ? ""
											: bankLogo);
						} else if (tag.equalsIgnoreCase("BANKNAME")) {
							String bankNAme = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((bankNAme == null ? "" : bankNAme))
									.append("</").append(tag).append(">");
							receiptData.bankName = (bankNAme == null ? ""
											: bankNAme);
						} else if (tag.equalsIgnoreCase("MERCHANTNAME")) {
							String merchantName = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((merchantName == null ? ""
											: merchantName)).append("</")
									.append(tag).append(">");
							receiptData.merchantName = (merchantName == null ? ""
											: merchantName);
						} else if (tag.equalsIgnoreCase("MERCHANTADDRESS")) {
							String merchantAddress = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((merchantAddress == null ? ""
											: merchantAddress)).append("</")
									.append(tag).append(">");
							// Merchant address is the only field passed through Html.fromHtml, so
							// markup and character entities in it become plain text in
							// receiptData, while the fragment in merchantServiceMsg keeps the raw
							// text.
							receiptData.merchantAdd = Html.fromHtml(
											(merchantAddress == null ? ""
													: merchantAddress))
											.toString();
						} else if (tag.equalsIgnoreCase("DATETIME")
								|| tag.equalsIgnoreCase("TrxDate")) {
							String dateTime = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((dateTime == null ? "" : dateTime))
									.append("</").append(tag).append(">");
							receiptData.dateTime = (dateTime == null ? ""
											: dateTime);
						} else if (tag.equalsIgnoreCase("MID")) {
							String mid = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((mid == null ? "" : mid))
									.append("</").append(tag).append(">");
							receiptData.mId = (mid == null ? "" : mid);
						} else if (tag.equalsIgnoreCase("TID")) {
							String tid = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((tid == null ? "" : tid))
									.append("</").append(tag).append(">");
							receiptData.tId = (tid == null ? "" : tid);
						} else if (tag.equalsIgnoreCase("BATCHNO")) {
							String batchNum = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((batchNum == null ? "" : batchNum))
									.append("</").append(tag).append(">");
							receiptData.batchNo = (batchNum == null ? ""
											: batchNum);
						} else if (tag.equalsIgnoreCase("INVOICENO")
								|| tag.equalsIgnoreCase("PrismInvoiceNo")) {
							String invoiceNum = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((invoiceNum == null ? ""
											: invoiceNum)).append("</")
									.append(tag).append(">");
							receiptData.invoiceNo = (invoiceNum == null ? ""
											: invoiceNum);
						} else if (tag.equalsIgnoreCase("REFNO")
								|| tag.equalsIgnoreCase("MerInvoiceNo")) {
							String refNum = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((refNum == null ? "" : refNum))
									.append("</").append(tag).append(">");

							receiptData.refNo = (refNum == null ? "" : refNum);
						} else if (tag.equalsIgnoreCase("SALETYPE")) {
							String trxType = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((trxType == null ? "" : trxType))
									.append("</").append(tag).append(">");
							receiptData.saleType = (trxType == null ? ""
											: trxType);
						} else if (tag.equalsIgnoreCase("CARDNO")) {
							String cardNum = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((cardNum == null ? "" : cardNum))
									.append("</").append(tag).append(">");
							receiptData.cardNo = (cardNum == null ? ""
											: cardNum);
						}
						else if (tag.equalsIgnoreCase("TXTYPE")) {
							String trxStatus = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((trxStatus == null ? ""
											: trxStatus)).append("</")
									.append(tag).append(">");
							receiptData.trxType = (trxStatus == null ? ""
											: trxStatus);
						}

						else if (tag.equalsIgnoreCase("CARDTYPE")) {
							String cardType = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((cardType == null ? "" : cardType))
									.append("</").append(tag).append(">");
							receiptData.cardType = (cardType == null ? ""
											: cardType);
						} else if (tag.equalsIgnoreCase("EXPDT")
								|| tag.equalsIgnoreCase("CardExpDt")) {
							String expDate = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((expDate == null ? "" : expDate))
									.append("</").append(tag).append(">");
							receiptData.expDate = (expDate == null ? ""
											: expDate);
						} else if (tag.equalsIgnoreCase("EMVSIGEXPDT")) {
							String emvSigExpDt = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((emvSigExpDt == null ? ""
											: emvSigExpDt)).append("</")
									.append(tag).append(">");
							receiptData.emvSigExpDate = (emvSigExpDt == null ? ""
											: emvSigExpDt);
						} else if (tag.equalsIgnoreCase("CARDHOLDERNAME")) {
							String cardHolderName = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((cardHolderName == null ? ""
											: cardHolderName)).append("</")
									.append(tag).append(">");
							receiptData.cardHolderName = (cardHolderName == null ? ""
											: cardHolderName);
						} else if (tag.equalsIgnoreCase("CURRENCY")) {
							String currency = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((currency == null ? "" : currency))
									.append("</").append(tag).append(">");
							receiptData.currency = (currency == null ? ""
											: currency);
						} else if (tag.equalsIgnoreCase("CASHAMOUNT")) {
							String cashAmount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((cashAmount == null ? ""
											: cashAmount)).append("</")
									.append(tag).append(">");
							receiptData.cashAmount = (cashAmount == null ? ""
											: cashAmount);
						} else if (tag.equalsIgnoreCase("BASEAMOUNT")) {
							String baseAmount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((baseAmount == null ? ""
											: baseAmount)).append("</")
									.append(tag).append(">");
							receiptData.baseAmount = (baseAmount == null ? ""
											: baseAmount);
						} else if (tag.equalsIgnoreCase("TIPAMOUNT")) {
							String tipAmount = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((tipAmount == null ? "" : tipAmount))
									.append("</").append(tag).append(">");
							receiptData.tipAmount = (tipAmount == null ? ""
											: tipAmount);
						}
						else if (tag.equalsIgnoreCase("CONVENIENCEFEE")) {
							// the convenience fee is reported in the tip amount field
							String tipAmount = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((tipAmount == null ? "" : tipAmount))
									.append("</").append(tag).append(">");
							receiptData.tipAmount = (tipAmount == null ? ""
											: tipAmount);
							// This class sets the flag only here; a reply with both TIPAMOUNT and
							// CONVENIENCEFEE keeps in tipAmount whichever of the two came last.
							receiptData.isConvenceFeeEnable = "true";
						} else if (tag.equalsIgnoreCase("TOTALAMOUNT")) {
							String totalAmount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((totalAmount == null ? ""
											: totalAmount)).append("</")
									.append(tag).append(">");
							receiptData.totalAmount = (totalAmount == null ? ""
											: totalAmount);
						} else if (tag.equalsIgnoreCase("AUTHCODE")) {
							String authCode = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((authCode == null ? "" : authCode))
									.append("</").append(tag).append(">");
							receiptData.authCode = (authCode == null ? ""
											: authCode);
						} else if (tag.equalsIgnoreCase("RRNO")) {
							String rrNo = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((rrNo == null ? "" : rrNo))
									.append("</").append(tag).append(">");
							receiptData.rrNo = (rrNo == null ? "" : rrNo);
						} else if (tag.equalsIgnoreCase("CERTIF")) {
							String certiNo = xmlParser.nextText();
							// CERTIF, TVR, NoOfEMI and BillNo build their fragment by string
							// concatenation, and CERTIF, TVR and BillNo store the text as returned
							// instead of mapping null to an empty string.
							merchantServiceMsg.append("<" + tag + ">"
									+ certiNo + "</" + tag + ">");
							receiptData.certif = certiNo;
						} else if (tag
								.equalsIgnoreCase("APPLICATIONIDENTIFIER")) {
							String appId = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((appId == null ? "" : appId))
									.append("</").append(tag).append(">");
							receiptData.appId = (appId == null ? "" : appId);
						} else if (tag
								.equalsIgnoreCase("APPLICATIONNAME")) {
							String appName = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((appName == null ? "" : appName))
									.append("</").append(tag).append(">");
							receiptData.appName = (appName == null ? ""
											: appName);
						} else if (tag.equalsIgnoreCase("TVR")) {
							String TVR = xmlParser.nextText();
							merchantServiceMsg.append("<" + tag + ">" + TVR
									+ "</" + tag + ">");
							receiptData.tvr = TVR;
						} else if (tag.equalsIgnoreCase("TSI")) {
							String TSI = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((TSI == null ? "" : TSI))
									.append("</").append(tag).append(">");
							receiptData.tsi = (TSI == null ? "" : TSI);
						} else if (tag
								.equalsIgnoreCase("APPVERSION")
								|| tag.equalsIgnoreCase("VersionNo")) {
							String appVersion = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((appVersion == null ? ""
											: appVersion)).append("</")
									.append(tag).append(">");
							receiptData.appVersion = (appVersion == null ? ""
											: appVersion);
						} else if (tag.equalsIgnoreCase("InstDiscPer")) {
							String appVersion = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((appVersion == null ? ""
											: appVersion)).append("</")
									.append(tag).append(">");
							receiptData.instDiscPer = (appVersion == null ? ""
											: appVersion);
						} else if (tag.equalsIgnoreCase("ISPINVERIFIED")) {
							String appVersion = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((appVersion == null ? ""
											: appVersion)).append("</")
									.append(tag).append(">");
							receiptData.isPinVarifed = (appVersion == null ? ""
											: appVersion);
						} else if (tag.equalsIgnoreCase("STAN")) {
							String stanNo = xmlParser.nextText();
							merchantServiceMsg.append("<").append(tag)
									.append(">")
									.append((stanNo == null ? "" : stanNo))
									.append("</").append(tag).append(">");
							receiptData.stan = (stanNo == null ? "" : stanNo);
						} else if (tag.equalsIgnoreCase("CardIssuuer")) {
							String cardIssuuer = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((cardIssuuer == null ? ""
											: cardIssuuer)).append("</")
									.append(tag).append(">");
							receiptData.cardIssuer = (cardIssuuer == null ? ""
											: cardIssuuer);
						} else if (tag.equalsIgnoreCase("EMI_PM_Amount")) {
							// EMI_PM_Amount and EMIAmt both write emiPerMonthAmount, and
							// Total_Pay_Amount and totalAmtPayable both write total_Pay_Amount; in
							// each pair the tag that comes later wins.
							String emiPerModnthAmount = xmlParser
									.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((emiPerModnthAmount == null ? ""
											: emiPerModnthAmount))
									.append("</").append(tag).append(">");
							receiptData.emiPerMonthAmount = (emiPerModnthAmount == null ? ""
											: emiPerModnthAmount);
						} else if (tag.equalsIgnoreCase("Total_Pay_Amount")) {
							String total_Pay_Amount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((total_Pay_Amount == null ? ""
											: total_Pay_Amount))
									.append("</").append(tag).append(">");
							receiptData.total_Pay_Amount = (total_Pay_Amount == null ? ""
											: total_Pay_Amount);
						} else if (tag.equalsIgnoreCase("NoOfEMI")) {
							String NoOfEMI = xmlParser.nextText();
							merchantServiceMsg.append("<" + tag + ">"
									+ NoOfEMI + "</" + tag + ">");
							receiptData.noOfEmi = (NoOfEMI == null ? ""
											: NoOfEMI);
						} else if (tag.equalsIgnoreCase("ApplInttRate")) {
							// ApplInttRate stores its text as is, while AppIntrRate below turns
							// blank text into "0.00" and writes both interestRate and emiRate;
							// whichever of the two tags comes later decides interestRate.
							String intRate = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((intRate == null ? "" : intRate))
									.append("</").append(tag).append(">");
							receiptData.interestRate = (intRate == null ? ""
											: intRate);
						} else if (tag.equalsIgnoreCase("BillNo")) {
							String billno = xmlParser.nextText();
							merchantServiceMsg.append("<" + tag + ">"
									+ billno + "</" + tag + ">");
							receiptData.billNo = billno;
						} else if (tag
								.equalsIgnoreCase("FirstDigitsOfCard")) {
							String firstDigitCardNo = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((firstDigitCardNo == null ? ""
											: firstDigitCardNo))
									.append("</").append(tag).append(">");
							receiptData.firstDigitsOfCard = (firstDigitCardNo == null ? ""
											: firstDigitCardNo);
						}

						else if (tag.equalsIgnoreCase("Brandname")) {
							String billno = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((billno == null ? "" : billno))
									.append("</").append(tag).append(">");
							receiptData.MfrName = (billno == null ? "" : billno);
						} else if (tag.equalsIgnoreCase("prodcategory")) {
							String prodcategory = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((prodcategory == null ? ""
											: prodcategory)).append("</")
									.append(tag).append(">");
							receiptData.ProdCategory = (prodcategory == null ? ""
											: prodcategory);
						} else if (tag.equalsIgnoreCase("prodName")) {
							String prodName = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((prodName == null ? "" : prodName))
									.append("</").append(tag).append(">");
							receiptData.ProdDesc = (prodName == null ? ""
											: prodName);
						} else if (tag.equalsIgnoreCase("prodsrno")) {
							String prodsrno = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((prodsrno == null ? ""
											: prodsrno)).append("</")
									.append(tag).append(">");
							receiptData.ProdSerial = (prodsrno == null ? ""
											: prodsrno);
						} else if (tag.equalsIgnoreCase("offername")) {
							String offername = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((offername == null ? ""
											: offername)).append("</")
									.append(tag).append(">");
							receiptData.OfferTitle = (offername == null ? ""
											: offername);
						} 
						
						else if (tag.equalsIgnoreCase("mobileno")) {
							String mobileno = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((mobileno == null ? ""
											: mobileno)).append("</")
									.append(tag).append(">");
							receiptData.Mobile = (mobileno == null ? ""
											: mobileno);
						} 
						
						else if (tag.equalsIgnoreCase("AppIntrRate")) {
							String emiRate = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((emiRate == null ? "" : emiRate))
									.append("</").append(tag).append(">");
							// Blank means null or only whitespace: "  " gives "0.00", while " 12.5
							// " is kept untrimmed.
							receiptData.interestRate = (emiRate == null ||emiRate.trim().length()==0) ? "0.00"
											: emiRate;
							receiptData.emiRate = (emiRate == null ||emiRate.trim().length()==0) ? "0.00"
											: emiRate;
							
						} else if (tag.equalsIgnoreCase("EMIAmt")) {
							String emiPerModnthAmount = xmlParser
									.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((emiPerModnthAmount == null ? ""
											: emiPerModnthAmount))
									.append("</").append(tag).append(">");
							receiptData.emiPerMonthAmount = (emiPerModnthAmount == null ? ""
											: emiPerModnthAmount);
						} else if (tag.equalsIgnoreCase("totalAmtPayable")) {
							String total_Pay_Amount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((total_Pay_Amount == null ? ""
											: total_Pay_Amount))
									.append("</").append(tag).append(">");
							receiptData.total_Pay_Amount = (total_Pay_Amount == null ? ""
											: total_Pay_Amount);
						} 
						
						else if (tag.equalsIgnoreCase("EmiTandC")) {
							String total_Pay_Amount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((total_Pay_Amount == null ? ""
											: total_Pay_Amount))
									.append("</").append(tag).append(">");
							// EmiTandC and CashbackTandC store an empty string for blank text,
							// while discountamount, Brandemipercentage and BrandemiloanAmount
							// below store "0.00" for it.
							receiptData.TermsConditionse = (total_Pay_Amount == null||total_Pay_Amount.trim().length()==0) ? ""
											: total_Pay_Amount;
						} 
						else if (tag.equalsIgnoreCase("discountamount")) {
							String Discount_Pay_Amount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((Discount_Pay_Amount == null ? ""
											: Discount_Pay_Amount))
									.append("</").append(tag).append(">");
							receiptData.discount = (Discount_Pay_Amount == null||Discount_Pay_Amount.trim().length()==0) ? "0.00"
											: Discount_Pay_Amount;
						}
						
						
						else if (tag.equalsIgnoreCase("Brandemipercentage")) {
							String emi_Total_Per = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((emi_Total_Per == null ? ""
											: emi_Total_Per)).append("</")
									.append(tag).append(">");
							receiptData.emiPer = (emi_Total_Per == null||emi_Total_Per.trim().length()==0) ? "0.00"
											: emi_Total_Per;
						} else if (tag.equalsIgnoreCase("BrandemiloanAmount")) {
							String loanAmtMonti = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((loanAmtMonti == null ? ""
											: loanAmtMonti)).append("</")
									.append(tag).append(">");
							receiptData.loanAmount = (loanAmtMonti == null||loanAmtMonti.trim().length()==0) ? "0.00"
											: loanAmtMonti;
						}
						else if (tag.equalsIgnoreCase("CashbackTandC")) {
							String Cashback_Pay_Amount = xmlParser.nextText();
							merchantServiceMsg
									.append("<")
									.append(tag)
									.append(">")
									.append((Cashback_Pay_Amount == null ? ""
											: Cashback_Pay_Amount))
									.append("</").append(tag).append(">");
							receiptData.CBTermsConditionse = (Cashback_Pay_Amount == null||Cashback_Pay_Amount.trim().length()==0) ? ""
											: Cashback_Pay_Amount;
						} 
						
					} else if (flagDE == 1) {
						// Inside <de> but outside the receipt fields, the parser peeks at the
						// event after the start tag to decide what to store under the tag name.
						// The opening <t31> itself also passes through here, since flagT31 is
						// still zero at that point, which is why a child tag consumed by this peek
						// must be replayed through pendingEvent.
						eventType = xmlParser.next();

						// The value is the first text after the start tag, e.g. <t4>100.00</t4>
						// stores "100.00" under "t4"; for a container it is any whitespace before
						// its first child, and a later tag with the same name overwrites the
						// earlier value.
						if (eventType == XmlPullParser.TEXT) {

							String itemText = xmlParser.getText();
							responseValues.put(tag,
									itemText == null ? "" : itemText);

						} else if (eventType == XmlPullParser.START_TAG) {
							// a child tag read here is handled on the next pass of the loop
							pendingEvent = true;
						} else if (eventType == XmlPullParser.END_TAG) {
							// An empty element such as <ErrMsg></ErrMsg> is stored as an empty
							// string; its end tag is consumed by the peek, so the END_TAG case
							// below does not see it.
							responseValues.put(tag, "");

							// an empty <t31/> does not open a receipt block
							if (tag.equalsIgnoreCase("t31")) {
								tag = "";
							}

						}
					}

					// The depth-increment check runs before the opening check; in the reverse
					// order an opening <t31> would raise the count from zero to one and then
					// straight to two in the same pass. The <de> checks below keep the same order
					// for the same reason.
					if (flagT31 > 0
							&& tag.trim().equalsIgnoreCase("t31"))
						++flagT31;
					if (flagT31 == 0
							&& tag.trim().equalsIgnoreCase("t31")) {
						// Opening a <t31> at depth zero starts a fresh ReceiptData and clears
						// receiptXml, so a second receipt block in one reply replaces the first
						// one's object. This check ignores flagDE, but fields are only filled
						// while inside the first <de>.
						receiptData = new ReceiptData();
						 receiptXml = "";

						++flagT31;
					}
					if (flagDE > 0 && tag.trim().equalsIgnoreCase("de"))
						++flagDE;
					if (flagDE == 0 && tag.trim().equalsIgnoreCase("de")) {
						++flagDE;
						// The empty "de" entry is the marker checkErrorMessage requires; without
						// it the reply is rejected with error 103.
						responseValues.put("de",  "");
					}
					break;
				case XmlPullParser.END_TAG:
					// Only end tags not already consumed by nextText or by the peek above reach
					// this case.
					currTag = xmlParser.getName().toString();
					
					if (flagT31 == 1
							&& currTag.equalsIgnoreCase("t31")) {
						try {
							// Closing the outermost <t31> turns the collected fragments into
							// receiptXml, e.g.
							// <ReceiptData><BANKNAME>X</BANKNAME><TID>T1</TID></ReceiptData>.
							receiptXml = "<ReceiptData>" +merchantServiceMsg.toString() +"</ReceiptData>";
						} catch (Exception e) {

						}
					
						--flagT31;
					}
					if (flagDE == 1
							&& currTag.trim().equalsIgnoreCase("de")) {
						flagDE = -1;
					} else if (flagDE > 1
							&& currTag.trim().equalsIgnoreCase("de"))
						--flagDE;
					break;
				}
			}
			catch (IOException ioException) {
				// Parser and reader failures are printed and rethrown unchanged; onResult maps
				// them to error 101 since they are not ResponseException or ValidationException.
				ioException.printStackTrace();
				throw ioException;
			}
			catch (Exception otherException) {
				otherException.printStackTrace();
				throw otherException;
			}

		}

		return "";

	}
	/**
	 * Sends the same request as sendRequest, but first records the retry count that onResult
	 * reports through setNoOfRetries.
	 */
	public void sendRequestWithRetries(String transId, String pan, int retries) throws DefaultServiceException, Exception
	{
		// The count is stored before validation, so it changes even when the call is then
		// rejected; sendRequest leaves retryCount as it was.
		retryCount = retries;
		if(pan.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007), 106, MessageUtil.getMessage(context, 20001));
		if(transId.length() == 0){
			throw new ServiceException(MessageUtil.getMessage(context, 20014), 107, MessageUtil.getMessage(context, 20001));
		}
		if(this.responseListener == null)
			throw new ServiceException(MessageUtil.getMessage(context, 20002), 101, MessageUtil.getMessage(context, 20001));

		MessageUtil.initialize(context);
		try {
			AppConfig.lastPan = pan;
			
			doOutput = true;
			String t1 = "<t1>" + MessageUtil.encode(transId) + "</t1>";
			String t2 = "<t2>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</t2>";
			String t3 = "<t3>" + MessageUtil.encode(pan) + "</t3>";
			
			String mt3 = "<mt3>";

				mt3 += "<t1>" + AppConfig.merchantName + "</t1>";//merchant name


		
			mt3 += "</mt3>";

			
			StringBuffer requestBuffer = new StringBuffer("");
			requestBuffer.append("\"");
			requestBuffer.append("<d act=wm32>")
						.append("<p1>")
							.append("<de>")
								.append("<mt1>")
								.append(t1).append(t2).append(t3)
								.append("</mt1>")
								.append("<mt2>")
								.append("<t1>").append(MessageUtil.encrypt(mt3, context)).append("</t1>")
								.append("</mt2>")
							.append("</de>")
						.append("</p1>")
					.append("</d>");
			requestBuffer.append("\"");
			this.json = true;
			this.bodyString = requestBuffer.toString();
			this.start();
		

		} catch (Exception exp) {
			exp.printStackTrace();
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			exp.printStackTrace(printWriter);
			MSwipeException validationExp = new ValidationException(MessageUtil.getMessage(context, 20004),104,
							MessageUtil.getMessage(context, 20001));
			validationExp.setDetail(stringWriter.toString());
			throw validationExp;
		}
	}
	/**
	 * Handles the finished request. A non-empty serviceException means the request itself failed
	 * and the reply is not parsed; otherwise the reply goes through processStatus, parseReceiptXml
	 * and checkErrorMessage, and the first exception raised decides the error fields. The result
	 * is then queued on the main thread.
	 */
	@Override
	public void onResult(String serviceResponse, String serviceException, String errCodeString)
	{
		String detailedErrorMessage;
		// A non-empty error code from the request layer selects message 20037 as detail; an absent
		// code becomes "0" with empty detail, and these values stand unless parsing below replaces
		// them.
		if(errCodeString != null && errCodeString.length() > 0){
			detailedErrorMessage = MessageUtil.getMessage(context, 20037);
		}else{
			errCodeString = "0";
			detailedErrorMessage = "";
		}
		
		if(serviceException.length() == 0) {
			try {
				// Clearing first drops values left from an earlier reply handled by this instance.
				responseValues.clear();
				serviceException = processStatus(serviceResponse);
				if(serviceException.length() == 0){
					String transMsg = responseValues.get("TxMessage");
					// A missing TxMessage is reported as error 102 with message 20005.
					if(transMsg == null){
						serviceException = MessageUtil.getMessage(context, 20005);
						detailedErrorMessage = MessageUtil.getMessage(context, 20001);
						errCodeString = "102";
					}
					else{
						// Cleared again so that, on success, the numbered keys read below come
						// only from this reply's <de> block and TxMessage is gone.
						responseValues.clear();					
						receiptData = null;
						serviceException = parseReceiptXml(transMsg);
						if(serviceException.length() == 0) {
							// Error fields are checked only after parsing has stored them, and
							// only when parsing returned an empty string.
							serviceException = checkErrorMessage();
						}
					}
				}
			
			} catch (ResponseException exp) {
				// ResponseException and ValidationException carry their own code, reason and
				// message; a server "false" reply, for instance, arrives here with code 100 and
				// the server's reason text.
				errCodeString = "" + exp.getErrorCode();
				detailedErrorMessage = exp.getReason();
				serviceException = exp.getMessage();
			}catch (ValidationException exp) {
				errCodeString = "" + exp.getErrorCode();
				detailedErrorMessage = exp.getReason();
				serviceException = exp.getMessage();
			}
			catch (Exception exp) {
				// Any other failure, such as malformed XML in the decrypted reply, becomes error
				// 101 with messages 20026 and 20027.
				detailedErrorMessage = MessageUtil.getMessage(context, 20026);
				serviceException = MessageUtil.getMessage(context, 20027);
				errCodeString = "101";
			}
		}

	        
	        // A Handler on the context's main looper makes the notifier run on the main thread
	        // whichever thread called onResult.
	        Handler handler = new Handler(context.getMainLooper());
	        LastTransactionResponseData lastTransactionResponseData = new LastTransactionResponseData();
	        // The retry count is recorded for both success and failure results.
	        lastTransactionResponseData.setNoOfRetries(this.retryCount);

	        // A non-empty serviceException means failure: its text becomes the failure reason and
	        // detailedErrorMessage goes into the error code field.
	        if(serviceException.length() > 0){
	      	  lastTransactionResponseData.setResponseStatus(false);
	      	  lastTransactionResponseData.setResponseFailureReason(serviceException);
	      	  lastTransactionResponseData.setErrorCode(detailedErrorMessage);
	      	  // Integer.parseInt needs decimal text: "103" gives 103, and a non-numeric
	      	  // request-layer code would throw NumberFormatException here.
	      	  if(errCodeString != null && errCodeString.length() > 0)
	    	  lastTransactionResponseData.setErrorNo(Integer.parseInt(errCodeString));
	        }else{
	      	  // On success each numbered tag from the <de> block maps to one field, t1 to t15 then
	      	  // t17, t18 and t30, with absent tags becoming empty strings; t16 is not read. These
	      	  // are plain HashMap lookups, so unlike the receipt tags the names must match case
	      	  // exactly.
	      	  lastTransactionResponseData.setResponseStatus(true);
	       	  lastTransactionResponseData.setTrxDate(responseValues.get("t1") == null? "" : responseValues.get("t1"));
	       	  lastTransactionResponseData.setCardHolderName(responseValues.get("t2") == null? "" : responseValues.get("t2"));
	       	  lastTransactionResponseData.setCardLastFourDigits(responseValues.get("t3") == null? "" : responseValues.get("t3"));
	       	  lastTransactionResponseData.setTrxAmount(responseValues.get("t4") == null? "" : responseValues.get("t4"));
	       	  lastTransactionResponseData.setTrxType(responseValues.get("t5") == null? "" : responseValues.get("t5"));
	       	  lastTransactionResponseData.setTrxNotes(responseValues.get("t6") == null? "" : responseValues.get("t6"));
	       	  lastTransactionResponseData.setVoucherNo(responseValues.get("t7") == null? "" : responseValues.get("t7"));
	       	  lastTransactionResponseData.setAuthNo(responseValues.get("t8") == null ? "" : responseValues.get("t8"));
	       	  lastTransactionResponseData.setRRNo(responseValues.get("t9") == null ? "" : responseValues.get("t9"));
	       	  lastTransactionResponseData.setStanNo(responseValues.get("t10") == null ? "" : responseValues.get("t10"));
	       	  lastTransactionResponseData.setTrxStatus(responseValues.get("t11") == null ? "" : responseValues.get("t11"));
	       	  lastTransactionResponseData.setTerminalMessage(responseValues.get("t12") == null ? "" : responseValues.get("t12"));
	       	  lastTransactionResponseData.setMID(responseValues.get("t13") == null ? "" : responseValues.get("t13"));
	       	  lastTransactionResponseData.setTID(responseValues.get("t14") == null ? "" : responseValues.get("t14"));
	       	  lastTransactionResponseData.setBatchNo(responseValues.get("t15") == null ? "" : responseValues.get("t15"));
	       	  lastTransactionResponseData.setReceiptNo(responseValues.get("t17") == null ? "" : responseValues.get("t17"));
	       	  // Only the card type is trimmed, e.g. " DEBIT " becomes "DEBIT".
	       	  lastTransactionResponseData.setCardType((responseValues.get("t18") == null ? "" : responseValues.get("t18")).trim());
	       	  lastTransactionResponseData.setKSN((responseValues.get("t30") == null ? "" : responseValues.get("t30")));
	       	
	       	  // This is null when this reply had no <t31> block. Otherwise
	       	  // it is the ReceiptData from the last <t31> block in this reply.
	       	  lastTransactionResponseData.setReceiptData(receiptData);
	        }
	        // The notifier receives this handler and the finished data; it is queued on the main
	        // thread rather than run inside onResult.
	        handler.post(new	LastTransactionNotifier(this,lastTransactionResponseData));
	        
		
	}

		
}
