/*
 * Sends an OTP check to the gateway and turns the reply into an OTPResponseData that is handed on
 * from the main thread. sendRequest builds a quoted body and calls start() on the base task.
 * onResult then passes the raw reply through three stages that share responseValues:
 * extractTxMessage decrypts it into the TxMessage entry, parseResponse refills the map with the
 * children of the first mt1, and getErrorMessage reads t1 and t2 from it. The map is cleared
 * between stages, so these calls must run in this order.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.OTPResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class OtpCheckRequest extends BaseRequestTask {
    /**
     * Holds one reply's values: first the decrypted TxMessage, then, after a clear, the direct
     * children of mt1 by tag name; onResult reads t2 from here on success.
     */
    private HashMap<String, String> responseValues = new HashMap();
    private Context context = null;
    MSServiceControllerResponseListener listener = null;

    public OtpCheckRequest(Context context, MSServiceControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // The target address is taken from SessionPrefs when the task is built, not when
        // sendRequest runs.
        this.urlString = SessionPrefs.getGatewayUrl();
    }

    /**
     * Always returns "", so onResult leaves the verdict to getErrorMessage. mTabLevel is 0 before
     * the first mt1, 1 inside it, above 1 inside a nested mt1 and -1 once it closes, so only
     * direct children of the first mt1 are stored. For <mt1><t1>False</t1><t2>Bad OTP</t2></mt1>
     * the map ends as mt1="", t1="False", t2="Bad OTP".
     */
    public String parseResponse(String response) throws Exception {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            String tag;
            String text;
            parser.setInput(new StringReader(response));
            // The start value only lets the loop run.
            int eventType = XmlPullParser.START_TAG;
            int mTabLevel = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName().toString();
                        if (mTabLevel == 1) {
                            // Reads one event ahead for the child's text; an empty child such as
                            // <t2/> gives END_TAG at once and is stored as "". The event read here
                            // never reaches the switch, so a tag met this way is skipped.
                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                text = parser.getText();
                                HashMap<String, String> map = this.responseValues;
                                if (text == null) {
                                    text = "";
                                }
                                map.put(tag, text);
                            } else if (eventType == XmlPullParser.END_TAG) {
                                this.responseValues.put(tag, "");
                            }
                        }
                        // This check must come before the one that opens the first mt1; in the
                        // other order the first mt1 would lift the level from 0 straight to 2 and
                        // no child would be stored.
                        if (mTabLevel > 0) {
                            if (tag.trim().equalsIgnoreCase("mt1")) {
                                mTabLevel++;
                            }
                        }
                        if (mTabLevel == 0 && tag.trim().equalsIgnoreCase("mt1")) {
                            mTabLevel++;
                            this.responseValues.put("mt1", "");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName().toString();
                        if (mTabLevel == 1 && tag.trim().equalsIgnoreCase("mt1")) {
                            // -1 matches none of the checks above, so later tags, even another
                            // mt1, add nothing.
                            mTabLevel = -1;
                        }
                        if (mTabLevel > 1) {
                            if (tag.trim().equalsIgnoreCase("mt1")) {
                                mTabLevel--;
                            }
                        }
                        break;
                    default:
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e2) {
            e2.printStackTrace();
            throw e2;
        }
        return result;
    }

    /**
     * Returns "" for success: mt1 is present and t1 is anything but "False" in any case. With t1
     * "False" the reply's t2 is the message, or 20005 when t2 is missing or empty; a reply without
     * mt1 also gives 20005.
     */
    protected String getErrorMessage() {
        Object obj = this.responseValues.get("mt1");
        String message;
        if (obj != null) {
            String resultStatus = this.responseValues.get("t1");
            if (!resultStatus.equalsIgnoreCase("False")) {
                return "";
            }
            message = this.responseValues.get("t2");
            if (message == null) {
                return MessageUtil.getMessage(this.context, 20005);
            }
            if (message.length() <= 0) {
                return MessageUtil.getMessage(this.context, 20005);
            }
            return message;
        }
        message = MessageUtil.getMessage(this.context, 20005);
        return message;
    }

    public void sendRequest(String name, String value) throws Exception {
        try {
            String mTrans = "<zz>" + ("<a>" + AppConfig.merchantName + "</a>");
            // The name, SDK version and value are encoded in the a block, while a zz block holding
            // the merchant name is encrypted into b/c; the whole body is wrapped in double quotes.
            this.bodyString = "\"<d act=wm148><a>" + ("<b>" + MessageUtil.encode(name) + "</b>") + ("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>") + ("<d>" + MessageUtil.encode(value) + "</d>") + "</a>" + ("<b><c>" + MessageUtil.encrypt(mTrans + "</zz>", this.context) + "</c></b>") + "</d>\"";
            this.doOutput = true;
            this.json = true;
            start();
        } catch (Exception e1) {
            e1.printStackTrace();
            StringWriter writer = new StringWriter();
            e1.printStackTrace(new PrintWriter(writer));
            // Any failure while building or starting is rethrown as a ValidationException with
            // code 104, carrying messages 20004 and 20001 and the full stack trace as detail.
            MSwipeException ms = new ValidationException(MessageUtil.getMessage(this.context, 20004), 104, MessageUtil.getMessage(this.context, 20001));
            ms.setDetail(writer.toString());
            throw ms;
        }
    }

    /**
     * Returns the failure text when the reply starts with "false" in any case, otherwise "" after
     * storing the decrypted reply as TxMessage. For "false|Invalid OTP", substring(6) skips the
     * separator and gives "Invalid OTP". A reply shorter than five characters never matches and
     * goes on to decryption.
     */
    public String extractTxMessage(String htmlResponse) throws Exception {
        String result = "";
        try {
            StringBuffer txBuffer = new StringBuffer();
            for (int i = 0; i < 5 && htmlResponse.length() >= 5; i++) {
                txBuffer.append(htmlResponse.charAt(i));
            }
            if (txBuffer.toString().equalsIgnoreCase("false")) {
                return htmlResponse.substring(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            String txMessage = MessageUtil.decrypt(htmlResponse, this.context);
            this.responseValues.put("TxMessage", txMessage == null ? "" : txMessage);
            return result;
        } catch (Exception e) {
            try {
                return MessageUtil.getMessage(this.context, 20003);
            } catch (Exception e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    @Override
    public void onResult(String response, String message, String statusCode) {
        String errorMessage = message;
        if (errorMessage.length() == 0) {
            try {
                this.responseValues.clear();
                errorMessage = extractTxMessage(response);
                if (errorMessage.length() == 0) {
                    String result = this.responseValues.get("TxMessage");
                    if (result == null) {
                        errorMessage = MessageUtil.getMessage(this.context, 20005);
                    } else {
                        // Drops TxMessage and keys left by an earlier reply, so only this reply's
                        // mt1 children can count as t1 or t2; the decrypted text is already held
                        // in result.
                        this.responseValues.clear();
                        errorMessage = parseResponse(result);
                        if (errorMessage.length() == 0) {
                            errorMessage = getErrorMessage();
                        }
                    }
                }
            } catch (Exception e) {
                // a failure while reading the response is reported as a failed request
                errorMessage = MessageUtil.getMessage(this.context, 20005);
            }
        }
        // A handler on the main looper makes OtpNotifier run on the main thread, whatever thread
        // delivered the reply.
        Handler loginNotifierHandler = new Handler(this.context.getMainLooper());
        OTPResponseData otpResponseData = new OTPResponseData();
        if (errorMessage.length() > 0) {
            otpResponseData.setResponseStatus(false);
            otpResponseData.setResponseFailureReason(errorMessage);
        } else {
            otpResponseData.setResponseStatus(true);
            String successMessage = this.responseValues.get("t2");
            otpResponseData.setResponseSuccessMessage(successMessage == null ? "" : successMessage);
        }
        loginNotifierHandler.post(new OtpNotifier(this, otpResponseData));
    }
}
