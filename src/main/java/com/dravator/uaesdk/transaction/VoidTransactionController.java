/*
 * Sends a request of one of three types (TRX_VOID, TRX_REFUND, TRX_PREAUTH) and turns the reply
 * into a VoidTransactionResponseData that is posted to the main thread. startVoid checks and
 * stores the caller's values, then runs an OtpSoapRequest first. Only when that response reports
 * success does buildRequest assemble and encrypt the request and call start(). The reply reaches
 * onResult, which decrypts it and parses it with parsePreAuthResponse or parseVoidResponse into
 * the shared responseValues map, with parseReceipt filling receiptData. getErrorMessage then
 * decides the outcome. Each instance holds one transaction's state in its fields, so startVoid
 * must run before any reply arrives.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.OTPResponseData;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.Logger;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * buildRequest fills the inherited urlString, doOutput, json and bodyString fields before start().
 * onResult overrides the base-class hook and is also called directly when building the request
 * fails.
 */
public class VoidTransactionController extends BaseRequestTask
{
	public boolean autoStart = true;
	public String responseMessage = "";
	AppConfig transactionData = null;
	MSServiceControllerResponseListener responseListener = null;
	public ReceiptData receiptData = null;
	
	private Context appContext = null;
	/**
	 * Maps tag names to text for a single reply. extractMessage adds TxMessage, and the parsers
	 * add one entry per direct child of zz plus a "zz" marker. getErrorMessage and onResult read
	 * the map, and onResult clears it before extraction and again before parsing.
	 */
	private HashMap<String,String> responseValues = new HashMap<String, String>();
	private TransactionType transactionType;
	
	
	/**
	 * Stored by startVoid and read later by buildRequest, which runs from the OTP callback, so
	 * they must be set before that callback fires.
	 */
	String merchantId,userId,invoiceNo,merchantRefNo,cardRefNo,stanNo,authCode,refundRef,originalTxnId;
	
	public enum TransactionType {TRX_VOID, TRX_REFUND, TRX_PREAUTH};

	public VoidTransactionController(Context ctx, MSServiceControllerResponseListener cbListener)
	{
		super(ctx);
		
		appContext = ctx;
		responseListener = cbListener;
		// Default endpoint for void and refund; buildRequest replaces it with the gateway URL only
		// for TRX_PREAUTH.
		urlString= SessionPrefs.getVoidUrl()+"VoidTransaction";
		
		
	}

	private void buildRequest()
	{
		try
    	{
			String reqXml;
			// Inner payload with fixed tags a to i: g and h are the literal text none and i is a
			// fixed digit string. Values are concatenated exactly as given.
			reqXml = "<zz>" + 
					 "<a>" + AppConfig.merchantName + "</a>" +
					 "<b>" + invoiceNo + "</b>" +
					 "<c>" + merchantRefNo + "</c>" +
					 "<d>" + cardRefNo + "</d>" +
					 "<e>" + stanNo + "</e>" +
					 "<f>" + authCode + "</f>" +
					 "<g>none</g>" +
					 "<h>none</h>" +
					 "<i>1234567</i>";

					 // For pre-auth and refund, j carries refundRef. For void, j carries
					 // originalTxnId only when it is non-empty, so "" leaves j out. A null
					 // originalTxnId on void throws here and ends in the catch below.
					 if(transactionType == TransactionType.TRX_PREAUTH || transactionType == TransactionType.TRX_REFUND )
					 {
						 reqXml += "<j>" + refundRef + "</j>";
						
					 }
					 else
					 {
						 if(originalTxnId.length() > 0)
						 {
							 reqXml += "<j>" + originalTxnId + "</j>";
						 }
					 }

					reqXml += "</zz>";
			
		    	
		    // Outer envelope: the act attribute selects the operation by type. Block a carries
		    // merchantId, the SDK version and AppConfig.lastPan (which startVoid set to the user
		    // id), and block b carries the encrypted inner payload.
		    StringBuffer soapRequest = new StringBuffer();
				  	
		    if(transactionType == TransactionType.TRX_VOID)
		    {
				soapRequest.append("<d act=wm147><a>");
			}
		    else if(transactionType == TransactionType.TRX_PREAUTH)
		    {
		    	// The URL has to change before start() below, since start() sends to whatever
		    	// urlString holds.
		    	urlString = SessionPrefs.getGatewayUrl();
		    	soapRequest.append("<d act=wm57><a>");
		    }
		    else if(transactionType == TransactionType.TRX_REFUND)
		    {
		    	soapRequest.append("<d act=wm60><a>");
		    }
				
		  soapRequest.append("<b>" + MessageUtil.encode(merchantId) + "</b>")
		    .append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>")
			.append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>")
			.append("</a>") 
			.append("<b><c>" + MessageUtil.encrypt(reqXml,appContext) + "</c></b>")
			.append("</d>");
							  		
		doOutput = true;
		json = true;
		// The whole envelope is sent as one JSON string literal, which is why json is true and the
		// body is wrapped in quotes.
		bodyString = "\"" + soapRequest.toString() + "\"";
		start();
    	}
		catch (Exception e) 
		{
			// Any build failure is reported through onResult with a non-empty error, which
			// onResult turns straight into a failed response without parsing.
			Logger.log("MSWIPE_SDK", e,true,true);
			onResult("", MessageUtil.getMessage(appContext, 20004), "");
		} 	
	}
	
