/*
 * Sends a SOAP 1.2 VerifyTxnUsingRefNo request for one reference number and turns the reply into a
 * single InvoiceTrxData for the caller's listener. verifyInvoice fills the inherited request
 * fields and calls start(). When onResult receives the reply, it clears responseValues and runs
 * parseInvoiceXml, which stores Status, Reason and a "zz" result marker in responseValues and
 * appends one InvoiceTrxData per ResponseData element to trxList. resolveStatusError then turns
 * those values into an error text. On success the first record's fields are copied into the
 * result, which is posted to the main looper through an InvoiceTrxNotifier.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.InvoiceTrxData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * Class implements functionalities to verify invoice based on invoice id.
 * </p>
 */
public class InvoiceVerifyRequest extends BaseRequestTask{
   /**
    * Package-private so that InvoiceTrxNotifier can reach the listener when it runs on the main
    * thread.
    */
   MSServiceControllerResponseListener listener = null;
   private String clientCode = "";
   private String userId = "";
   private String  userPwd = "";
   Context context = null;
   /** The response values. */
   public HashMap<String, String> responseValues = new HashMap<>();
   /** The trx type. */
   private CardTransactionController.TransactionState
         trxType = CardTransactionController.TransactionState.NETWORK_INTERUPTED_TRX;
   /** The trx list. */
   private ArrayList<InvoiceTrxData> trxList = new ArrayList<>();
   /** The invoice no. */
   private String invoiceNo="";

   /**
    * <p>
    * Resolves the status error while parsing the information retrieved from
    * gateway response.
    * </p>
    *
    * @return the string
    */
   private String resolveStatusError() {
      // "zz" is put only by parseInvoiceXml, when it meets a VerifyTxnUsingRefNoResult start tag,
      // so its absence means the reply held no result element.
      final String responseCode = responseValues.get("zz");
      String errorMsg;
      if (responseCode != null) {
         final String status = responseValues.get("Status");
         if (status != null) {
            // The Status text is compared after trimming and ignoring case, so " FALSE " counts as
            // a failure. Any other present value, such as "true", yields an empty message and so
            // success.
            if (status.trim().equalsIgnoreCase("false")) {
               final String statusReason = responseValues.get("Reason");
               // A failed status with no Reason entry falls back to the generic message 20005.
               errorMsg = statusReason == null ? MessageUtil.getMessage(context,20005) : statusReason;
            }else {
               errorMsg = "";
            }
         }else{
            // The result element was present but no Status was found inside it, which is treated
            // as a failure.
            errorMsg = MessageUtil.getMessage(context,20005);
         }
      }else {
         errorMsg = MessageUtil.getMessage(context,20005);
      }
      return errorMsg;
   }

   /**
    * <p>
    * Instantiates a new invoice verify request.
    * </p>
    *
    * @param mContext
    *           the m context
    * @param responseListener
    *           the response listener
    * @param type
    *           the type
    */
   public InvoiceVerifyRequest(final Context mContext,final MSServiceControllerResponseListener responseListener
         ,final CardTransactionController.TransactionState type) {
      super(mContext);
      // The context is kept for MessageUtil lookups and for the main looper that onResult posts
      // to.
      this.context = mContext;
      this.trxType = type;
      this.listener = responseListener;
   }


