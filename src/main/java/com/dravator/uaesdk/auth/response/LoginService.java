/*
 * Builds and sends an encrypted login request, then turns the server's reply into a
 * LoginResponseData posted to the main thread. sendLoginRequest puts merchant values, platform,
 * app key and push registration id into an inner zz block. It encrypts that block into an outer
 * envelope, sets the base task's body and starts it. onResult runs the reply through three steps:
 * handleTxMessge checks for a plain false prefix and otherwise decrypts; parseLoginXml copies the
 * children of zz into responseFields; getSessionToken checks the login status. responseFields is
 * the state shared by those steps and is cleared by onResult before each step that fills it, while
 * productName, set by sendLoginRequest, later decides how field am is read.
 */
package com.dravator.uaesdk.auth.response;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.network.BaseRequestTask;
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

public class LoginService extends BaseRequestTask {

	/**
	 * Only checked for null by sendLoginRequest, which then throws ServiceException code 101
	 * without building a request; nothing else in this class reads it.
	 */
	MSServiceControllerResponseListener listener = null;
	private Context context = null;
	/**
	 * Scratch map shared by the reply steps: handleTxMessge stores the decrypted reply under
	 * TxMessage, and parseLoginXml stores a zz marker plus each child tag name with its text.
	 * getSessionToken and the success branch of onResult read it back. Keys are case-sensitive tag
	 * names, and a repeated child overwrites the earlier value.
	 */
	private HashMap<String, String> responseFields = new HashMap<String, String>();
	/**
	 * Replaced on each sendLoginRequest call; onResult only compares it, ignoring case, against
	 * one literal to choose how field am is read.
	 */
	private String productName="mswipe";

	public LoginService(Context context, MSServiceControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// The empty-string concatenation adds nothing: login is appended directly to the stored
		// base URL, so any separator must already end that base.
		urlString = SessionPrefs.getLoginUrl()+""+"login";
	}

