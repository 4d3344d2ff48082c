/*
 * Builds and sends a change-password request, then turns the server reply into a
 * ChangePasswordResponseData for the caller's listener. requestChangePassword validates input,
 * wraps the merchant name and the old and new PINs in an encrypted inner block inside an outer XML
 * body, and calls start(). onResult then runs checkErrors, parseResponse and extractMessage in
 * that order, all sharing the values map, which is cleared before each of the first two. The
 * result is posted through a main-looper Handler to ChangePasswordDispatcher, which reads the
 * listener field directly.
 */
package com.dravator.uaesdk.auth.response;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.ChangePasswordResponseData;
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

public class ChangePasswordService extends BaseRequestTask
{
    /**
     * Package-private so ChangePasswordDispatcher can call it; requestChangePassword refuses to
     * send with code 101 while it is null.
     */
    MSServiceControllerResponseListener listener = null;
    private Context context = null;
    /**
     * Keys are bare tag names, so the same name under different parents keeps only the last value
     * parsed.
     */
    private HashMap<String,String> values = new HashMap<String, String>();
    public ChangePasswordService(Context ctx, MSServiceControllerResponseListener bListener)
    {
	super(ctx);
	this.context = ctx;
	this.listener = bListener;
	// The gateway URL is read once here, so later changes in SessionPrefs do not reach this
	// instance.
	urlString = SessionPrefs.getGatewayUrl();
    }


    /**
     * Walks the XML in s and records tag text in values, returning "" on success; parse and I/O
     * errors are printed and rethrown to onResult.
     */
    protected String parseResponse(String s)
	    throws Exception
    {
	    String tag;
	    XmlPullParser parser = Xml.newPullParser();
	    try
	    {
		    parser.setInput(new StringReader(s));
		    // Seeded with START_TAG only so the loop's end check does not stop it before the first
		    // event is read.
		    int eventType = XmlPullParser.START_TAG;
		    tag = "";
		    do
		    {
			    if (eventType == XmlPullParser.END_DOCUMENT)
				    break;
			    eventType = parser.next();
			    switch (eventType)
			    {
			    case XmlPullParser.START_TAG:
				    tag = parser.getName();
				    // "de" is stored with an empty value on its opening tag, so extractMessage can
				    // see it even when it holds only child elements.
				    if (tag.equalsIgnoreCase("de"))
					    values.put(tag, "");
				    break;

			    case XmlPullParser.END_TAG:
				    tag = parser.getName();
				    break;

			    case XmlPullParser.TEXT:
				    String txt = parser.getText();
				    if (txt == null)
					    txt = "";
				    // Text goes under the last tag name seen, opening or closing, so text after a
				    // closing tag replaces that tag's value.
				    values.put(tag, txt);
				    break;
			    }
		    } while (true);
		    return "";
	    }
	    catch (IOException e)
	    {
		    e.printStackTrace();
		    throw e;
	    }
	    catch (Exception e)
	    {
		    e.printStackTrace();
		    throw e;
	    }
    }


	/**
	 * Rejects a reply that starts with "false" and otherwise stores the decrypted body under
	 * TxMessage, returning "" so onResult carries on.
	 */
	protected String checkErrors(String s)
		    throws Exception
	    {
		    StringWriter sWriter;
		    PrintWriter pWriter;
		    try
		    {
			    StringBuffer check = new StringBuffer();
			    // Strings shorter than five characters leave check empty, so they never match
			    // "false" and go straight to decryption.
			    for (int i = 0; i < 5 && s.length() >= 5; i++)
				    check.append(s.charAt(i));

			    if (check.toString().equalsIgnoreCase("false"))
			    {
				    // Skips "false" and one more character. The rest becomes the server's error
				    // text, sent with code 100; with no text after it, message 20005 is sent.
				    String msg = s.length() > 6 ? s.substring(6) : MessageUtil.getMessage(context, 20005);
				    throw new ResponseException(msg, 100, MessageUtil.getMessage(context, 20001));
			    }

			    try
			    {
				    // A null result is stored as "", which parses to no tags and later fails
				    // extractMessage with message 20005.
				    String txMsg = MessageUtil.decrypt(s, context);
				    if (txMsg == null)
					    txMsg = "";
				    values.put("TxMessage", txMsg);
			    }
			    catch (Exception ex)
			    {
				    ex.printStackTrace();
				    sWriter = new StringWriter();
				    ex.printStackTrace(new PrintWriter(sWriter));
				    // Any decryption failure becomes code 102 with message 20003, carrying the
				    // stack trace text as detail.
				    MSwipeException custExc = new ValidationException(MessageUtil.getMessage(context, 20003), 102, MessageUtil.getMessage(context, 20001));
				    custExc.setDetail(sWriter.toString());
				    throw custExc;
				}
		    }
		    catch(ResponseException re)
		    {
			    re.printStackTrace();
			    sWriter = new StringWriter();
			    pWriter = new PrintWriter(sWriter);
			    re.printStackTrace(pWriter);
			    // The stack trace text is attached as detail before the exception is rethrown to
			    // onResult.
			    re.setDetail(sWriter.toString());
			    throw re;
			}
		    catch (Exception e)
		    {
			e.printStackTrace();
			throw e;
		    }
		    
		    return "";
	    }