	/**
	 * Classifies the raw reply. If its first five characters read false in any letter case, it
	 * returns the text after those five letters and one further character, so "false:Timeout"
	 * gives "Timeout". Otherwise it decrypts the whole text into TxMessage and returns "", or
	 * returns message 20003 if decryption throws. onResult treats any non-empty return as the
	 * failure reason.
	 */
	public String extractMessage(String rawMessage) throws Exception
    {
		
		StringBuffer temp=new StringBuffer();
		String errMessage = "";
		
		try
		{
			// The first five characters are copied only when at least five exist; a shorter reply
			// leaves temp empty and goes on to decryption. A reply of exactly "false" makes
			// substring(6) throw, and the exception is rethrown to onResult.
			for ( int i =0 ; i<5 && rawMessage.length() >= 5; i++ )
	        {
	        	temp.append(rawMessage.charAt(i));    
	        }
		       
		     if ( temp.toString().equalsIgnoreCase("false"))
		     {
		    	 return rawMessage.substring(6);
		     }
		    	
		    try
		    { 
		    	errMessage = MessageUtil.decrypt(rawMessage,appContext); 
		    	// A null decryption result is stored as "", so the TxMessage key is present
		    	// whenever this method returns "".
		    	responseValues.put("TxMessage", (errMessage==null)?"":errMessage);
		    }
		    catch (Exception e)
		    {
		    	return MessageUtil.getMessage(appContext, 20003);      	
		    }
		     
	        return "";
		}
		catch ( Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
	
	/**
	 * Validates and stores the request, then starts the OTP step; the transaction request itself
	 * is sent later from VoidResponseListener. An empty user id, empty merchant id or null
	 * listener throws ServiceException with code 106, 107 or 101 respectively, before any field
	 * changes. A null id throws NullPointerException at the length check instead.
	 */
	public void startVoid (String aMerchantID,String aUserID, String aInvoiceNo, String amerchantRefNo,
	String acardRefNo,String astanNo,String aauthCode, String arefundRef, String aoriginalTxnId, String otpApiKey, TransactionType trxType)  throws Exception
	{   	
    	if ( aUserID.length() == 0 )
    	{
	    	throw new ServiceException(MessageUtil.getMessage(appContext, 20007), 106, MessageUtil.getMessage(appContext, 20001));
    	}
    	
    	if ( aMerchantID.length() == 0 )
    	{
	    	throw new ServiceException(MessageUtil.getMessage(appContext, 20014), 107, MessageUtil.getMessage(appContext, 20001));
    	}
    	
    	if ( responseListener == null )
    	{
	    	throw new ServiceException(MessageUtil.getMessage(appContext, 20002), 101, MessageUtil.getMessage(appContext, 20001));
    	}
    	
    	
    	merchantId = aMerchantID;
    	userId = aUserID;
    	invoiceNo = aInvoiceNo;
    	merchantRefNo = amerchantRefNo;
    	cardRefNo = acardRefNo;
    	stanNo = astanNo;
    	authCode = aauthCode;
    	refundRef = arefundRef;
    	originalTxnId = aoriginalTxnId;
    	transactionType = trxType;
    	
    // Call OTP and then start processing
    	
    	MessageUtil.initialize(appContext);
    	// lastPan is static and is read by buildRequest, which sends it in the envelope's d tag.
    	AppConfig.lastPan = aUserID;
    	VoidResponseListener rcb = new VoidResponseListener();
    	
    	
    	// If sending the OTP request throws, the error is only logged, so the caller's listener
    	// gets no callback in that case.
    	try
    	{
    		OtpSoapRequest otpRequest = new OtpSoapRequest(appContext,rcb);
    		otpRequest.sendRequest(aMerchantID,otpApiKey);
    		
    	}
    	catch (Exception e)
    	{
    		Logger.log("MSWIPE_SDK", e,true,true);
    	}
	}
	
	/**
	 * Receives the OTP result. On success it continues to buildRequest on whichever thread
	 * delivered the result. On failure it builds a failed VoidTransactionResponseData carrying the
	 * OTP failure reason and posts it to the main looper through PreauthResponseDispatcher,
	 * whatever the transaction type.
	 */
	class VoidResponseListener implements MSServiceControllerResponseListener
	{
		final VoidTransactionController controller = VoidTransactionController.this;
	    	
		@Override
	    public void onReponseData(MSDataStore dataToAppend) 
	    {
			// The cast requires the OTP request to deliver OTPResponseData; any other type throws
			// ClassCastException here.
			OTPResponseData response = (OTPResponseData) dataToAppend;
			
			Handler mainHandler = new Handler(appContext.getMainLooper());
			
			if ( response.getResponseStatus() )
			{
				buildRequest();	
			}
			else
			{
		   		VoidTransactionResponseData rspData = new VoidTransactionResponseData();
		   		rspData.setResponseStatus(false);
		   		rspData.setResponseFailureReason(response.getResponseFailureReason());
		   		mainHandler.post(new PreauthResponseDispatcher(VoidResponseListener.this, rspData));		
			}
	    }
	}
	 
	
	  
	/**
	 * Fills responseValues from the decrypted pre-auth reply and always returns "", leaving the
	 * verdict to getErrorMessage. Inside the first top-level zz, direct children are stored by tag
	 * name up to and including the first f or g child. After that only g (whose text is also
	 * parsed by parseReceipt) and h are stored, and other later tags are ignored.
	 */
	public  String parsePreAuthResponse(String xmlResponse) throws Exception {

		String parserResult = "";
		boolean isAttachmentTag = false;

		String currTagName = "";

		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(xmlResponse));
			String str;
			// Seeded with START_TAG only so that the loop body runs; the first real event comes
			// from next().
			int eventType = XmlPullParser.START_TAG;
			int unitCount = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = xpp.next();
				if (eventType == XmlPullParser.START_TAG) {
					currTagName = xpp.getName().toString();
					if (unitCount == 1) {
						if (!isAttachmentTag) {
							if (currTagName.equalsIgnoreCase("f") || currTagName.equalsIgnoreCase("g")) {
								isAttachmentTag = true;
							}

							// Consumes the child's text event, so the next loop step sees its end
							// tag. An empty element yields END_TAG here and is stored as "".
							eventType = xpp.next();
							if (eventType == XmlPullParser.TEXT) {

								str = xpp.getText();
								responseValues.put(currTagName, (str == null) ? "" : str);
							} else if (eventType == XmlPullParser.END_TAG) {
								responseValues.put(currTagName, "");
							}
						} else {
							if (currTagName.equalsIgnoreCase("g")) {
								eventType = xpp.next();
								if (eventType == XmlPullParser.TEXT) {
									str = xpp.getText();
									responseValues.put(currTagName, (str == null) ? "" : str);
									parseReceipt(str);
								} else if (eventType == XmlPullParser.END_TAG) {
									responseValues.put(currTagName, "");
								}
							} else if (currTagName.equalsIgnoreCase("h")) {
								eventType = xpp.next();
								if (eventType == XmlPullParser.TEXT) {
									str = xpp.getText();
									responseValues.put(currTagName, (str == null) ? "" : str);
								} else if (eventType == XmlPullParser.END_TAG) {
									responseValues.put(currTagName, "");
								}
							}
						}
					}

					// Track the nesting depth of zz elements

					if (unitCount > 0 && currTagName.trim().equalsIgnoreCase("zz")) {
						unitCount++;
					}

					// The first top-level zz moves the count from 0 to 1 and records the "zz" key
					// that getErrorMessage checks. For <zz><zz>x</zz></zz> the count goes 0, 1, 2,
					// 1, then -1.
					if (unitCount == 0 && currTagName.trim().equalsIgnoreCase("zz")) {
						unitCount++;
						responseValues.put("zz", "");

					}

				} else if (eventType == XmlPullParser.END_TAG) {
					currTagName = xpp.getName().toString();
					if (unitCount == 1 && currTagName.trim().equalsIgnoreCase("zz")) {
						// -1 matches neither the 0 nor the positive checks, so a second top-level
						// zz is never read.
						unitCount = -1;
					}
					if (unitCount > 1 && currTagName.trim().equalsIgnoreCase("zz")) {
						unitCount--;
					} // Reducing count if we are in inner xml secs.
				}

			}// loop
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return parserResult;
	}
	
