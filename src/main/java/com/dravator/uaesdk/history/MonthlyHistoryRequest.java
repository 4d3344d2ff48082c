/*
 * Requests monthly transaction totals from the gateway and hands the outcome to a listener on the
 * main thread. buildMonthlyRequest encrypts an inner request, wraps it in an envelope with the
 * token, version and card number, and starts the inherited request task. The reply reaches
 * onResult, which runs processRawResponse and then parseMonthlyResponse. processRawResponse
 * catches a "false" prefix or decrypts the body into resultMap, and parseMonthlyResponse fills
 * historyList from the JSON array. Every failure becomes a failure reason on a
 * HistoryResponseData, and success carries historyList; either is posted to the main looper.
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

public class MonthlyHistoryRequest extends BaseRequestTask {

	/**
	 * Carries the decrypted body from processRawResponse to onResult under the key "TxMessage".
	 */
	private HashMap<String, String> resultMap = new HashMap<String, String>();
	private Context context = null;
	MSServiceControllerResponseListener listener = null;
	/**
	 * Filled by parseMonthlyResponse. Nothing here clears it, so a second response on the same
	 * instance appends after the earlier rows.
	 */
	public ArrayList<HistoryData> historyList = new ArrayList<HistoryData>();

	public MonthlyHistoryRequest(Context context,
			MSServiceControllerResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.urlString = SessionPrefs.getGatewayUrl();

	}

	public void buildMonthlyRequest(String msgTkn, String cardNo, String date) {
		try {
			MessageUtil.initialize(this.context);
			AppConfig.lastPan = cardNo;
			this.doOutput = true;
			String reqStr = "<zz>";
			// A date of "M", in any case, sends an empty merchant tag; any other date sends the
			// merchant name.
			if (date.equalsIgnoreCase("M")) {
				reqStr = reqStr + "<a></a>";
			} else {
				reqStr = reqStr + "<a>" + AppConfig.getMerchantName() + "</a>";
			}
			reqStr = reqStr + "<b></b>";
			reqStr = reqStr + "<c>" + date + "</c>";
			reqStr = reqStr + "</zz>";
			// Only reqStr is encrypted. Token, version and card number pass through
			// MessageUtil.encode, and the whole body is wrapped in double quotes.
			StringBuffer sb = new StringBuffer("");
			sb.append("\"<d act=wm122>");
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
			// Any exception while building, such as a null date, posts a failure to the main
			// looper instead of throwing. It carries error number 104, reason message 20004 and
			// code message 20001.
			Handler uiHandler = new Handler(Looper.getMainLooper());
			HistoryResponseData errResponse = new HistoryResponseData();
			errResponse.setResponseStatus(false);
			errResponse.setResponseFailureReason(MessageUtil.getMessage(this.context,
					20004));
			errResponse.setExceptoinStackTrace("");
			errResponse.setErrorCode(MessageUtil.getMessage(this.context, 20001));
			errResponse.setErrorNo(104);
			uiHandler.post(new MonthlyHistoryErrorPoster(this, errResponse));
		}
	}

	/**
	 * Returns the server's error text for a "false" prefix, or "" after storing the decrypted body
	 * in resultMap. For example, "false:Bad token" returns "Bad token", because substring(6) also
	 * skips the character at index 5. A bare "false" makes substring(6) throw, and a null response
	 * throws on length(); both reach onResult's catch. An empty text after the prefix returns "",
	 * so onResult finds no TxMessage and reports message 20005.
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
				return errMsg;

			}
			try {

				String result = MessageUtil.decrypt(response, context);
				// A null result is stored as "", which later fails to parse and is reported as a failure.
				this.resultMap
						.put("TxMessage", result != null ? result : "");

			}  catch (Exception ex) {
				// A decryption failure becomes a ValidationException with code 102, message 20003
				// and the stack trace as detail.
				ex.printStackTrace();
				StringWriter errors = new StringWriter();
				ex.printStackTrace(new PrintWriter(errors));
				MSwipeException mex = new ValidationException(
						MessageUtil.getMessage(context, 20003), 102,
						MessageUtil.getMessage(context, 20001));
				mex.setDetail(errors.toString());
				throw mex;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return "";
	}

	/**
	 * A non-empty incoming hostException skips parsing and is used as the failure reason. It must
	 * not be null, since length() is called on it.
	 */
	@Override
	public void onResult(String response, String hostException,
			String requestBody) {
		if (hostException.length() == 0) {
			try {
				// Cleared first so that a TxMessage left by an earlier response cannot be parsed
				// again.
				this.resultMap.clear();
				hostException = processRawResponse(response);
				if (hostException.length() == 0) {
					String enctext = this.resultMap.get("TxMessage");
					if (enctext == null) {
						String errMsg = MessageUtil.getMessage(this.context, 20005);
						hostException = errMsg;
					} else {
						this.resultMap.clear();
						hostException = parseMonthlyResponse(enctext);
					}
				}
			} catch (Exception e) {
				// Any exception from decryption or parsing collapses to message 20033, and the
				// exception's own text is not passed on.
				hostException = MessageUtil.getMessage(this.context, 20033);

			}
		}
		Handler uiHandler = new Handler(this.context.getMainLooper());

		HistoryResponseData errResponse = new HistoryResponseData();
		if (hostException.length() > 0) {
			errResponse.setResponseStatus(false);
			errResponse.setResponseFailureReason(hostException);

		} else {

			errResponse.setHistoryData(historyList);

			errResponse.setResponseStatus(true);

		}

		uiHandler.post(new MonthlyHistoryResultPoster(this, errResponse));
	}

	/**
	 * Rows need MonthAlias, TrxAmount, TrxCount and MonthId. A JSONException is rethrown, so
	 * malformed or empty JSON is reported as a failure. Error "True" on the first
	 * element returns its ErrMsg.
	 */
	public String parseMonthlyResponse(String response) throws Exception {
		int i = 0;
		try {

			if (response != null) {
				try {

					JSONArray arrayResponse = new JSONArray(response);
					JSONObject objError = (JSONObject) arrayResponse
							.getJSONObject(0);
					// A first element whose Error is anything but "True" adds no rows and returns
					// "", which onResult reports as success.
					if (objError.has("Error")) {
						if (objError.getString("Error").equalsIgnoreCase(
								"True")) {
							String responseReason = objError
									.getString("ErrMsg");
							return responseReason;
						}

					} else {
						// A missing required key on any row throws, and the rows added before it
						// stay in historyList.
						for (i = 0; i < arrayResponse.length(); i++) {
							objError = (JSONObject) arrayResponse
									.getJSONObject(i);
							HistoryData historydata = new HistoryData();
							historydata.setMonthAlias(objError.getString("MonthAlias"));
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
				// onResult never passes null here, since it checks enctext first.
				Toast.makeText(context, "no data found",
						Toast.LENGTH_SHORT).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
			throw (e);
		}
		return "";
	}

}
