/*
 * Sends a card transaction request of one of three TransactionType kinds and turns the server's
 * reply into a VoidTransactionResponseData delivered on the main thread. submitVoid checks its
 * inputs, builds an inner XML record, encrypts it into an envelope with the encoded key, version
 * and card number, and starts the base request task. onResult, which overrides the base task's
 * callback, spots a plain failure reply or decrypts the body, then parses it with
 * parseStatusResponse for pre-auth or with parseSaleResponse otherwise. Both parsers fill the
 * shared responseFields map and may call parseReceipt; getErrorMessage then reads that map to
 * decide success or the failure text.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * responseFields, receiptData and transactionType live on the instance between submitVoid and
 * onResult, so a second submitVoid before the first reply arrives overwrites the transactionType
 * that onResult reads.
 */
public class VoidTransactionProcessor extends BaseRequestTask {
	
	
	public boolean active = true;
	public String statusMessage = "";
	
	
	/**
	 * Set by submitVoid once its input checks pass, and read by onResult to choose the parser, the
	 * fallback failure message and which fields fill a successful response.
	 */
	private TransactionType transactionType;
	AppConfig session = null;
	/**
	 * Package-private so that ResponseDispatcher can call it on the main thread; submitVoid
	 * refuses to send while it is null.
	 */
	MSServiceControllerResponseListener listener = null;
	/**
	 * Filled by parseReceipt when a reply carries an mt2 receipt block, and attached to a
	 * successful response in onResult.
	 */
	public ReceiptData receiptData = null;
	private Context context = null;
	
	/**
	 * Maps tag name to text for the reply being handled, plus the TxMessage entry that
	 * extractMessage writes; onResult clears it before each use, and getErrorMessage and the
	 * success branch read from it.
	 */
	private HashMap <String, String> responseFields = new HashMap<String, String>();

	/**
	 * Chooses the endpoint and action in submitVoid, and in onResult it chooses the parser, the
	 * fallback message and the success fields.
	 */
	public static enum TransactionType { TRX_VOID, TRX_REFUND, TRX_PREAUTH };


	
	/**
	 * The starting URL is the void base URL from SessionPrefs plus the VoidTransaction path;
	 * submitVoid replaces it for void and pre-auth requests.
	 */
	public VoidTransactionProcessor(Context context, MSServiceControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;					
		this.urlString = SessionPrefs.getVoidUrl() + "VoidTransaction";
				
	}
	
