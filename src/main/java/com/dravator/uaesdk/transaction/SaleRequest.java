/*
 * Sends a card sale to the sale endpoint and turns the server's reply into a
 * CardSaleReceiptResponseData for the caller's listener. submitSale checks the card data, amount
 * and listener, and builds an XML block. It encrypts that block, wraps it with encoded plain
 * fields in a JSON body, and calls start(). In onResult, checkTxResponse catches a leading "false"
 * and decrypts the payload, parseXml reads the zz element's fields, and getErrorMessage decides
 * success from them. The shared responses map carries data between these steps. The outcome is
 * posted to the main looper through ReceiptResponseTask.
 */
package com.dravator.uaesdk.transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleReceiptResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.error.MSwipeException;
import com.dravator.uaesdk.error.ResponseException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Submits a card sale to the server and delivers the receipt response.
 *
 */
public class SaleRequest extends BaseRequestTask {

    /**
     * Package-private so ReceiptResponseTask can call it on the main thread; submitSale refuses to
     * run while it is null.
     */
    MSServiceControllerResponseListener listener = null;
    private Context context = null;


    /**
     * Scratch map shared by the parsing steps. checkTxResponse stores the decrypted reply under
     * "TxMessage", onResult clears it, then parseXml fills it with the zz child tags that
     * getErrorMessage reads.
     */
    private HashMap<String, String> responses = new HashMap<String, String>();

    /**
     * Constructor used for initializing base request task for the sale request
     * @param context refers to activity context .
     * @param listener refers to erroll controller response listener .
     */
    public SaleRequest(Context context,
                       MSServiceControllerResponseListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // The endpoint is the session's sale base URL with "sale" appended, read when the request
        // object is created.
        urlString = SessionPrefs.getSaleUrl()+"sale";
    }

    /***
     * This method is used to check for TxResponse
     * @param xml XML response
     * @return empty string once the TxMessage is stored
     * @throws Exception throws Exception
     */

