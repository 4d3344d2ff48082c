/*
 * Fetches summary totals from the gateway and delivers them as a SummaryDetailsResponseData to the
 * listener. requestSummary encrypts the date range and filter, encodes the stand id, version and
 * date, wraps them in an XML body and calls start(). onResult checks the reply for a leading
 * "false", decrypts it and reads the fields in and after the de element with parseDetailsXml.
 * getErrorMessage then decides whether those fields describe a failure, and responseFields carries
 * data between these steps. On success t2 to t7 fill the result, which is posted to the main
 * looper through SummaryResponseTask.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.SummaryDetailsResponseData;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class for fetching summary data.
 *
 */
public class SummaryRequest extends BaseRequestTask {

    /**
     * Package-private so SummaryResponseTask can reach it; no null check is made before a request.
     */
    MSServiceControllerResponseListener listener = null;
    /**
     * Holds "TxMessage" first and, after a clear, the fields parsed from the reply, which onResult
     * reads on success.
     */
    public HashMap<String, String> responseFields = new HashMap<String, String>();

    int state = 0;
    String message = "";
    Context context = null;
    Handler handler = null;

    /**
     * Constructor used for initializing base request task for the summary request
     * @param context refers to activity context .
     * @param listener refers to erroll controller response listener .
     */
    public SummaryRequest(Context context,
                          MSServiceControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Unlike the sale request, the gateway URL is used as is, with no path appended.
        urlString = SessionPrefs.getGatewayUrl();
    }