   /**
    * <p>
    * Verifies the invoice.
    * </p>
    *
    * @param invoiceString
    *           the invoice
    * @throws Exception
    *            the exception
    */
   public void verifyInvoice(final String invoiceString) throws Exception{
      // Stored so that onResult can copy it into the result object, whatever the outcome.
      invoiceNo = invoiceString;
      final String packageName = "MSWIPEUTIL";
      // Both branches currently assign the same client code and credentials, which go into the
      // SOAP header.
      if (SessionPrefs.isLoginRequired()){
         clientCode= "DEMOCLIENT";
         userId = "<USER_ID>";
         userPwd = "<USER_PASSWORD>";
      }else{
         clientCode = "DEMOCLIENT";
         userId = "<USER_ID>";
         userPwd = "<USER_PASSWORD>";
      }
      doOutput = true;
      // The gateway URL is read from SessionPrefs on each call, not when the object is
      // constructed.
      urlString = SessionPrefs.getGatewayUrl();
      final StringBuffer packet = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      packet.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
      packet.append("<soap12:Header>");
      packet.append("<MyHeader xmlns=\"");
      packet.append(packageName +"\">");
      // Only the reference number passes through escapeXml; the header values are inserted as they
      // are.
      packet.append("<Client_Code>" + clientCode + "</Client_Code>");
      packet.append("<UserId>" + userId + "</UserId>");
      packet.append("<UserPwd>" + userPwd + "</UserPwd>");
      packet.append("</MyHeader>");
      packet.append("</soap12:Header>");
      packet.append("<soap12:Body>");
      packet.append("<VerifyTxnUsingRefNo xmlns=\"");
      packet.append(packageName + "\">");
      // Escaping keeps characters such as & or < in the reference number from breaking the
      // envelope's XML.
      packet.append("<RefNo>" + escapeXml(invoiceString) + "</RefNo>");
      packet.append("</VerifyTxnUsingRefNo>");
      packet.append("</soap12:Body>");
      packet.append("</soap12:Envelope>");
      // The body fields are assigned before start() is called.
      rawBody = true;
      bodyString = packet.toString();
      start();
   }

   /**
    * <p>
    * Escapes the XML special characters of a value placed into the request.
    * </p>
    *
    * @param value
    *           the value
    * @return the escaped value
    */
   private static String escapeXml(final String value) {
      // "&" is replaced first, or the "&" of each entity added afterwards would be escaped again.
      // For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;".
      if (value == null) {
         // A null input comes back as null, which the string concatenation in verifyInvoice turns
         // into the text "null".
         return null;
      }
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
   }

   @Override
   public void onResult(String dataMessage, String errorMessage, String errorCode) {
      // errorMessage must not be null here. Parsing is done only when the transport reported no
      // error, and any exception from parsing or status resolution becomes message 20029.
      if (errorMessage.length() == 0) {
         try{
            responseValues.clear();
            // parseInvoiceXml always returns an empty string, so in practice resolveStatusError
            // decides the outcome.
            errorMessage = parseInvoiceXml(dataMessage);
            if(errorMessage.length()==0) {
               errorMessage = resolveStatusError();
            }
         }catch (final Exception e) {
            errorMessage=MessageUtil.getMessage(context,20029);
         }
      }
      final InvoiceTrxData objTrx = new InvoiceTrxData();
      objTrx.setInvoiceNO(invoiceNo);
      if(errorCode!=null){
         if(errorCode.length()>0){
            // Integer.parseInt throws NumberFormatException on a non-numeric code, and this
            // happens outside the try block.
            objTrx.setErrorNo(Integer.parseInt(errorCode));
         }
      }
      // A reply whose status is accepted but that holds no ResponseData record is still reported
      // as failure 20005.
      if(errorMessage.length()==0 && trxList.isEmpty()){
         errorMessage = MessageUtil.getMessage(context,20005);
      }
      if(errorMessage.length()>0){
         objTrx.setResponseStatus(false);
         objTrx.setResponseFailureReason(errorMessage);
      }else{
         objTrx.setResponseStatus(true);
         // Only the first parsed record, at index 0, is copied; any further records in trxList are
         // ignored.
         objTrx.setAmount(trxList.get(0).getAmount());
         objTrx.setAuthCode(trxList.get(0).getAuthCode());
         objTrx.setBatchNo(trxList.get(0).getBatchNo());
         objTrx.setCard_Last_Digits(trxList.get(0).getCard_Last_Digits());
         objTrx.setCardHolder(trxList.get(0).getCardHolder());
         objTrx.setCardHolderMobile(trxList.get(0).getCardHolderMobile());
         objTrx.setMerchant(trxList.get(0).getMerchant());
         objTrx.setMerchantMobile(trxList.get(0).getMerchantMobile());
         objTrx.setReferenceNo(trxList.get(0).getReferenceNo());
         objTrx.setRRNO(trxList.get(0).getRRNO());
         objTrx.setTransactionNo(trxList.get(0).getTransactionNo());
         objTrx.setTxnDate(trxList.get(0).getTxnDate());
         if(trxType== CardTransactionController.TransactionState.NETWORK_INTERUPTED_TRX){
            trxList.size();
         }
         // A record with an empty AuthCode is treated as an unknown reference and reported with a
         // fixed English message instead of success.
         if(objTrx.getAuthCode().toString().length()==0){
            objTrx.setResponseStatus(false);
            errorMessage = "Invalid invoice or Ref. No.";
            objTrx.setResponseFailureReason(errorMessage);
         }else {
            objTrx.setResponseStatus(true);
         }
      }
      // The shared AppConfig flag and timestamp are updated before the result is posted, so the
      // listener already sees the new values.
      AppConfig.initialized = false;
      AppConfig.lastUpdateMillis = System.currentTimeMillis();
      // Posting through a Handler on the main looper moves the listener call onto the main thread,
      // whatever thread onResult ran on.
      final Handler mHandler = new Handler(context.getMainLooper());
      mHandler.post(new InvoiceTrxNotifier(this, objTrx));
   }

