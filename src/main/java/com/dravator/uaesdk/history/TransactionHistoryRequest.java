/*
 * Fetches transaction history for a date and a count from the gateway and delivers the outcome to
 * a listener on the main thread. submitRequest builds an encrypted inner request inside an
 * envelope and starts the inherited request task. The reply reaches onResult, which runs
 * processRawResponse and then parseHistoryResponse. processRawResponse rejects a "false" prefix or
 * decrypts the body into resultMap, and parseHistoryResponse appends rows to historyList. Any
 * failure becomes a failure reason on a HistoryResponseData, while success carries historyList;
 * either is posted to the main looper. If building the request throws, a failure with error number
 * 104 is posted instead.
 */
package com.dravator.uaesdk.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.HistoryData;
import com.dravator.uaesdk.data.HistoryResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistoryRequest extends BaseRequestTask {

    /**
     * Holds the decrypted body under "TxMessage" from processRawResponse until onResult reads it.
     * onResult clears it before each response and again before parsing.
     */
    private HashMap<String, String> resultMap = new HashMap<String, String>();
    private Context context = null;
    MSServiceControllerResponseListener listener = null;
    /**
     * Handed to the listener on success. Nothing here clears it, so a second response on the same
     * instance appends to the earlier rows.
     */
    public ArrayList<HistoryData> historyList = new ArrayList<HistoryData>();

    public TransactionHistoryRequest(Context context,
            MSServiceControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.urlString = SessionPrefs.getGatewayUrl();

    }

    /**
     * Returns the server's ErrMsg when the first element has Error "True"; otherwise it fills
     * historyList and returns "". A JSONException is printed and rethrown, keeping any rows added
     * before it; an empty array or empty text therefore is reported as a failure. A null
     * response shows a toast and also returns "".
     */
    public String parseHistoryResponse(String response) throws Exception {
        int i = 0;
        try {

            if (response != null) {
                try {

                    JSONArray arrayResponse = new JSONArray(response);
                    JSONObject objError = (JSONObject) arrayResponse
                            .getJSONObject(0);
                    // An Error value other than "True", in any case, adds no rows and returns "",
                    // so onResult reports success.
                    if (objError.has("Error")) {
                        if (objError.getString("Error").equalsIgnoreCase(
                                "True")) {
                            String responseReason = objError
                                    .getString("ErrMsg");
                            return responseReason;
                        }

                    } else {
                        // Rows are read only when the first element has no Error key. Each row
                        // needs TrxDate, TrxAmount, TrxCount and MonthId. A missing one throws
                        // JSONException with the earlier rows already in historyList, and onResult
                        // turns that into message 20033.
                        for (i = 0; i < arrayResponse.length(); i++) {
                            objError = (JSONObject) arrayResponse
                                    .getJSONObject(i);
                            HistoryData historydata = new HistoryData();
                            historydata.setTrxDate(objError.getString("TrxDate"));
                            historydata.setTrxAmount(objError
                                    .getString("TrxAmount"));
                            historydata.setTrxCount(objError
                                    .getString("TrxCount"));
                            historydata.setMonthId(objError.getString("MonthId"));

                            if (objError.has("MchargeStatus")) {
                                historydata.setMchargeStatus(objError
                                        .getString("MchargeStatus"));
                            }
                            if (objError.has("MchargeAuthcode")) {
                                historydata.setMchargeAuthcode(objError
                                        .getString("MchargeAuthcode"));
                            }
                            if (objError.has("MchargeTransId")) {
                                historydata.setMchargeTransId(objError
                                        .getString("MchargeTransId"));
                            }
                            historyList.add(historydata);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw e;
                }

            } else {
                // onResult never passes null here, because it checks enctext first.
                Toast.makeText(context, "no data found",
                        Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            throw (e);
        }
        return "";
    }

    /**
     * Throws rather than returning on a "false" prefix. For example, "false:Card blocked" throws a
     * ResponseException with code 100 and text "Card blocked", because substring(6) skips index 5.
     * onResult catches every exception as message 20033, so that server text does not reach the
     * listener. A response under five characters skips the prefix check and goes straight to
     * decryption.
     */
    protected String processRawResponse(String response) throws Exception {
        try {
            StringBuffer sb = new StringBuffer();

            int i = 0;
            for (; (i < 5) && (response.length() >= 5); i++) {
                sb.append(response.charAt(i));
            }

            // a response starting with "false" carries the error message after the prefix
            if (sb.toString().equalsIgnoreCase("false")) {
                String errMsg = response.substring(6);
                throw new ResponseException(errMsg, 100, MessageUtil.getMessage(context, 20001));
            }
            try {
                String result = MessageUtil.decrypt(response, context);
                // A null result is stored as "". The null check in deliverResult does not fire,
                // and parsing "" throws, which is reported as a failure.
                this.resultMap.put("TxMessage", result != null ? result : "");

            } catch (Exception ex) {
                // A decryption failure becomes a ValidationException with code 102, message 20003
                // and the printed stack trace as detail.
                ex.printStackTrace();
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                MSwipeException mex = new ValidationException(MessageUtil.getMessage(context, 20003), 102, MessageUtil.getMessage(context, 20001));
                mex.setDetail(errors.toString());
                throw mex;
            }
        } catch (ResponseException rex) {
            // The ResponseException from the prefix check gets its own stack trace attached as
            // detail before it is rethrown.
            rex.printStackTrace();
            StringWriter errors = new StringWriter();
            rex.printStackTrace(new PrintWriter(errors));
            rex.setDetail(errors.toString());
            throw rex;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return "";
    }

    /**
     * Unlike the monthly request, the merchant name is always sent, and count goes in its own <d>
     * tag of the encrypted inner request.
     */
    public void submitRequest(String msgTkn, String cardNo, String date,
            String count) {
        try {
            MessageUtil.initialize(this.context);

            // The card number is stored in the shared AppConfig.lastPan first, and the envelope
            // encodes it from there.
            AppConfig.lastPan = cardNo;
            this.doOutput = true;
            String reqStr = "<zz>";
            reqStr = reqStr + "<a>" + AppConfig.getMerchantName() + "</a>";
            reqStr = reqStr + "<b></b>";
            reqStr = reqStr + "<c>" + date + "</c>";
            reqStr = reqStr + "<d>" + count + "</d>";
            reqStr = reqStr + "</zz>";
            StringBuffer sb = new StringBuffer("");
            // The envelope uses action wm127. Token, version and card number are encoded, only the
            // inner request is encrypted, and the whole body is wrapped in double quotes.
            sb.append("\"<d act=wm127>");
            sb.append("<p>");
            sb.append("<d>");
            sb.append("<a>");
            sb.append("<b>" + MessageUtil.encode(msgTkn) + "</b>");
            sb.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
            sb.append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>");
            sb.append("</a>");
            sb.append("<b>");
            sb.append("<c>" + MessageUtil.encrypt(reqStr, this.context) + "</c>");
            sb.append("</b>");
            sb.append("</d>");
            sb.append("</p>");
            sb.append("</d>\"");
            this.json = true;
            this.bodyString = sb.toString();
            start();
        } catch (Exception ex) {
            // Any exception while building posts a failure to the main looper and is not thrown to
            // the caller. The failure carries error number 104, reason message 20004 and code
            // message 20001.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            HistoryResponseData errResponse = new HistoryResponseData();
            errResponse.setResponseStatus(false);
            errResponse.setResponseFailureReason(MessageUtil.getMessage(this.context,
                    20004));
            errResponse.setExceptoinStackTrace("");
            errResponse.setErrorCode(MessageUtil.getMessage(this.context, 20001));
            errResponse.setErrorNo(104);
            uiHandler.post(new TransactionHistoryPoster(this, errResponse));
        }
    }

    /**
     * A non-empty incoming hostException skips parsing and becomes the failure reason as it is. It
     * must not be null, since length() is called on it.
     */
    @Override
    public void onResult(String response, String hostException,
            String requestBody) {
        if (hostException.length() == 0) {
            try {
                // Cleared first so that a TxMessage from an earlier response on this instance
                // cannot be parsed again.
                this.resultMap.clear();
                hostException = processRawResponse(response);
                if (hostException.length() == 0) {
                    String enctext = this.resultMap.get("TxMessage");
                    if (enctext == null) {
                        String errMsg = MessageUtil.getMessage(this.context, 20005);
                        hostException = errMsg;
                    } else {
                        this.resultMap.clear();
                        hostException = parseHistoryResponse(enctext);
                    }
                }
            } catch (Exception e) {
                // Prefix errors, decryption errors and JSON errors all end here as message 20033.
                hostException = MessageUtil.getMessage(this.context, 20033);

            }
        }
        Handler uiHandler = new Handler(this.context.getMainLooper());

        HistoryResponseData errResponse = new HistoryResponseData();
        if (hostException.length() > 0) {
            errResponse.setResponseStatus(false);
            errResponse.setResponseFailureReason(hostException);

        } else {

            // Reached when every step returned "". A first element with Error "False" also lands
            // here, with no rows added.
            errResponse.setHistoryData(historyList);

            errResponse.setResponseStatus(true);

        }

        uiHandler.post(new TransactionHistoryDeliverer(this, errResponse));
    }

}
