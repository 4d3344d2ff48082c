/*
 * Builds a request for the details of an earlier card transaction (void, refund or pre-auth),
 * sends it through the base request task, then turns the reply into a
 * `TransactionDetailsResponseData` posted to the main looper. Each request method checks its
 * inputs and records the transaction type. It then encrypts an inner `<zz>` payload with
 * `MessageUtil` and wraps it in an outer `<d>` envelope whose action code depends on type,
 * platform and vendor. Finally it quotes the envelope as the body and calls `start()`. `onResult`
 * decrypts the reply, flattens the `<zz>` children into `responseValues` and maps fixed keys onto
 * the result. `responseValues`, `transactionType` and `urlString` are instance state shared
 * between the request and the callback.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.TransactionDetailsResponseData;
import com.dravator.uaesdk.error.MSwipeException;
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

public class TransactionDetailsFetcher extends BaseRequestTask {
	public boolean retryEnabled = true;
	public boolean loggingEnabled = false;
	
	public boolean validated = false;
	
	/**
	 * Each request method throws `ServiceException` code 101 when this is null, before anything is
	 * sent.
	 */
	MSServiceControllerResponseListener responseListener
		= null;
	
	private Context context = null;
	/**
	 * Filled by `parseResponse` (key `TxMessage`) and `parseXmlResponse` (one entry per `<zz>`
	 * child), cleared at each stage of `onResult`, and read by `getErrorMessage` and `onResult`.
	 */
	private HashMap<String, String> responseValues 
		= new HashMap<String, String>();
	
	public enum TransactionType{
		TRX_VOID,
		TRX_REFUND,
		TRX_PREAUTH
	}
	
	/**
	 * Set by every request method; `onResult` reads it only to choose the failure message when
	 * parsing throws.
	 */
	private TransactionType transactionType;
	
	public TransactionDetailsFetcher(final Context context, final MSServiceControllerResponseListener responseListener) {
		super(context);
		this.context = context;
		this.responseListener = responseListener;
		// Default endpoint. Only the pre-auth branch replaces `urlString`, with the gateway URL,
		// and nothing restores it, so later requests on the same instance keep whichever URL was
		// set last.
		this.urlString = SessionPrefs.getVoidUrl() + "FetchVoidTransaction";
	}
	
	/**
	 * Checks amount, reference number and listener before the try block, so those failures surface
	 * as `ServiceException` codes 106, 107 and 101 rather than being wrapped.
	 */
	public void fetchTransactionDetails(String referenceNo, 
			String amount, 
			String vocherNumber, 
			String stanNumber, 
			String RRNumber, 
			String hValue, 
			TransactionType reqId) throws Exception{
		if(amount.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007),106,MessageUtil.getMessage(context, 20001));
		if(referenceNo.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20014),107,MessageUtil.getMessage(context, 20001));
		if(this.responseListener == null)
			throw new ServiceException(MessageUtil.getMessage(context, 20002),101,MessageUtil.getMessage(context, 20001));
		this.transactionType = reqId;
		MessageUtil.initialize(context);
		try{
			// The amount goes into the global `AppConfig.lastPan`, and the outer `<d>` field below
			// reads it back from there.
			AppConfig.lastPan = amount;
		    
			// Values in the inner payload are concatenated without `MessageUtil.encode`; the whole
			// payload is protected only by the later encryption.
			String postValues = "<zz>" + 
							 "<a>" + AppConfig.merchantName + "</a>" + 
							 "<b>" + RRNumber + "</b>"; 
							 
		    postValues += "<c>" + stanNumber + "</c>";
			postValues += "<d>" + vocherNumber + "</d>"; 
			// The `<e>` element is left out entirely when `hValue` is null or empty.
			if(hValue != null && hValue.length() > 0){
				postValues += "<e>" + hValue + "</e>"; 
			}
			postValues += "</zz>"; 
			
			StringBuffer tmpBuff = new StringBuffer();
			
			// Void requests use `wm146` on the SDK platform or the MSWIPE vendor and `wm17`
			// otherwise; pre-auth uses `wm56` and refund uses `wm59`.
			if( reqId == TransactionType.TRX_VOID )
			{
			
				if( AppConfig.platform == AppConfig.Platform.SDK )
				{
					tmpBuff.append("<d act=wm146><a>");
				}
				else
				{
					if( AppConfig.vendor == AppConfig.Vendor.MSWIPE )
					{
						tmpBuff.append("<d act=wm146><a>");
					}
					else
					{
						tmpBuff.append("<d act=wm17><a>");
					}
				}
			}
			else if( reqId == TransactionType.TRX_PREAUTH )
			{
				this.urlString = SessionPrefs.getGatewayUrl();
				tmpBuff.append("<d act=wm56><a>");
			}
			else if( reqId == TransactionType.TRX_REFUND ) // TRX_REFUND
			{
				tmpBuff.append("<d act=wm59><a>");
			}
			
			  // Outer fields are encoded one by one, while the inner `<zz>` payload is encrypted
			  // as a single block inside `<b><c>`.
			  tmpBuff.append("<b>" + MessageUtil.encode(referenceNo) + "</b>")
             .append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>")
             .append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>")
             .append("</a>")
             .append("<b><c>" + MessageUtil.encrypt(postValues, this.context) + "</c></b>");
			 
		tmpBuff.append("</d>");

			this.doOutput = true;
			
			this.json = true;
			
			// The envelope is wrapped in double quotes because the `json` flag is set, so the body
			// travels as a JSON string literal.
			this.bodyString = "\"" + tmpBuff.toString() + "\"";
			this.start();
		}catch(Exception ex){
			ex.printStackTrace();
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			MSwipeException exp = new ValidationException(MessageUtil.getMessage(context, 20004),104,MessageUtil.getMessage(context, 20001));
			exp.setDetail(sw.toString());
			throw exp;
		}
	}
	/**
	 * The body is identical to `fetchTransactionDetails`: same checks, same payload and same
	 * envelope.
	 */
	public void requestTransactionDetails(String referenceNo, 
			String amount, 
			String vocherNumber, 
			String stanNumber, 
			String RRNumber, 
			String hValue, 
			TransactionType reqId) throws Exception{
		if(amount.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007),106,MessageUtil.getMessage(context, 20001));
		if(referenceNo.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20014),107,MessageUtil.getMessage(context, 20001));
		if(this.responseListener == null)
			throw new ServiceException(MessageUtil.getMessage(context, 20002),101,MessageUtil.getMessage(context, 20001));
		this.transactionType = reqId;
		MessageUtil.initialize(context);
		try{
			AppConfig.lastPan = amount;
		    
			String postValues = "<zz>" + 
					 "<a>" + AppConfig.merchantName + "</a>" + 
					 "<b>" + RRNumber + "</b>"; 
					 
			postValues += "<c>" + stanNumber + "</c>";
			postValues += "<d>" + vocherNumber + "</d>"; 
			if(hValue != null && hValue.length() > 0){
				postValues += "<e>" + hValue + "</e>"; 
			}
			postValues += "</zz>"; 
			
			StringBuffer tmpBuff = new StringBuffer();
			
			if( reqId == TransactionType.TRX_VOID )
			{
			
				if( AppConfig.platform == AppConfig.Platform.SDK )
				{
					tmpBuff.append("<d act=wm146><a>");
				}
				else
				{
					if( AppConfig.vendor == AppConfig.Vendor.MSWIPE )
					{
						tmpBuff.append("<d act=wm146><a>");
					}
					else
					{
						tmpBuff.append("<d act=wm17><a>");
					}
				}
			}
			else if( reqId == TransactionType.TRX_PREAUTH )
			{
				this.urlString = SessionPrefs.getGatewayUrl();
				tmpBuff.append("<d act=wm56><a>");
			}
			else if( reqId == TransactionType.TRX_REFUND ) // TRX_REFUND
			{
				tmpBuff.append("<d act=wm59><a>");
			}
			
			  tmpBuff.append("<b>" + MessageUtil.encode(referenceNo) + "</b>")
             .append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>")
             .append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>")
             .append("</a>")
             .append("<b><c>" + MessageUtil.encrypt(postValues, this.context) + "</c></b>");
			 
		tmpBuff.append("</d>");
			
			this.doOutput = true;
			
			this.json = true;
			
			this.bodyString = "\"" + tmpBuff.toString() + "\"";
			this.start();
		}catch(Exception ex){
			ex.printStackTrace();
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			MSwipeException exp = new ValidationException(MessageUtil.getMessage(context, 20004),104,MessageUtil.getMessage(context, 20001));
			exp.setDetail(sw.toString());
			throw exp;
		}
	}
	/**
	 * Unlike the other two request methods, this one always sends an empty `<e>`, puts
	 * `traceValue` in `<f>` and puts `hValue` in `<g>`. A null `traceValue` or `hValue` becomes
	 * the text "null" through string concatenation.
	 */
	public void requestTransactionDetailsWithTrace(String referenceNo, 
			String amount, 
			String vocherNumber, 
			String stanNumber, 
			String RRNumber, 
			String hValue, 
			String traceValue, 
			TransactionType reqId) throws Exception{
		if(amount.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007),106,MessageUtil.getMessage(context, 20001));
		if(referenceNo.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20014),107,MessageUtil.getMessage(context, 20001));
		if(this.responseListener == null)
			throw new ServiceException(MessageUtil.getMessage(context, 20002),101,MessageUtil.getMessage(context, 20001));
		this.transactionType = reqId;
		MessageUtil.initialize(context);
		try{
			AppConfig.lastPan = amount;
		    
			String postValues = "<zz>" + 
					 "<a>" + AppConfig.merchantName + "</a>" + 
					 "<b>" + RRNumber + "</b>"; 
					 
			postValues += "<c>" + stanNumber + "</c>";
			postValues += "<d>" + vocherNumber + "</d>"; 
			postValues += "<e></e>"; 
			postValues += "<f>" + traceValue + "</f>"; 
			postValues += "<g>" + hValue + "</g>"; 
			postValues += "</zz>"; 
			
			StringBuffer tmpBuff = new StringBuffer();
			
			if( reqId == TransactionType.TRX_VOID )
			{
			
				if( AppConfig.platform == AppConfig.Platform.SDK )
				{
					tmpBuff.append("<d act=wm146><a>");
				}
				else
				{
					if( AppConfig.vendor == AppConfig.Vendor.MSWIPE )
					{
						tmpBuff.append("<d act=wm146><a>");
					}
					else
					{
						tmpBuff.append("<d act=wm17><a>");
					}
				}
			}
			else if( reqId == TransactionType.TRX_PREAUTH )
			{
				this.urlString = SessionPrefs.getGatewayUrl();
				tmpBuff.append("<d act=wm56><a>");
			}
			else if( reqId == TransactionType.TRX_REFUND ) // TRX_REFUND
			{
				tmpBuff.append("<d act=wm59><a>");
			}
			
			  tmpBuff.append("<b>" + MessageUtil.encode(referenceNo) + "</b>")
             .append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>")
             .append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>")
             .append("</a>")
             .append("<b><c>" + MessageUtil.encrypt(postValues, this.context) + "</c></b>");
			 
		tmpBuff.append("</d>");
			
			this.doOutput = true;
			
			this.json = true;
			
			this.bodyString = "\"" + tmpBuff.toString() + "\"";
			this.start();
		}catch(Exception ex){
			ex.printStackTrace();
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			MSwipeException exp = new ValidationException(MessageUtil.getMessage(context, 20004),104,MessageUtil.getMessage(context, 20001));
			exp.setDetail(sw.toString());
			throw exp;
		}
	}
	/**
	 * Returns an empty string to mean success. When `<zz>` was seen, a missing `ErrMsg` gives "",
	 * an empty one gives message 20005, and any other text is returned as is. Without `<zz>` the
	 * result is always message 20005.
	 */
	protected String getErrorMessage() {
		String errMsg = "";
		String zzerrCode = this.responseValues.get("zz");
		if(zzerrCode != null){
			errMsg =  this.responseValues.get("ErrMsg");			
			return errMsg == null ? "" : (errMsg.length() > 0 ? errMsg : MessageUtil.getMessage(context, 20005));
		} else {
			errMsg = MessageUtil.getMessage(context, 20005);
		}
		return errMsg;
	}

	/**
	 * Returns an empty string when the reply decrypts, after storing the plain text under
	 * `TxMessage`. Otherwise it returns a failure message.
	 */
	public String parseResponse(String response) throws Exception  {
		String errMsg = "";
		try {
			StringBuffer sb = new StringBuffer();
			
			// Takes the first five characters only when the reply has at least five. A shorter
			// reply leaves the prefix empty and goes to the decrypt branch.
			for(int i = 0; i < 5 && response.length() >= 5; i++){
				sb.append(response.charAt(i));
			}
			
			if(sb.toString().equalsIgnoreCase("false")){
				// Skips "false" plus one separator character, so "false:bad ref" yields "bad ref".
				// A reply of exactly "false" makes `substring(6)` throw, and the exception is
				// rethrown to `onResult`.
				errMsg = response.substring(6);
			} else {
				try{
					errMsg = MessageUtil.decrypt(response, this.context);
					this.responseValues.put("TxMessage", errMsg == null ? "" : errMsg);
					errMsg = "";
				}catch(Exception ex){
					// A decryption failure is reported as message 20003 rather than thrown.
					errMsg = MessageUtil.getMessage(this.context, 20003);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return errMsg;
		
	
	}

	/**
	 * Always returns an empty string, so `onResult` then asks `getErrorMessage` for the outcome.
	 * Results reach the caller only through `responseValues`.
	 */
	public String parseXmlResponse(String response) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		int levelCount = 0;
		String tmpKey = "";
		try {
			parser.setInput(new StringReader(response));
			int eventType = XmlPullParser.START_DOCUMENT;
			// only the direct children of the outermost <zz> element are stored
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {

					tmpKey = parser.getName().toString();
					if (levelCount == 1) {
						// This advances past the child's start tag, so the child's text or its end
						// tag is consumed here. For `<zz><a>12</a><b/></zz>` this stores `zz`="",
						// `a`="12" and `b`="".
						eventType = parser.next();

						if (eventType == XmlPullParser.TEXT) {
							this.responseValues.put(
									tmpKey,
									parser.getText() == null ? "" : parser
											.getText());
						} else if (eventType == XmlPullParser.END_TAG) {
							this.responseValues.put(tmpKey, "");
						}
					}
					if (levelCount > 0) {
						if (tmpKey.trim().equalsIgnoreCase("zz")) {
							levelCount += 1;
						}
					}

					// The outer `<zz>` is detected after the level-1 check, so its own tag is
					// never stored as a child.
					if (levelCount == 0) {
						if (tmpKey.trim().equalsIgnoreCase("zz")) {
							levelCount += 1;
							this.responseValues.put("zz", "");
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {

					tmpKey = parser.getName().toString();
					if (levelCount == 1) {
						if (tmpKey.trim().equalsIgnoreCase("zz")) {
							levelCount = -1;
						}
					}
					if (levelCount > 1) {
						if (tmpKey.trim().equalsIgnoreCase("zz")) {
							levelCount -= 1;
						}
					}
				}
			}
			

		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		} catch (Exception e2) {
			e2.printStackTrace();
			throw e2;
		}

		return "";
	}

	@Override
	public void onResult(String value, String errCode, String errMsg) {
		String actionMessage = "";
		// A non-empty `errCode` from the base task becomes the failure reason directly, and
		// parsing is skipped.
		if (errCode.length() == 0) {
			try {
				// This drops values left from a previous reply on the same instance.
				this.responseValues.clear();
				actionMessage = this.parseResponse(value);
				if (actionMessage.length() == 0) {
					String txMessage = this.responseValues.get("TxMessage");
					if (txMessage == null) {

						actionMessage = MessageUtil.getMessage(this.context, 20005);
					} else {
						// This removes `TxMessage`, so only the decrypted XML's entries remain for
						// the field mapping below.
						this.responseValues.clear();
						actionMessage = parseXmlResponse(txMessage);
						if (actionMessage.length() == 0) {
							actionMessage = getErrorMessage();
						}
					}
				}
			} catch (Exception ex) {
				// Maps any parsing exception to a type-specific message. If `transactionType`
				// matches none of the three branches, `actionMessage` stays empty and the result
				// is reported as a success.
				if (this.transactionType == TransactionType.TRX_VOID)// TRX_VOID
				{
					actionMessage = MessageUtil.getMessage(this.context, 20023);
				} else if (this.transactionType == TransactionType.TRX_PREAUTH) {
					actionMessage = MessageUtil.getMessage(this.context, 20024);
				} else if (this.transactionType == TransactionType.TRX_REFUND) {
					actionMessage = MessageUtil.getMessage(this.context, 20025);
				}
			}

		} else {
			actionMessage = errCode;
		}
		// Delivery goes through a `Handler` on the context's main looper, so the result object is
		// handed over on that looper's thread.
		Handler handler = new Handler(this.context.getMainLooper());
		TransactionDetailsResponseData resultData = new TransactionDetailsResponseData();
		// A non-empty message always means failure. Success is signalled only by an empty string
		// from every stage above.
		if (actionMessage.length() > 0) {
			
			resultData.setResponseStatus(false);
			
			resultData.setResponseFailureReason(actionMessage);

			/* If request to fetch transaction details returns failure */
		} else {
			/* If request to fetch transaction details returns success */
			
			resultData.setResponseStatus(true);

			// Fields are read from single-letter keys of the `<zz>` reply (`a`, `b`, `c`, `f`,
			// `g`, `h`, `i`), and any key that is absent becomes an empty string.
			resultData
					.setTrxDate(this.responseValues.get("a") == null ? "" : this.responseValues.get("a"));

			if(this.responseValues.get("b") == null)
			{
				resultData.setCardLastFourDigits("");
			}
			else
			{
				resultData.setCardLastFourDigits(this.responseValues.get("b") == null ? "" : this.responseValues.get("b"));
			}
			resultData.setTrxAmount(this.responseValues.get("c") == null ? "" : this.responseValues.get("c"));
			resultData
					.setStanNo(this.responseValues.get("f") == null ? "" : this.responseValues.get("f"));

			resultData
			.setVoucherNo(this.responseValues.get("g") == null ? "" : this.responseValues.get("g"));
			resultData
			.setAuthNo(this.responseValues.get("h") == null ? "" : this.responseValues.get("h"));
			resultData
			.setRRNo(this.responseValues.get("i") == null ? "" : this.responseValues.get("i"));
		}

		handler.post(new TransactionDetailsResponseTask(this, resultData));
	}
}