   /**
    * <p>
    * Parses the invoice xml.
    * </p>
    *
    * @param mString
    *           the string
    * @return the string
    * @throws Exception
    *            the exception
    */
   private String parseInvoiceXml(final String mString)throws Exception{
      // Never reassigned, so the method always returns an empty string; outcomes go into
      // responseValues and trxList, and failures propagate as exceptions.
      final String status = "";
      final XmlPullParser parser = Xml.newPullParser();
      try {
         // processTag counts nested ResponseData elements and transactionTag counts nested
         // VerifyTxnUsingRefNoResult elements. Record fields are read only while both equal 1.
         int processTag = 0;
         int transactionTag=0;
         InvoiceTrxData objTran = null;
         parser.setInput(new StringReader(mString));
         int eventType = parser.getEventType();
         while(eventType!=XmlPullParser.END_DOCUMENT){
            // next() runs before the event is checked, so the START_DOCUMENT event is skipped.
            eventType = parser.next();
            if(eventType==XmlPullParser.START_TAG) {
               // These checks run before the counters are raised for the current tag, so the
               // ResponseData start tag itself is never taken as a field name.
               if(transactionTag==1 && processTag==1){
                  final String keyName = parser.getName().toString();
                  if(keyName.equalsIgnoreCase("InvoiceNO")){
                     // nextText() leaves the parser on this element's END_TAG, whose name matches
                     // no counted element, so the counters stay unchanged.
                     String invoiceNo = parser.nextText();
                     if(invoiceNo==null) {
                        invoiceNo = "";
                     }
                     objTran.setInvoiceNO(invoiceNo);
                  }else if(keyName.equalsIgnoreCase("ReferenceNo")){
                     String referenceNo = parser.nextText();
                     if(referenceNo==null) {
                        referenceNo = "";
                     }
                     objTran.setReferenceNo(referenceNo);
                  }else if(keyName.equalsIgnoreCase("TxnDate")){
                     String txnDate = parser.nextText();
                     if(txnDate==null) {
                        txnDate = "";
                     }
                     objTran.setTxnDate(txnDate);
                  }else if(keyName.equalsIgnoreCase("Amount")){
                     String amount = parser.nextText();
                     if(amount==null) {
                        amount = "";
                     }
                     objTran.setAmount(amount);
                  }else if(keyName.equalsIgnoreCase("ResponseMsg")){
                     String responseMsg = parser.nextText();
                     if(responseMsg==null) {
                        responseMsg = "";
                     }
                     objTran.setResponseMsg(responseMsg);
                  }else if(keyName.equalsIgnoreCase("Merchant")){
                     String merchant = parser.nextText();
                     if(merchant==null) {
                        merchant = "";
                     }
                     objTran.setMerchant(merchant);
                  }else if(keyName.equalsIgnoreCase("CardHolder")){
                     String cardHolder = parser.nextText();
                     if(cardHolder==null) {
                        cardHolder = "";
                     }
                     objTran.setCardHolder(cardHolder);
                  }else if(keyName.equalsIgnoreCase("TransactionNo")){
                     String transNo = parser.nextText();
                     if(transNo==null) {
                        transNo = "";
                     }
                     objTran.setTransactionNo(transNo);
                  }else if(keyName.equalsIgnoreCase("AuthCode")){
                     String authCode = parser.nextText();
                     if(authCode==null) {
                        authCode = "";
                     }
                     objTran.setAuthCode(authCode);
                  }else if(keyName.equalsIgnoreCase("RRNO")){
                     String referenceNo = parser.nextText();
                     if(referenceNo==null) {
                        referenceNo = "";
                     }
                     objTran.setRRNO(referenceNo);
                  }else if(keyName.equalsIgnoreCase("CardHolderMobile")){
                     String cardHolderMobile = parser.nextText();
                     if(cardHolderMobile==null) {
                        cardHolderMobile = "";
                     }
                     objTran.setCardHolderMobile(cardHolderMobile);
                  }else if(keyName.equalsIgnoreCase("MerchantMobile")){
                     String merchantMobile = parser.nextText();
                     if(merchantMobile==null) {
                        merchantMobile = "";
                     }
                     objTran.setMerchantMobile(merchantMobile);
                  }else if(keyName.equalsIgnoreCase("DummyBatchNo")){
                     String batchNo = parser.nextText();
                     if(batchNo==null) {
                        batchNo = "";
                     }
                     objTran.setBatchNo(batchNo);
                  }else if(keyName.equalsIgnoreCase("Card_Last_Digits")){
                     String cardLastDigits = parser.nextText();
                     if(cardLastDigits==null) {
                        cardLastDigits = "";
                     }
                     objTran.setCard_Last_Digits(cardLastDigits);
                  }
               }else if(transactionTag==1){
                  if(parser.getName().trim().equalsIgnoreCase("Status")){
                     String statusData = parser.nextText();
                     // A null status text is stored as "false", so resolveStatusError reports a
                     // failure.
                     if(statusData == null){
                        statusData = "false";
                     }
                     responseValues.put("Status", statusData);
                  }else if(parser.getName().trim().equalsIgnoreCase("Reason")){
                     String reason = parser.nextText();
                     if(reason == null) {
                        reason = "false";
                     }
                     responseValues.put("Reason", reason);
                  }
               }
               if(processTag>0){
                  if(parser.getName().trim().equalsIgnoreCase("ResponseData")) {
                     processTag=processTag+1;
                  }
               }
               if(processTag==0){
                  if(parser.getName().trim().equalsIgnoreCase("ResponseData")){
                     // A fresh record is created on each outermost ResponseData start tag, and the
                     // field setters above fill it.
                     objTran = new InvoiceTrxData();
                     processTag=processTag+1;
                  }
               }
               if(transactionTag>0){
                  if(parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")) {
                     transactionTag=transactionTag+1;
                  }
               }
               if(transactionTag==0){
                  if(parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")){
                     transactionTag=transactionTag+1;
                     // This is the marker that resolveStatusError looks for to confirm the result
                     // element was found.
                     responseValues.put("zz","");
                  }
               }
            }else if(eventType==XmlPullParser.END_TAG) {
               if(processTag==1){
                  if(parser.getName().trim().equalsIgnoreCase("ResponseData")){
                     // The record is appended when its outermost ResponseData closes. Resetting
                     // processTag to 0 makes the check below find nothing to do.
                     trxList.add(objTran);
                     processTag=0;
                  }
               }
               if(processTag==1){
                  if(parser.getName().trim().equalsIgnoreCase("ResponseData")){
                     processTag=processTag-1;
                  }
               }
               if(transactionTag==1){
                  if(parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")){
                     // Setting -1 rather than 0 means that neither the ==0 nor the >0 branch fires
                     // again. A later VerifyTxnUsingRefNoResult element is ignored, and no further
                     // Status, Reason or fields are read.
                     transactionTag=-1;
                  }
               }
               if(transactionTag>1){
                  if(parser.getName().trim().equalsIgnoreCase("VerifyTxnUsingRefNoResult")) {
                     transactionTag=transactionTag-1;
                  }
               }
            }
         }
      }catch(final IOException e){
         e.printStackTrace();
         // Exceptions are logged and rethrown; onResult maps them to message 20029.
         throw e;
      }catch (final Exception e) {
         e.printStackTrace();
         throw e;
      }
      return status;
   }
}
