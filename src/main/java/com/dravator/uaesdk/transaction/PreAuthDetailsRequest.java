/*
 * Requests the pre-authorisation transaction details and delivers them, grouped by day, to a
 * listener. requestPreAuthDetails builds a quoted body whose outer fields are encoded and whose
 * inner block is encrypted, then calls start(). onResult checks the reply for a leading "false" or
 * decrypts it in parseTxMessage. It then parses the decrypted XML in parsePreAuthXml, which fills
 * responseValues, preAuthList and groupCount. buildErrorMessage reads those same fields to decide
 * the outcome, and the result is posted to the main looper in a ResponseDelivery.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.PreAuthData;
import com.dravator.uaesdk.data.PreauthTransactionDetailsResponsedata;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * This class contains functionality to process the PreAuthDetails request.
 * </p>
 */
public class PreAuthDetailsRequest extends BaseRequestTask {
   private HashMap<String,String> responseValues = new HashMap<String,String>();
   /**
    * Holds date header entries (flag 0) interleaved with transaction records (flag 1), in the
    * order the reply lists them.
    */
   private ArrayList<PreAuthData> preAuthList = new ArrayList<PreAuthData>();
   /**
    * Counts completed records; buildErrorMessage reports "no records" (20035) when it is still 0
    * and no ErrMsg was sent.
    */
   private int groupCount = 0;
   private Context context = null;
   MSServiceControllerResponseListener listener = null;

   /**
    * <p>
    * Instantiates a new pre auth details request.
    * </p>
    *
    * @param mContext
    *           the m context
    * @param responseListener
    *           the response listener
    */
   public PreAuthDetailsRequest(Context mContext,MSServiceControllerResponseListener responseListener){
      super(mContext);
      this.context = mContext;
      listener = responseListener;
      // The gateway URL is read once here, at construction.
      urlString = SessionPrefs.getGatewayUrl();
   }

   /**
    * <p>
    * Handles the gateway response and parses the text message returned for
    * details.
    * </p>
    *
    * @param dataMessage
    *           the data message
    * @return the string
    * @throws Exception
    *            the exception
    */
   protected String parseTxMessage(final String dataMessage) throws Exception {
      String parseError;
      try{
         final StringBuffer chkStr = new StringBuffer();
         // The first five characters are collected only when the message has at least five; a
         // shorter message leaves chkStr empty and goes to decryption.
         for (int indx = 0; indx < 5 && dataMessage.length() >= 5; indx++) {
            chkStr.append(dataMessage.charAt(indx));
         }
         if (chkStr.toString().equalsIgnoreCase("false")) {
            // For example, "false:Card declined" yields "Card declined", taking everything after
            // the sixth character. A bare "false" is not longer than 6, so it gets message 20005.
            parseError = dataMessage.length() > 6 ? dataMessage.substring(6) : MessageUtil.getMessage(context,20005);
         }else{
            try {
               final String readMessage = MessageUtil.decrypt(dataMessage, context);
               // A null decryption result is stored as an empty string, so TxMessage is always
               // present after this branch.
               responseValues.put("TxMessage",readMessage == null ? "" : readMessage);
               parseError = "";
            } catch (final Exception e) {
               e.printStackTrace();
               final StringWriter errors = new StringWriter();
               e.printStackTrace(new PrintWriter(errors));
               // A decryption failure becomes a ValidationException with code 102, carrying the
               // full stack trace as its detail; onResult turns it into message 20024.
               final MSwipeException tempExeption = new ValidationException(MessageUtil.getMessage(context,20003),102,MessageUtil.getMessage(context,20001));
               tempExeption.setDetail(errors.toString());
               throw tempExeption;
            }
         }
         return parseError;
      } catch (final Exception e) {
         e.printStackTrace();
         throw e;
      }
   }

