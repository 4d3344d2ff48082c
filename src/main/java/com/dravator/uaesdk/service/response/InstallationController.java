/*
 * Runs one installation request. startInstallation validates the serial number and customer name,
 * stores them in AppConfig, encrypts the app identifier and version, and sends a quoted XML-style
 * body to the gateway URL. onResult decodes the reply with decodeResponse, and
 * parseInstallationResponse then checks status and copies installationId from responseData into a
 * field. Each outcome is a new SaleResponse posted to the listener on the main thread:
 * InstallationResultPoster carries it after a reply, and InstallationPoster carries it when
 * startInstallation throws.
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
 * InstallationController is a main processing class for installation flow.
 */
public class InstallationController extends BaseRequestTask{
    private Context context = null;
    MSServiceControllerResponseListener listener = null;
    /**
     * decryptedPayload starts as null and is set by decodeResponse; installationId is set by
     * parseInstallationResponse and copied into the success response.
     */
    private String decryptedPayload, installationId;


    public InstallationController(Context mContext,
                            MSServiceControllerResponseListener listener) {
        super(mContext);
        this.context = mContext;
        this.listener = listener;
        // The gateway URL is used as is, with no path appended.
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
            // A response shorter than five characters skips the false check; for FALSE:text the
            // returned error is text.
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
     * Returns an empty string when status is true and responseData has installationId, and an
     * error text otherwise; a false status returns the server's responseMessage when one is
     * present.
     */
    public String parseInstallationResponse(String jsonResp)
            throws Exception {
        JSONObject j;
        try {
            try {
                j = new JSONObject(jsonResp);

                if (!j.has("status")) {
                    return MessageUtil.getMessage(context,
                            20005);
                } else {
                    // A non-boolean status throws and ends in the 20005 return from the catch
                    // below.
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
                return MessageUtil.getMessage(context,
                        20005);
            }

            // Failures while reading responseData, including a missing or non-object
            // responseData, return the generic 20005 message.
            try {
                JSONObject r = j.getJSONObject("responseData");
                if (!r.has("installationId")) {
                    return MessageUtil.getMessage(context,
                            20005);
                }
                // Stored only on this success path; onResult copies it into the response when the
                // returned text is empty.
                installationId = r.getString("installationId");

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
     * serialNo is checked first, so an empty serial and an empty name together report 106; the
     * serial is also stored as AppConfig.lastPan.
     */
    public void startInstallation(String customerName, String serialNo, String appIdentifier, String appVersion) {
        try {
            // Both validation exceptions are caught below and reported with their own codes
            // 106 and 107. A null argument ends with the generic error 104.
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

            // The inner block carries the app identifier, the app version and an empty c element,
            // and the whole string is encrypted into the b section.
            b += "<zz>"
                    + "<a>"
                    + appIdentifier
                    + "</a>"
                    + "<b>"
                    + appVersion
                    + "</b>";
            b += "<c></c>";
            b += "</zz>";

            StringBuffer request = new StringBuffer();
            // The body is an XML-style string, not JSON: a d element with act wm220 holding
            // section a, with the encoded name, version and serial, and section b, with the
            // encrypted block.
            request.append("<d act=" + "wm220" + ">");
            request.append("<a>");
            request.append("<b>" + MessageUtil.encode(customerName) + "</b>");
            request.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
            request.append("<d>" + MessageUtil.encode(serialNo) + "</d>");
            request.append("</a>");
            request.append("<b><c>" + MessageUtil.encrypt(b,this.context) + "</c></b>");
            request.append("</d>");

            // The whole string is wrapped in double quotes before sending, while json stays true.
            bodyString = "\"" + request.toString() + "\"";
            this.start();

        } catch (Exception e) {
            // Failures before the request starts, including a null argument, produce a
            // SaleResponse with 20004 and 104 unless a ServiceException supplies its own message
            // and code.
            Handler handler = new Handler(Looper.getMainLooper());
            SaleResponse r = new SaleResponse();
            r.setResponseStatus(false);
            r.setResponseFailureReason(e instanceof ServiceException ? e.getMessage() : MessageUtil.getMessage(context,
                    20004));
            r.setExceptoinStackTrace("");
            r.setErrorCode(MessageUtil.getMessage(context,
                    20001));
            r.setErrorNo(e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : 104);
            handler.post(new InstallationPoster(this, r));

        }

    }

    @Override
    public void onResult(String response, String errorMsg, String url) {
        if (errorMsg.length() == 0) {
            try {
                // There is no empty-response check here: an empty reply is shorter than five
                // characters and goes straight to decrypt.
                String decodeError = decodeResponse(response);

                if (decodeError.length() == 0) {

                    if (this.decryptedPayload == null) {
                        errorMsg = MessageUtil
                                .getMessage(context, 20005);
                    } else {
                        errorMsg = parseInstallationResponse(decryptedPayload);
                    }

                } else {
                    errorMsg = decodeError;
                }

            } catch (Exception e) {
                // Any thrown error, including the code 102 decrypt failure, is reported only as
                // the 20005 message.
                errorMsg = MessageUtil.getMessage(context, 20005);
            }
        }

        final Handler handler = new Handler(this.context.getMainLooper());
        // A fresh SaleResponse is built for each result, so nothing carries over from an earlier
        // installation on this controller.
        final SaleResponse r = new SaleResponse();

        if (errorMsg.length() > 0) {
            r.setResponseStatus(false);
            // The reason is lowercased, and this path sets no error number.
            r.setResponseFailureReason(errorMsg.toLowerCase());
        } else {
            r.setResponseStatus(true);
            r.setInstallationId(this.installationId);
        }

        handler.post(new InstallationResultPoster(this, r));

    }
}
