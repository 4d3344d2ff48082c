/*
 * Builds and sends an encrypted transaction-history request, then turns the server's reply into a
 * HistoryResponseData for the caller's listener. sendHistoryRequest assembles the body and calls
 * start(). onResult later receives the raw reply and passes it through three steps:
 * handleRawResponse detects a "false" prefix and decrypts the body, parseHistoryXml fills
 * historyList and responseFields, and buildErrorMessage picks a failure text. responseFields is
 * the scratch map shared by these steps. The result is posted through a main-looper Handler as a
 * HistoryDeliverer, so the listener runs on the main thread.
 */
package com.dravator.uaesdk.history;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.HistoryData;
import com.dravator.uaesdk.data.HistoryResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.SdkException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class is used to retrieve the transaction histories from the server.
 * 
 *
 */
public class HistoryRequest extends BaseRequestTask {

	/**
	 * Filled during onResult: "TxMessage" by handleRawResponse, then "de", "Error" and "ErrMsg" by
	 * parseHistoryXml, which buildErrorMessage reads afterwards.
	 */
	public HashMap<String, String> responseFields = new HashMap<String, String>();
	/**
	 * Read directly by HistoryDeliverer when the result is delivered.
	 */
	MSServiceControllerResponseListener listener = null;
	/**
	 * Each closed outermost mt1 record is appended here by parseHistoryXml; the list is attached
	 * to the response on success.
	 */
	private ArrayList<HistoryData> historyList = new ArrayList<HistoryData>();

	Context context = null;;

	public HistoryRequest(Context context,
			MSServiceControllerResponseListener l) {
		super(context);
		this.context = context;
		this.listener = l;
		// The target URL is fixed at construction from the session gateway setting.
		this.urlString = SessionPrefs.getGatewayUrl();
	}

	/**
	 * Parses the history XML into the history list and the response fields.
	 * 
	 * @param xmlResponse
	 * @throws Exception
	 */