	/**
	 * Derives the failure text after parsing, where "" means approved. Without a "zz" key (no
	 * top-level zz was seen) it returns message 20005. Otherwise an ErrMsg entry wins, with an
	 * empty ErrMsg mapping to 20005. Failing that, tag a decides: missing or empty gives 20005,
	 * "false" gives tag c's text (or 20005 if c is empty), and any other value, such as a=true,
	 * returns "".
	 */
	public String getErrorMessage()
	{
		String tMsg = "";
		String errMsg = responseValues.get("zz");
		
		if ( errMsg == null )
		{
			return MessageUtil.getMessage(appContext, 20005);
		}
		else
		{
			errMsg = responseValues.get("ErrMsg");
			if ( errMsg != null )
			{
				if ( errMsg.length() == 0 )
				{
					return MessageUtil.getMessage(appContext, 20005);
				}
				else
				{
					return errMsg;
				}
			}
			else
			{
				errMsg = responseValues.get("a");
				
				if ( (errMsg == null) || (errMsg.length() == 0))
				{
					return MessageUtil.getMessage(appContext, 20005);
				}
				
				tMsg = responseValues.get("c");
				if ( errMsg.equalsIgnoreCase("false") )
				{
					if ( (tMsg != null) && (tMsg.length() != 0)  )
					{
						return tMsg;
					}
					else
					{
						return MessageUtil.getMessage(appContext, 20005);
					}
				}
				else
				{
					return "";
				}
					
			}
		}
	}
	
