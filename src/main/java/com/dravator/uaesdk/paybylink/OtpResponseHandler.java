/*
 * Requests an OTP for a customer from the gateway and reports through an OTPResponseData whether
 * the request succeeded. requestOtp validates phone and name, records them in AppConfig and starts
 * the request with an encrypted block holding the stored IMEI key and the email; BaseRequestTask
 * then calls onResult. onResult checks and decrypts the reply with validateResponse, reads the
 * <zz> block into parsedValues with parseOtpXml and turns those values into an error text with
 * getErrorMessage. Results reach the listener on the main looper through OtpResponseResponder.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.OTPResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class OtpResponseHandler extends BaseRequestTask {

    /**
     * Holds TxMessage after decryption, then the marker "zz" and the text of each direct child of
     * the outer <zz>, keyed by tag name.
     */
    private HashMap<String, String> parsedValues = new HashMap<>();
    private Context appContext = null;
    MSServiceControllerResponseListener listener = null;

    public OtpResponseHandler(Context context, MSServiceControllerResponseListener listener) {
        super(context);

        appContext = context;
        this.listener = listener;

        urlString = SessionPrefs.getGatewayUrl();
    }

    /**
     * Phone is checked before name, reported with numbers 106 and 107; a null argument or any
     * other failure before start() is posted as the 20004 failure with number 104.
     */
    public void requestOtp(String customerName, String customerPhone, String customerEmail) {

        try {
            if (customerPhone.length() == 0)
                throw new ServiceException((MessageUtil.getMessage(appContext, 20007)), 106, MessageUtil.getMessage(appContext, 20001));

            if (customerName.length() == 0)
                throw new ServiceException((MessageUtil.getMessage(appContext, 20014)), 107, MessageUtil.getMessage(appContext, 20001));

            // MessageUtil is initialized with the context before encode and encrypt are called
            // below.
            MessageUtil.initialize(appContext);
            AppConfig.lastPan = customerPhone;
            AppConfig.customerName = customerName;
            // The inner <zz> block with the IMEI key and email is encrypted whole and placed in
            // <c> of the act=wm148 envelope; unlike the bank request this envelope has no <p>
            // wrapper and no server is set.
            String strXML = "<zz>" + "<a>" + SessionPrefs.getKeyImei() + "</a>";
            strXML += "<b>" + customerEmail + "</b>";
            strXML += "</zz>";
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("<d act=wm148>");
            strBuf.append("<a>" + "<b>" + MessageUtil.encode(customerName) + "</b>" + "<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>" + "<d>" + MessageUtil.encode(customerPhone) + "</d>" + "</a>"
                    + "<b>" + "<c>" + MessageUtil.encrypt(strXML, appContext) + "</c>" + "</b>" + "</d>");
            doOutput = true;
            json = true;
            // The envelope is wrapped in double quotes to be sent as a JSON string body.
            String mRequest = "\"" + strBuf.toString() + "\"";
            bodyString = mRequest;
            start();

        } catch (Exception e) {
            OTPResponseData otpResp = new OTPResponseData();
            otpResp.setResponseStatus(false);
            otpResp.setResponseFailureReason(e instanceof ServiceException ? e.getMessage() : MessageUtil.getMessage(appContext, 20004));
            otpResp.setExceptoinStackTrace("");
            otpResp.setErrorCode(MessageUtil.getMessage(appContext, 20001));
            otpResp.setErrorNo(e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : 104);
            new Handler(appContext.getMainLooper()).post(new OtpResponseResponder(this, otpResp));
        }

    }

    /**
     * Returns "" for success. With the zz marker present, an <a> other than False (any case) means
     * success, and a False <a> returns the <b> text, or the 20005 message if <b> is empty or
     * absent. Without the marker, 20005 is returned. Example: <zz><a>False</a><b>Invalid
     * number</b></zz> gives Invalid number.
     */
    protected String getErrorMessage() {

        String status = parsedValues.get("zz");
        if (status != null)
            if (parsedValues.get("a").equalsIgnoreCase("False")) {
                String strMsg = parsedValues.get("b");
                if (strMsg != null)
                    if (strMsg.length() > 0)
                        return strMsg;
                    else
                        return MessageUtil.getMessage(appContext, 20005);
            } else
                return "";

        return MessageUtil.getMessage(appContext, 20005);
    }

    /**
     * A transport exceptionMessage is reported as-is. Otherwise validation, parsing and
     * getErrorMessage decide, and any exception thrown along the way becomes the 20005 message
     * whatever its own text. An empty final message means success, and no other data is returned.
     */
    @Override
    public void onResult(final String response, String exceptionMessage, String exceptionStacktrace) {

        String exceptionTemp = exceptionMessage;

        if (exceptionMessage.length() == 0) {
            try {
                // Cleared before validation and again before parsing so that getErrorMessage sees
                // only tags from the decrypted XML, not TxMessage.
                parsedValues.clear();
                exceptionTemp = validateResponse(response);

                if (exceptionTemp.length() == 0) {
                    String strMessage = parsedValues.get("TxMessage");
                    if (strMessage == null) {
                        exceptionTemp = MessageUtil.getMessage(appContext, 20005);
                    } else {
                        parsedValues.clear();
                        exceptionTemp = parseOtpXml(strMessage);

                        if (exceptionTemp.length() == 0)
                            exceptionTemp = getErrorMessage();
                    }

                }

            } catch (Exception e) {
                exceptionTemp = MessageUtil.getMessage(appContext, 20005);
            }
        }

        // The listener is notified on the main thread.
        final String EXCEPTION_MESSAGE = exceptionTemp;

        Handler mHandler = new Handler(appContext.getMainLooper());

        final OTPResponseData otpResp = new OTPResponseData();
        if (EXCEPTION_MESSAGE.length() > 0) {
            otpResp.setResponseStatus(false); // error
            otpResp.setResponseFailureReason(EXCEPTION_MESSAGE);
        } else {
            otpResp.setResponseStatus(true); // success
        }

        mHandler.post(new OtpResponseResponder(this, otpResp));

    }

    /**
     * Returns error text instead of throwing: a reply starting with "false" (any case) returns its
     * text from index 6, e.g. "false:Expired" gives "Expired", and a decryption failure returns
     * the 20003 message. On success the decrypted text, or "" if decrypt gave null, is stored
     * under TxMessage and "" is returned. A bare "false:" returns "", and onResult then finds no
     * TxMessage and reports 20005.
     */
    public String validateResponse(String response) throws Exception {
        String errorMessage = "";
        try {
            StringBuffer buffer = new StringBuffer();
            // Only replies of five or more characters are tested for the prefix; shorter ones go
            // straight to decryption.
            for (int i = 0; i < 5 && response.length() >= 5; i++) {
                buffer.append(response.charAt(i));
            }

            if (buffer.toString().equalsIgnoreCase("false")) {
                String errMsg = response.substring(6);
                return errMsg;
            } else {
                try {
                    String txMessage = MessageUtil.decrypt(response, appContext);
                    if (txMessage == null) {
                        txMessage = "";
                    }
                    parsedValues.put("TxMessage", txMessage);

                } catch (Exception e) {
                    return MessageUtil.getMessage(appContext, 20003);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return errorMessage;
    }

    /**
     * Reads the direct children of the first <zz> block. Each start tag seen at depth 1 is stored
     * with the text that immediately follows it, or "" when the element is empty. A child that
     * opens with another element stores nothing, and that inner start tag is consumed without
     * being examined.
     */
    public String parseOtpXml(String txMessage) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        try {

            parser.setInput(new StringReader(txMessage));


            // Seeded with START_TAG so the loop is entered; the first real event comes from next()
            // inside it.
            int eventType = XmlPullParser.START_TAG;
            // nesting depth of <zz>; -1 once the outer block has been closed
            int zzDepth = 0;

            String tagName = null;
            String stringValue = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                eventType = parser.next();
                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        tagName = parser.getName().toString();
                        // Checked before the depth update, so the outer <zz> tag itself is not
                        // stored as a field.
                        if (zzDepth == 1) {
                            // This extra next() consumes the text or the end tag, so the loop's
                            // next() continues after it.
                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                stringValue = parser.getText();
                                parsedValues.put(tagName, (stringValue == null) ? "" : stringValue);
                            } else if (eventType == XmlPullParser.END_TAG) {
                                parsedValues.put(tagName, "");
                            }
                        }

                        // The nested case is tested first so the first <zz> raises the depth only
                        // from 0 to 1 and sets the marker once.
                        if ((zzDepth > 0) && (tagName.trim().equalsIgnoreCase("zz"))) {
                            zzDepth++;
                        }
                        if ((zzDepth == 0) && (tagName.trim().equalsIgnoreCase("zz"))) {
                            zzDepth++;
                            parsedValues.put("zz", "");
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        tagName = parser.getName().toString();
                        // Closing the outer block sets the depth to -1, which matches neither
                        // start case, so later tags and any second <zz> are ignored.
                        if (zzDepth == 1 && tagName.trim().equalsIgnoreCase("zz")) {
                            zzDepth = -1;
                        }
                        if (zzDepth > 1 && tagName.trim().equalsIgnoreCase("zz")) {
                            zzDepth--;
                        }

                        break;
                }
            } // while end
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return "";
    }

}