    /**
     * Checks run in order: empty pan gives code 106, empty mobile 107, missing listener 101, each
     * before any network work.
     */
    public void requestChangePassword(String strSmsMobile, String pan, String newpin, String oldpin)
	    throws DefaultServiceException, Exception
    {
	    //Basic Error Checking
	    if(pan.length()==0)
	    {
		    String errorMsg = MessageUtil.getMessage(context, 20007);
		    ServiceException se = new ServiceException(errorMsg, 106, MessageUtil.getMessage(context, 20001));
		    throw se;
	    }
	    if(strSmsMobile.length()==0)
	    {
		    String errorMsg = MessageUtil.getMessage(context, 20014);
		    ServiceException se = new ServiceException(errorMsg, 107, MessageUtil.getMessage(context, 20001));
		    throw se;
	    }
	    if (listener==null)
	    {
		ServiceException se = new ServiceException(MessageUtil.getMessage(context, 20002), 101, MessageUtil.getMessage(context, 20001));
		throw se;
	    }
	    
	    // Initialized before the encode and encrypt calls below use it.
	    MessageUtil.initialize(context);
	    try
	    {
		    // Set first because the outer block's t3 reads AppConfig.lastPan rather than the pan
		    // argument.
		    AppConfig.lastPan = pan;
		    String TxMessage="";
		    doOutput = true;
		    // Example: merchant "M", old "1111", new "2222" gives
		    // "<mt3><t1>M</t1><t2>1111</t2><t3>2222</t3></mt3>".
		    String raw = (new StringBuilder())
			    .append("<mt3><t1>").append(AppConfig.merchantName).append("</t1>")
			    .toString();
		    raw = (new StringBuilder()).append(raw).append("<t2>").append(oldpin).append("</t2>").toString();
		    raw = (new StringBuilder()).append(raw).append("<t3>").append(newpin).append("</t3></mt3>").toString();
		    TxMessage = raw;
		    
		    
		    StringBuffer msgBuf = new StringBuffer("");
			// The outer body carries the encoded mobile, version and pan in mt1 and the encrypted
			// inner block in mt2's t1.
			msgBuf.append("\"<d act=wm5><p1>")
				.append("<de>")
					.append("<mt1>")
						.append("<t1>" + MessageUtil.encode(strSmsMobile) + "</t1>")
						.append("<t2>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</t2>")
						.append("<t3>" + MessageUtil.encode(AppConfig.lastPan) + "</t3>")
					.append("</mt1>")
				.append("<mt2>")
					.append("<t1>" + MessageUtil.encrypt(TxMessage,context) + "</t1>")
				.append("</mt2>")
				.append("</de>")
				.append("</p1></d>\"");
		// json and bodyString, like doOutput above, are inherited request settings and must be set
		// before start().
		json = true;
		bodyString = msgBuf.toString();
		start();
		
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	StringWriter sw = new StringWriter();
	    	e.printStackTrace(new PrintWriter(sw));
	    	// Any failure while building the body becomes code 104 with message 20004 and the
	    	// stack trace as detail.
	    	MSwipeException se = new ValidationException(MessageUtil.getMessage(context, 20004), 104 , MessageUtil.getMessage(context, 20001));
	    	se.setDetail(sw.toString());
	    	throw se;
	    }
	
    }
	
	/**
	 * Returns "" when the parsed reply means success, otherwise the failure text for onResult.
	 */
	protected String extractMessage()
    	{
    		boolean failFlg;
    		String msg;
	    	// size() > 1 demands at least one tag besides "de"; a reply with only "de" fails with
	    	// message 20005.
	    	if (values.get("de")!=null &&
		    values.size()>1)
	    	{
		    failFlg = false;
		    String valid = values.get("t1");
				    
		    // t1 holds the success flag: only "false" marks failure, any other non-empty value is
		    // success.
		    if (valid==null || valid.length()<=0)
			    return MessageUtil.getMessage(context, 20005);
		    if (valid.equalsIgnoreCase("false"))
			    failFlg = true;
		
		    if (!failFlg)
		    	return "";
		    else
		    {
			    msg = values.get("t2");				    
			    if (msg==null || msg.length()<=0)
				    return MessageUtil.getMessage(context, 20005);
			    return msg;
		    }
	    	}
	    	else
	    		return MessageUtil.getMessage(context, 20005);
    	}
    