	/**
	 * Reads only the first mt2 element into a new ReceiptData and assigns it to receiptData when
	 * mt2 closes. Tags outside mt2 are skipped and unknown tags inside it are ignored. Names match
	 * case-insensitively, and some fields accept two spellings, such as INVOICENO or
	 * PrismInvoiceNo. If mt2 never closes, receiptData keeps its earlier value. Always returns "".
	 */
	public String parseReceipt(String xmlResponse) throws Exception 
	{
		ReceiptData tReceiptData = null;
		String parserResult = "";

		XmlPullParser xpp = Xml.newPullParser();
		try {
			AppConfig trxData = this.transactionData;	
			xpp.setInput(new StringReader(xmlResponse));
			int eventType = xpp.getEventType();

			boolean done = false, isInReceipt = false;
			while (!done && (eventType != XmlPullParser.END_DOCUMENT)) {

				switch (eventType) {
					case XmlPullParser.START_TAG:
						String itemName = xpp.getName().toString();

						if (itemName.equalsIgnoreCase("mt2")) {
							isInReceipt = true;
							tReceiptData = new ReceiptData();
						} else if (isInReceipt) {
							if (itemName.equalsIgnoreCase("MELOGOBANKNAME")) {
								// nextText returns the element's text and leaves the parser on its
								// end tag, so the next() at the bottom of the loop moves past it.
								tReceiptData.bankLogoName = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("BANKLOGO")) {
								tReceiptData.bankLogoData = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("BANKNAME")) {
								tReceiptData.bankName = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("MERCHANTNAME")) {
								tReceiptData.merchantName = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("MERCHANTADDRESS")) {
								// Html.fromHtml turns markup and entities in the address into
								// plain text.
								tReceiptData.merchantAdd = Html.fromHtml(xpp.nextText()).toString();
							} else if (itemName.equalsIgnoreCase("DATETIME")
									|| itemName.equalsIgnoreCase("TrxDate")) {
								tReceiptData.dateTime = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("MID")) {
								tReceiptData.mId = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("TID")) {
								tReceiptData.tId = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("BATCHNO")) {
								tReceiptData.batchNo = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("INVOICENO") 
									|| itemName.equalsIgnoreCase("PrismInvoiceNo")) {
								tReceiptData.invoiceNo = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("REFNO")
									|| itemName.equalsIgnoreCase("MerInvoiceNo")) {
								tReceiptData.refNo = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("SALETYPE")) {
								tReceiptData.saleType = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CARDNO")) {
								tReceiptData.cardNo = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("TXTYPE")) {
								tReceiptData.trxType = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CARDTYPE")) {
								tReceiptData.cardType = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("EXPDT")
									|| itemName.equalsIgnoreCase("CardExpDt")) {
								tReceiptData.expDate = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("EMVSIGEXPDT")) {
								tReceiptData.emvSigExpDate = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CARDHOLDERNAME")) {
								tReceiptData.cardHolderName = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CURRENCY")) {
								tReceiptData.currency = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CASHAMOUNT")) {
								tReceiptData.cashAmount = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("BASEAMOUNT")) {
								tReceiptData.baseAmount = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("TIPAMOUNT")) {
								tReceiptData.tipAmount = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("TOTALAMOUNT")) {
								tReceiptData.totalAmount = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("AUTHCODE")) {
								tReceiptData.authCode = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("RRNO")) {
								tReceiptData.rrNo = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CERTIF")) {
								tReceiptData.certif = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("APPLICATIONIDENTIFIER")) {
								tReceiptData.appId = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("APPLICATIONNAME")) {
								tReceiptData.appName = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("TVR")) {
								tReceiptData.tvr = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("TSI")) {
								tReceiptData.tsi = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("APPVERSION") 
									|| itemName.equalsIgnoreCase("VersionNo")) {
								tReceiptData.appVersion = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("ISPINVERIFIED")) {
								tReceiptData.isPinVarifed = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("InstDiscPer")) {
								tReceiptData.instDiscPer = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("STAN")) {
								tReceiptData.stan = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("CardIssuuer")) {
								tReceiptData.cardIssuer = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("EMI_PM_Amount")) {
								tReceiptData.emiPerMonthAmount = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("Total_Pay_Amount")) {
								tReceiptData.total_Pay_Amount = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("NoOfEMI")) {
								tReceiptData.noOfEmi = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("ApplInttRate")) {
								tReceiptData.interestRate = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("BillNo")) {
								tReceiptData.billNo = xpp.nextText();
							} else if (itemName.equalsIgnoreCase("FirstDigitsOfCard")) {
								tReceiptData.firstDigitsOfCard = xpp.nextText();
							}
						}

						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
					case XmlPullParser.END_TAG:
						// Only the first receipt is read
						if (xpp.getName().toString().equalsIgnoreCase("mt2")) {
							isInReceipt = false;
							receiptData = new ReceiptData();
							receiptData = tReceiptData;
							tReceiptData = null;
							done = true;
						}
						break;
				}

				eventType = xpp.next();
			}
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		throw e;
	}

	return parserResult;
	}
	