	/**
	 * Walks the decrypted payload with a pull parser and records each direct child of the first zz
	 * element as name to text. It also records zz itself with an empty value, as a marker that the
	 * element was seen. Parse errors are printed and rethrown; otherwise it returns an empty
	 * string. Example: <zz><a>true</a><j>T1</j><e/></zz> yields zz="", a="true", j="T1", e="".
	 */
	protected String parseLoginXml(String xmlPayload) throws Exception {
		XmlPullParser xmlPullParser = Xml.newPullParser();

		String res = "";
		try {
			xmlPullParser.setInput(new StringReader(xmlPayload));

			// Collects the direct children of the <zz> element into responseFields.
			int event = XmlPullParser.START_TAG;
			// depth is 0 before the first zz and 1 inside it, higher inside a nested zz, and -1
			// once the outer zz closes, so nothing after that is collected.
			int depth = 0;
			while (event != XmlPullParser.END_DOCUMENT) {
				event = xmlPullParser.next();
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName().toString();
					// At depth 1 the start tag is a direct child, so the parser is advanced once
					// more. Text becomes the value, an immediate end tag gives an empty value, and
					// any other event, such as a nested start tag, stores nothing for this name.
					// That extra event is consumed here and never seen by the switch.
					if (depth == 1) {
						event = xmlPullParser.next();
						if (event == XmlPullParser.TEXT) {
							res = xmlPullParser.getText();
							responseFields.put(name, res != null ? res : "");
						} else if (event == XmlPullParser.END_TAG){
							res = "";
							responseFields.put(name, res);
						}
					}
					// This check runs before the depth == 0 check below, so the opening outer zz
					// raises depth to 1, not 2; only a zz nested inside it goes higher.
					if (depth > 0 && name.trim().equalsIgnoreCase("zz")) {
						depth++;
					}
					if (depth == 0 && name.trim().equalsIgnoreCase("zz")) {
						depth++;
						responseFields.put("zz", "");
					}
					break;
				case XmlPullParser.END_TAG:
					String tag_name = xmlPullParser.getName().toString();
					// Setting -1 rather than 0 keeps a second top-level zz from restarting
					// collection, since no branch acts at depth -1.
					if (depth == 1 && tag_name.trim().equalsIgnoreCase("zz"))
						depth = -1;
					if (depth > 1 && tag_name.trim().equalsIgnoreCase("zz"))
						depth--;
					break;
				}
			}
			// onResult tests for this empty return before going on to getSessionToken.
			return "";

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Decides success or failure from the parsed fields. A missing zz marker, a marker with no
	 * children, or a blank field a each throw ResponseException code 103. When a equals false
	 * ignoring case, field j must be non-blank and is returned; otherwise the result is an empty
	 * string. Example: a="FALSE", j="Account locked" returns "Account locked", which onResult
	 * reports as the failure message; a="true" returns "" whatever j holds.
	 */
	protected String getSessionToken() throws Exception {

		// size <= 1 means the map holds at most the zz marker; this relies on onResult removing
		// TxMessage before parsing.
		if (responseFields.get("zz") == null
				|| responseFields.size() <= 1) {
			throw new ResponseException(
					MessageUtil.getMessage(context, 20005),
					103,
					MessageUtil.getMessage(context, 20001));
		}

		String loginStatus = responseFields.get("a");
		if (loginStatus == null || loginStatus.length() <= 0) {
			throw new ResponseException(
					MessageUtil.getMessage(context, 20005),
					103,
					MessageUtil.getMessage(context, 20001));
		}

		if (loginStatus.equalsIgnoreCase("false")) {
			String token = responseFields.get("j");
			if (token == null || token.length() <= 0) {
				throw new ResponseException(
						MessageUtil.getMessage(context, 20005),
						103,
						MessageUtil.getMessage(context, 20001));
			} else {
				return token;
			}
		} else {
			return "";
		}

	}

	/**
	 * Builds the request body and starts the base task. A null listener throws ServiceException
	 * 101 before the try, so it is not wrapped. Any exception inside the try, including one from
	 * start, is rethrown as ValidationException 104, with the printed stack trace as its detail.
	 */
	public void sendLoginRequest(String userName, String merchantName,String product_name,
                                 boolean isReplacePin) throws DefaultServiceException, Exception {
		productName=product_name;
		String merchantNameXML = null;
		if (this.listener == null) {
			throw new ServiceException(MessageUtil.getMessage(context, 20002),
					101, MessageUtil.getMessage(context, 20001));
		}
		MessageUtil.initialize(context);
		try {
			// The merchantName argument is stored in the static AppConfig.lastPan even if a later
			// step throws.
			AppConfig.lastPan=merchantName;
			// Inner block, sent only in encrypted form: a is the merchantName argument and b the
			// static AppConfig.merchantName, which onResult later copies into setImeiNo on
			// success.
			merchantNameXML = "<zz>"
					+ "<a>"
					+ merchantName
					+ "</a>"
					+ "<b>"
					+ AppConfig.merchantName
					+ "</b>";


			// With isReplacePin set, the inner block carries only a and b, and the outer envelope
			// below also omits its d element.
			if (!isReplacePin) {
				String imeiNo = SessionPrefs.getAppKey();
				String version = "3.7.3";
				String platformInfo = "Android";
				StringBuffer tempMerchantNameXML = new StringBuffer();
				tempMerchantNameXML.append(merchantNameXML);
				tempMerchantNameXML.append("<c>");
				tempMerchantNameXML.append(platformInfo);
				tempMerchantNameXML.append("</c>");
				merchantNameXML = tempMerchantNameXML.toString();

				StringBuffer tempVersionXML = new StringBuffer();
				tempVersionXML.append(merchantNameXML);
				tempVersionXML.append("<d>");
				// Combines the app key with the fixed version, e.g. a key K gives K(3.7.3).
				tempVersionXML.append(imeiNo + "(" + version + ")");
				tempVersionXML.append("</d>");
				merchantNameXML = tempVersionXML.toString();

				String gcmRegistrationID = context.getSharedPreferences(
						"mswipeprefrences",
						Context.MODE_PRIVATE).getString(
						"GCMRegistrationId", "");

				// Field e is always sent when not replacing the pin; a missing registration id in
				// the shared preferences sends it as <e></e> rather than dropping it.
				if (gcmRegistrationID.length() != 0) {
					StringBuffer tempRegIDXML = new StringBuffer();
					tempRegIDXML.append(merchantNameXML);
					tempRegIDXML.append("<e>");
					tempRegIDXML.append(gcmRegistrationID);
					tempRegIDXML.append("</e>");
					merchantNameXML = tempRegIDXML.toString();
				} else {
					StringBuffer tempRegIDXML = new StringBuffer();
					tempRegIDXML.append(merchantNameXML);
					tempRegIDXML.append("<e>");
					tempRegIDXML.append("</e>");
					merchantNameXML = tempRegIDXML.toString();
				}
			}

			// The closing tag is appended after the optional fields, so both request shapes are
			// closed before encryption.
			merchantNameXML += "</zz>";
			StringBuffer buf = new StringBuffer();
			// Outer envelope: a holds the encoded user name, the encoded stored version and,
			// unless replacing the pin, an encoded Y; b then c holds the encrypted inner block.
			buf.append("<d act=wm24><a>");
			buf.append("<b>" + MessageUtil.encode(userName) + "</b>");
			buf.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
			if (!isReplacePin) {
				buf.append("<d>"
						+ MessageUtil.encode("Y") + "</d>");
			}
			buf.append("</a>");
			buf.append("<b><c>" + MessageUtil.encrypt(merchantNameXML, context)
					+ "</c></b>");
			buf.append("</d>");
			doOutput = true;
			json = true;
			// The whole envelope is wrapped in double quotes and given to the base task as
			// bodyString, and start is called only after doOutput, json and bodyString are set.
			bodyString = "\"" + buf.toString() + "\"";
			start();
		} catch (Exception e) {
			e.printStackTrace();
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			MSwipeException sdke = new ValidationException(MessageUtil.getMessage(
					context, 20004),
					104, MessageUtil.getMessage(context, 20001));
			sdke.setDetail(errors.toString());
			throw sdke;
		}
	}

	/**
	 * First reply step. A reply whose first five characters read false, ignoring case, is a
	 * plain-text failure: the text from index 6 on becomes the message of ResponseException code
	 * 100, or message 20005 if nothing follows. Anything else is decrypted and stored under
	 * TxMessage, empty when decryption gives null or nothing. A decryption failure becomes
	 * ValidationException 102. Example: "false~Bad PIN~X1" gives the message "Bad PIN~X1".
	 */
	protected String handleTxMessge(String output) throws Exception {

		try {
			StringBuffer errorCode = new StringBuffer();
			try {
				// The length guard keeps charAt in range; a reply shorter than five characters
				// leaves errorCode empty and goes straight to decryption.
				for (int i = 0; i < 5 && output.length() >= 5; i++)
					errorCode.append(output.charAt(i));
			} catch (Exception e) {
				throw e;
			}

			if (errorCode.toString().equalsIgnoreCase("false")) {
				// Index 5, the character after false, is skipped; a reply of exactly 5 or 6
				// characters falls back to message 20005.
				String errorMessage = output.length() > 6 ? output.substring(6)
						: MessageUtil.getMessage(context, 20005);
				ResponseException sdke = new ResponseException(errorMessage,
						100,
						MessageUtil.getMessage(context, 20001));
				throw sdke;
			} else {
				try {
					output = MessageUtil.decrypt(output, context);
				} catch (Exception e) {
					e.printStackTrace();
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					ValidationException decryptError = new ValidationException(
							MessageUtil.getMessage(context, 20003),
							102,
							MessageUtil.getMessage(context, 20001));
					decryptError.setDetail(errors.toString());

					throw decryptError;
				}
				if (output == null || output.length() <= 0) {
					responseFields.put("TxMessage", "");
				} else
					responseFields.put("TxMessage", output);
			}

		} catch (ResponseException respex) {
			// The printed stack trace is attached as detail before the exception is rethrown.
			respex.printStackTrace();
			StringWriter errors = new StringWriter();
			respex.printStackTrace(new PrintWriter(errors));
			respex.setDetail(errors.toString());
			throw respex;
		} catch (Throwable sde) {
			sde.printStackTrace();
			throw sde;
		}

		return "";
	}

	/**
	 * Result callback overridden from the base task. A non-empty message on entry skips parsing
	 * and is reported as a failure. Otherwise the reply goes through handleTxMessge, parseLoginXml
	 * and getSessionToken, and any exception from them is turned into errorNo, errorCode and
	 * message. A non-empty message afterwards means failure and an empty one means success; either
	 * way a single LoginResponseData is posted.
	 */
	@Override
	public void onResult(String result,String message,String errorcode)
	{
		String errorNo = "0";
		String errorCode = "";
		String errorMessage = ""; 

		// A non-empty errorcode only supplies errorNo and the 20037 reason. The success branch
		// reads neither, so a reply that still parses cleanly is reported as success.
		if(errorcode!=null && errorcode.length()>0){
			errorNo = errorcode;
			errorCode=MessageUtil.getMessage(context, 20037);
		}

		if (message.length() == 0) {
			try {
				// Cleared first so fields from an earlier reply cannot leak into this one.
				responseFields.clear();
				message = handleTxMessge(result);
				if (message.length() == 0) {
					String tx = responseFields.get("TxMessage");
					if (tx == null)
						throw new ResponseException(MessageUtil.getMessage(context, 20005),
								103,
								MessageUtil.getMessage(context, 20001));
					// Removes TxMessage before parsing, so the size check in getSessionToken
					// counts only the zz marker and its children.
					responseFields.clear();

					message = parseLoginXml(tx);
					if (message.length() == 0) {
						message = getSessionToken();
						// A non-empty value here is field j from a false login status; throwing it
						// as code 100 routes it to the failure branch with that text as the
						// message.
						if (message.length()>0)
							throw new ResponseException(message,100,
						MessageUtil.getMessage(context, 20001));
					}

				}
			} catch (ResponseException respex) {
				errorNo = respex.getErrorCode() + "";
				errorCode = respex.getReason();
				message = respex.getMessage();

			} catch (ValidationException validationError) {
				errorNo = validationError.getErrorCode() + "";
				errorCode = validationError.getReason();
				message = validationError.getMessage();
			} catch (Exception e) {
				// Any other exception, such as an XML parse error, is reported with code 101 and
				// the fixed messages 20009 and 20010.
				errorCode = MessageUtil.getMessage(context, 20009);
				message = MessageUtil.getMessage(context, 20010);
				errorNo = "101";
			}
		}

		// Bound to the main looper, so the dispatcher posted at the end runs on the main thread
		// whichever thread calls onResult.
		Handler handler = new Handler(context.getMainLooper());
		LoginResponseData responseData = new LoginResponseData();

		if (message.length() > 0) {
			// login failure
			responseData.setResponseStatus(false);
			try {
				// The failure text may carry a second part after ~, which is decoded and set as
				// the OTP. For example, "Bad PIN~X1" gives the reason "Bad PIN" and an OTP decoded
				// from X1. A decoding error is printed and leaves the OTP unset, but the reason is
				// still set.
				String messageData[] = message.split("\\~");
				errorMessage = messageData[0];
				if (messageData.length >= 2) {
					String OTP = MessageUtil.decode(messageData[1]);
					responseData.setOTP(OTP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			responseData.setResponseFailureReason(errorMessage);

			try {
				// A non-numeric errorNo makes parseInt throw, which skips setErrorCode too, and
				// the exception is swallowed.
				if(errorNo!=null && errorNo.length()>0) {
					responseData.setErrorNo(Integer.parseInt(errorNo));
				}
				responseData.setErrorCode(errorCode);
			} catch (Exception e) {
			}
		} else {// login success
			responseData.setResponseStatus(true);

			// Fields b and f only ever set their flag to true; for any other value the setter is
			// not called and responseData keeps its own default.
			String flag = responseFields.get("b") == null ? "" : responseFields
					.get("b");
			if (flag != null)
				if (flag.equalsIgnoreCase("true"))
					responseData.setFirstTimePasswordChanged(true);

			// Not taken from the reply: this is the same AppConfig.merchantName that
			// sendLoginRequest sent as inner field b.
			responseData.setImeiNo(AppConfig.merchantName);

			String firstName = responseFields.get("c") == null ? ""
					: responseFields.get("c");
			responseData.setFirstName(firstName);

			String ref = responseFields.get("e") == null ? ""
					: responseFields.get("e");
			responseData.setReferenceId(ref);

			String sessionToken = responseFields.get("j") == null ? ""
					: responseFields.get("j");
			responseData.setSessionTokeniser(sessionToken);

			String currency = responseFields.get("i") == null ? ""
					: responseFields.get("i");
			responseData.setCurrency(currency);

			// Boolean.valueOf gives true only for the text true in any case, so a missing field
			// (defaulted to false) and values such as 1 or yes all give false.
			boolean receiptFlag = Boolean
					.valueOf(responseFields.get("g") == null ? "false"
							: responseFields.get("g"));
			responseData.setReceiptRequired(receiptFlag);

			boolean cashFlag = Boolean
					.valueOf(responseFields.get("h") == null ? "false"
							: responseFields.get("h"));
			responseData.setCashSaleEnabled(cashFlag);

			boolean preauthFlag = Boolean.valueOf(responseFields.get("k") == null ? "false"
							: responseFields.get("k"));
			responseData.setPreauthEnabled(preauthFlag);

			boolean refundFlag = Boolean.valueOf(responseFields.get("l") == null ? "false"
							: responseFields.get("l"));
			responseData.setRefundEnabled(refundFlag);

			boolean salewithCashFlag = Boolean.valueOf(responseFields.get("m") == null ? "false"
							: responseFields.get("m"));
			responseData.setSaleWithCashEnabled(salewithCashFlag);

			boolean emiFlag = Boolean.valueOf(responseFields.get("n") == null ? "false"
							: responseFields.get("n"));
			responseData.setEmiEnabled(emiFlag);

			boolean voidFlag = Boolean.valueOf(responseFields.get("r") == null ? "false"
							: responseFields.get("r"));
			responseData.setVoidEnabled(voidFlag);

			String tipsFlagStr = responseFields.get("f") == null ? ""
					: responseFields.get("f");
			if (tipsFlagStr != null) {
				if (tipsFlagStr.equalsIgnoreCase("true"))
					responseData.setTipsRequired(true);
			}

			String conveinenceFeesValue = responseFields.get("p") == null ? "0.0"
					: responseFields.get("p");
			String serviceTaxValue = responseFields.get("q") == null ? "0.0"
					: responseFields.get("q");
			boolean isConvenienceFees = false;
			float conveinenceFees = 0.0f;
			float serviceTax = 0.0f;

			// p and q are parsed only when f enabled tips; otherwise fee, tax and fee flag stay
			// 0.0, 0.0 and false. The fee flag also needs p above zero and a parseable q. For
			// example, f=true, p=2.5 and q=abc give a percentage of 2.5, a tax of 0.0 and the flag
			// false.
			if (responseData.isTipsRequired()) {
				try {
					conveinenceFees = Float.parseFloat(conveinenceFeesValue);
					if (conveinenceFees > 0.0f) {
						isConvenienceFees = true;
					} else {
						isConvenienceFees = false;
					}
				} catch (Exception e) {
					isConvenienceFees = false;
					e.printStackTrace();
				}

				try {
					serviceTax = Float.parseFloat(serviceTaxValue);
				} catch (Exception e) {
					isConvenienceFees = false;
					e.printStackTrace();
				}

			}
			responseData.setConveniencePercentage(conveinenceFees);
			responseData.setServiceTax(serviceTax);
			responseData.setConvenienceFeesEnabled(isConvenienceFees);

			String merchantName = responseFields.get("s") == null ? ""
					: responseFields.get("s");
			responseData.setMerchantName(merchantName.trim());
			String mid = responseFields.get("t") == null ? "" : responseFields
					.get("t");
			responseData.setMID(mid.trim());
			String tid = responseFields.get("u") == null ? "" : responseFields
					.get("u");
			responseData.setTID(tid.trim());

			String merchantAddress = responseFields.get("v") == null ? ""
					: responseFields.get("v");
			responseData.setMerchantAddress(merchantAddress.trim());
			String merchantAccNo = responseFields.get("w") == null ? ""
					: responseFields.get("w");
			responseData.setMerchantAccNo(merchantAccNo.trim());


			String bqrIDs = responseFields.get("x") == null ? "" : responseFields.get("x");
			String[] data_ids = bqrIDs.split("\\|");
			// split drops trailing empty parts. The flag needs two or more parts with one of the
			// first two non-blank, and the four ids are set only when there are exactly four
			// parts. V|M|N|A sets all four ids and enables; |M enables without setting ids; ||N|A
			// sets blank Visa and Master ids and disables; an empty field gives one part and
			// disables.
			if (data_ids.length == 0 || data_ids.length < 2) {
				responseData.setBQRIdsEnabled(false);
			} else {
				if (data_ids[0].trim().length() == 0
						&& data_ids[1].trim().length() == 0) {
					responseData.setBQRIdsEnabled(false);
				} else {
					responseData.setBQRIdsEnabled(true);
				}
			}
			if (data_ids.length == 4) {
				responseData.setVisaId(data_ids[0]);
				responseData.setMasterId(data_ids[1]);
				responseData.setNpciId(data_ids[2]);
				responseData.setAmexId(data_ids[3]);
			}


			String codeMcc = responseFields.get("y") == null ? ""
					: responseFields.get("y");
			responseData.setMCC(codeMcc.trim());

			String codeCity = responseFields.get("z") == null ? ""
					: responseFields.get("z");
			responseData.setCity(codeCity.trim());

			// Field af is read twice: here as a boolean for setCAATEnabled, and below as a trimmed
			// string defaulting to 0 for setmTypeFinancing.
			boolean billAmountCorrection = Boolean
					.valueOf(responseFields.get("af") == null ? "false"
							: responseFields.get("af"));
			responseData.setCAATEnabled(billAmountCorrection);

			String state = responseFields.get("aa") == null ? "" : responseFields.get("aa");
			responseData.setState(state.trim());

			// ab is not stored directly; if non-blank it is decoded further down and set as the
			// OTP, and a decoding error is printed and ignored.
			String urlTag = responseFields.get("ab") == null ? ""
					: responseFields.get("ab").trim();

			// A missing dealer code or dealer name defaults to 0, not to an empty string.
			String dealerCode = responseFields.get("ac") == null ? "0"
					: responseFields.get("ac").trim();
			responseData.setmDealerCode(dealerCode);

			String dealerName = responseFields.get("ad") == null ? "0"
					: responseFields.get("ad").trim();
			responseData.setmDealerName(dealerName);


			String typefinancingFlag = responseFields.get("af") == null ? "0"
					: responseFields.get("af").trim();
			responseData.setmTypeFinancing(typefinancingFlag);


			boolean pinLoginFlag = Boolean
					.valueOf(responseFields.get("ag") == null ? "false"
							: responseFields.get("ag"));
			responseData.setPinBasedLogin(pinLoginFlag);

			boolean adminUserFlag = Boolean
					.valueOf(responseFields.get("ai") == null ? "false"
							: responseFields.get("ai"));
			responseData.setAdminUser(adminUserFlag);

			try {

				if (urlTag.trim().length() > 0) {

					String OTP = MessageUtil.decode(urlTag);
					responseData.setOTP(OTP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			  String merchant_bank_name = responseFields.get("aj") == null ? ""
					: responseFields.get("aj").trim();
			  responseData.setMerchantBankName(merchant_bank_name);
			
			  
			  String postal_code = responseFields.get("ak") == null ? ""
			  : responseFields.get("ak").trim();
			  responseData.setPostalCode(postal_code);
			 
			  
			  boolean groupLoginFlag =
			 Boolean.valueOf((responseFields.get("al") == null) ? "false" :
			 responseFields.get("al"));
			  responseData.setGroupLoginUser(groupLoginFlag);
			 
			boolean pinBypass = Boolean.valueOf(responseFields.get("ah") == null ? "false" :responseFields.get("ah"));
			responseData.setPinBypass(pinBypass);

			// productName from the last sendLoginRequest decides what am means. For the one name
			// checked here, am is passed through untrimmed as the business product code; for any
			// other name, a non-blank am marks a G2 user.
			if (productName.equalsIgnoreCase("bajaj")) {
				String productCode = responseFields.get("am") == null ? ""
						: responseFields.get("am").toString();
				responseData.setmBusinessProductCode(productCode);
			}
			else
			{
				if (responseFields.get("am") != null) {
					if(responseFields.get("am").toString().trim().length()==0)
						responseData.setG2User(Boolean.valueOf("false"));
					else
						responseData.setG2User(true);
				} else {
					responseData.setG2User(Boolean.valueOf("false"));
				}
			}

			boolean takeBQRPaymentFlag = Boolean
					.valueOf(responseFields.get("an") == null ? "false"
							: responseFields.get("an"));
			responseData.setBQREnabled(takeBQRPaymentFlag);
			String walletDetails=responseFields.get("as") == null ? ""
					: responseFields.get("as").trim();
			responseData.setWalletDetails(walletDetails);

			boolean isMobiNumMandatory=Boolean.valueOf(responseFields.get("at") == null ? "false"
					: responseFields.get("at"));
			responseData.setMobileNumMandatory(isMobiNumMandatory);

			boolean isMChargeEnabled=Boolean.valueOf(responseFields.get("av") == null ? "false"
					: responseFields.get("av"));
			responseData.setMChargeEnabled(isMChargeEnabled);

			boolean isMCardEnabled=Boolean.valueOf(responseFields.get("aw") == null ? "false"
					: responseFields.get("aw"));
			responseData.setMCardEnabled(isMCardEnabled);

			String ifsc_Code=responseFields.get("ax") == null ? ""
					: responseFields.get("ax").trim();
			responseData.setIFSCCode(ifsc_Code);

			String bank_Account_Number=responseFields.get("ay") == null ? ""
					: responseFields.get("ay").trim();
			responseData.setBankAccountNumber(bank_Account_Number);

			String country_Code=responseFields.get("az") == null ? ""
					: responseFields.get("az").trim();
			responseData.setCountryCode(country_Code);

			boolean sodexo=Boolean.valueOf(responseFields.get("ba") == null ? "false"
					: responseFields.get("ba"));
			responseData.setSodexoEnabled(sodexo);

			String virtualPaymentId=responseFields.get("bb") == null ? ""
					: responseFields.get("bb").trim();
			responseData.setVirtualPaymentId(virtualPaymentId);

			String installationStatus = responseFields.get("bc") == null ? ""
					: responseFields.get("bc").trim();
			responseData.setInstallationStatus(installationStatus);

			// bd defaults to 0; a blank value skips parsing and a non-numeric one is caught, and
			// both give 0.
			String mCardEMIDemoApp=responseFields.get("bd") == null ? "0" : responseFields.get("bd");
			int mCardEMIDemoApplication = 0;
			try{
				if(mCardEMIDemoApp.trim().length()>0){
					mCardEMIDemoApplication = Integer.parseInt(mCardEMIDemoApp);
				}
			}catch (Exception e){
				e.printStackTrace();
				mCardEMIDemoApplication = 0;
			}
			responseData.setMcardEmiDemo(mCardEMIDemoApplication);


			String emi_flag = responseFields.get("be") == null ? ""
					: responseFields.get("be").trim();
			responseData.setEmiFlag(emi_flag);

			String mccDesc = responseFields.get("bg") == null ? ""
					: responseFields.get("bg").trim();
			responseData.setMCCDesp(mccDesc);

            String custCode = responseFields.get("bh") == null ? ""
                    : responseFields.get("bh").trim();
            responseData.setCustCode(custCode);

			boolean is_paybylink_allowed=Boolean.valueOf(responseFields.get("bi") == null ? "false"
					: responseFields.get("bi"));
			responseData.setPayByLink(is_paybylink_allowed);

			String isMobileNumFieldAvailableForUser = responseFields.get("bj") == null ? ""
					: responseFields.get("bj").trim();
			responseData.setIsMobileNumFieldAvailableForUser(isMobileNumFieldAvailableForUser);

			boolean is_batch_allowed=Boolean.valueOf(responseFields.get("bk") == null ? "false"
					: responseFields.get("bk"));
			responseData.setBatchRequired(is_batch_allowed);

			String payByLinkbankType = responseFields.get("bl") == null ? ""
					: responseFields.get("bl").trim();
			responseData.setPayByLinkBank(payByLinkbankType);
			
			boolean tokeSaleEnabledFlag=Boolean.valueOf(responseFields.get("bm") == null ? "false" : responseFields.get("bm"));
			responseData.setTokenSaleEnabled(tokeSaleEnabledFlag);

			// These flags also map an empty value to false before Boolean.valueOf, which gives the
			// same result as the plain form used above.
			boolean atmExpress = Boolean.valueOf(responseFields.get("bo") == null || responseFields.get("bo").length()<=0 ? "false" : responseFields.get("bo"));
			responseData.setATMEXpressEnabled(atmExpress);


			boolean isFullKYC = Boolean.valueOf(responseFields.get("bp") == null || responseFields.get("bp").length()<=0 ? "false" : responseFields.get("bp"));
			responseData.setFullKYC(isFullKYC);
			
			
			String merchantType = responseFields.get("bq") == null ? "" : responseFields.get("bq").trim();
			responseData.setMerchantTypeInShort(merchantType);
			
			
			boolean ICICI_Insurance_Enabled_Flag = Boolean.valueOf(responseFields.get("br") == null || responseFields.get("br").length()<=0 ? "false" : responseFields.get("br"));
			responseData.setICICIInsuranceEnabled(ICICI_Insurance_Enabled_Flag);

			// A blank or non-numeric bs leaves the language id at 0; surrounding spaces are
			// trimmed before parsing.
			String languageId =  responseFields.get("bs") == null ? "" :responseFields.get("bs");
			int languageIdValue = 0;
			try {
				if(languageId != null && languageId.trim().length() > 0){
					languageIdValue = Integer.parseInt(languageId.trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			responseData.setLanguageId(languageIdValue);

			String amexManualEnabled =  responseFields.get("bt") == null ? "" :responseFields.get("bt");
			// Any non-empty bt goes through Boolean.valueOf, so only true in any case enables it.
			if(amexManualEnabled != null && amexManualEnabled.length() > 0){
				responseData.setAmexManualEnabled(Boolean.valueOf(amexManualEnabled));
			}else{
				responseData.setAmexManualEnabled(false);
			}
			
			responseData.setLanguageCode(responseFields.get("bu") == null ? "" : responseFields.get("bu").trim());
			responseData.setLanguageVersion(responseFields.get("bv") == null ? "" : responseFields.get("bv").trim());

			// by and bz are trimmed before parseBoolean, so " true" counts as true here, unlike
			// the untrimmed flags above.
			responseData.setERupiEnabled(responseFields.get("by") != null && Boolean.parseBoolean(responseFields.get("by").trim()));

			String brandEMIPBLEnabled =  responseFields.get("bz");
			if(brandEMIPBLEnabled != null && Boolean.parseBoolean(brandEMIPBLEnabled.trim())){
				responseData.setBrandEmiPBLEnabled(true);
			} else {
				responseData.setBrandEmiPBLEnabled(false);
			}

			responseData.setmApplicationNo(responseFields.get("ca") == null ? "" : responseFields.get("ca").trim());
			responseData.setmPanCardNo(responseFields.get("cb") == null ? "" : responseFields.get("cb").trim());

			responseData.setMPPMerchantID(responseFields.get("cc") == null ? "" : responseFields.get("cc").trim());

			try {

				// Each successful login resets the stored terminal id to 0; any exception from
				// that call is ignored.
				SessionPrefs.setTerminalId("0");

			}

			catch (Exception e) {

			}

		}

		// Posted for both outcomes; the dispatcher receives this service and the filled response.
		handler.post(new LoginDispatcher(this, responseData));

	}

}