   /**
    * <p>
    * Parses the pre auth xml data returned.
    * </p>
    *
    * @param mString
    *           the string
    * @return the string
    * @throws Exception
    *            the exception
    */
   public String parsePreAuthXml(final String mString)throws Exception{
      String status = "";
      final XmlPullParser parser = Xml.newPullParser();
      final String[] tagName={"t1","t2","t3","t4","t5","t6","t7","t8","t9","t10","t11"};
      try {
         boolean parsingStarted=false;
         boolean recordTagStarted=false;
         boolean errorMsg=false;
         String lastDate = "";
         String sortedDate = "";
         String sortedTime = "";
         PreAuthData trxRecord = null;
         parser.setInput(new StringReader(mString));
         int eventType = parser.getEventType();
         // next() runs at the end of the loop, so the first event examined is the one the parser
         // starts on.
         while(eventType!=XmlPullParser.END_DOCUMENT){
            if(eventType==XmlPullParser.START_TAG) {
               final String key=parser.getName().toString();
               // An element named "d" outside a record marks the reply as recognised. Record fields are read only
               // after one has been seen.
               if("d".equalsIgnoreCase(parser.getName().trim()) && !recordTagStarted) {
                  responseValues.put("d", "");
                  parsingStarted=true;
               }else if("ErrMsg".equalsIgnoreCase(parser.getName().trim())){
                  // The event after ErrMsg is read directly. Text is stored, an immediate end tag
                  // stores "", and any other event stores nothing, though the flag is still set.
                  eventType = parser.next();
                  if(eventType==XmlPullParser.TEXT) {
                     final String value = parser.getText();
                     responseValues.put(key, value == null ? "" : value);
                  }else if(eventType==XmlPullParser.END_TAG) {
                     responseValues.put(key, "");
                  }
                  // Once ErrMsg is seen, no record fields are read and no record is appended,
                  // including one already in progress.
                  errorMsg = true;
               }else if("zz".equalsIgnoreCase(parser.getName().trim())){
                  // A "zz" start tag opens a new record even before "d" has been seen, but its
                  // fields are read only when parsingStarted is also true.
                  trxRecord = new PreAuthData();
                  recordTagStarted = true;
               }else if (parsingStarted && recordTagStarted && !errorMsg) {
                  if (parser.getName().toString().equalsIgnoreCase("a")) {
                     final String trxDate = parser.nextText();
                     trxRecord.setTrxDate(trxDate == null ? "" : trxDate);
                     // sortedDate (dd-MMM-yyyy) groups records by day, and sortedTime (hh:mma) is
                     // what each record later shows; both are parsed from the "dd MMM yy hh:mm a"
                     // form.
                     sortedDate = MessageUtil.formatDate(trxDate, "dd MMM yy hh:mm a", "dd-MMM-yyyy");
                     sortedTime = MessageUtil.formatDate(trxDate, "dd MMM yy hh:mm a", "hh:mma");
                     // a date header entry precedes the records of each new day
                     if (!lastDate.equalsIgnoreCase(sortedDate)) {
                        PreAuthData dateHeader = new PreAuthData();
                        dateHeader.setIsPreauthTrxGroupByDate(0);
                        dateHeader.mSortedDate = sortedDate;

                        preAuthList.add(dateHeader);
                     }
                  } else if (parser.getName().toString().equalsIgnoreCase("b")) {
                     trxRecord.cardLastFourDigits = parser.nextText();
                  } else if (parser.getName().toString().equalsIgnoreCase("c")) {
                     trxRecord.trxAmount = parser.nextText();
                  } else if (parser.getName().toString().equalsIgnoreCase("d")) {
                     trxRecord.trxNotes = parser.nextText();
                  }
                  else if (parser.getName().toString().equalsIgnoreCase("e")) {
                     trxRecord.merchantInvoce = parser.nextText();
                  }
                  else if (parser.getName().toString().equalsIgnoreCase("f")) {
                     trxRecord.stanNo = parser.nextText();
                  }
                  else if (parser.getName().toString()
                        .equalsIgnoreCase("g")) {
                     trxRecord.voucherNo = parser.nextText();
                  }
                  else if (parser.getName().toString()
                        .equalsIgnoreCase("h")) {
                     trxRecord.authNo = parser.nextText();
                  }
                  else if (parser.getName().toString()
                        .equalsIgnoreCase("i")) {
                     trxRecord.rrNo = parser.nextText();
                  }
                  else if (parser.getName().toString()
                        .equalsIgnoreCase("j")) {
                     trxRecord.prismInvoiceNo = parser.nextText();
                  }else if (parser.getName().toString()
                        .equalsIgnoreCase("k")) {
                     trxRecord.cardType = parser.nextText();
                  }
               }
            }else if(eventType==XmlPullParser.END_TAG) {
               // The record is appended only on a matching "zz" close with no ErrMsg seen. Its
               // mSortedDate holds the time, while header entries hold the date.
               if(!errorMsg && recordTagStarted && "zz".equalsIgnoreCase(parser.getName().trim())){
                  groupCount++;
                  trxRecord.setIsPreauthTrxGroupByDate(1);
                  trxRecord.mSortedDate = sortedTime;
                  preAuthList.add(trxRecord) ;
                  // lastDate is advanced only for appended records, and the next "a" compares
                  // against it.
                  lastDate = sortedDate;
                  recordTagStarted = false;
               }
            }
            eventType = parser.next();
         }
      }catch(final IOException e){
         e.printStackTrace();
         throw e;
      }catch (final Exception e) {
         e.printStackTrace();
         throw e;
      }
      return status;
   }