	/**
	 * A non-empty errorMessage skips parsing and becomes the failure reason. Otherwise the reply
	 * is extracted, decrypted and parsed by type, and any exception in that chain maps to the
	 * type-specific message 20023, 20024 or 20025. Exactly one response is then posted to the main
	 * looper: a failure when respMessage is non-empty, else a success built from responseValues.
	 */
	@Override
	public void onResult(String xmlText,String errorMessage,String title)  
	{
		String respMessage = errorMessage;
		String tMsg = "";
		
		if ( errorMessage.length() == 0 )
		{			
			try 
			{
				// Cleared first so tags from an earlier reply on this instance cannot mix into
				// this one.
				responseValues.clear();
				tMsg = extractMessage(xmlText);
				
				if ( tMsg.length() == 0 )
				{
					tMsg = responseValues.get("TxMessage");
					
					if ( tMsg == null )
					{
						respMessage = MessageUtil.getMessage(appContext, 20005);
					}
					else
					{
						// Cleared again after TxMessage is read, so only the parsed tags reach
						// getErrorMessage.
						responseValues.clear();
						if  ( transactionType == TransactionType.TRX_PREAUTH)
						{
							respMessage = parsePreAuthResponse(tMsg);
						}
						else
						{
							respMessage  = parseVoidResponse(tMsg);
						}

						// Both parsers return "", so here the verdict always comes from
						// getErrorMessage.
						if ( respMessage.length() == 0 )
						{
							respMessage = getErrorMessage();
						}
					}
				}
				else
				{
					respMessage = tMsg;
				}

			}
			catch (Exception e) 
			{
				// Processing failed: report a type-specific error
				if ( transactionType == TransactionType.TRX_VOID )
				{
					respMessage = MessageUtil.getMessage(appContext, 20023);
				}
				else if ( transactionType == TransactionType.TRX_PREAUTH )
				{
					respMessage = MessageUtil.getMessage(appContext, 20024);
				}
				else if ( transactionType == TransactionType.TRX_REFUND )
				{
					respMessage = MessageUtil.getMessage(appContext, 20025);
				}
			}
			
		}
		
		Handler mainHandler = new Handler(appContext.getMainLooper());
		
   		VoidTransactionResponseData rspData = new VoidTransactionResponseData();
		
		if ( respMessage.length() > 0 )
		{
   			rspData.setResponseStatus(false);
   			rspData.setResponseFailureReason(respMessage);
		}
		else
		{
   			rspData.setResponseStatus(true);
   			rspData.setResponseSuccessMessage("Approved");
   			
   			// For pre-auth, tag h feeds setCardType. For void and refund, g feeds setTrxDate and i
   			// feeds setCardType. Each value defaults to "" when its tag is absent.
   			if ( transactionType == TransactionType.TRX_PREAUTH )
   			{
   				rspData.setCardType((responseValues.get("h") != null)?responseValues.get("h"):"");
   			}
   			else
   			{
   	   			rspData.setTrxDate((responseValues.get("g") == null)?"":responseValues.get("g"));
   	   			rspData.setCardType((responseValues.get("i") != null)?responseValues.get("i"):"");
   			}
   			
   			// Set only when parseReceipt reached a closing mt2 tag.
   			if ( receiptData != null )
   			{
   				rspData.setReceiptData(receiptData);
   			}
		}

		 
		// Success and failure both go through RefundResponseDispatcher on the main looper,
		// whatever the transaction type.
		mainHandler.post(new RefundResponseDispatcher(VoidTransactionController.this, rspData));
	}

