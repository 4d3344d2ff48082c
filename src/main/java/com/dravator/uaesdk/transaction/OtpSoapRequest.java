/*
 * Sends an OTP request as a SOAP 1.2 call to the wm149 operation and reports the outcome to the
 * listener. sendRequest escapes an inner de document into the p1 parameter and calls start(); if
 * building fails, it calls onResult itself with message 20004. onResult passes the reply through
 * extractSoapResult, which finds wm149Result and decrypts its text into TxMessage, then through
 * parseResponse and getErrorMessage, all sharing responseValues. The result goes to the listener
 * on the thread running onResult, and two AppConfig fields are reset on every outcome.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.OTPResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class OtpSoapRequest extends BaseRequestTask {
    private HashMap<String, String> responseValues = new HashMap();
    private Context context = null;
    private MSServiceControllerResponseListener listener = null;

    public OtpSoapRequest(Context context, MSServiceControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.urlString = SessionPrefs.getGatewayUrl();
    }

    public void sendRequest(String name, String value) {
        // The plain name and value appear only inside this mt3 block, which is encrypted before it
        // is placed in mt2.
        String mtTrans = "<mt3>" + ("<t1>" + name + "</t1>") + ("<t2>" + value + "</t2>") + "</mt3>";
        try {
            this.doOutput = true;
            // The inner document is written with &lt; and &gt; so it travels as the text of p1
            // rather than as child elements of the SOAP body; its mt1 carries the encoded name,
            // SDK version and AppConfig.lastPan unencrypted.
            this.bodyString = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + ("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" + ("<soap12:Body>" + ("<wm149 xmlns=\"MSWIPEGATEWAY\"><p1>" + ("&lt;de&gt;" + ("&lt;mt1&gt;" + ("&lt;t1&gt;" + MessageUtil.encode(name) + "&lt;/t1&gt;") + ("&lt;t2&gt;" + MessageUtil.encode(SessionPrefs.getVersion()) + "&lt;/t2&gt;") + ("&lt;t3&gt;" + MessageUtil.encode(AppConfig.lastPan) + "&lt;/t3&gt;") + "&lt;/mt1&gt;") + ("&lt;mt2&gt;&lt;t1&gt;" + MessageUtil.encrypt(mtTrans, this.context) + "&lt;/t1&gt;&lt;/mt2&gt;") + "&lt;/de&gt;") + "</p1></wm149>") + "</soap12:Body>") + "</soap12:Envelope>")).toString();
            this.rawBody = true;
            start();
        } catch (Exception e) {
            // A build failure reaches the listener through the normal result path with message
            // 20004 instead of being thrown to the caller.
            onResult("", MessageUtil.getMessage(this.context, 20004), "");
        }
    }

    /**
     * Collects the direct children of the first mt1, the same way as in the quoted request. It
     * always returns "".
     */
    public String parseResponse(String response) throws Exception {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(response));
            // The start value only lets the loop run. The first real event comes from next().
            int eventType = XmlPullParser.START_TAG;
            int mTabLevel = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName().toString();
                        if (mTabLevel == 1) {
                            // The event read ahead is not returned to the switch, so a child that
                            // opens with another tag stores nothing, and that inner tag is
                            // skipped.
                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                HashMap<String, String> map = this.responseValues;
                                if (text == null) {
                                    text = "";
                                }
                                map.put(tag, text);
                            } else if (eventType == XmlPullParser.END_TAG) {
                                this.responseValues.put(tag, "");
                            }
                        }
                        // Runs before the check that opens the first mt1, so the first mt1 moves
                        // the level from 0 to 1 only, not on to 2.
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
                        String eltName = parser.getName().toString();
                        if (mTabLevel == 1 && eltName.trim().equalsIgnoreCase("mt1")) {
                            // After the first mt1 closes, the level stays at -1, so any later mt1
                            // is ignored.
                            mTabLevel = -1;
                        }
                        if (mTabLevel > 1) {
                            if (eltName.trim().equalsIgnoreCase("mt1")) {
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
     * With t1="False" and t2="Bad OTP" this returns "Bad OTP"; with t1="True" it returns "", which
     * onResult treats as success.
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

    /**
     * Reads the text right after the first wm149Result start tag, matched trimmed and in any case,
     * or "" if no text follows. Text starting with "false" gives the failure text from index 6 on,
     * so "false|Expired" becomes "Expired"; other text is decrypted into TxMessage, or yields
     * 20003 if decryption throws. A reply without wm149Result returns "" and leaves TxMessage
     * unset, which onResult turns into 20005.
     */
    public String extractSoapResult(String response) throws Exception {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(response));
            // Starting from getEventType() instead of next() lets the first event, normally
            // START_DOCUMENT, go through the same checks.
            int eventType = parser.getEventType();
            boolean done = false;
            while (!done) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    done = true;
                } else if (eventType == XmlPullParser.START_TAG && "wm149Result".equalsIgnoreCase(parser.getName().trim())) {
                    eventType = parser.next();
                    String text = eventType == XmlPullParser.TEXT ? parser.getText() : "";
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < 5 && text.length() >= 5; i++) {
                        buffer.append(text.charAt(i));
                    }
                    if (buffer.toString().equalsIgnoreCase("false")) {
                        result = text.substring(6);
                    } else {
                        try {
                            String txMessage = MessageUtil.decrypt(text, this.context);
                            this.responseValues.put("TxMessage", txMessage == null ? "" : txMessage);
                        } catch (Exception e) {
                            result = MessageUtil.getMessage(this.context, 20003);
                        }
                    }
                    done = true;
                }
                // One more event is read after a match before the loop ends; at END_DOCUMENT
                // next() is not called again.
                if (eventType != XmlPullParser.END_DOCUMENT) {
                    eventType = parser.next();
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

    @Override
    public void onResult(String response, String message, String statusCode) {
        String errorMessage = message;
        if (errorMessage.length() == 0) {
            try {
                this.responseValues.clear();
                errorMessage = extractSoapResult(response);
                if (errorMessage.length() == 0) {
                    String result = this.responseValues.get("TxMessage");
                    if (result == null) {
                        errorMessage = MessageUtil.getMessage(this.context, 20005);
                    } else {
                        // Removes TxMessage and older keys so only this reply's mt1 children can
                        // count as t1 or t2; the decrypted text is already held in result.
                        this.responseValues.clear();
                        errorMessage = parseResponse(result);
                        if (errorMessage.length() == 0) {
                            errorMessage = getErrorMessage();
                        }
                    }
                }
            } catch (Exception e1) {
                // a failure while reading the response is reported as a failed request
                errorMessage = MessageUtil.getMessage(this.context, 20005);
            }
        }
        new Handler(this.context.getMainLooper());
        MSDataStore otpResponseData = new OTPResponseData();
        if (errorMessage.length() > 0) {
            otpResponseData.setResponseStatus(false);
            otpResponseData.setResponseFailureReason(errorMessage);
        } else {
            otpResponseData.setResponseStatus(true);
        }
        // These AppConfig fields are updated on every outcome, success or failure, before the
        // listener is told.
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = System.currentTimeMillis();
        // Called directly on the thread running onResult; after a build failure in sendRequest,
        // that is the caller's own thread.
        this.listener.onReponseData(otpResponseData);
    }
}