   /**
    * <p>
    * Requests for the pre auth details.
    * </p>
    *
    * @param lastName
    *           the last name
    * @param lastNDigits
    *           the last n digits
    * @param note
    *           the note
    * @param trxAmount
    *           the trx amount
    * @param mobile
    *           the mobile
    * @throws Exception
    *            the exception
    */
   public void requestPreAuthDetails(final String lastName, final String lastNDigits, final String note, final String trxAmount, final String mobile) throws Exception{
      MessageUtil.initialize(context);
      doOutput = true;
      // The customer name and last digits are also written to the shared AppConfig fields as a
      // side effect of the request.
      AppConfig.customerName = lastName;
      AppConfig.lastPan = lastNDigits;
      // The inner zz block is built from the raw values, the note entity-escaped, and encrypted as
      // a whole. The outer fields are each passed through MessageUtil.encode.
      String reqAttrb = "<zz>";
      reqAttrb += "<a>" + AppConfig.merchantName + "</a>";
      reqAttrb += "<b>" + mobile + "</b>";
      reqAttrb += "<c>" + trxAmount + "</c>";
      reqAttrb += "<d>" + TextUtils.htmlEncode(note) + "</d>";
      reqAttrb += "</zz>";
      StringBuffer msgPacket = new StringBuffer("");
      // The packet is wrapped in literal double quotes and sent with json set to true.
      msgPacket.append("\"<d act=wm56><p>");
      msgPacket.append("<d>");
      msgPacket.append("<a>");
      msgPacket.append("<b>" +MessageUtil.encode(lastName)+"</b>");
      msgPacket.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
      msgPacket.append("<d>"+MessageUtil.encode(AppConfig.lastPan)+"</d>");
      msgPacket.append("</a>");
      // The whole inner zz block is encrypted with the context and placed in the b/c element.
      msgPacket.append("<b><c>"+MessageUtil.encrypt(reqAttrb, context)+"</c></b>");
      msgPacket.append("</d>");
      msgPacket.append("</p></d>\"");
      json = true;
      bodyString=msgPacket.toString();
      start();
   }

   @Override
   protected void onResult(String dataMessage, String errorMessage, String errorCode) {
      // The base handler runs before any parsing here.
      super.onResult(dataMessage, errorMessage, errorCode);
      if(errorMessage.length()==0){
         try{
            // responseValues is cleared before each parse, so buildErrorMessage sees only the keys
            // written by parsePreAuthXml and not TxMessage.
            responseValues.clear();
            errorMessage=parseTxMessage(dataMessage);
            if(errorMessage.length()==0){
               String xmlMessage = responseValues.get("TxMessage");
               if(xmlMessage==null) {
                  errorMessage=MessageUtil.getMessage(context,20005);
               }else{
                  responseValues.clear();
                  errorMessage=parsePreAuthXml(xmlMessage);
                  if(errorMessage.length()==0) {
                     errorMessage = buildErrorMessage(null);
                  }
               }
            }
         }
         catch(final Exception e){
            // Any exception from decryption or XML parsing is reported as message 20024.
            errorMessage=MessageUtil.getMessage(context,20024);
         }
      }
      final Handler mHandler = new Handler(context.getMainLooper());
      final PreauthTransactionDetailsResponsedata trxData= new PreauthTransactionDetailsResponsedata();
      if(errorMessage.length()>0){
         trxData.setResponseStatus(false);
         trxData.setResponseFailureReason(errorMessage);
      }else{
         trxData.setResponseStatus(true);
         // On success the list of date headers and records is delivered, and it may contain
         // entries from parsing.
         trxData.setPreauthTxtResultData(preAuthList);
      }
      mHandler.post(new ResponseDelivery(this, trxData));
   }

   /**
    * <p>
    * Builds the error message.
    * </p>
    *
    * @param code
    *           not used
    *
    * @return the string
    */
   public String buildErrorMessage(final StringBuffer code){
      // The parameter is ignored; the result depends only on responseValues and groupCount.
      String errMsg = "";
      String rsCode = responseValues.get("d");
      // Without a "d" element outside a record, the reply was not recognised, which gives 20005.
      if(rsCode==null) {
         errMsg = MessageUtil.getMessage(context,20005);
      }else{
         rsCode = responseValues.get("ErrMsg");
         if(rsCode!=null) {
            if(rsCode.length()==0){
               errMsg = MessageUtil.getMessage(context,20005);
            }else if(rsCode.equalsIgnoreCase("record not found")){
               errMsg = MessageUtil.getMessage(context,20035);
            }else{
               errMsg = rsCode;
            }
         }else if(groupCount==0){
            // No ErrMsg and no completed record also gives 20035. In every other case the empty
            // string means success.
            errMsg = MessageUtil.getMessage(context,20035);
         }
      }
      return errMsg;
   }
}