	/**
	 * Reads the decrypted pre-auth reply into responseFields and always returns an empty string;
	 * parse errors are printed and rethrown for onResult to catch. Only direct children of the
	 * first zz root are captured, keyed by tag name, and an element with no text is stored as an
	 * empty string.
	 */
	public String parseStatusResponse(String response) throws Exception {					
		XmlPullParser parser = Xml.newPullParser(); //Create a parser for document
		try {
			parser.setInput(new StringReader(response)); //Setup the parser with your XML			 
			  
			String element = null;
			int event =XmlPullParser.START_DOCUMENT;
			// nest is 0 before the first zz opens, 1 inside it and higher inside nested zz
			// elements. It becomes -1 once the first zz closes, and after that nothing more is
			// captured.
			int nest = 0;
			// Becomes true at the first f or g child; from then on only g and h children are
			// captured.
			boolean isReceipt = false;
			
			while(event != XmlPullParser.END_DOCUMENT) //Until end of document
			{				
				event = parser.next(); //Next event
				
				if(event == XmlPullParser.START_TAG) //If <tag>
				{						
					element = parser.getName().toString(); //Get element name

					if(nest == 1) {
						if(isReceipt == false) {
							// The f or g element that sets the flag is still stored below like any
							// other field, but only a later g is passed to parseReceipt.
							if(element.equalsIgnoreCase("f") || element.equalsIgnoreCase("g"))
								isReceipt = true;
							//Move inside the tag and get content
							event = parser.next();
					
							// The extra next() consumes the child's content, so the following loop
							// turn sees the child's end tag; a child whose first content is an
							// element stores nothing, and that inner start tag is skipped.
							if(event == XmlPullParser.TEXT) //If the next event is TEXT
							{
								String text = parser.getText();
								responseFields.put(element, (text == null) ? "" : text);
							}
							else if(event == XmlPullParser.END_TAG )
								responseFields.put(element, "");
						}
						else if(element.equalsIgnoreCase("g")) {
							event = parser.next();
					
							if(event == XmlPullParser.TEXT) //If the next event is TEXT
							{
								String text = parser.getText();
								responseFields.put(element, (text == null) ? "" : text);
								// The g text is itself an XML document; parseReceipt reads its mt2
								// block into receiptData, and any exception it throws leaves this
								// parser through the catch below.
								parseReceipt(text);
							}
							else if(event == XmlPullParser.END_TAG )
								responseFields.put(element, "");
						}
						else if(element.equalsIgnoreCase("h")){
							//Move inside the tag and get content
							event = parser.next();
					
							if(event == XmlPullParser.TEXT) //If the next event is TEXT
							{
								String text = parser.getText();
								responseFields.put(element, (text == null) ? "" : text);
							}
							else if(event == XmlPullParser.END_TAG )
								responseFields.put(element, "");
						}	
					}
					
					// This check must come before the nest == 0 one: the first zz moves nest from
					// 0 to 1 there, and running this block afterwards would count it a second time
					// and give 2.
					if(nest > 0) {
						if(element.trim().equalsIgnoreCase("zz"))
							nest++;
					}
					
					if(nest == 0) {
						if(element.trim().equalsIgnoreCase("zz")) {
							nest++;							
							// An empty zz entry records that a root was found; getErrorMessage
							// treats its absence as an unreadable reply.
							responseFields.put("zz", "");
						}
					}
				}
				else if(event == XmlPullParser.END_TAG ) 
				{
					element = parser.getName().trim().toString();										
					// Closing the outer zz sets nest to -1 rather than 0, so a later zz in the
					// same text cannot reopen capture.
					if(nest == 1 && element.equalsIgnoreCase("zz"))
						nest = -1;
					if(nest > 1 && element.equalsIgnoreCase("zz"))
						nest--;
				}				
			}
			
			
			return "";
		 
		 
		}catch (IOException ex) {
			 // Exception Handling 
			ex.printStackTrace(); 
			throw ex;
		}
		catch (Exception ex) {
			 // Exception Handling
			ex.printStackTrace(); 
			throw ex;
		}
	}
	
	
	/**
	 * Decides the outcome from responseFields after a parse: an empty return means success, and
	 * anything else is the failure text. The checks run in order: a missing zz entry, then an
	 * ErrMsg entry (its text, or message 20005 when it is empty), then field a. For example,
	 * {zz:"", a:"false", c:"Declined"} gives "Declined", {zz:"", a:"true"} gives "", and a missing
	 * or empty a gives message 20005.
	 */
	public String getErrorMessage() {
		
		String message = "";
		String statusMessage = responseFields.get("zz");
		
		if(statusMessage == null) {
			return com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20005);		
		}
		
