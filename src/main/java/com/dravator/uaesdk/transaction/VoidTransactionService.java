/*
 * Sends a void request for a transaction and reports success or failure to a listener as
 * AutoReversalResponseData. voidTransaction puts an encrypted <zz> message into the body and
 * starts the base request task. onResult then runs the reply through decodeMessage,
 * parseResponseXml and validateResponse, which share responseMap. Each of these returns "" or
 * throws an exception carrying a code, reason and message. Unlike CardHistoryService, onResult
 * calls the listener directly.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.AutoReversalResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class VoidTransactionService extends BaseRequestTask
{
  /**
   * Holds "TxMessage" from decodeMessage, then is cleared and refilled by parseResponseXml with
   * the children of the outer <zz> that validateResponse checks.
   */
  public HashMap<String, String> responseMap = new HashMap();
  private MSServiceControllerResponseListener listener = null;
  private Context context = null;
  
  public VoidTransactionService(Context ctx, MSServiceControllerResponseListener responseListener)
  {
    super(ctx);
    this.context = ctx;
    this.listener = responseListener;
    this.urlString = (SessionPrefs.getVoidUrl() + "VoidTransaction");
  }
  
  public void voidTransaction(String reference, String fieldC, String fieldD, String fieldE, String fieldG, String fieldH, String transactionType) throws Exception
  {
    String txtDate = "";
    // reference is read as dd/MM/yy and rewritten as yyyy-MM-dd. SimpleDateFormat is lenient by
    // default, so an out-of-range day or month rolls over instead of failing. An unparsable value
    // leaves txtDate empty, and the request is still sent.
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
    try
    {
      Date date = formatter.parse(reference);
      
      formatter = new SimpleDateFormat("yyyy-MM-dd");
      txtDate = formatter.format(date);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      String message = "<zz>";
      
      message = message + "<a>" + AppConfig.merchantName + "</a>";
      message = message + "<b>" + txtDate + "</b>";
      
      message = message + "<c>" + fieldC + "</c>";
      message = message + "<d>" + fieldD + "</d>";
      message = message + "<e>" + fieldE + "</e>";
      message = message + "<f>" + "" + "</f>";
      message = message + "<g>" + fieldG + "</g>";
      message = message + "<h>" + fieldH + "</h>";
      // <i> is added only for the SDK platform with the JET vendor; otherwise transactionType is
      // not sent.
      if ((AppConfig.platform == AppConfig.Platform.SDK) && (AppConfig.vendor == AppConfig.Vendor.JET)) {
        message = message + "<i>" + transactionType + "</i>";
      }
      message = message + "</zz>";
      
      StringBuffer xmlMSG = new StringBuffer("");
      xmlMSG.append("<d act=wm52>");
      xmlMSG.append("<a>");
      xmlMSG.append("<b>" + MessageUtil.encode(AppConfig.customerName) + "</b>");
      xmlMSG.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
      xmlMSG.append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>");
      xmlMSG.append("</a>");
      xmlMSG.append("<b>" + "<c>" + MessageUtil.encrypt(message, this.context) + "</c>" + "</b>");
      xmlMSG.append("</d>");
      
      // The body is the XML inside literal double quotes, and only the <zz> part is encrypted.
      this.json = true;
      this.doOutput = true;
      this.bodyString = ('"' + xmlMSG.toString() + '"');
      start();
    }
    catch (Exception e)
    {
      // Any failure while building or starting, including one thrown by start(), becomes a
      // ValidationException with code 104 and the stack trace as detail.
      e.printStackTrace();
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));
      ValidationException ve = new ValidationException(MessageUtil.getMessage(this.context, 20004), 104, MessageUtil.getMessage(this.context, 20012));
      ve.setDetail(sw.toString());
      throw ve;
    }
  }
  
  /**
   * Flattens the direct children of the first top-level <zz> into responseMap by tag name, and
   * stores "zz" itself as an empty marker. For example, "<zz><a>true</a><c>ok</c></zz>" yields
   * zz="", a="true", c="ok". A child whose next event is neither text nor its own end tag, such as
   * one that starts with a nested element, is not stored.
   */
  protected String parseResponseXml(String srcMessage)
    throws Exception
  {
    int eventType = XmlPullParser.START_TAG;
    // nesting depth of <zz>; only the direct children of the outer <zz> are stored
    int zzFlag = 0;
    XmlPullParser parser = Xml.newPullParser();
    try
    {
      parser.setInput(new StringReader(srcMessage));
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        eventType = parser.next();
        switch (eventType)
        {
        case XmlPullParser.START_TAG: 
        {
          String tagName = parser.getName().toString();
          // This check runs before the zz handling below, so the outer <zz> start tag, seen at
          // depth 0, is never stored as a child.
          if (zzFlag == 1)
          {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
              this.responseMap.put(tagName, parser.getText() != null ? parser.getText() : "");
            } else if (eventType == XmlPullParser.END_TAG) {
              this.responseMap.put(tagName, "");
            }
          }
          if ((zzFlag > 0) && (tagName.trim().equalsIgnoreCase("zz"))) {
            zzFlag++;
          }
          if ((zzFlag == 0) && (tagName.trim().equalsIgnoreCase("zz")))
          {
            zzFlag++;
            this.responseMap.put("zz", "");
          }
          break;
        }
        case XmlPullParser.END_TAG: 
        {
          String tagName = parser.getName().toString();
          if ((zzFlag == 1) && (tagName.trim().equalsIgnoreCase("zz"))) {
            // -1 marks the outer <zz> as closed, so neither the nesting check nor the entry check
            // can match again, and later <zz> elements are ignored.
            zzFlag = -1;
          }
          if ((zzFlag > 1) && (tagName.trim().equalsIgnoreCase("zz"))) {
            zzFlag--;
          }
          break;
        }
        }
      }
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
    finally {}
  }
  
  /**
   * Requires "zz", "a" and "c", and "a", trimmed and in any case, must read true or false. A
   * missing key or any other value of "a" throws code 103 with message 20005. When "a" is false,
   * the text of "c" becomes the message of a code-100 ResponseException; "c" is required even when
   * "a" is true.
   */
  protected String validateResponse()
    throws Exception
  {
    String tag = this.responseMap.get("zz");
    if (tag == null) {
      throw new ResponseException(MessageUtil.getMessage(this.context, 20005), 103, MessageUtil.getMessage(this.context, 20001));
    }
    tag = this.responseMap.get("a");
    boolean status = false;
    if (tag == null) {
      throw new ResponseException(MessageUtil.getMessage(this.context, 20005), 103, MessageUtil.getMessage(this.context, 20001));
    }
    if (tag.trim().equalsIgnoreCase("false"))
    {
      status = false;
    }
    else
    {
      if (tag.trim().equalsIgnoreCase("true")) {
        status = true;
      } else {
        throw new ResponseException(MessageUtil.getMessage(this.context, 20005), 103, MessageUtil.getMessage(this.context, 20001));
      }
    }
    tag = this.responseMap.get("c");
    if (tag == null) {
      throw new ResponseException(MessageUtil.getMessage(this.context, 20005), 103, MessageUtil.getMessage(this.context, 20001));
    }
    if (!status) {
      throw new ResponseException(tag, 100, MessageUtil.getMessage(this.context, 20001));
    }
    return "";
  }
  
  /**
   * A reply beginning with "false" (any case) is a server error. The text after the six-character
   * prefix (or the decline message, when there is none) becomes a ResponseException with code
   * 100, so "falseXabc" yields "abc". Any other reply
   * is decrypted into responseMap under "TxMessage", and a decryption failure becomes code 102.
   */
  protected String decodeMessage(String srcMessage)
    throws Exception
  {
    try
    {
      // a response starting with "false" carries the error text after the prefix
      StringBuffer temp = new StringBuffer();
      for (int i = 0; (i < 5) && (srcMessage.length() >= 5); i++) {
        temp.append(srcMessage.charAt(i));
      }
      if (temp.toString().equalsIgnoreCase("false"))
      {
        // A bare "false", or one with a single extra character, has nothing after index 6, so
        // message 20016 is used instead.
        String errorMessage = srcMessage.length() > 6 ? srcMessage.substring(6) : MessageUtil.getMessage(this.context, 20016);
        throw new ResponseException(errorMessage, 100, MessageUtil.getMessage(this.context, 20001));
      }
    }
    catch (ResponseException re)
    {
      re.printStackTrace();
      StringWriter sw = new StringWriter();
      re.printStackTrace(new PrintWriter(sw));
      re.setDetail(sw.toString());
      throw re;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }
    try
    {
      String decode = MessageUtil.decrypt(srcMessage, this.context);
      // A null result is stored as "", so "TxMessage" is always present after a normal return.
      this.responseMap.put("TxMessage", decode != null ? decode : "");
    }
    catch (Exception ve)
    {
      ve.printStackTrace();
      StringWriter sw = new StringWriter();
      ve.printStackTrace(new PrintWriter(sw));
      ValidationException newve = new ValidationException(MessageUtil.getMessage(this.context, 20003), 102, MessageUtil.getMessage(this.context, 20001));
      
      newve.setDetail(sw.toString());
      newve.printStackTrace();
      throw newve;
    }
    return "";
  }
  
  /**
   * A non-empty status from the base task skips decoding and is reported as a failure. Otherwise
   * the three stages run in turn. ResponseException and ValidationException supply errorCode,
   * reason and status; any other exception maps to code 102 with messages 20012 and 20016.
   */
  @Override
  public void onResult(String responseMessage, String status, String errorCode)
  {
    String reason = "";
    if ((errorCode != null) && (errorCode.length() > 0)) {
      // A transport error code sets reason 20037 up front; the catches below replace it when
      // processing throws.
      reason = MessageUtil.getMessage(this.context, 20037);
    }
    if (status.length() == 0) {
      try
      {
        status = decodeMessage(responseMessage);
        if (status.length() == 0)
        {
          responseMessage = this.responseMap.get("TxMessage");
          if (responseMessage == null)
          {
            status = MessageUtil.getMessage(this.context, 20005);
          }
          else
          {
            // Clearing here drops "TxMessage", so validateResponse sees only keys found by the
            // parse.
            this.responseMap.clear();
            status = parseResponseXml(responseMessage);
            if (status.length() == 0) {
              status = validateResponse();
            }
          }
        }
      }
      catch (ResponseException e)
      {
        errorCode = "" + e.getErrorCode();
        reason = e.getReason();
        status = e.getMessage();
      }
      catch (ValidationException e)
      {
        errorCode = "" + e.getErrorCode();
        reason = e.getReason();
        status = e.getMessage();
      }
      catch (Exception e)
      {
        reason = MessageUtil.getMessage(this.context, 20012);
        status = MessageUtil.getMessage(this.context, 20016);
        errorCode = "102";
      }
    }
    MSDataStore responseData = new AutoReversalResponseData();
    if (status.length() > 0)
    {
      responseData.setResponseStatus(false);
      // The reason text goes to setErrorCode, and the numeric code parsed from the errorCode
      // string goes to setErrorNo. With no errorCode, only the reason is set.
      responseData.setErrorCode(reason);
      if ((errorCode != null) && (errorCode.length() > 0)) {
        responseData.setErrorNo(Integer.parseInt(errorCode));
      }
    }
    else
    {
      responseData.setResponseStatus(true);
    }
    // Success and failure alike mark AppConfig uninitialized and stamp lastUpdateMillis before the
    // listener runs.
    AppConfig.initialized = false;
    AppConfig.lastUpdateMillis = System.currentTimeMillis();
    this.listener.onReponseData(responseData);
  }
}
