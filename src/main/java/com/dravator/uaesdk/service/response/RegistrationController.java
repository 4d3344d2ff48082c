/*
 * Runs one registration request. startRegistration validates the serial number and customer name,
 * encrypts the SessionPrefs aux field 2 value, and sends a quoted XML-style body with act wm219 to
 * the gateway URL. onResult decrypts the reply through decodeResponse, and
 * parseRegistrationResponse then checks status and stores registrationCodeId and payload from
 * responseData. A new SaleResponse goes to the listener on the main thread:
 * RegistrationResultPoster carries it after a reply, and RegistrationPoster carries it when
 * startRegistration throws.
 */
package com.dravator.uaesdk.service.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.service.sale.response.SaleResponse;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * RegistrationController is a main processing class for registration flow.
 */
public class RegistrationController extends BaseRequestTask {

    private Context context = null;
    MSServiceControllerResponseListener listener = null;
    /**
     * decryptedPayload is set by decodeResponse; registrationCodeId and payload are set by
     * parseRegistrationResponse and copied into the success response.
     */
    private String decryptedPayload = "", registrationCodeId = "", payload = "";

    public RegistrationController(Context mContext,
                                  MSServiceControllerResponseListener listener) {
        super(mContext);
        this.context = mContext;
        this.listener = listener;
        // Posts to the gateway URL with no path appended.
        this.urlString = SessionPrefs.getGatewayUrl();
    }

    /**
     * Returns the server's error text when the response starts with "false",
     * otherwise decrypts the payload and returns an empty string.
     */
    protected String decodeResponse(String response) throws Exception {
        String result = "";

        try {

            StringBuffer sb = new StringBuffer();
            // Short responses skip the false check and go to decrypt; a reply like false-text
            // returns text, after skipping six characters.
            for (int i = 0; i < 5 && response.length() >= 5; i++) {
                sb.append(response.charAt(i));
            }
            String strTmp = sb.toString();
            if (strTmp.equalsIgnoreCase("false")) {
                return response.substring(6);
            }
            try {
                decryptedPayload = MessageUtil.decrypt(response, context);


            } catch (Exception ex) {
                ex.printStackTrace();
                StringWriter exceptionStackTrace = new StringWriter();
                ex.printStackTrace(new PrintWriter(exceptionStackTrace));
                // A decrypt failure becomes code 102 with message 20003 and the stack trace as
                // detail; onResult then maps it to the 20005 message.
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

    /**
     * Returns an empty string only when status is true and responseData has both
     * registrationCodeId and payload; otherwise it returns an error text, using the server's
     * responseMessage when status is false and one is present.
     */
    public String parseRegistrationResponse(String jsonResp)
            throws Exception {
        JSONObject j;
        try {
            try {
                j = new JSONObject(jsonResp);

                if (!j.has("status")) {
                    return MessageUtil.getMessage(context,
                            20005);
                } else {
                    // A non-boolean status throws and is caught below, which returns 20005.
                    boolean success = j.getBoolean("status");
                    if (!success) {
                        if (j.has("responseMessage")) {
                            return j.getString("responseMessage");
                        } else {
                            return MessageUtil.getMessage(context,
                                    20005);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // A body that fails to parse returns the generic 20005 message.
                return MessageUtil.getMessage(context,
                        20005);
            }

            try {
                JSONObject r = j.getJSONObject("responseData");
                if (!r.has("registrationCodeId")) {
                    return MessageUtil.getMessage(context,
                            20005);
                }
                // registrationCodeId is stored before payload is checked, so a reply without
                // payload still updates that field while returning 20005; onResult does not use it
                // on that path.
                registrationCodeId = r.getString("registrationCodeId");

                if (!r.has("payload")) {
                    return MessageUtil.getMessage(context,
                            20005);
                }
                payload = r.getString("payload");

            } catch (Exception ex) {
                return MessageUtil.getMessage(context,
                        20005);
            }

            return "";

        } catch (Throwable ex) {

            throw (ex);

        }
    }

    /**
     * serialNo is checked before customerName, and it is saved as AppConfig.lastPan alongside the
     * name.
     */
    public void startRegistration(String customerName, String serialNo) {
        try {
            // Both validation exceptions are caught below and reported with their own codes 106
            // and 107. Null arguments end with the generic error 104.
            if (serialNo.length() == 0) {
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
            AppConfig.lastPan = serialNo;
            AppConfig.customerName = customerName;

            doOutput = true;
            json = true;

            String b = "";

            // The only encrypted field is the SessionPrefs.getAuxField2 value, wrapped in the zz
            // and a elements.
            b += "<zz>"
                    + "<a>" + SessionPrefs.getAuxField2()
                    + "</a>";
            b += "</zz>";

            StringBuffer request = new StringBuffer();
            // Section a holds the encoded name, version and serial number in b, c and d, and
            // section b holds the encrypted block in c.
            request.append("<d act=" + "wm219" + ">");
            request.append("<a>");
            request.append("<b>" + MessageUtil.encode(customerName) + "</b>");
            request.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
            request.append("<d>" + MessageUtil.encode(serialNo) + "</d>");
            request.append("</a>");
            request.append("<b><c>" + MessageUtil.encrypt(b,this.context) + "</c></b>");
            request.append("</d>");

            // The XML-style body is sent inside double quotes while json is set to true.
            bodyString = "\"" + request.toString() + "\"";
            this.start();

        } catch (Exception e) {
            // Any failure before start, such as a null argument or an encryption error, is posted
            // through RegistrationPoster with 20004 and 104 unless it is a ServiceException.
            Handler handler = new Handler(Looper.getMainLooper());
            SaleResponse r = new SaleResponse();
            r.setResponseStatus(false);
            r.setResponseFailureReason(e instanceof ServiceException ? e.getMessage() : MessageUtil.getMessage(context,
                    20004));
            r.setExceptoinStackTrace("");
            r.setErrorCode(MessageUtil.getMessage(context,
                    20001));
            r.setErrorNo(e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : 104);
            handler.post(new RegistrationPoster(this, r));

        }

    }

    @Override
    public void onResult(String response, String errorMsg, String url) {
        if (errorMsg.length() == 0) {
            try {
                // There is no empty-response check here, so an empty reply goes on to decrypt.
                String decodeError = decodeResponse(response);

                if (decodeError.length() == 0) {

                    if (this.decryptedPayload == null) {
                        errorMsg = MessageUtil
                                .getMessage(context, 20005);
                    } else {
                        errorMsg = parseRegistrationResponse(decryptedPayload);
                    }

                } else {
                    errorMsg = decodeError;
                }

            } catch (Exception e) {
                // Every thrown error, the decrypt failure included, becomes the 20005 message.
                errorMsg = MessageUtil.getMessage(context, 20005);
            }
        }

        final Handler handler = new Handler(this.context.getMainLooper());
        // Built fresh for each result, so an earlier registration's values do not carry over.
        final SaleResponse r = new SaleResponse();

        if (errorMsg.length() > 0) {
            r.setResponseStatus(false);
            // Only the lowercased reason is set on failure, with no error code or number.
            r.setResponseFailureReason(errorMsg.toLowerCase());
        } else {
            r.setResponseStatus(true);
            // On success the registration code id is carried as the CPoC session token, and the
            // payload in its own field.
            r.setCpocSessionToken(this.registrationCodeId);
            r.setPayload(this.payload);
        }

        handler.post(new RegistrationResultPoster(this, r));

    }
}