		statusMessage = responseFields.get("ErrMsg");
		if(statusMessage != null ) {
			if(statusMessage.length() != 0)
				return statusMessage;
			return com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20005);
		}
		
		statusMessage = responseFields.get("a");
		if(statusMessage != null && statusMessage.length() != 0)
		{
			String errorMessage= responseFields.get("c");
			// Only a case-insensitive false in a is a failure, and c is read only then; an empty
			// or missing c falls back to message 20005.
			if(statusMessage.equalsIgnoreCase("false")) {
				if(errorMessage != null && errorMessage.length() != 0)
					return errorMessage;
				return com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20005);
			}
		}
		else
			return com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20005);
			

		return message;
	}
	
	
	/**
	 * Uses the same capture scheme as parseStatusResponse for the other transaction types, except
	 * that i or j starts receipt mode, only j is captured afterwards and there is no h branch. So
	 * the fields d and g, which onResult reads on success, must come before the first i or j,
	 * while i itself is stored as the trigger tag.
	 */
	public String parseSaleResponse(String response) throws Exception {				
		
		XmlPullParser parser = Xml.newPullParser(); //Create a parser for document
		try {
			parser.setInput(new StringReader(response)); //Setup the parser with your XML			 
			  
			String element = null;
			int event =XmlPullParser.START_DOCUMENT;
			int nest = 0;
			boolean isReceipt = false;
			
			while(event != XmlPullParser.END_DOCUMENT) //Until end of document
			{				
				event = parser.next(); //Next event
				
				if(event == XmlPullParser.START_TAG) //If <tag>
				{						
					element = parser.getName().toString(); //Get element name

					if(nest == 1) {
						if(isReceipt == false) {
							if(element.equalsIgnoreCase("i") || element.equalsIgnoreCase("j"))
								isReceipt = true;
							//Move inside the tag and get content
							event = parser.next();
					
							if(event == XmlPullParser.TEXT) //If the next event is TEXT
							{
								String text = parser.getText();
								responseFields.put(element, (text == null) ? "" : text);
							}
							else if(event == XmlPullParser.END_TAG )
								responseFields.put(element, "");
						}
						else if(element.equalsIgnoreCase("j")) {
							event = parser.next();
					
							if(event == XmlPullParser.TEXT) //If the next event is TEXT
							{
								String text = parser.getText();
								responseFields.put(element, (text == null) ? "" : text);
								// Only a j that follows the trigger tag is parsed as a receipt; a
								// j that is itself the trigger is stored but not parsed.
								parseReceipt(text);
							}
							else if(event == XmlPullParser.END_TAG )
								responseFields.put(element, "");
						}
					}
					
					if(nest > 0) {
						if(element.trim().equalsIgnoreCase("zz"))
							nest++;
					}
					
					if(nest == 0) {
						if(element.trim().equalsIgnoreCase("zz")) {
							nest++;							
							responseFields.put("zz", "");
						}
					}
				}				
				else if(event == XmlPullParser.END_TAG ) 
				{
					element = parser.getName().trim().toString();										
					if(nest == 1 && element.equalsIgnoreCase("zz"))
						nest = -1;
					if(nest > 1 && element.equalsIgnoreCase("zz"))
						nest--;
				}				
			}
			
			return "";
		 
		}catch (IOException ex) {
			 // Exception Handling 
			ex.printStackTrace(); 
			throw ex;
		}
		catch (Exception ex) {
			 // Exception Handling
			ex.printStackTrace(); 
			throw ex;
		}
	}


	/**
	 * Returns a non-empty failure text, or an empty string meaning that TxMessage now holds the
	 * decrypted reply. A reply whose first five characters read false, case-insensitively, yields
	 * the text from index 6 on, which skips one separator: "false|Card blocked" gives "Card
	 * blocked", and "false|" gives "". A reply of exactly "false" makes substring(6) throw, and
	 * the exception is rethrown to onResult. If decryption throws, message 20003 is returned
	 * instead.
	 */
	public String extractMessage(String response) throws Exception
	{	
		try {
				
			String number = "";
			StringBuffer sb = new StringBuffer();
				
			boolean flag=true;
			// The loop copies nothing when the reply is shorter than five characters, so such a
			// reply is decrypted whole.
			for(int i=0; (i<5) && (response.length() >= 5);i++) {
				sb.append(response.charAt(i));
			}
				
			if(sb.toString().equalsIgnoreCase("false")){
				number=response.substring(6);
				flag = false;
			}
			else{
				flag = true;
			}
			
			if(flag) {										
				String s = null;	
				try {
					s = com.dravator.uaesdk.util.MessageUtil.decrypt(response, context);
					// A null decryption result is stored as an empty string, so onResult still
					// finds TxMessage and goes on to parse it.
					responseFields.put("TxMessage", (s == null ) ? "" : s);	
				}catch(Exception e) {
					try {
						s = com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20003);
						number = s;				
					}catch(Exception ex) {
						throw ex;
					}					
				}				
			}
		
			return number;
		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}		
	}
	/**
	 * Validates the input, builds and encrypts the request, and starts the base task; the reply
	 * comes back through onResult. The card number and the key must be non-empty and a listener
	 * must be set, otherwise ServiceException codes 106, 107 and 101 are thrown, checked in that
	 * order. A null card number or key throws NullPointerException at these checks instead.
	 */
	public void submitVoid(String key, String cardNo, String stanId, String rrNo, String trxDate, String expDate, 
			String trackTwo, String ksn, String pinData, TransactionType transactionType) throws Exception {
				
		if(cardNo.length() == 0)
			throw new ServiceException(com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20007), 106, com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20001));
		if(key.length() == 0)
			throw new ServiceException(com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20014), 107, com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20001));
		if(this.listener == null)
			throw new ServiceException(com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20002), 101, com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20001));

		this.transactionType = transactionType;			
		
		com.dravator.uaesdk.util.MessageUtil.initialize(context);		
							
		try{
			// The card number is kept in the shared AppConfig and read back from there when the
			// envelope is encoded below.
			AppConfig.lastPan = cardNo;					
						
				// The inner record, wrapped in a zz root, carries the merchant name and the
				// caller's transaction fields, and it is encrypted as a whole into the envelope
				// below.
				String xml = "<zz>";			
				xml += "<a>" + AppConfig.merchantName + "</a>";
				xml += "<b>" + stanId + "</b>";
				xml += "<c>" + rrNo + "</c>";			
				xml += "<d>" + trxDate + "</d>";
				xml += "<e>" + expDate + "</e>";
				xml += "<f>" + trackTwo + "</f>";
				xml += "<g>none</g>";
				xml += "<h>none</h>";
				xml += "<i>1234567</i>";
				
				// Pre-auth and refund always send ksn in j; a void sends pinData in j only when it
				// is non-empty, and a null pinData throws here, which the catch turns into
				// ValidationException 104.
				if(transactionType == TransactionType.TRX_PREAUTH || transactionType == TransactionType.TRX_REFUND) {
					xml += "<j>" + ksn + "</j>";
				}else {
					
					if(pinData.length() > 0)
						xml += "<j>" + pinData + "</j>";
				}
				
				xml += "</zz>";
				
		
			StringBuffer sb = new StringBuffer();
			// Void and pre-auth each set urlString and open the envelope with their own action
			// attribute.
			if(transactionType == TransactionType.TRX_VOID){				
								
				Context context = this.context;
				// The void base URL is read from the app-private preferences file; a missing entry
				// leaves only the VoidTransaction path.
				SharedPreferences sp = context.getSharedPreferences( "mswipeprefrences", Context.MODE_PRIVATE);
				this.urlString = sp.getString("MS00200000003", "") + "VoidTransaction";

				sb.append("<d act=wm147><a>");
				
			}else if(transactionType == TransactionType.TRX_PREAUTH) {

				this.urlString = SessionPrefs.getGatewayUrl();
				sb.append("<d act=wm57><a>");							
			}
			
			// The key, the version and the stored card number are each encoded on their own, while
			// the inner record is encrypted with the context.
			sb.append("<b>" + com.dravator.uaesdk.util.MessageUtil.encode(key) + "</b>");
			sb.append("<c>" + com.dravator.uaesdk.util.MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
			sb.append("<d>" + com.dravator.uaesdk.util.MessageUtil.encode(AppConfig.lastPan) + "</d>");
			sb.append("</a>");
			sb.append("<b><c>" + com.dravator.uaesdk.util.MessageUtil.encrypt(xml, context) + "</c></b>");						
			sb.append("</d>");
			
			this.doOutput = true;		
			this.json = true;
			// The whole envelope is wrapped in double quotes to form the request body, and the
			// output and json flags of the base task are set before start().
			this.bodyString = "\"" + sb.toString() + "\"";
			this.start();						
		}catch(Exception ex){
			// Any failure in the block, including one from start(), reaches the caller as
			// ValidationException 104, whose detail holds the printed stack trace.
			ex.printStackTrace();
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ex.printStackTrace(printWriter);
			
			ValidationException exc = new ValidationException(com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20004), 104, com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20001));
			exc.setDetail(stringWriter.toString());
			
			throw exc;
		}		
	}

	
	
	/**
	 * Reads the first mt2 block of a receipt document into a new ReceiptData, stores it in the
	 * receiptData field when that block closes, and always returns an empty string. Tags before
	 * mt2 and unknown tags inside it are ignored. If the document ends before mt2 closes, the
	 * field is left as it was. An element with child elements makes nextText throw, and that
	 * exception is rethrown.
	 */
	public String parseReceipt(String xmlRequest) throws Exception {
		XmlPullParser parser = Xml.newPullParser(); //Create a parser for document
		try {
						
			AppConfig session = this.session;
			parser.setInput(new StringReader(xmlRequest)); //Setup the parser with your XML			 
			
			boolean gotCharges = false;			
			ReceiptData receiptData = null;

			boolean processingReceiptData = false;					
			
			// Starting from the current event rather than next() means the loop first sees the
			// start-document event, which no case handles.
			int event = parser.getEventType();
			
			while(gotCharges == false)
			{			
				if(event == XmlPullParser.END_DOCUMENT)
					break;
				
				switch(event)
				{			
					case XmlPullParser.END_TAG:{
						String text = parser.getName();
						
						// Closing mt2 moves the filled local ReceiptData into the field and sets
						// gotCharges, which ends the loop, so any later mt2 block is not read.
						if(text.equalsIgnoreCase("mt2")) {
							this.receiptData = new ReceiptData();
							this.receiptData = receiptData;
							receiptData = null;
							gotCharges = true;
							processingReceiptData = true;
						}
						
						break;
					}

					case XmlPullParser.START_TAG:{					
						String text = parser.getName().toString(); //Get element name											
						
						// A new ReceiptData is created at each mt2 start, and
						// processingReceiptData stays true from here on.
						if(text.equalsIgnoreCase("mt2")) {
							receiptData = new ReceiptData();							
							processingReceiptData = true;
						}
						else if(processingReceiptData)
						{
							// Tag names match case-insensitively, and several fields accept an
							// alternative name. nextText returns the element's text and leaves the
							// parser on its end tag, so the next() below moves past that element.
							// Only the merchant address is passed through Html.fromHtml, which
							// turns HTML markup and entities into plain text.
							if(text.equalsIgnoreCase("MELOGOBANKNAME"))
								receiptData.bankLogoName = parser.nextText();
							else if(text.equalsIgnoreCase("BANKLOGO"))
								receiptData.bankLogoData = parser.nextText();
							else if(text.equalsIgnoreCase("BANKNAME"))
								receiptData.bankName = parser.nextText();
							else if(text.equalsIgnoreCase("MERCHANTNAME"))
								receiptData.merchantName = parser.nextText();
							else if(text.equalsIgnoreCase("MERCHANTADDRESS"))
								receiptData.merchantAdd = Html.fromHtml(parser.nextText()).toString(); 
							else if(text.equalsIgnoreCase("DATETIME") || text.equalsIgnoreCase("TrxDate"))
								receiptData.dateTime = parser.nextText();
							else if(text.equalsIgnoreCase("MID"))
								receiptData.mId = parser.nextText();
							else if(text.equalsIgnoreCase("TID"))
								receiptData.tId = parser.nextText();
							else if(text.equalsIgnoreCase("BATCHNO"))
								receiptData.batchNo = parser.nextText();
							else if(text.equalsIgnoreCase("INVOICENO") || text.equalsIgnoreCase("PrismInvoiceNo"))
								receiptData.invoiceNo= parser.nextText();
							else if(text.equalsIgnoreCase("REFNO") || text.equalsIgnoreCase("MerInvoiceNo"))
								receiptData.refNo = parser.nextText();							
							else if(text.equalsIgnoreCase("SALETYPE"))
								receiptData.saleType = parser.nextText();
							else if(text.equalsIgnoreCase("CARDNO"))
								receiptData.cardNo = parser.nextText();
							else if(text.equalsIgnoreCase("TXTYPE"))
								receiptData.trxType = parser.nextText();
							else if(text.equalsIgnoreCase("CARDTYPE"))
								receiptData.cardType = parser.nextText();
							else if(text.equalsIgnoreCase("EXPDT") || text.equalsIgnoreCase("CardExpDt"))
								receiptData.expDate = parser.nextText();
							else if(text.equalsIgnoreCase("EMVSIGEXPDT"))
								receiptData.emvSigExpDate = parser.nextText();
							else if(text.equalsIgnoreCase("CARDHOLDERNAME"))
								receiptData.cardHolderName = parser.nextText();
							else if(text.equalsIgnoreCase("CURRENCY"))
								receiptData.currency = parser.nextText();						
							else if(text.equalsIgnoreCase("CASHAMOUNT"))
								receiptData.cashAmount = parser.nextText();
							else if(text.equalsIgnoreCase("BASEAMOUNT"))
								receiptData.baseAmount = parser.nextText();						
							else if(text.equalsIgnoreCase("TIPAMOUNT"))
								receiptData.tipAmount = parser.nextText();
							else if(text.equalsIgnoreCase("TOTALAMOUNT"))
								receiptData.totalAmount = parser.nextText();
							else if(text.equalsIgnoreCase("AUTHCODE"))
								receiptData.authCode = parser.nextText();
							else if(text.equalsIgnoreCase("RRNO"))
								receiptData.rrNo = parser.nextText();
							else if(text.equalsIgnoreCase("CERTIF"))
								receiptData.certif = parser.nextText();
							else if(text.equalsIgnoreCase("APPLICATIONIDENTIFIER"))
								receiptData.appId = parser.nextText();
							else if(text.equalsIgnoreCase("APPLICATIONNAME"))
								receiptData.appName = parser.nextText();
							else if(text.equalsIgnoreCase("TVR"))
								receiptData.tvr = parser.nextText();
							else if(text.equalsIgnoreCase("TSI"))
								receiptData.tsi = parser.nextText();
							else if(text.equalsIgnoreCase("APPVERSION") || text.equalsIgnoreCase("VersionNo"))
								receiptData.appVersion = parser.nextText();							
							else if(text.equalsIgnoreCase("ISPINVERIFIED"))
								receiptData.isPinVarifed = parser.nextText();
							else if(text.equalsIgnoreCase("InstDiscPer"))
								receiptData.instDiscPer = parser.nextText();
							else if(text.equalsIgnoreCase("STAN"))
								receiptData.stan = parser.nextText();
							else if(text.equalsIgnoreCase("CardIssuuer"))
								receiptData.cardIssuer = parser.nextText();
							else if(text.equalsIgnoreCase("EMI_PM_Amount"))
								receiptData.emiPerMonthAmount = parser.nextText();
							else if(text.equalsIgnoreCase("Total_Pay_Amount"))
								receiptData.total_Pay_Amount = parser.nextText();
							else if(text.equalsIgnoreCase("NoOfEMI"))
								receiptData.noOfEmi = parser.nextText();
							else if(text.equalsIgnoreCase("ApplInttRate"))
								receiptData.interestRate = parser.nextText();
							else if(text.equalsIgnoreCase("BillNo"))
								receiptData.billNo = parser.nextText();
							else if(text.equalsIgnoreCase("FirstDigitsOfCard"))
								receiptData.firstDigitsOfCard = parser.nextText();
						}
						break;				
					}
				}
				
				event = parser.next();
			}
			
			
			return "";
		}catch(IOException ex){
			 // Exception Handling 
			ex.printStackTrace(); 
			throw ex;
		}
		catch(Exception ex){
			 // Exception Handling
			ex.printStackTrace(); 
			throw ex; 
		}
	}	
	/**
	 * Turns the task's reply into a VoidTransactionResponseData and posts it to the main thread. A
	 * non-empty resp is taken as the failure text as it is; otherwise the body goes through
	 * extractMessage and then the type's parser, and any exception there yields message 20023,
	 * 20024 or 20025 for void, pre-auth or refund. resp must not be null.
	 */
	@Override 
	public void onResult(String response, String resp, String status)
	{
		String resp1 = "";
		String message = "";
		if(resp.length() == 0) {
			try {
				// Clearing first keeps fields from an earlier reply out of this one.
				responseFields.clear();
				resp1 = extractMessage(response);
				
				if(resp1.length() != 0) {
					message = resp1;	
				}
					
				else {																		
					String result = responseFields.get("TxMessage");
					
					// TxMessage is missing when the reply was a false prefix with nothing after
					// it, such as "false|", and that case ends in message 20005.
					if(result != null) {
						// The second clear removes TxMessage, so the map holds only the parsed
						// reply's fields, which the success branch reads below.
						responseFields.clear();
						if(transactionType == TransactionType.TRX_PREAUTH) {
							resp1 = parseStatusResponse(result);
							resp = resp1;
						}
						else
						{
							resp1 = parseSaleResponse(result);
							resp = resp1;
						}
						
						// Both parsers always return an empty string, so resp is empty here and
						// the message always comes from getErrorMessage.
						if(resp.length() == 0)
							message = getErrorMessage();
						else
							message = resp;
					}
					else	
						message = com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20005);												
				}																													
			}
			catch(Exception ex) {			
				message = resp;		
				
				// a failed response falls back to the transaction type's own message
				if(transactionType == TransactionType.TRX_VOID) {
					message = com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20023);
				}
				else if(transactionType == TransactionType.TRX_PREAUTH) {
					message = com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20024);
				}
				else if(transactionType == TransactionType.TRX_REFUND)
					message = com.dravator.uaesdk.util.MessageUtil.getMessage(context, 20025);
			}	
		}
		else
			message = resp;


		Handler handler = null;
		
		Context context = this.context;
		
		// Posting through a Handler on the main looper makes the listener callback run on the main
		// thread, whichever thread calls onResult.
		handler = new Handler(context.getMainLooper());
		

		VoidTransactionResponseData voidTransactionResponse = new VoidTransactionResponseData();
		
		// An empty message is the only success signal; any text becomes the failure reason.
		if(message.length() > 0) {
			voidTransactionResponse.setResponseStatus(false);
			voidTransactionResponse.setResponseFailureReason(message);
		}
		else {
			voidTransactionResponse.setResponseStatus(true);
			voidTransactionResponse.setResponseSuccessMessage("Approved");
			// Success fields come from responseFields by tag: pre-auth reads the card type from h,
			// and the other types read the stan from d, the transaction date from g and the card
			// type from i, each defaulting to an empty string when absent.
			if(transactionType == TransactionType.TRX_PREAUTH) {
				String cardType = responseFields.get("h");			
				voidTransactionResponse.setCardType((cardType != null) ? cardType : "");
			}
			else {			
				String stanId = responseFields.get("d");			
				voidTransactionResponse.setStanId((stanId != null) ? stanId : "");
			
				String trxDate = responseFields.get("g");
				voidTransactionResponse.setTrxDate((trxDate != null) ? trxDate : "");
			
				String cardType = responseFields.get("i");
				voidTransactionResponse.setCardType((cardType != null) ? cardType : "");	
			}
			
			// receiptData is non-null once parseReceipt has finished reading an mt2 block.
			if(receiptData != null)
				voidTransactionResponse.setReceiptData(receiptData);			
			
		}

		// The dispatcher runs on the main thread and hands the response to this processor's
		// listener.
		ResponseDispatcher dispatcher = new ResponseDispatcher(this, voidTransactionResponse);
		handler.post(dispatcher);
	}
}
