/*
 * Requests a card's transaction history from the gateway and turns the reply into a result object
 * for a listener. requestCardHistory builds an XML body whose inner part is encrypted by
 * MessageUtil, then starts the base request task. onResult runs the reply through decodeMessage,
 * parseResultXml and getErrorMessage in that order, and they pass state through responseMap,
 * resultXml and recordCount. The outcome is wrapped in CardHistoryDetailsResponseData and posted
 * to the main looper, where CardHistoryResponseRunnable hands it to the listener.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardHistoryDetailsResponseData;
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
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CardHistoryService extends BaseRequestTask
{
  Context context = null;
  MSServiceControllerResponseListener listener = null;
  /**
   * decodeMessage fills this under "TxMessage"; parseResultXml then clears it and refills it with
   * "de" and "ErrMsg" for getErrorMessage. Whether a key is present matters even when its value is
   * empty.
   */
  public HashMap<String, String> responseMap = new HashMap();
  String resultXml = "";
  /**
   * Incremented once per completed record and never reset in this class, so on a reused instance
   * it also counts records from earlier replies. getErrorMessage treats zero as no records found.
   */
  int recordCount = 0;
  
  public CardHistoryService(Context ctx, MSServiceControllerResponseListener responseListener)
  {
    super(ctx);
    this.context = ctx;
    this.listener = responseListener;
    this.urlString = SessionPrefs.getGatewayUrl();
  }
  
  public void requestCardHistory(String transType, String cardNo, String noteStr)
    throws Exception
  {
    MessageUtil.initialize(this.context);
    // Must be set before the <t3> element below, which reads AppConfig.lastPan rather than cardNo.
    // The value stays in the shared static, where VoidTransactionService also reads it.
    AppConfig.lastPan = cardNo;
    
    this.json = true;
    // The inner <mt3> message is built as plain text and is sent only as the <mt2><t1> content
    // after MessageUtil.encrypt. Its t2 and t3 are always empty.
    String message = "<mt3>";
    message = message + "<t1>" + AppConfig.merchantName + "</t1>";
    message = message + "<t2>" + "" + "</t2>";
    message = message + "<t3>" + "" + "</t3>";
    // An empty note leaves out the <t4> element. TextUtils.htmlEncode turns <, >, &, quotes and
    // apostrophes in the note into entities.
    if (noteStr.length() > 0) {
      message = message + "<t4>" + TextUtils.htmlEncode(noteStr) + "</t4>";
    }
    message = message + "</mt3>";
    
    StringBuffer xmlMSG = new StringBuffer();
    xmlMSG.append("\"");
    xmlMSG.append("<d act=wm33>");
    xmlMSG.append("<p1>");
    
    xmlMSG.append("<de>");
    xmlMSG.append("<mt1>");
    xmlMSG.append("<t1>" + MessageUtil.encode(transType) + "</t1>");
    xmlMSG.append("<t2>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</t2>");
    xmlMSG.append("<t3>" + MessageUtil.encode(AppConfig.lastPan) + "</t3>");
    xmlMSG.append("</mt1>");
    xmlMSG.append("<mt2>" + "<t1>" + MessageUtil.encrypt(message, this.context) + "</t1>" + "</mt2>");
    xmlMSG.append("</de>");
    
    xmlMSG.append("</p1>");
    xmlMSG.append("</d>");
    xmlMSG.append("\"");
    this.doOutput = true;
    this.bodyString = xmlMSG.toString();
    start();
  }
  
  protected String decodeMessage(String srcMessage)
    throws Exception
  {
    try
    {
      // a response starting with "false" carries the error text after the prefix
      StringBuffer temp = new StringBuffer();
      // Only replies of at least five characters are checked; a shorter one leaves temp empty and
      // goes straight to decryption.
      for (int i = 0; (i < 5) && (srcMessage.length() >= 5); i++) {
        temp.append(srcMessage.charAt(i));
      }
      if (temp.toString().equalsIgnoreCase("false"))
      {
        // The error text starts at index 6, so the character right after "false" is dropped:
        // "falseXabc" gives "abc".
        String errorMessage = srcMessage.substring(6);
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
   * A non-empty status means the request already failed, so decoding is skipped. Otherwise each
   * stage returns "" for success or a message, and the first non-empty one becomes the failure
   * reason. For example, a reply with <de> but no <mt1> record and no <ErrMsg> passes decoding and
   * parsing, then getErrorMessage returns message 20035.
   */
  @Override
  public void onResult(String responseMessage, String status, String errorCode)
  {
    new Message();
    new Bundle();
    if (status.length() == 0) {
      try
      {
        this.responseMap.clear();
        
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
            this.responseMap.clear();
            status = parseResultXml(responseMessage);
            if (status.length() == 0)
            {
              status = getErrorMessage(null);
              if (status.length() == 0) {}
            }
          }
        }
      }
      catch (Exception e)
      {
        status = MessageUtil.getMessage(this.context, 20033);
        e.printStackTrace();
      }
      finally {}
    }
    CardHistoryDetailsResponseData responseData = new CardHistoryDetailsResponseData();
    if (status.length() > 0)
    {
      responseData.setResponseStatus(false);
      responseData.setResponseFailureReason(status);
    }
    else
    {
      responseData.setResponseStatus(true);
      
      // On success getErrorMessage has already wrapped resultXml in <de>, so listeners receive
      // <ResultElement><de><data>...</data></de></ResultElement>.
      responseData.setCardHistoryResultData("<ResultElement>" + this.resultXml + "</ResultElement>");
    }
    final CardHistoryResponseRunnable 
    	runnable = new CardHistoryResponseRunnable( this, responseData );
    // A Handler on the context's main looper makes the listener run on the main thread, whichever
    // thread onResult ran on.
    Handler handler = new Handler( this.context.getMainLooper() ); 
    handler.post( runnable );
  }
  
  /**
   * Makes one pass over the decrypted XML and records a <de> marker and any <ErrMsg> text in
   * responseMap. Each <mt1>...</mt1> becomes one <data> record in resultXml, with up to twelve
   * fields renamed by position. It returns "" or rethrows the parse error after logging it.
   */
  public String parseResultXml(String srcMessage)
    throws Exception
  {
    int recordFlag = 0;
    int errFlag = 0;
    int eventType = XmlPullParser.START_TAG;
    int mt1Flag = 0;
    int fNo = 0;
    String tempResult = "";
    this.resultXml = "";
    
    XmlPullParser parser = Xml.newPullParser();
    this.resultXml = "";
    String fileds[] = { "t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10", "t11", "t12" };
    try
    {
      parser.setInput(new StringReader(srcMessage));
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        eventType = parser.next();
        switch (eventType)
        {
        case XmlPullParser.START_TAG: 
          if ("de".equalsIgnoreCase(parser.getName().trim()))
          {
            this.responseMap.put("de", "");
            recordFlag = 1;
          }
          else if ("ErrMsg".equalsIgnoreCase(parser.getName().trim()))
          {
            String tagName = parser.getName().toString();
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
              this.responseMap.put(tagName, parser.getText() != null ? parser.getText() : "");
            } else if (eventType == XmlPullParser.END_TAG) {
              this.responseMap.put(tagName, "");
            }
            // Once an error is seen no further fields are collected and no later </mt1> adds a
            // record, though records closed before it stay in resultXml.
            errFlag = 1;
          }
          else if ("mt1".equalsIgnoreCase(parser.getName().trim()))
          {
            tempResult = "";
            mt1Flag = 1;
          }
          else if ((recordFlag != 0) && (mt1Flag != 0) && (errFlag == 0))
          {
            // the fields of a record are expected in the order t1..t12
            String tagName = parser.getName().toString();
            // A field is taken only if it is the next expected one, and fNo advances only on a
            // match, so a missing field stops the rest of that record. With t1 followed by t3, t3
            // does not equal fileds[1] and is skipped, as is every later field.
            if ((fNo < fileds.length) && (fileds[fNo].equals(tagName)))
            {
              String tagVaule = "";
              // Stepping ahead consumes the text. An empty element gives END_TAG here, so the
              // value stays empty, but the field still counts.
              eventType = parser.next();
              if (eventType == XmlPullParser.TEXT) {
                tagVaule = TextUtils.htmlEncode(parser.getText());
              }
              if (fNo == 0) {
                tempResult = tempResult + "<TrxDate>" + tagVaule + "</TrxDate>";
              } else if (fNo == 1) {
                tempResult = tempResult + "<CardLastFourDigits>" + tagVaule + "</CardLastFourDigits>";
              } else if (fNo == 2) {
                tempResult = tempResult + "<TrxAmount>" + tagVaule + "</TrxAmount>";
              } else if (fNo == 3) {
                tempResult = tempResult + "<TrxType>" + tagVaule + "</TrxType>";
              } else if (fNo == 4) {
                tempResult = tempResult + "<TrxNotes>" + tagVaule + "</TrxNotes>";
              } else if (fNo == 5) {
                tempResult = tempResult + "<MerchantInvoice>" + tagVaule + "</MerchantInvoice>";
              } else if (fNo == 6) {
                tempResult = tempResult + "<StanNo>" + tagVaule + "</StanNo>";
              } else if (fNo == 7) {
                tempResult = tempResult + "<VoucherNo>" + tagVaule + "</VoucherNo>";
              } else if (fNo == 8) {
                tempResult = tempResult + "<AuthNo>" + tagVaule + "</AuthNo>";
              } else if (fNo == 9) {
                tempResult = tempResult + "<RRNo>" + tagVaule + "</RRNo>";
              } else if (fNo == 10) {
                tempResult = tempResult + "<TrxStatus>" + tagVaule + "</TrxStatus>";
              } else if (fNo == 11) {
                tempResult = tempResult + "<TerminalMessage>" + tagVaule + "</TerminalMessage>";
              }
              fNo++;
            }
          }
        case XmlPullParser.END_DOCUMENT: 
        case XmlPullParser.START_DOCUMENT: 
        default: 
          break;
        case XmlPullParser.END_TAG: 
          // a closing </mt1> completes one record
          if ((errFlag == 0) && (mt1Flag != 0) && ("mt1".equalsIgnoreCase(parser.getName().trim())))
          {
            // For example, <mt1><t1>x</t1><t2>y</t2></mt1> appends
            // <data><TrxDate>x</TrxDate><CardLastFourDigits>y</CardLastFourDigits></data>, and fNo
            // restarts for the next record.
            this.recordCount++;
            this.resultXml = this.resultXml + "<data>" + tempResult + "</data>";
            mt1Flag = 0;
            fNo = 0;
          }
          break;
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
   * No <de> gives message 20005. With no <ErrMsg>, zero records gives 20035; otherwise resultXml
   * is wrapped and "" means success. An empty <ErrMsg> gives 20005, "record not found" in any case
   * gives 20035, and any other text is returned as the failure reason.
   */
  public String getErrorMessage(StringBuffer message)
  {
    String resp = this.responseMap.get("de");
    if (resp == null) {
      return MessageUtil.getMessage(this.context, 20005);
    }
    resp = this.responseMap.get("ErrMsg");
    if (resp == null)
    {
      if (this.recordCount == 0) {
        return MessageUtil.getMessage(this.context, 20035);
      }
      this.resultXml = ("<de>" + this.resultXml + "</de>");
    }
    else
    {
      if (resp.length() == 0) {
        return MessageUtil.getMessage(this.context, 20005);
      }
      if (resp.equalsIgnoreCase("record not found")) {
        return MessageUtil.getMessage(this.context, 20035);
      }
      return resp;
    }
    return "";
  }
}
