/*
 * Runs one card sale request. startCardSale validates the PAN and customer name, records them in
 * AppConfig, builds a JSON body whose auth data is encrypted, and starts the inherited request.
 * onResult handles the reply: decodeResponse either returns the text of a reply starting with
 * false or decrypts the body into decryptedPayload, and parseCardSaleResponse then fills the
 * shared responseData. The listener is called on the main thread. CardSaleNotifier delivers
 * responseData after a reply, and CardSaleResultPoster delivers a separate failure object when
 * startCardSale itself throws.
 */
package com.dravator.uaesdk.service.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * CardSaleController is a main processing class for card sale flow.
 */
public class CardSaleController extends BaseRequestTask {

    private Context context = null;

    /**
     * Package-private so the posters in this package can call it.
     */
    MSServiceControllerResponseListener listener = null;

    /**
     * Created once and then only changed in place, so a second sale on the same controller starts
     * with the first sale's values until they are overwritten.
     */
    public CardSaleResponseData responseData = new CardSaleResponseData();

    /**
     * Set by decodeResponse after a successful decrypt and read by onResult.
     */
    private String decryptedPayload = "";

    public CardSaleController(Context mContext,
                              MSServiceControllerResponseListener listener) {
        super(mContext);
        this.context = mContext;
        this.listener = listener;
        // The literal sale is appended directly to the stored URL, with no separator added.
        this.urlString = SessionPrefs.getSaleUrl() + "sale";
    }

    /**
     * PAN is checked first, so when both PAN and name are empty the caller gets 106 with message
     * 20007.
     */
    public void startCardSale(String customerName, String pan, String authData) {
        try {
            // Both validation exceptions are caught below and reported with their own codes 106
            // and 107. Null arguments end with the generic error 104.
            if (pan.length() == 0) {
                ServiceException e = new ServiceException(
                        MessageUtil.getMessage(context,
                                20007),
                        106,
                        MessageUtil.getMessage(context, 20001));
                throw e;
            }

            if (customerName.length() == 0) {
                ServiceException e = new ServiceException(
                        MessageUtil.getMessage(context,
                                20014),
                        107,
                        MessageUtil.getMessage(context, 20001));
                throw e;
            }

            MessageUtil.initialize(context);
            // These are static fields set before the request is sent, so they keep these values
            // even if the sale later fails.
            AppConfig.lastPan = pan;
            AppConfig.customerName = customerName;

            doOutput = true;
            json = true;

            String b = "";

            // The whole wrapped string, not the raw auth data, is what gets encrypted into b.c
            // below.
            b += "<zz>"
                    + "<a>" + authData
                    + "</a>";
           b += "</zz>";

            JSONObject a = new JSONObject();
            JSONObject bObject = new JSONObject();

            // The body ends up with act, an a object holding the encoded name, version and PAN
            // under b, c and d, and a b object holding the encrypted block under c.
            a.put("b", MessageUtil.encode(customerName));
            a.put("c", MessageUtil.encode(SessionPrefs.getVersion()));
            a.put("d", MessageUtil.encode(pan));

            bObject.put("c", MessageUtil.encrypt(b,context));

            JSONObject reqObject = new JSONObject();
            reqObject.put("act", "wm196");
            reqObject.put("a", a);
            reqObject.put("b", bObject);

            json = true;
            doOutput = true;

            bodyString = reqObject.toString();

            this.start();

        } catch (Exception e) {
            // Validation errors, a null argument, and JSON or encryption failures all land here; a
            // fresh object is built, so responseData is left untouched.
            Handler handler = new Handler(Looper.getMainLooper());
            CardSaleResponseData r = new CardSaleResponseData();
            r.setResponseStatus(false);
            // Example: an empty name gives reason 20014 and number 107, while a null pan throws
            // NullPointerException and gives 20004 and 104.
            r.setResponseFailureReason(e instanceof ServiceException ? e.getMessage() : MessageUtil.getMessage(context,
                    20004));
            r.setExceptoinStackTrace("");
            r.setErrorCode(MessageUtil.getMessage(context,
                    20001));
            r.setErrorNo(e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : 104);
            handler.post(new CardSaleResultPoster(this, r));

        }

    }

