/*
 * Looks up the result of a pay-by-link transaction by its ID. retrievePayment checks the token and
 * user name, records them in AppConfig, encrypts the ID into a JSON body and starts the request
 * against the IPG "RetrievePayment" endpoint. onResult parses the JSON reply with
 * parseRetrieveResponse, which on status "0" stores the date and order ID in public fields. It
 * then posts a PayByLinkResponseData to the listener on the main looper through
 * PayByLinkResultPoster; failures before the request starts go through PayByLinkErrorPoster.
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

import java.util.HashMap;

import org.json.JSONObject;

public class PayByLinkRetrievalService extends BaseRequestTask {
   private HashMap<String, String> responseFields = new HashMap<>();
   private Context context = null;
   MSServiceControllerResponseListener listener = null;
   /**
    * Filled by parseRetrieveResponse on a status "0" reply and copied into the success result. A
    * later reply that omits Txndate or OrderID leaves the earlier value in place.
    */
   public String transactionDate = "";
   public String referenceNumber = "";

   public PayByLinkRetrievalService(Context context, MSServiceControllerResponseListener listener) {
      super(context);
      this.context = context;
      this.listener = listener;
   }

   /**
    * The token is checked before the user name (106, 107), and any other failure before start is
    * posted as error 104 rather than thrown. Only the transaction ID is encrypted, using the session encryption
    * key.
    */
   public void retrievePayment(String userName, String sessionToken, String transactionID) {
      try {
         if(sessionToken.length() == 0) {
            throw new ServiceException(MessageUtil.getMessage(this.context, 20007), 106, MessageUtil.getMessage(this.context, 20001));
         }

         if(userName.length() == 0) {
            throw new ServiceException(MessageUtil.getMessage(this.context, 20014), 107, MessageUtil.getMessage(this.context, 20001));
         }

         MessageUtil.initialize(this.context);
         AppConfig.lastPan = sessionToken;
         AppConfig.customerName = userName;
         this.json = true;
         this.doOutput = true;
         JSONObject request = new JSONObject();
         request.put("TransactionID", MessageUtil.encryptWithKey(transactionID, SessionPrefs.getEncryptionKey()));
         this.bodyString = request.toString();
         // The URL is rebuilt on each call by appending the operation name to the IPG base URL.
         this.urlString = SessionPrefs.getIpgUrl() + "RetrievePayment";
         this.start();
      } catch (Exception ex) {
         // Posting keeps the failure path asynchronous, so the listener is not called before
         // retrievePayment returns.
         Handler handler = new Handler(Looper.getMainLooper());
         PayByLinkResponseData data = new PayByLinkResponseData();
         data.setResponseStatus(false);
         data.setResponseFailureReason(ex instanceof ServiceException ? ex.getMessage() : MessageUtil.getMessage(this.context, 20004));
         data.setExceptoinStackTrace("");
         data.setErrorCode(MessageUtil.getMessage(this.context, 20001));
         data.setErrorNo(ex instanceof ServiceException ? ((ServiceException) ex).getErrorCode() : 104);
         handler.post(new PayByLinkErrorPoster(this, data));
      }

   }

   @Override
   public void onResult(String response, String errMessage, String callformat) {
      String errorMessage = errMessage;
      if(errMessage.length() == 0) {
         try {
            this.responseFields.clear();
            errorMessage = this.parseRetrieveResponse(response);
         } catch (Exception ex) {
            errorMessage = MessageUtil.getMessage(this.context, 20005);
         }
      }

      Handler handler = new Handler(this.context.getMainLooper());
      PayByLinkResponseData data = new PayByLinkResponseData();
      if(errorMessage.length() > 0) {
         data.setResponseStatus(false);
         data.setResponseFailureReason(errorMessage);
         if(Integer.parseInt(callformat) == 0) {
            data.setErrorNo(100);
         } else {
            data.setErrorNo(Integer.parseInt(callformat));
         }
      } else {
         data.setResponseStatus(true);
         data.setTrxDate(this.transactionDate);
         data.setReferenceNo(this.referenceNumber);
      }

      handler.post(new PayByLinkResultPoster(this, data));
   }

   /**
    * Returns "" for success or an error message. Status "0" records Txndate and OrderID when
    * present. Any other Status returns StatusDesc, or message 20005 when it is absent, and a reply
    * without Payload gives 20005. A Payload that lacks Status also returns "", which onResult
    * treats as success. Invalid JSON throws, and onResult turns that into 20005.
    */
   public String parseRetrieveResponse(String strRespData) throws Exception {
      String strRespStatus = "";

      try {
         try {
            JSONObject json = new JSONObject(strRespData);
            if(json.has("Payload")) {
               JSONObject obj = json.getJSONObject("Payload");
               if(obj.has("Status")) {
                  String sStatus = obj.getString("Status");
                  if(sStatus.equalsIgnoreCase("0")) {
                     this.responseFields.put("Error", "false");
                     if(obj.has("Txndate")) {
                        strRespStatus = obj.getString("Txndate");
                        this.transactionDate = strRespStatus;
                     }

                     if(obj.has("OrderID")) {
                        strRespStatus = obj.getString("OrderID");
                        this.referenceNumber = strRespStatus;
                     }

                     // Reset because strRespStatus held the date and order ID; returning it would
                     // turn a success into an error message.
                     strRespStatus = "";
                  } else {
                     this.responseFields.put("Error", "true");
                     if(obj.has("StatusDesc")) {
                        strRespStatus = obj.getString("StatusDesc");
                     } else {
                        strRespStatus = MessageUtil.getMessage(this.context, 20005);
                     }
                  }
               }
            } else {
               strRespStatus = MessageUtil.getMessage(this.context, 20005);
            }

            return strRespStatus;
         } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
         }
      } catch (Throwable ex) {
         throw ex;
      }
   }
}