    protected String checkTxResponse(String xml) throws Exception {
        // The first five characters are compared with "false", ignoring case, to detect a
        // plain-text rejection before any decryption is tried.
        try {
            StringBuffer responderror = new StringBuffer();
            // When xml is shorter than five characters the loop stops at once, leaving the buffer
            // empty, so the check below fails and the text goes on to decryption; e.g. "abc" gives
            // "", which is not "false".
            for (int i = 0; i < 5; i++) {
                if (xml.length() >= 5) {
                    responderror.append(xml.charAt(i));
                } else break;
            }

            if (responderror.toString().equalsIgnoreCase("false")) {
                // The reason is everything after the sixth character, skipping "false" and one
                // separator; e.g. "false:Card blocked" gives "Card blocked". A reply of six
                // characters or fewer, such as a bare "false", falls back to message 20022.
                String reason = xml.length() > 6 ? xml.substring(6) : MessageUtil.getMessage(context,20022);
                throw new ResponseException(reason,
                        100,
                        MessageUtil.getMessage(context,20001));
            }
            String txMessage = null;
            {
                try {
                    // Anything not starting with "false" is treated as an encrypted payload; a
                    // null result is stored as an empty string so onResult still finds the key.
                    txMessage = MessageUtil.decrypt(xml, context);
                    if (txMessage == null)
                        txMessage = "";

                    responses.put("TxMessage", txMessage);
                    // An empty return means the decrypted text is now in responses, which onResult
                    // takes as the signal to parse it.
                    return "";
                } catch (Exception e) {
                    e.printStackTrace();
                    StringWriter stringWriter = new StringWriter();
                    e.printStackTrace(new PrintWriter(stringWriter));
                    // A decryption failure becomes error 102, with the full stack trace kept in
                    // the exception's detail.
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

    protected String getErrorMessage() throws Exception {
        // parseXml puts "zz" in the map only when it meets a zz element, so its absence means the
        // reply had no zz block: error 103 with message 20005.
        String TxMsgError = responses.get("zz");
        if (TxMsgError == null) {
            throw new ResponseException(
                    MessageUtil
                            .getMessage(context,20005),
                    103,
                    MessageUtil.getMessage(context,20001));

        }
        String errmsg = responses.get("e");
        if (errmsg == null) {
            errmsg = "";
        }
        // The b field carries the status: "n" (any case, trimmed) is a decline, and any other
        // value is a success, signalled by an empty return.
        String status = responses.get("b");
        if (status != null) {
            if (status.trim().equalsIgnoreCase("n")) {
                // A decline without e text is error 103 with message 20022; a decline with text is
                // error 100, using that text as the message.
                if (errmsg.length() == 0) {
                    throw new ResponseException(
                            MessageUtil.getMessage(context,20022),
                            103,
                            MessageUtil.getMessage(context,20019));
                } else {
                    throw new ResponseException(
                            errmsg,
                            100,
                            MessageUtil.getMessage(context,20001));

                }

            } else {
                return "";
            }
        } else {
            // Without a b field the reply always fails: non-empty e text becomes error 100, and an
            // empty one becomes error 103 with message 20005.
            if (errmsg.length() > 0) {
                throw new ResponseException(
                        errmsg,
                        100,
                        MessageUtil.getMessage(context,20001));
            } else {
                throw new ResponseException(
                        MessageUtil
                                .getMessage(context,20005),
                        103,
                        MessageUtil.getMessage(context,20001));
            }
        }
    }

    /**
     * This method is used to Submit a sale
     * @param txAmount Transation amount
     * @param panData    Card number
     * @param standId   StandID
     * @param date        Transaction Time Stamp
     * @param fo39TAG     FO39TAG
     * @param autoh         Value sent in the g field
     * @param trxno         TRXNumber
     */
    public void submitSale(String txAmount, String panData, String standId, String date,
                           String fo39TAG, String autoh, String trxno, String invno, boolean NoData, byte[] EmvData) throws Exception {

        // The checks run in the order card, amount, listener, so an empty card is reported as 106
        // even when the amount is also empty. A null panData or txAmount throws
        // NullPointerException from length() instead.
        if (panData.length() == 0) {
            throw new ServiceException(
                    MessageUtil.getMessage(context,20007),
                    106,
                    MessageUtil.getMessage(context,20001));
        }

        if (txAmount.length() == 0) {
            throw new ServiceException(
                    MessageUtil.getMessage(context,20014),
                    107,
                    MessageUtil.getMessage(context,20001));
        }

        // These ServiceExceptions are thrown before the try below, so they reach the caller as
        // they are, not wrapped as error 104.
        if (listener == null) {
            throw new ServiceException(
                    MessageUtil.getMessage(context,20002),
                    101,
                    MessageUtil.getMessage(context,20001));
        }


        MessageUtil.initialize(context);

        try {
            // Stored globally before the request is built; the d field below takes panData itself.
            AppConfig.lastPan = panData;

            // Builds the zz block by concatenation in the fixed tag order a, b, c, d, e, f, g, h,
            // j, k. It carries the merchant name, stand id, timestamp and FO39 tag, and is
            // encrypted whole below.
            String zz = "<zz>" + "<a>" + AppConfig.merchantName + "</a>" + "<b>" + standId + "</b>";
            zz = zz + "<c>" + date + "</c>" + "<d>" + fo39TAG + "</d>";

            // the e field is sent empty with a sale request
            zz = zz + "<e></e>" + "<f>True</f>";
            zz = zz + "<g>" + autoh + "</g>" + "<h>" + trxno + "</h>";
            zz = zz + "<j>true</j>" + "<k>" + invno + "</k>";
            zz = zz + "</zz>";

            // a holds encoded plain fields (amount, version, card data, EMV data); b holds the
            // encrypted zz block under key c.
            JSONObject a = new JSONObject();
            JSONObject b = new JSONObject();

            a.put("b", MessageUtil.encode(txAmount));
            a.put("c", MessageUtil.encode(SessionPrefs.getVersion()));
            a.put("d", MessageUtil.encode(panData));

            // EMV data is sent as an empty string when NoData is set or EmvData is null; otherwise
            // every byte from index 0 is encoded.
            if (NoData || EmvData == null)
                a.put("e", "");
            else
                a.put("e", MessageUtil.encodeBytes(EmvData, 0, EmvData.length));
            b.put("c", MessageUtil.encrypt(zz, context));

            // The body takes the shape {"act":"wm48","a":{b,c,d,e},"b":{"c":…}}; json, doOutput
            // and bodyString are all set on the inherited task before start() is called.
            JSONObject root = new JSONObject();
            root.put("act", "wm48");
            root.put("a", a);
            root.put("b", b);

            json = true;
            doOutput = true;

            bodyString = root.toString();
            start();
        } catch (Exception e) {
            // Any failure while building or encoding the body, or thrown from start(), is reported
            // as ValidationException 104 with the stack trace as detail.
            e.printStackTrace();

            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            MSwipeException uiException = new ValidationException(
                    MessageUtil.getMessage(context,20004),
                    104,
                    MessageUtil.getMessage(context,20001));

            uiException.setDetail(stringWriter
                    .toString());

            throw uiException;
        }
    }

    /***
     * This method is used for parsing XML
     * @param xmlstr XMl string
     * @return empty string
     * @throws Exception throws exception
     */
    protected String parseXml(String xmlstr) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // zzDepth is 0 before the first zz and 1 directly inside it. It goes higher inside nested
        // zz elements and becomes -1 once the outer zz closes, after which nothing more is read.
        int zzDepth = 0; // evaluate only the children of the parent zz tag
        try {
            parser.setInput(new StringReader(xmlstr));

            int eventType = XmlPullParser.START_TAG;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String tagname = parser.getName().toString();

                    // Only elements directly under the outer zz are captured. The next event is
                    // read at once: text becomes the value and an immediately closing tag stores
                    // "". Example: "<zz><b>y</b><e/></zz>" yields zz="", b="y", e="". If a child
                    // start tag follows instead, neither tag is stored.
                    if (zzDepth == 1) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            String testVal = parser.getText();
                            if (testVal == null)
                                testVal = "";
                            responses.put(tagname, testVal);
                        } else if (eventType == XmlPullParser.END_TAG)
                            responses.put(tagname, "");
                    }

                    // This test runs before the first-zz test so that the outer zz raises the
                    // depth only once, from 0 to 1.
                    if (zzDepth > 0 && tagname.trim().equalsIgnoreCase("zz"))  //nested zz tag
                        zzDepth++;
                    if (zzDepth == 0 && tagname.trim().equalsIgnoreCase("zz")) {  //if this is the first instance of zz tag then add zz to the map
                        zzDepth++;
                        // "zz" is stored with an empty value as the marker that getErrorMessage
                        // checks for.
                        responses.put("zz", "");
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tagname = parser.getName().toString();
                    // Closing the outer zz sets the depth to -1 rather than 0, so a second zz
                    // later in the document is not read.
                    if (zzDepth == 1 && tagname.trim().equalsIgnoreCase("zz")) //closing zz
                        zzDepth = -1;
                    if (zzDepth > 1 && tagname.trim().equalsIgnoreCase("zz")) //closing zz
                        zzDepth--;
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

    @Override
    public void onResult(String response, String errorDetail, String networkerror) {
        // errnoStr starts as "0" and is parsed into errno only when the outcome is a failure.
        int errno = 0;
        String errorCode = "";
        String erromsg = "";

        String errnoStr = "0";

        // A network error sets code 20037 and puts its text in errnoStr, which Integer.parseInt
        // later reads on failure, so it must be numeric. An exception caught below overwrites
        // both.
        if (networkerror != null && networkerror.length() > 0) {
            errorCode = MessageUtil.getMessage(context,20037);
            errnoStr = networkerror;
        }
        // A non-empty errorDetail skips all parsing and becomes the failure message directly.
        if (errorDetail.length() == 0) {
            String processedResponse = null;
            try {
                processedResponse = checkTxResponse(response);
                // Decrypt, parse and status check each run only while the previous step returned
                // an empty string. Any non-empty result ends the chain and becomes the failure
                // message.
                if (processedResponse.length() == 0) {
                    String parse = responses.get("TxMessage");
                    if (parse == null) {
                        processedResponse = MessageUtil
                                .getMessage(context,20005);
                        errorCode = MessageUtil.getMessage(context,20001);
                        // A missing TxMessage is reported as error 102 with message 20005 and code
                        // 20001.
                        errnoStr = "102";

                    } else {
                        // The map is cleared so the status check sees only fields parsed from this
                        // reply, not the TxMessage entry or earlier leftovers.
                        responses.clear();
                        processedResponse = parseXml(parse);
                        if (processedResponse.length() == 0) {
                            processedResponse = getErrorMessage();
                        }
                    }
                }
                erromsg = processedResponse;
            } catch (ResponseException e) {
                // The exception's code, reason and message fill errnoStr, errorCode and erromsg;
                // e.g. a decline carrying server text gives errno 100.
                errnoStr = "" + e.getErrorCode();
                errorCode = e.getReason();
                erromsg = e.getMessage();
            } catch (ValidationException e) {
                errnoStr = "" + e.getErrorCode();
                errorCode = e.getReason();
                erromsg = e.getMessage();
            } catch (Exception e) {
                // Any other exception, such as a parser error, is reported as error 101 with code
                // 20019 and message 20020.
                errnoStr = "101";
                errorCode = MessageUtil.getMessage(context,20019);
                erromsg = MessageUtil
                        .getMessage(context,20020);
            }

        } else
            erromsg = errorDetail;

        // The Handler targets the main looper so the listener runs on the main thread whatever
        // thread onResult runs on.
        Handler mHandler = new Handler(context.getMainLooper());

        CardSaleReceiptResponseData cardSaleResponseData = new CardSaleReceiptResponseData();
        // An empty erromsg is the only success condition. Failure copies the error number and
        // code; success uses message 20021.
        if (erromsg.length() > 0) {
            cardSaleResponseData.setResponseStatus(false);
            cardSaleResponseData.setResponseFailureReason(erromsg);

            if (errnoStr != null && errnoStr.length() > 0) {
                errno = Integer.parseInt(errnoStr);
                cardSaleResponseData.setErrorNo(errno);
            }
            cardSaleResponseData.setErrorCode(errorCode);
        } else {
            cardSaleResponseData.setResponseStatus(true);
            cardSaleResponseData.setResponseSuccessMessage(MessageUtil.getMessage(context,20021));
        }

        // ReceiptResponseTask also resets AppConfig.initialized and records the update time before
        // calling the listener.
        mHandler.post(new ReceiptResponseTask(SaleRequest.this,
                cardSaleResponseData));
    }
}