    /**
     * Returns an empty string on success and an error text otherwise, and writes the details into
     * responseData; onResult turns non-empty text into a failure.
     */
    public String parseCardSaleResponse(String jsonResp)
            throws Exception {
        JSONObject j;

        try {
            try {
                j = new JSONObject(jsonResp);
                JSONObject r = new JSONObject();

                // A missing or JSON-null status returns 20005 before anything else is read.
                if (!j.has("status") || j.isNull("status")) {
                    this.responseData.setResponseStatus(false);
                    this.responseData.setResponseFailureReason(MessageUtil.getMessage(context, 20005));
                    return MessageUtil.getMessage(context,
                            20005);
                } else {

                    boolean success = j.getBoolean("status");
                    // getString throws when responseMessage is absent, and the inner catch turns
                    // that into 20005.
                    String r_msg = j.getString("responseMessage");
                    // Stays 0 unless responseData has a non-null responseCode, so such a failure
                    // reports error number 0.
                    int r_code = 0;

                    if (j.has("responseData") && !j.isNull("responseData")) {
                        r = j.getJSONObject("responseData");
                        if (r.has("responseCode") && !r.isNull("responseCode")) {
                            r_code = r.getInt("responseCode");
                        }
                        if (r.has("responseDesp") && !r.isNull("responseDesp")) {
                            r.getString("responseDesp");
                        }
                    }

                    if (success) {
                        String date = "", tvr = "", authcode = "", rrno = "", appIdentifier = "", applicationName = "";

                        // All seven fields are read before any setter runs, so one missing field
                        // exits to the 20005 return and leaves responseData unchanged.
                        authcode = r.getString("authorisationCode");
                        rrno = r.getString("retrievalReferenceNumber");
                        tvr = r.getString("terminalVerificationResults");
                        date = r.getString("submittedOn");
                        applicationName = r.getString("applicationNameOrLabel");
                        appIdentifier = r.getString("applicationId");
                        boolean obtainSignature = r.getBoolean("obtainSignature");

                        // Converts from the server pattern, with six fractional digits and a
                        // literal Z, into day/month/two-digit year with a 12-hour clock and an
                        // AM/PM marker.
                        String formattedDate = MessageUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "dd/MM/yy, hh:mm a");

                        this.responseData.setResponseStatus(true);
                        this.responseData.setDate(formattedDate);
                        this.responseData.setTVR(tvr);
                        this.responseData.setAuthCode(authcode);
                        this.responseData.setRRNO(rrno);
                        this.responseData.setAppIdentifier(appIdentifier);
                        this.responseData.setApplicationName(applicationName);

                        this.responseData.setReceiptData(new ReceiptData());

                        // Only a false obtainSignature sets the NFC flag; a true value leaves the
                        // flag as it was.
                        if(!obtainSignature)
                            this.responseData.setNFCCard(true);

                        return "";

                    } else {

                        // A server message becomes the reason, with r_code as the error number; an
                        // empty message falls back to 20005 and sets no error number here.
                        if (r_msg != null && r_msg.length() > 0) {
                            this.responseData.setResponseStatus(false);
                            this.responseData.setResponseFailureReason(r_msg);
                            this.responseData.setErrorCode(MessageUtil.getMessage(context,
                                    20001));
                            this.responseData.setErrorNo(r_code);
                            return r_msg;
                        } else {
                            this.responseData.setResponseStatus(false);
                            this.responseData.setResponseFailureReason(MessageUtil.getMessage(context, 20005));
                            return MessageUtil.getMessage(context,
                                    20005);
                        }

                    }
                }

            } catch (Exception ex) {
                return MessageUtil.getMessage(context,
                        20005);
            }

        } catch (Throwable ex) {

            throw (ex);

        }
    }


    @Override
    public void onResult(String response, String errorMsg, String url) {
        // A non-empty transport error skips decoding and goes straight to the failure result
        // below.
        if (errorMsg.length() == 0) {
            try {
                String decodeError = "";
                if (response.length() > 0) {
                    decodeError = decodeResponse(response);

                    if (decodeError.length() == 0) {

                        // decryptedPayload can be null here only if decrypt returned null, because
                        // the field starts as an empty string.
                        if (this.decryptedPayload == null) {
                            errorMsg = MessageUtil
                                    .getMessage(context, 20005);
                        } else {
                            errorMsg = parseCardSaleResponse(decryptedPayload);
                        }

                    } else {
                        errorMsg = decodeError;
                    }

                } else {
                    errorMsg = MessageUtil
                            .getMessage(context, 20005);
                }

            } catch (Exception e) {
                // This also absorbs the code 102 failure from decodeResponse, so only the 20005
                // message reaches the listener.
                errorMsg = MessageUtil.getMessage(context, 20005);
            }
        }

        final Handler handler = new Handler(this.context.getMainLooper());

        if (errorMsg.length() > 0) {
            this.responseData.setResponseStatus(false);
            // Lowercases the reason and overwrites the one parseCardSaleResponse set; the error
            // code and number it set stay.
            this.responseData.setResponseFailureReason(errorMsg.toLowerCase());
        } else {
            this.responseData.setResponseStatus(true);
        }

        handler.post(new CardSaleNotifier(this));

    }

    /**
     * Returns the server's error text when the response starts with "false",
     * otherwise decrypts the payload and returns an empty string.
     */
    protected String decodeResponse(String response) throws Exception {
        String result = "";

        try {

            StringBuffer sb = new StringBuffer();
            // Characters are copied only when the response has at least five, so a shorter
            // response leaves strTmp empty and goes on to decryption.
            for (int i = 0; i < 5 && response.length() >= 5; i++) {
                sb.append(response.charAt(i));
            }
            String strTmp = sb.toString();
            if (strTmp.equalsIgnoreCase("false")) {
                // Skips the five letters plus one separator; for example, FALSE:card declined
                // returns card declined.
                return response.substring(6);
            }
            try {
                decryptedPayload = MessageUtil.decrypt(response, context);


            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionStackTrace = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionStackTrace));
                // Any decrypt failure becomes a validation error with code 102 and message 20003,
                // carrying the stack trace as its detail.
                MSwipeException e = new ValidationException(MessageUtil.getMessage(context,
                        20003), 102, MessageUtil.getMessage(context, 20001));

                e.setDetail(exceptionStackTrace.toString());
                throw e;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return result;
    }
}
