/*
 * Requests a bank list from the gateway and turns the reply into IPGBankResponseData for a
 * listener. requestBankList checks the token and user name and records them in AppConfig. It then
 * builds a quoted XML-like body with encrypted fields and starts the BaseRequestTask. When the
 * task reports back through onResult, checkResponse rejects or decrypts the raw reply into
 * responseFields "TxMessage". parseBankList then fills bankList and responseFields from the
 * decrypted XML, and getErrorMessage derives the final message from those fields. Outcomes,
 * including failures before the request starts, are posted to the main looper and delivered
 * through BankErrorPoster or BankResultPoster.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.IPGBankListData;
import com.dravator.uaesdk.data.IPGBankResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.SdkException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class BankListService extends BaseRequestTask {
   /**
    * Scratch map shared by the response stages. checkResponse stores "TxMessage", parseBankList
    * stores "NewDataSet", "Error" and "ErrMsg", and getErrorMessage reads them. onResult clears it
    * before the stages run.
    */
   public HashMap<String, String> responseFields = new HashMap<>();
   /**
    * Parsed banks, appended by parseBankList and handed to the listener on success. Nothing in
    * this class clears it, so a reused instance keeps entries from earlier replies.
    */
   public ArrayList<IPGBankListData> bankList = new ArrayList<>();
   Context context = null;
   /**
    * Package-private so the poster Runnables in this package can reach it when they run on the
    * main thread.
    */
   MSServiceControllerResponseListener listener = null;

   public BankListService(Context context, MSServiceControllerResponseListener listener) {
      super(context);
      this.context = context;
      this.listener = listener;
      // The target URL is fixed here from SessionPrefs, so requestBankList only sets the body,
      // format and host type.
      urlString = SessionPrefs.getGatewayUrl();
   }

   /**
    * Returns "" when the reply decrypts, leaving the plain text in responseFields under
    * "TxMessage", and otherwise throws. A reply whose first five characters read "false" in any
    * case is a server rejection: the text after them becomes a ResponseException with code 100. A
    * decryption failure becomes a ValidationException with code 102 that carries the printed stack
    * trace as its detail.
    */
   protected String checkResponse(String s) throws Exception {
      try {
         StringBuffer inTmp = new StringBuffer();

         // Collects at most the first five characters, and none when the reply is shorter than
         // five, so short replies skip the rejection check.
         for(int index = 0; index < 5 && s.length() >= 5; index++) {
            inTmp.append(s.charAt(index));
         }

         if(inTmp.toString().equalsIgnoreCase("false")) {
            // Skips the five flag characters and one separator, so "false|Session expired" yields
            // the message "Session expired".
            String about = s.substring(6);
            throw new ResponseException(about, 100, MessageUtil.getMessage(this.context, 20001));
         }

         try {
            String decoded = MessageUtil.decrypt(s, this.context);
            // A null decryption result is stored as "", so a successful check always leaves a
            // non-null TxMessage.
            this.responseFields.put("TxMessage", decoded == null ? "" : decoded);
            return "";
         } catch (Exception ex) {
            ex.printStackTrace();
            StringWriter errors1 = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors1));
            SdkException fe = new ValidationException(MessageUtil.getMessage(this.context, 20003), 102, MessageUtil.getMessage(this.context, 20001));
            fe.setDetail(errors1.toString());
            throw fe;
         }
      } catch (ResponseException ex) {
         // A ResponseException gets its printed stack trace set as detail before it is rethrown.
         ex.printStackTrace();
         StringWriter errors = new StringWriter();
         ex.printStackTrace(new PrintWriter(errors));
         ex.setDetail(errors.toString());
         throw ex;
      } catch (Exception ex) {
         ex.printStackTrace();
         throw ex;
      }
   }

   /**
    * Returns "" for a good bank list and a message otherwise. With no "NewDataSet" element the
    * reply was not a bank list, which gives message 20005. Inside a data set, a non-empty "ErrMsg"
    * is returned as it is, an empty one becomes 20005, and an absent one means success.
    */
   public String getErrorMessage() {
      String errorMsg = "";
      if(this.responseFields.get("NewDataSet") == null) {
         errorMsg = MessageUtil.getMessage(this.context, 20005);
      } else {
         errorMsg = this.responseFields.get("ErrMsg");
         if(errorMsg != null) {
            if(errorMsg.length() == 0) {
               errorMsg = MessageUtil.getMessage(this.context, 20005);
            }
         } else {
            errorMsg = "";
         }
      }

      return errorMsg;
   }

   /**
    * The token is checked before the user name. A failure while validating, encrypting or starting
    * is not thrown; it is posted to the listener with the check's own code (106, 107), else as
    * error 104.
    */
   public void requestBankList(String userName, String sessionToken) {
      try {
         if(sessionToken.length() == 0) {
            throw new ServiceException(MessageUtil.getMessage(this.context, 20007), 106, MessageUtil.getMessage(this.context, 20001));
         }

         if(userName.length() == 0) {
            throw new ServiceException(MessageUtil.getMessage(this.context, 20014), 107, MessageUtil.getMessage(this.context, 20001));
         }

         // AppConfig keeps the last token and user name in static fields that every service in
         // this package writes. They stay set even if a later step here throws.
         AppConfig.lastPan = sessionToken;
         AppConfig.customerName = userName;
         MessageUtil.initialize(this.context);
         this.doOutput = true;
         // The merchant name is wrapped in its own small document and encrypted with the context
         // overload, while the user name, version and token use the single-argument encrypt.
         String merchantXml = "<zz><a>" + AppConfig.merchantName + "</a></zz>";
         String payload = "";
         StringBuffer sb = new StringBuffer(payload);
         // The whole body is enclosed in literal double quotes, and the act attribute inside it is
         // unquoted.
         sb.append("\"");
         sb.append("<d act=wm167>");
         sb.append("<p>");
         sb.append("<d>");
         sb.append("<a>");
         sb.append("<b>" + MessageUtil.encrypt(userName) + "</b>");
         sb.append("<c>" + MessageUtil.encrypt(SessionPrefs.getVersion()) + "</c>");
         sb.append("<d>" + MessageUtil.encrypt(sessionToken) + "</d>");
         sb.append("</a>");
         sb.append("<b>");
         sb.append("<c>" + MessageUtil.encrypt(merchantXml, this.context) + "</c>");
         sb.append("</b>");
         sb.append("</d>");
         sb.append("</p>");
         sb.append("</d>");
         sb.append("\"");
         this.json = true;
         this.doOutput = true;
         this.server = BaseRequestTask.HostType.MSWIPETECH;
         this.bodyString = sb.toString();
         this.start();
      } catch (Exception ex) {
         // A ServiceException keeps its own message and number, and any other failure, such as an
         // encryption error, carries message 20004 and number 104. Because delivery is a
         // main-looper post, on failure the listener is not called from inside requestBankList.
         Handler handler = new Handler(Looper.getMainLooper());
         IPGBankResponseData data = new IPGBankResponseData();
         data.setResponseStatus(false);
         data.setResponseFailureReason(ex instanceof ServiceException ? ex.getMessage() : MessageUtil.getMessage(this.context, 20004));
         data.setExceptoinStackTrace("");
         data.setErrorCode(MessageUtil.getMessage(this.context, 20001));
         data.setErrorNo(ex instanceof ServiceException ? ((ServiceException) ex).getErrorCode() : 104);
         handler.post(new BankErrorPoster(this, data));
      }

   }

   /**
    * Walks the decrypted XML with a pull parser and builds one IPGBankListData per outermost "zz"
    * element, appending it to bankList. It returns "" whenever parsing completes; a malformed
    * document throws from the parser, and onResult maps that to an error. Trace for
    * <NewDataSet><zz><BankCode>01</BankCode></zz></NewDataSet>: NewDataSet sets dataSetDepth to 1,
    * zz creates an item at itemDepth 1, and BankCode is read into it. The closing zz appends the
    * item and resets itemDepth to 0, and the closing NewDataSet sets dataSetDepth to -1.
    */
   public String parseBankList(String XMLPayload) throws Exception {
      XmlPullParser parser = Xml.newPullParser();

      String tagName;
      try {
         try {
            parser.setInput(new StringReader(XMLPayload));
            int eventType = parser.getEventType();
            IPGBankListData klvData = null;
            int itemDepth = 0;

            // Field tags are read only at dataSetDepth 1 and itemDepth 1, and names match in any case.
            for(int dataSetDepth = 0; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
               switch(eventType) {
               case XmlPullParser.START_TAG:
                  // This check runs before the depth counters change, so an opening zz or
                  // NewDataSet tag is never taken as a field. Tags inside a nested zz or a nested
                  // NewDataSet are skipped because their depth is above 1.
                  if(dataSetDepth == 1 && itemDepth == 1) {
                     tagName = parser.getName().toString();
                     String value;
                     if(tagName.equalsIgnoreCase("BankCode")) {
                        // nextText consumes the element through its end tag, so field end tags
                        // never reach the END_TAG case below.
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setBankCode(value);
                     } else if(tagName.equalsIgnoreCase("BankName")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setBankName(value);
                     } else if(tagName.equalsIgnoreCase("ME_branch")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setBankBranch(value);
                     } else if(tagName.equalsIgnoreCase("ME_IFSC")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setIFSC(value);
                     } else if(tagName.equalsIgnoreCase("AccountType")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setAccountType(value);
                     } else if(tagName.equalsIgnoreCase("AccountNo")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setAccountNo(value);
                     } else if(tagName.equalsIgnoreCase("LocationCode")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setLocationCode(value);
                     } else if(tagName.equalsIgnoreCase("Address")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setAddress(value);
                     } else if(tagName.equalsIgnoreCase("Location")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setLocation(value);
                     } else if(tagName.equalsIgnoreCase("pincode")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "";
                        }

                        klvData.setPincode(value);
                     } else if(parser.getName().trim().equalsIgnoreCase("Error")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "false";
                        }

                        this.responseFields.put("Error", value);
                     } else if(parser.getName().trim().equalsIgnoreCase("ErrMsg")) {
                        value = parser.nextText();
                        if(value == null) {
                           value = "false";
                        }

                        this.responseFields.put("ErrMsg", value);
                     }
                  }

                  // A nested zz only raises the depth and does not start a new item.
                  if(itemDepth > 0 && parser.getName().trim().equalsIgnoreCase("zz")) {
                     ++itemDepth;
                  }

                  // zz elements are counted whether or not a NewDataSet is open, so a zz outside
                  // it still adds an item to bankList, with no fields filled.
                  if(itemDepth == 0 && parser.getName().trim().equalsIgnoreCase("zz")) {
                     klvData = new IPGBankListData();
                     ++itemDepth;
                  }

                  if(dataSetDepth > 0 && parser.getName().trim().equalsIgnoreCase("NewDataSet")) {
                     ++dataSetDepth;
                  }

                  if(dataSetDepth == 0 && parser.getName().trim().equalsIgnoreCase("NewDataSet")) {
                     ++dataSetDepth;
                     // getErrorMessage uses the presence of this key to tell a bank-list document
                     // from any other reply.
                     this.responseFields.put("NewDataSet", "");
                  }
                  break;
               case XmlPullParser.END_TAG:
                  // Closing the outermost zz appends the item and returns to depth 0, so the next
                  // zz creates a fresh object.
                  if(itemDepth == 1 && parser.getName().trim().equalsIgnoreCase("zz")) {
                     this.bankList.add(klvData);
                     itemDepth = 0;
                  }

                  if(itemDepth > 1 && parser.getName().trim().equalsIgnoreCase("zz")) {
                     --itemDepth;
                  }

                  if(dataSetDepth == 1 && parser.getName().trim().equalsIgnoreCase("NewDataSet")) {
                     // Setting -1 rather than 0 ends the data set for good: no opening or closing
                     // branch matches -1, so a later NewDataSet is not read.
                     dataSetDepth = -1;
                  }

                  if(dataSetDepth > 1 && parser.getName().trim().equalsIgnoreCase("NewDataSet")) {
                     --dataSetDepth;
                  }
               }
            }

            return "";
         } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
         } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
         }
      } catch (Throwable ex) {
         throw ex;
      }
   }

   @Override
   public void onResult(String response, String errMessage, String callformat) {
      String errorMessage = errMessage;
      if(errMessage.length() == 0) {
         try {
            this.responseFields.clear();
            // checkResponse either returns "" or throws. A server rejection's own text is not
            // passed on, because any exception here ends as message 20005.
            errorMessage = this.checkResponse(response);
            if(errorMessage.length() == 0) {
               response = this.responseFields.get("TxMessage");
               if(response == null) {
                  errorMessage = MessageUtil.getMessage(this.context, 20005);
               } else {
                  // Clearing drops "TxMessage", so only fields written by parseBankList remain for
                  // getErrorMessage.
                  this.responseFields.clear();
                  errorMessage = this.parseBankList(response);
                  if(errorMessage.length() == 0) {
                     errorMessage = this.getErrorMessage();
                  }
               }
            }
         } catch (Exception ex) {
            // a failed step reports the generic response error
            errorMessage = MessageUtil.getMessage(this.context, 20005);
         }
      }

      // Posting to the main looper means the listener runs on the main thread whichever thread
      // delivered the response. On success it receives the shared bankList.
      Handler handler = new Handler(this.context.getMainLooper());
      IPGBankResponseData data = new IPGBankResponseData();
      if(errorMessage.length() > 0) {
         data.setResponseStatus(false);
         data.setResponseFailureReason(errorMessage);
      } else {
         data.setmIPGBankListData(this.bankList);
         data.setResponseStatus(true);
      }

      handler.post(new BankResultPoster(this, data));
   }
}