	public String parseHistoryXml(String xmlResponse) throws Exception {
		HistoryData history = null;
		XmlPullParser parser = Xml.newPullParser();
		// Nesting depths: 0 before the tag is seen, 1 inside its outermost occurrence, higher for
		// nested copies of the same tag.
		int mt1TagCount = 0;
		int deTagCount = 0;
		try {
			parser.setInput(new StringReader(xmlResponse));
			int eventType = parser.getEventType();

			// eventType starts at START_DOCUMENT and next() runs before the switch, so each later
			// event, including END_DOCUMENT, passes the switch once before the loop ends.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// handle the tags based on the type of tags found
				eventType = parser.next();
				switch (eventType) {

				case XmlPullParser.START_TAG:
					// Field tags are read only at depth 1 of both de and mt1. nextText leaves the
					// parser on the field's END_TAG, so the mt1/de checks below see the field name
					// and the loop's next() skips that end tag.
					if (deTagCount == 1 && mt1TagCount == 1) {
						String str = parser.getName().toString();

						// A null Error or ErrMsg text becomes "false" while an empty one stays
						// empty; for the t fields below, null or empty text becomes a single
						// space.
						if (parser.getName().trim().equalsIgnoreCase("Error")) {
							String errorCode = parser.nextText();
							if (errorCode == null) {
								errorCode = "false";
							}
							this.responseFields.put("Error", errorCode);
						} else if (parser.getName().trim()
								.equalsIgnoreCase("ErrMsg")) {
							String errorMessage = parser.nextText();
							if (errorMessage == null) {
								errorMessage = "false";
							}
							this.responseFields.put("ErrMsg", errorMessage);
						} else if (str.equalsIgnoreCase("t1")) {
							String responseCode = parser.nextText();
							if (responseCode == null
									|| responseCode.length() == 0) {
								responseCode = " ";
							}
							history.trxDate = responseCode;
						} else if (str.equalsIgnoreCase("t2")) {
							String responseAuth = parser.nextText();
							if (responseAuth == null
									|| responseAuth.length() == 0) {
								responseAuth = " ";
							}
							history.cardLastFourDigits = responseAuth;
						} else if (str.equalsIgnoreCase("t3")) {
							String responseFssAuth = parser.nextText();
							if (responseFssAuth == null
									|| responseFssAuth.length() == 0) {
								responseFssAuth = " ";
							}
							history.TrxAmount = responseFssAuth;
						} else if (str.equalsIgnoreCase("t4")) {
							String responseFssStatus = parser.nextText();
							if (responseFssStatus == null
									|| responseFssStatus.length() == 0) {
								responseFssStatus = " ";
							}
							history.trxType = responseFssStatus;
						} else if (str.equalsIgnoreCase("t7")) {
							String EmiAuth = parser.nextText();
							if (EmiAuth == null || EmiAuth.length() == 0) {
								EmiAuth = " ";
							}
							history.stanSale = EmiAuth;
						} else if (str.equalsIgnoreCase("t8")) {
							String EmiStatus = parser.nextText();
							if (EmiStatus == null || EmiStatus.length() == 0) {
								EmiStatus = " ";
							}
							history.voucherSale = EmiStatus;
						} else if (str.equalsIgnoreCase("t9")) {
							String authNo = parser.nextText();
							if (authNo == null || authNo.length() == 0) {
								authNo = " ";
							}
							history.authNo = authNo;
						} else if (str.equalsIgnoreCase("t10")) {
							String rno = parser.nextText();
							if (rno == null || rno.length() == 0) {
								rno = " ";
							}
							history.rrNo = rno;
						} else if (str.equalsIgnoreCase("t11")) {
							String trxstatus = parser.nextText();
							if (trxstatus == null || trxstatus.length() == 0) {
								trxstatus = " ";
							}
							history.TrxStatus = trxstatus;
						} else if (str.equalsIgnoreCase("t12")) {
							String Message = parser.nextText();
							if (Message == null || Message.length() == 0) {
								Message = " ";
							}
							history.TerminalMessage = Message;
						}

					}
					// The nested check must run before the 0-to-1 check: reversed, a new outermost
					// mt1 would go from 0 straight to 2 and its fields would never be read. Only
					// the outermost mt1 creates a new HistoryData.
					if (mt1TagCount > 0
							&& parser.getName().trim().equalsIgnoreCase("mt1")) {
						mt1TagCount++;
					}
					if (mt1TagCount == 0
							&& parser.getName().trim().equalsIgnoreCase("mt1")) {
						mt1TagCount++;
						history = new HistoryData();
					}

					if (deTagCount > 0
							&& parser.getName().trim().equalsIgnoreCase("de")) {
						deTagCount++;
					}
					if (deTagCount == 0
							&& parser.getName().trim().equalsIgnoreCase("de")) {
						deTagCount++;
						// The empty "de" entry marks that a de block was seen; buildErrorMessage
						// treats its absence as an unreadable reply.
						this.responseFields.put("de", "");
					}
					break;

				case XmlPullParser.END_TAG:
					// Closing the outermost mt1 commits the record and resets the depth to 0, so
					// the following >1 check no longer matches; a nested close only decrements.
					if (mt1TagCount == 1
							&& parser.getName().trim().equalsIgnoreCase("mt1")) {
						this.historyList.add(history);
						mt1TagCount = 0;
					}
					if (mt1TagCount > 1
							&& parser.getName().trim().equalsIgnoreCase("mt1")) {
						mt1TagCount--;
					}
					if (mt1TagCount == 1
							&& parser.getName().trim().equalsIgnoreCase("de")) {
						mt1TagCount--;
					}
					if (deTagCount == 1
							&& parser.getName().trim().equalsIgnoreCase("de")) {
						// Setting -1 rather than 0 keeps both de start checks false from now on,
						// so only the first de block is parsed.
						deTagCount = -1;
					}
					if (deTagCount > 1
							&& parser.getName().trim().equalsIgnoreCase("de")) {
						deTagCount--;
					}
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}

		// Success is signalled by an empty string; parse failures are printed and rethrown to
		// onResult.
		return "";
	}

	/**
	 * This method is used to handle the incomming body response up to decode
	 * and any processing before from the passed in xml
	 * 
	 * @param xmlResponse
	 */
	protected String handleRawResponse(final String xmlResponse)
			throws Exception {
		try {
			// check for special response indicating error
			StringBuffer txtResp = new StringBuffer();
			// The first five characters are collected only when the reply has at least five;
			// shorter replies leave txtResp empty and go on to decryption.
			for (int i = 0; i < 5 && xmlResponse.length() >= 5; i++) {
				txtResp.append(xmlResponse.charAt(i));
			}
			if (txtResp.toString().equalsIgnoreCase("false")) {
				// A reply such as "false|Session expired" becomes a ResponseException, code 100,
				// whose message is the text from the seventh character on, "Session expired".
				throw new ResponseException(xmlResponse.substring(6), 100,
						MessageUtil.getMessage(context, 20001));
			}
			try {

				// The decrypted body is stored under "TxMessage" for onResult, with null stored as
				// "". A decryption failure becomes a ValidationException, code 102, whose detail
				// holds the full stack trace.
				String txMessage = MessageUtil.decrypt(xmlResponse, context);
				if (txMessage == null) {
					txMessage = "";
				}
				this.responseFields.put("TxMessage", txMessage);
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				SdkException mse = new ValidationException(
						MessageUtil.getMessage(context, 20003), 102,
						MessageUtil.getMessage(context, 20001));
				mse.setDetail(sw.toString());
				throw mse;
			}

		} catch (ResponseException e) {

			e.printStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// The stack trace text is attached as detail before the exception goes back to
			// onResult.
			e.setDetail(sw.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}
	/**
	 * This method is used to create the payload for request and send it to the
	 * service controller
	 * 
	 * @param cardNumber,lastFour,paymentAmount,lowerIndex,upperIndex
	 * @throws Exception
	 */
	public void sendHistoryRequest(String cardNumber, String lastFour,
			String paymentAmount, String lowerIndex, String upperIndex)
			throws Exception {

		// MessageUtil is initialised before encode and encrypt are used below.
		MessageUtil.initialize(context);

		// lastPan is stored globally first and then read back for the mt1 t3 field.
		AppConfig.lastPan = lastFour;


		this.doOutput = true;
		// The mt3 header carries upperIndex in both t2 and t3, lowerIndex in t5 and fixed values
		// in t4, t6, t7 and t8; it is encrypted as one string into mt2.
		String header = "<mt3>";
		header = header + "<t1>" + AppConfig.merchantName + "</t1>";
		header = header + "<t2>" + upperIndex + "</t2>";
		header = header + "<t3>" + upperIndex + "</t3>";
		header = header + "<t4>" + "" + "</t4>";
		header = header + "<t5>" + lowerIndex + "</t5>";
		header = header + "<t6>" + "0" + "</t6>";
		header = header + "<t7>" + "Next" + "</t7>";
		header = header + "<t8>" + "All" + "</t8>";
		header = header + "</mt3>";

		StringBuffer sb = new StringBuffer("");

		// The body is wrapped in literal double quotes; mt1 carries the card number, session
		// version and last four digits, encoded but not encrypted.
		sb.append("\"<d act=wm33>").append("<p1>");

		sb.append("<de>");

		sb.append("<mt1>");

		sb.append("<t1>" + MessageUtil.encode(cardNumber) + "</t1>");
		sb.append("<t2>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</t2>");
		sb.append("<t3>" + MessageUtil.encode(AppConfig.lastPan) + "</t3>");
		sb.append("</mt1>");

		sb.append("<mt2>");
		sb.append("<t1>" + MessageUtil.encrypt(header, context) + "</t1>");
		sb.append("</mt2>");
		sb.append("</de>");
		sb.append("</p1>").append("</d>").append("\"");

		this.json = true;

		this.bodyString = sb.toString();

		// start() is called only after bodyString, json and doOutput are set.
		this.start();

	}
	
	public String buildErrorMessage(StringBuffer response) {
		// No "de" marker gives message 20005; no ErrMsg gives "" (success); an empty ErrMsg gives
		// 20005; "Record Not Found" in any case becomes message 20003; any other ErrMsg is
		// returned as the server sent it.
		if (this.responseFields.get("de") == null)
			return MessageUtil.getMessage(context, 20005);
		String tempMsg = this.responseFields.get("ErrMsg");
		if (tempMsg == null) {
			return "";
		}
		if (tempMsg.length() == 0) {
			return MessageUtil.getMessage(context, 20005);
		}
		if (tempMsg.equalsIgnoreCase("record not found")) {
			tempMsg = MessageUtil.getMessage(context, 20003);
		}
		return tempMsg;
	}
	/**
	 * Handles the server response and posts the history result to the
	 * listener on the main thread.
	 * 
	 * @param response
	 */
	@Override
	public void onResult(String response, String errorMsg, String header) {
		// A non-empty errorMsg from the network layer skips decoding and is delivered as the
		// failure reason.
		if (errorMsg.length() == 0) {
			try {
				// The map is cleared before decoding and, once TxMessage has been read out, again
				// before parsing, so buildErrorMessage sees only fields from this reply.
				this.responseFields.clear();
				errorMsg = handleRawResponse(response);
				if (errorMsg.length() == 0) {
					String xmlBody = this.responseFields
							.get("TxMessage");
					if (xmlBody == null)
						errorMsg = MessageUtil.getMessage(context, 20005);
					else {
						this.responseFields.clear();
						errorMsg = parseHistoryXml(xmlBody);
						if (errorMsg.length() == 0)
							errorMsg = buildErrorMessage(null);
					}
				}
			} catch (Exception ex1) {
				// Any exception while decoding or parsing is reported as message 20033.
				errorMsg = MessageUtil.getMessage(context, 20033);
			}

		}
		Handler mainHandler = new Handler(this.context.getMainLooper());
		HistoryResponseData historyData = new HistoryResponseData();
		// A non-empty errorMsg means failure; otherwise the accumulated historyList is attached.
		if (errorMsg.length() > 0) {
			historyData.setResponseStatus(false);
			historyData.setResponseFailureReason(errorMsg);
		} else {
			historyData.setHistoryData(this.historyList);
			historyData.setResponseStatus(true);
		}
		mainHandler.post(new HistoryDeliverer(this, historyData));
	}

}