    @Override
    public void onResult(String serverResp, String errMsg, String errCode)
    {
	    String respErrMsg = "";
	    int ind=0;
	    
	    // A non-empty errCode sets respErrMsg to message 20037, used only as the error code text
	    // on the failure path.
	    if (errCode!=null && errCode.length()>0)
		    ind = 20037;
	    
	    if (ind!=0)
		    respErrMsg = MessageUtil.getMessage(context, ind);
		    
	    // The reply is parsed only when no transport error message came in; otherwise errMsg goes
	    // straight to the failure result.
	    if (errMsg.length()==0)
	    {
		    try 
		    {
			values.clear();
			errMsg = checkErrors(serverResp);
			if (errMsg.length()==0)
			{
				String msg = values.get("TxMessage");
				if (msg==null)
					errMsg = MessageUtil.getMessage(context, 20005);
				else 
				{
					// Cleared again so only tags from the decrypted reply remain for
					// extractMessage and the success fields.
					values.clear();
					errMsg = parseResponse(msg);
					if (errMsg.length()==0)
						errMsg = extractMessage();
				}
			}
		    }
		    catch(Exception ex)
		    {
			    // The exception message becomes the failure reason, so codes set by checkErrors
			    // are not carried into the result.
			    errMsg = ex.getMessage();
		    }
	    }
	    
	    // A Handler on the main looper makes the dispatcher, and so the listener, run on the main
	    // thread.
	    Handler h = new Handler(context.getMainLooper());
    	ChangePasswordResponseData login = new ChangePasswordResponseData();
	    if (errMsg.length()>0)
	    {
		    login.setResponseStatus(false);
		    login.setResponseFailureReason(errMsg);
		    if (errCode!=null && errCode.length()>0)
		    {
			// errCode must be numeric here; a non-numeric code throws NumberFormatException out of
			// onResult before anything is posted.
			int true_code = Integer.parseInt(errCode);
			login.setErrorNo(true_code);
		    }
		    login.setErrorCode(respErrMsg);
	    }
	    else
	    {
		    String valStr;
		    login.setResponseStatus(true);
		    // On success t2 gives the message and t3 the session tokeniser, each "" when missing.
		    valStr = values.get("t2");
		    if (valStr==null)
			    valStr = "";
		    login.setResponseSuccessMessage(valStr);
		    valStr = values.get("t3");
		    if (valStr==null)
			    valStr = "";
		    login.setSessionTokeniser(valStr);
		    // t4 only gates the rate and limit fields; their values come from their own tags, each
		    // "" when missing.
		    if (values.get("t4")!=null) {
			valStr = values.get("IntlMDRRate");
			if (valStr==null)
				valStr = "";
			login.setIntlMDRRate(valStr);
			valStr = values.get("CreditPremium");
			if (valStr==null)
				valStr = "";
			login.setCreditPremium(valStr);
			valStr = values.get("CreditNormal");
			if (valStr==null)
				valStr = "";
			login.setCreditNormal(valStr);
			valStr = values.get("Cust_Net_DL2");
			if (valStr==null)
				valStr = "";
			login.setCustNetDL2(valStr);
			valStr = values.get("Cust_Net_DG2");
			if (valStr==null)
				valStr = "";
			login.setCustNetDG2(valStr);
			valStr = values.get("DL2000_Corporate");
			if (valStr==null)
				valStr = "";
			login.setDLCorporate(valStr);
			valStr = values.get("DG2000_Corporate");
			if (valStr==null)
				valStr = "";
			login.setDGCorporate(valStr);
			valStr = values.get("DL2000_Premium");
			if (valStr==null)
				valStr = "";
			login.setDLPremium(valStr);
			valStr = values.get("DG2000_Premium");
			if (valStr==null)
				valStr = "";
			login.setDGPremium(valStr);
			valStr = values.get("Amex_MDR_Per");
			if (valStr==null)
				valStr = "";
			login.setAmexMDRPer(valStr);
			valStr = values.get("AdvanceRent");
			if (valStr==null)
				valStr = "";
			login.setAdvanceRent(valStr);
			valStr = values.get("ServiceCharge");
			if (valStr==null)
				valStr = "";
			login.setServiceCharge(valStr);
			valStr = values.get("BillingDate");
			if (valStr==null)
				valStr = "";
			login.setBillingDate(valStr);
			valStr = values.get("AmexActivated");
			if (valStr==null)
				valStr = "";
			login.setAmexActivated(valStr);
			valStr = values.get("MaxValPerTxn");
			if (valStr==null)
				valStr = "";
			login.setMaxValPerTxn(valStr);
			valStr = values.get("TxnCountLimit");
			if (valStr==null)
				valStr = "";
			login.setTxnCountLimit(valStr);
			valStr = values.get("MaxValPerDayTxn");
			if (valStr==null)
				valStr = "";
			login.setMaxValPerDayTxn(valStr);
		    }
	    }
	    
        // Posted whether or not the request failed, so the listener gets exactly one result per
        // onResult call.
        h.post(new ChangePasswordDispatcher(this, login));
    }
}