			/**
			 * Used for both void and refund. Stores the text of every direct child of the first
			 * top-level zz, or "" for an empty element, parses j as the receipt (as
			 * VoidTransactionProcessor does for the same reply), and always returns an empty string.
			 */
			public  String parseVoidResponse(String xmlResponse) throws Exception 
			{
				String tagName = "";
				String parserResult = "";
				int eventType = 0, unitCount = 0;
				String itemValue = "";
				String currTagName = "";

				XmlPullParser xpp = Xml.newPullParser();
				try {
					xpp.setInput(new StringReader(xmlResponse));
					eventType = XmlPullParser.START_TAG;

					while (eventType != XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();

						if (eventType == XmlPullParser.START_TAG) {
							currTagName = xpp.getName().toString();

							if (unitCount == 1) {
									// Reads one event ahead: text is stored, and an immediate end
									// tag stores "". Unlike the pre-auth parser, there is no
									// cut-off after f or g.
									eventType = xpp.next();
									if (eventType == XmlPullParser.TEXT) {
										itemValue = xpp.getText();
										responseValues.put(currTagName, (itemValue == null) ? "" : itemValue);
										if (currTagName.equalsIgnoreCase("j") && itemValue != null)
											parseReceipt(itemValue);

									} else if (eventType == XmlPullParser.END_TAG) {
										responseValues.put(currTagName, "");
									}
							}

							// Track the nesting depth of zz elements
							if (unitCount > 0 && currTagName.trim().equalsIgnoreCase("zz")) {
								unitCount++;
							}

							if (unitCount == 0 && currTagName.trim().equalsIgnoreCase("zz")) {
								unitCount++;
								responseValues.put("zz", "");
							}

						} else if (eventType == XmlPullParser.END_TAG) {
							tagName = xpp.getName().toString();
							if (unitCount == 1 && tagName.trim().equalsIgnoreCase("zz")) {
								// Once the first top-level zz closes, -1 ends capture for the rest
								// of the document, as in parsePreAuthResponse.
								unitCount = -1;
							}

							if (unitCount > 1 && tagName.trim().equalsIgnoreCase("zz")) {
								unitCount--;
							}

						}

					}// loop
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}

				return parserResult;
			}

}
