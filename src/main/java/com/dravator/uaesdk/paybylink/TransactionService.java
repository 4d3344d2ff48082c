/*
 * Submits a pay-by-link transaction and reports its outcome. sendTransaction checks the token and
 * user name, records them in AppConfig and puts every field into a JSON object. It encrypts that
 * JSON's text and sends it as an "aa" member to the IPG "logipgtransactionenc" endpoint. onResult
 * reverses this: decryptInvoice decrypts the reply's "aa" into the invoiceId field, and
 * parseStatusResponse reads status, txn_id and responsemessage from that plain text. The outcome
 * reaches the listener on the main looper through TransactionResultPoster, while failures before
 * the request starts go through TransactionErrorPoster.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class TransactionService extends BaseRequestTask {
   private Context context = null;
   MSServiceControllerResponseListener listener = null;
   /**
    * Set from responsemessage on a successful status and sent as the success message. It keeps its
    * value across calls on the same instance.
    */
   public String responseMessage = "";
   /**
    * Holds txn_id from a successful status, and onResult sends it to the listener as the invoice
    * ID.
    */
   private String transactionId = "";
   /**
    * Holds the decrypted reply text, which decryptInvoice writes and onResult parses as JSON. It
    * is not reset between calls, so a reply without "aa" leaves the previous text to be parsed.
    */
   private String invoiceId = "";

   public TransactionService(Context context, MSServiceControllerResponseListener listener) {
      super(context);
      this.context = context;
      this.listener = listener;
   }

   /**
    * Takes the decrypted status JSON and returns "" on success. A status of "true" in any case
    * captures txn_id and responsemessage. Any other status returns responsemessage as the error,
    * or 20005 when it is absent. A missing status gives 20005.
    */
   public String parseStatusResponse(String strRespData) throws Exception {
      String strRespStatus = "";

      try {
         JSONObject json = new JSONObject(strRespData);
         if(json.has("status")) {
            strRespStatus = json.getString("status");
            if(strRespStatus.equalsIgnoreCase("true")) {
               if(json.has("txn_id")) {
                  strRespStatus = json.getString("txn_id");
                  this.transactionId = strRespStatus;
               }

               if(json.has("responsemessage")) {
                  strRespStatus = json.getString("responsemessage");
                  this.responseMessage = strRespStatus;
               }
            } else if(json.has("responsemessage")) {
               return json.getString("responsemessage");
            } else {
               return MessageUtil.getMessage(this.context, 20005);
            }

            // Reset because strRespStatus held txn_id or responsemessage; returning it would turn
            // a success into an error message.
            strRespStatus = "";
         } else {
            strRespStatus = MessageUtil.getMessage(this.context, 20005);
         }

         return strRespStatus;
      } catch (Exception ex) {
         ex.printStackTrace();
         throw ex;
      }
   }

   /**
    * Returns "" or message 20003. Invalid JSON and a decryption error both give 20003. A reply
    * without "aa" returns "" and leaves invoiceId as it was.
    */
   public String decryptInvoice(String strRespData) {
      String err = "";

      try {
         JSONObject json = new JSONObject(strRespData);
         if(json.has("aa")) {
            String code = json.getString("aa");
            this.invoiceId = MessageUtil.decrypt(code);
         }

         err = "";
      } catch (Exception ex) {
         err = MessageUtil.getMessage(this.context, 20003);
      }

      return err;
   }

   /**
    * The token is checked before the user name (106, 107); other failures before start are posted
    * as error 104.
    * Commas are stripped from Amount, so "1,250.00" is sent as "1250.00".
    */
   public void sendTransaction(String Amount, String MobileNumber, String CustomerCode, String sUserName, String sSessionToken, String EmailID, String sInvoiceID, String sMerchantTID, String AddlNote1, String AddlNote2, String AddlNote3, String AddlNote4, String AddlNote5, String AddlNote6, String AddlNote7, String AddlNote8, String AddlNote9, String AddlNote10) {
      try {
         if(sSessionToken.length() == 0) {
            throw new ServiceException(MessageUtil.getMessage(this.context, 20007), 106, MessageUtil.getMessage(this.context, 20001));
         }

         if(sUserName.length() == 0) {
            throw new ServiceException(MessageUtil.getMessage(this.context, 20014), 107, MessageUtil.getMessage(this.context, 20001));
         }

         MessageUtil.initialize(this.context);
         AppConfig.lastPan = sSessionToken;
         AppConfig.customerName = sUserName;
         String amountValue = MessageUtil.removeChar(Amount, ',');
         this.json = true;
         this.doOutput = true;
         JSONObject request = new JSONObject();
         request.put("amount", amountValue);
         request.put("mobileno", MobileNumber);
         request.put("custcode", CustomerCode);
         request.put("refid", sUserName);
         request.put("sessiontoken", sSessionToken);
         request.put("versionno", SessionPrefs.getVersion());
         // The imeino key carries the merchant name from AppConfig.
         request.put("imeino", AppConfig.merchantName);
         request.put("emailid", EmailID);
         request.put("invoice_id", sInvoiceID);
         request.put("MerchantTID", sMerchantTID);
         String RequestId = "";

         try {
            // The current time in milliseconds as a decimal string serves as the request ID, so
            // two requests in the same millisecond share it.
            RequestId = "" + Calendar.getInstance().getTimeInMillis();
         } catch (Exception ex) {
            // the request id stays empty
         }

         request.put("RequestId", RequestId);
         request.put("AddlNote1", AddlNote1);
         request.put("AddlNote2", AddlNote2);
         request.put("AddlNote3", AddlNote3);
         request.put("AddlNote4", AddlNote4);
         request.put("AddlNote5", AddlNote5);
         request.put("AddlNote6", AddlNote6);
         request.put("AddlNote7", AddlNote7);
         request.put("AddlNote8", AddlNote8);
         request.put("AddlNote9", AddlNote9);
         request.put("AddlNote10", AddlNote10);
         String requestJson = request.toString();
         // The whole request, including the session token, is encrypted as one string and wrapped
         // under "aa". The reply uses the same wrapping, which decryptInvoice undoes.
         String encrypted = MessageUtil.encrypt(requestJson);
         JSONObject jsonReq = new JSONObject();
         jsonReq.put("aa", encrypted);
         this.bodyString = jsonReq.toString();
         this.urlString = SessionPrefs.getIpgUrl() + "logipgtransactionenc";
         this.server = BaseRequestTask.HostType.MSWIPETECH;
         this.start();
      } catch (Exception ex) {
         Handler handler1 = new Handler(Looper.getMainLooper());
         PayByLinkResponseData data1 = new PayByLinkResponseData();
         data1.setResponseStatus(false);
         data1.setResponseFailureReason(ex instanceof ServiceException ? ex.getMessage() : MessageUtil.getMessage(this.context, 20004));
         data1.setExceptoinStackTrace("");
         data1.setErrorCode(MessageUtil.getMessage(this.context, 20001));
         data1.setErrorNo(ex instanceof ServiceException ? ((ServiceException) ex).getErrorCode() : 104);
         handler1.post(new TransactionErrorPoster(this, data1));
      }

   }

   @Override
   public void onResult(String response, String errMessage, String callformat) {
      String errorMessage = errMessage;
      if(errMessage.length() == 0) {
         errorMessage = this.decryptInvoice(response);
         if(errorMessage.length() == 0) {
            if(this.invoiceId != null && this.invoiceId.length() > 0) {
               try {
                  errorMessage = this.parseStatusResponse(this.invoiceId);
               } catch (Exception ex) {
                  errorMessage = MessageUtil.getMessage(this.context, 20005);
               }
            } else {
               errorMessage = MessageUtil.getMessage(this.context, 20005);
            }
         }
      }

      Handler handler = new Handler(this.context.getMainLooper());
      PayByLinkResponseData data = new PayByLinkResponseData();
      if(errorMessage.length() > 0) {
         data.setResponseStatus(false);
         data.setResponseFailureReason(errorMessage);
      } else {
         data.setResponseStatus(true);
         data.setResponseSuccessMessage(this.responseMessage);
         // The listener's invoice ID is the server's txn_id, not the sInvoiceID sent in the
         // request.
         data.setInvoiceID(this.transactionId);
      }

      handler.post(new TransactionResultPoster(this, data));
   }
}
