/*
 * Sends a bank payment request to the gateway and turns the reply into an IPGBankResponseData for
 * the listener. sendPaymentRequest validates the input, records the customer in AppConfig, builds
 * an XML body with an encrypted inner block and starts the request task, and BaseRequestTask then
 * calls onResult. onResult checks the raw reply, decrypts it, parses the bank XML into
 * parsedValues and bankName, and derives an error message from those values. Outcomes, including
 * input failures, reach the listener through a Runnable posted to the main looper.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.IPGBankResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class IpgBankResponseHandler extends BaseRequestTask {

    /**
     * Shared by validateResponse, parseBankXml and getErrorMessage: it holds TxMessage after
     * decryption, then is cleared and refilled with the "d" marker plus Error and ErrMsg from the
     * bank XML.
     */
    public HashMap<String, String> parsedValues = new HashMap<String, String>();
    /**
     * Set from the <c> tag read by parseBankXml and reported only on success.
     */
    public String bankName = "";
    Context context = null;
    MSServiceControllerResponseListener listener = null;

    public IpgBankResponseHandler(Context context, MSServiceControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Requests go to the gateway URL read from SessionPrefs when the handler is constructed.
        urlString = SessionPrefs.getGatewayUrl();
    }

    /**
     * Returns an empty string and stores the decrypted reply under TxMessage when the reply is
     * accepted; otherwise it throws. A reply starting with "false" (any case) is a server
     * rejection whose text starts at index 6, e.g. "false:Card blocked" becomes a
     * ResponseException with number 100 and message "Card blocked". A decryption failure becomes a
     * ValidationException with number 102, carrying the 20003 message and its stack trace as
     * detail.
     */
    protected String validateResponse(String response) throws Exception {
        try {
            StringBuffer bf = new StringBuffer();
            // Copies the first five characters only when the reply has at least five, so shorter
            // replies leave the buffer empty and go on to decryption.
            for (int i = 0; i < 5 && response.length() >= 5; i++) {
                bf.append(response.charAt(i));
            }
            if (bf.toString().equalsIgnoreCase("false")) {
                // Index 6 skips the word "false" and one separator character.
                String errMsg = response.substring(6);
                throw new ResponseException(errMsg, 100, MessageUtil.getMessage(context, 20001));
            }
            try {
                String txMessage = MessageUtil.decrypt(response, context);
                parsedValues.put("TxMessage", txMessage == null ? "" : txMessage);
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                MSwipeException msException = null;
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                msException = new ValidationException(MessageUtil.getMessage(context, 20003), 102, MessageUtil.getMessage(context, 20001));
                msException.setDetail(sw.toString());
                throw msException;
            }
        } catch (ResponseException responseException) {
            // The rejection's own stack trace is attached as detail before it is rethrown to
            // onResult.
            responseException.printStackTrace();
            StringWriter sw1 = new StringWriter();
            responseException.printStackTrace(new PrintWriter(sw1));
            responseException.setDetail(sw1.toString());
            throw responseException;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns "" for success, else the failure text. If parseBankXml saw the outer <d>, a
     * non-empty ErrMsg is returned, an empty ErrMsg gives the 20005 message and no ErrMsg at all
     * means success; without the <d> marker the reply is treated as unreadable and 20005 is
     * returned.
     */
    public String getErrorMessage() {

        String status = parsedValues.get("d");
        if (status != null) {
            String strMsg = parsedValues.get("ErrMsg");
            if (strMsg != null)
                if (strMsg.length() > 0)
                    return strMsg;
                else
                    return MessageUtil.getMessage(context, 20005);
            else
                return "";
        }
        return MessageUtil.getMessage(context, 20005);
    }

    /**
     * Account is checked before name. Those two checks are reported with their own message and
     * code (106, 107); any other failure here as the 20004 failure with error number 104.
     */
    public void sendPaymentRequest(String customerName, String accountNumber, String negotiableArea, String agentAccount, String agentNumber) {
        try {
            if (accountNumber.length() == 0)
                throw new ServiceException((MessageUtil.getMessage(context, 20007)), 106, MessageUtil.getMessage(context, 20001));
            if (customerName.length() == 0)
                throw new ServiceException((MessageUtil.getMessage(context, 20014)), 107, MessageUtil.getMessage(context, 20001));

            // These static AppConfig fields keep the account and name of the latest request even
            // if it later fails.
            AppConfig.lastPan = accountNumber;
            AppConfig.customerName = customerName;

            doOutput = true;
            // Agent details go into an inner <zz> block that is encrypted as a whole and embedded
            // in the <c> element of the outer envelope.
            String strXML = "<zz>" + "<a>" + negotiableArea + "</a>";
            strXML += "<b>" + agentAccount + "</b>";
            strXML += "<c>" + agentNumber + "</c>";
            strXML += "</zz>";
            StringBuffer strBuf = new StringBuffer("");
            // The act=wm168 envelope, with name, SDK version and account passed through
            // MessageUtil.encode, is wrapped in double quotes and sent as a JSON string body.
            strBuf.append("\"");
            strBuf.append("<d act=wm168>" + "<p>" + "<d>" + "<a>" + "<b>" + MessageUtil.encode(customerName) + "</b>"
                    + "<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>"
                    + "<d>" + MessageUtil.encode(accountNumber) + "</d>" + "</a>" + "<b>" + "<c>" + MessageUtil.encrypt(strXML, context) + "</c>" + "</b>" + "</d>"
                    + "</p>" + "</d>");
            strBuf.append("\"");
            json = true;
            doOutput = true;
            server = HostType.MSWIPETECH;
            bodyString = strBuf.toString();
            // start() hands the request to BaseRequestTask, which reports back through onResult.
            start();
        } catch (Exception e) {
            // Failures before start(), including a null argument failing on length(), are posted
            // to the main looper as an unsuccessful IPGBankResponseData with an empty stack trace.
            Handler mHandler = new Handler(Looper.getMainLooper());
            final IPGBankResponseData ipgBankResponseData = new IPGBankResponseData();
            ipgBankResponseData.setResponseStatus(false);
            ipgBankResponseData.setResponseFailureReason(e instanceof ServiceException ? e.getMessage() : MessageUtil.getMessage(context, 20004));
            ipgBankResponseData.setExceptoinStackTrace("");
            ipgBankResponseData.setErrorCode(MessageUtil.getMessage(context, 20001));
            ipgBankResponseData.setErrorNo(e instanceof ServiceException ? ((ServiceException) e).getErrorCode() : 104);
            mHandler.post(new BankPaymentErrorPoster(this, ipgBankResponseData));
        }
    }

    /**
     * Walks the decrypted reply with a pull parser. It marks "d" in parsedValues at the first <d>,
     * and while only that one <d> has been opened it reads c into bankName and Error and ErrMsg
     * into parsedValues once any <zz> start tag has been seen. End tags are not tracked, so a
     * second <d> anywhere stops the reading. Example: <d><zz><c>Test Bank</c></zz></d> sets
     * bankName to Test Bank with no ErrMsg, which getErrorMessage reads as success.
     */
    public String parseBankXml(String txMessage) throws Exception {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(txMessage));
            int eventType = parser.getEventType();
            // nesting depth of <d>
            int dDepth = 0;
            // set once a <zz> block is met directly inside the outer <d>
            boolean hasZz = false;

            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    // The field check runs before the depth update below, so the <d> tag that sets
                    // the depth to 1 is never itself read as a field.
                    if (dDepth == 1) {
                        if (tagName.equalsIgnoreCase("zz")) {
                            hasZz = true;
                        } else if (hasZz) {
                            if (tagName.equalsIgnoreCase("c")) {
                                // nextText moves the parser to this element's end tag, so the loop
                                // resumes after it.
                                String stringValue = parser.nextText();
                                bankName = ((stringValue == null) ? "" : stringValue);
                            } else if (tagName.equalsIgnoreCase("Error")) {
                                String stringValue = parser.nextText();
                                parsedValues.put("Error", (stringValue == null) ? "false" : stringValue);
                            } else if (tagName.equalsIgnoreCase("ErrMsg")) {
                                String stringValue = parser.nextText();
                                parsedValues.put("ErrMsg", (stringValue == null) ? "false" : stringValue);
                            }
                        }
                    }
                    // Tested before the depth-zero case so the first <d> raises the depth only
                    // once, from 0 to 1.
                    if ((dDepth > 0) && (parser.getName().trim().equalsIgnoreCase("d")))
                        dDepth++;
                    if ((dDepth == 0) && (parser.getName().trim().equalsIgnoreCase("d"))) {
                        dDepth++;
                        parsedValues.put("d", "");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return "";
    }

    /**
     * A non-empty exceptionMessage from the transport is reported as-is and the reply is not read.
     * Otherwise the reply goes through validateResponse, parseBankXml and getErrorMessage, and an
     * empty result means success with bankName. An MSwipeException with a message keeps that
     * message; any other exception, or an empty message, gives the 20005 text.
     */
    @Override
    public void onResult(String response, String exceptionMessage, String exceptionStacktrace) {
        String exceptionTemp = exceptionMessage;
        if (exceptionMessage.length() == 0) {
            try {
                // Cleared before validation and again before parsing, because TxMessage and the
                // parsed tags share one map and getErrorMessage must see only the parsed tags.
                parsedValues.clear();
                exceptionTemp = validateResponse(response);
                if (exceptionTemp.length() == 0) {
                    String strMessage = parsedValues.get("TxMessage");
                    if (strMessage == null) {
                        exceptionTemp = MessageUtil.getMessage(context, 20005);
                    } else {
                        parsedValues.clear();
                        exceptionTemp = parseBankXml(strMessage);
                        if (exceptionTemp.length() == 0)
                            exceptionTemp = getErrorMessage();
                    }
                }
            } catch (Exception e) {
                String errMsg = (e instanceof MSwipeException) ? e.getMessage() : null;
                exceptionTemp = (errMsg != null && errMsg.length() > 0) ? errMsg : MessageUtil.getMessage(context, 20005);
            }
        }
        final String EXCEPTION_MESSAGE = exceptionTemp;
        // The listener is called on the main thread through BankPaymentResultPoster.
        Handler mHandler = new Handler(context.getMainLooper());
        final IPGBankResponseData ipgBankResponseData = new IPGBankResponseData();
        if (EXCEPTION_MESSAGE.length() > 0) {
            ipgBankResponseData.setResponseStatus(false); // error
            ipgBankResponseData.setResponseFailureReason(EXCEPTION_MESSAGE);
        } else {
            ipgBankResponseData.setResponseStatus(true); // success
            ipgBankResponseData.setmBankName(bankName);
        }
        mHandler.post(new BankPaymentResultPoster(this, ipgBankResponseData));
    }

}