    /**
     * XML Parsing for Summary Details
     *
     * @param xmlstr xml string
     * @return empty string
     * @throws Exception throws
     */
    public String parseDetailsXml(String xmlstr) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // tag turns true at the first de start tag and stays true for the rest of the document, so
        // listed tags anywhere after it are read, not only its children.
        boolean tag = false;
        // Only these names are stored, matched case-sensitively; the de tag itself is matched
        // ignoring case and surrounding spaces.
        String[] items = {"ErrMsg", "t1", "t2", "t3", "t4", "t5", "t6", "t7"};
        try {
            parser.setInput(new StringReader(xmlstr));

            int eventType = XmlPullParser.START_TAG;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("de".equalsIgnoreCase(parser.getName().trim())) {
                        // The de marker lets getErrorMessage tell a reply with no de element from
                        // one whose fields are empty.
                        responseFields.put("de", "");
                        tag = true;
                        continue;
                    }
                    if (tag) {
                        String tagname = parser.getName().toString();
                        for (int i = 0; i < items.length; i++) {
                            if (items[i].equals(tagname)) {
                                // Text after a listed tag becomes its value; an immediate end tag
                                // stores "". Example: "<de><ErrMsg></ErrMsg><t2>150.00</t2></de>"
                                // yields de="", ErrMsg="", t2="150.00".
                                eventType = parser.next();
                                if (eventType == XmlPullParser.TEXT) {
                                    String testVal = parser.getText();
                                    if (testVal == null)
                                        testVal = "";
                                    responseFields.put(tagname, testVal);
                                } else if (eventType == XmlPullParser.END_TAG) {
                                    responseFields.put(tagname, "");
                                }

                                break;
                            }
                        }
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

    /***
     * This method is used to check for Error Response
     * @param xml XML response string
     * @return empty string once the TxMessage is stored
     * @throws Exception throws Exception
     */
    protected String checkErrorResponse(String xml) throws Exception {
        try {
            StringBuffer responderror = new StringBuffer();
            for (int i = 0; i < 5; i++) {
                if (xml.length() >= 5) {
                    responderror.append(xml.charAt(i));
                } else break;
            }

            // Same first-five-character check as the sale request; a reply shorter than five
            // characters skips it and goes to decryption.
            if (responderror.toString().equalsIgnoreCase("false")) {
                // The reason is the text after the sixth character, e.g. "false:No records" gives
                // "No records".
                String reason = xml.substring(6);
                throw new ResponseException(reason,
                        100,
                        MessageUtil.getMessage(context,20001));
            }
            String txMessage = null;
            {
                try {
                    // Replies not starting with "false" are decrypted whole; null becomes "" and
                    // the result is kept under "TxMessage" for onResult.
                    txMessage = MessageUtil.decrypt(xml, context);
                    if (txMessage == null)
                        txMessage = "";

                    responseFields.put("TxMessage", txMessage);
                    return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    StringWriter stringWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(stringWriter));
                    // A decryption failure is raised as error 102 with the stack trace as detail.
                    MSwipeException uiException = new ValidationException(
                            MessageUtil.getMessage(context,20003),
                            102,
                            MessageUtil.getMessage(context,20001));
                    uiException.setDetail(stringWriter.toString());
                    throw uiException;
                }
            }
        } catch (ResponseException e) {
            e.printStackTrace();
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            e.setDetail(stringWriter.toString());
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * This method is used to request for a summary
     * @param standId   Terminal ID
     * @param date        Transaction Time Stamp
     * @param startdate    Start Date
     * @param enddate   End Date
     * @param filter    Filter for the request
     * @throws Exception throws Exception
     */
    public void requestSummary(String standId, String date, String startdate, String enddate, String filter) throws Exception {

        MessageUtil.initialize(context);
        // The date parameter is stored in AppConfig.lastPan and sent, encoded, as the t3 field of
        // mt1 below.
        AppConfig.lastPan = date;

        json = true;
        // mt3 carries merchant name, start date, end date and filter, and is encrypted whole into
        // mt2. An empty enddate yields only an empty t3; otherwise t3 appears twice, first with
        // enddate, then empty.
        String mt3 = "<mt3>" + "<t1>" + AppConfig.getMerchantName() + "</t1>";
        mt3 = mt3 + "<t2>" + startdate + "</t2>";
        if (enddate.length() > 0)
            mt3 = mt3 + "<t3>" + enddate + "</t3>";
        mt3 = mt3 + "<t3></t3>";
        mt3 = mt3 + "<t4>" + filter + "</t4>";
        mt3 = mt3 + "</mt3>";
        StringBuffer request = new StringBuffer("");
        // The body is a string wrapped in literal double quotes: "<d
        // act=wm36><p1><de><mt1>…</mt1><mt2>…</mt2></de></p1></d>".
        request.append("\"<d act=wm36>" + "<p1>");
        request.append("<de>");

        String mt1 = "<mt1>";
        // mt1 fields are encoded one by one rather than encrypted: t1 is the stand id, t2 the
        // version from SessionPrefs, t3 the date.
        mt1 = mt1 + "<t1>" + MessageUtil.encode(standId) + "</t1>";
        mt1 = mt1 + "<t2>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</t2>";
        mt1 = mt1 + "<t3>" + MessageUtil.encode(AppConfig.lastPan) + "</t3>";
        mt1 = mt1 + "</mt1>";
        request.append(mt1);

        String mt2 = "<mt2><t1>";
        mt2 = mt2 + MessageUtil.encrypt(mt3, context) + "</t1></mt2>";
        request.append(mt2);

        request.append("</de>");
        request.append("</p1>" + "</d>\"");
        doOutput = true;
        bodyString = request.toString();
        start();
    }

    @Override
    public void onResult(String response, String errorDetail, String networkError) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        String processedResponse = "";
        if (errorDetail.length() == 0) {
            try {
                // Clearing first discards fields from an earlier request, so a stale de or t2
                // cannot make this reply look successful.
                responseFields.clear();

                processedResponse = checkErrorResponse(response);
                if (processedResponse.length() == 0) {
                    // Without TxMessage the reply is a failure with message 20005.
                    String parse = responseFields.get("TxMessage");
                    if (parse == null) {
                        processedResponse = MessageUtil
                                .getMessage(context,20005);
                    } else {
                        // Cleared again so the error check sees only fields parsed from this
                        // reply.
                        responseFields.clear();
                        processedResponse = parseDetailsXml(parse);
                        if (processedResponse.length() == 0) {
                            // An empty result here means the reply counts as a success and its t
                            // fields are used.
                            processedResponse = getErrorMessage(null);
                            if (processedResponse.length() == 0) {

                            }
                        }

                    }
                }

            } catch (Exception e) {
                // Every exception, whether a "false" rejection or a decryption or parse failure,
                // is reported as message 20005.
                processedResponse = MessageUtil
                        .getMessage(context,20005);
                e.printStackTrace();
            }
        } else
            processedResponse = errorDetail;

        SummaryDetailsResponseData summaryResponse = new SummaryDetailsResponseData();
        // Any non-empty text means failure; only the reason is set, with no error number or code.
        if (processedResponse.length() > 0) {
            summaryResponse.setResponseStatus(false);
            summaryResponse.setResponseFailureReason(processedResponse);

        } else {
            summaryResponse.setResponseStatus(true);
            // t2 to t7 become sale amount, card count, void amount, void count, total amount and
            // total of sales and voids; absent fields become "". t1 is not read.
            summaryResponse.setSaleAmount(responseFields.get("t2") == null ? "" : responseFields.get("t2"));
            summaryResponse.setCardCount(responseFields.get("t3") == null ? "" : responseFields.get("t3"));
            summaryResponse.setVoidAmount(responseFields.get("t4") == null ? "" : responseFields.get("t4"));
            summaryResponse.setVoidCount(responseFields.get("t5") == null ? "" : responseFields.get("t5"));
            summaryResponse.setTotalAmount(responseFields.get("t6") == null ? "" : responseFields.get("t6"));
            summaryResponse.setTotalSalesAndVoids(responseFields.get("t7") == null ? "" : responseFields.get("t7"));
        }

        // Posted to the main looper so SummaryResponseTask calls the listener on the main thread.
        Handler mHandler = new Handler(context.getMainLooper());
        mHandler.post(new SummaryResponseTask(SummaryRequest.this, summaryResponse));
    }

    /***
     * This Method is used to get Error Message from server
     * @param aErrorType error type
     * @return error message(Success or Failure)
     */
    public String getErrorMessage(StringBuffer aErrorType) {
        // A missing de marker means the decrypted text had no de element, reported as message
        // 20005.
        String TxMsgError = responseFields.get("de");
        if (TxMsgError == null) {
            return MessageUtil
                    .getMessage(context,20005);
        }
        // An absent ErrMsg means success, returned as "", while a present but empty ErrMsg is a
        // failure with message 20005.
        String errmsg = responseFields.get("ErrMsg");
        if (errmsg == null) {
            return "";
        } else if (errmsg.length() == 0) {
            return MessageUtil
                    .getMessage(context,20005);
        }
        // The server text "no data found", in any case, is replaced with message 20035; any other
        // ErrMsg text is returned as the failure message.
        if (errmsg.equalsIgnoreCase("no data found"))
            return MessageUtil
                    .getMessage(context,20035);
        return errmsg;
    }

}
