/*
 * Sends an encrypted sale request and reports its outcome as a SaleResponse. sendSale checks the
 * required fields, builds a JSON body holding encoded customer fields and an encrypted XML
 * payload, and calls start(); failures while building are posted to the main thread at once.
 * onResult runs decodeResponse, which decrypts into rawResponse, then validateResponse, which
 * reads transactionRequestId from the JSON, and posts the resulting SaleResponse on the main
 * looper.
 */
package com.dravator.uaesdk.service.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.error.SdkException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.service.sale.response.SaleResponse;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class SaleRequest extends BaseRequestTask {
	private Context context = null;
	MSServiceControllerResponseListener listener = null;
	/**
	 * Decrypted reply body, set by decodeResponse and read by onResult.
	 */
	private String rawResponse = "";
	/**
	 * Filled by validateResponse and copied into the success response.
	 */
	private String transactionRequestId = "";
	/**
	 * Constructor for SaleRequest Class
	 */
	public SaleRequest(Context context, MSServiceControllerResponseListener l) {
		super(context);
		this.context = context;
		this.listener = l;
		// The endpoint is the sale base URL with "sale" appended.
		this.urlString = SessionPrefs.getSaleUrl()+"sale";
	}
	/**
	 * This method is used to decode sale response and retrieve the response
	 * params.
	 * 
	 * @param responseXml
	 * @return validationmessage
	 * @throws Exception
	 */
	protected String decodeResponse(final String responseXml) throws Exception {
		try {
			StringBuffer txtResp = new StringBuffer();
			// A reply starting with "false" is not decrypted: its text from the seventh character
			// on is returned as the error, e.g. "false:Declined" gives "Declined". Replies shorter
			// than five characters go straight to decryption.
			for (int i = 0; i < 5 && responseXml.length() >= 5; i++) {
				txtResp.append(responseXml.charAt(i));
			}
			if (txtResp.toString().equalsIgnoreCase("false")) {
				return responseXml.substring(6);
			}
			
			try {
				// An empty return means rawResponse now holds the decrypted body; a decryption
				// failure becomes ValidationException 102 with the stack trace as detail.
				this.rawResponse = MessageUtil.decrypt(responseXml, context);
				return "";
			} catch (Exception e) {
				e.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				SdkException mse = new ValidationException(MessageUtil.getMessage(context, 20003), 102, MessageUtil.getMessage(context,20001));
				mse.setDetail(sw.toString());
				throw mse;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * This method is used to validate the sale response .
	 * 
	 * @param rawResponse
	 * @return validationmessage
	 * @throws Exception
	 */
	public String validateResponse(final String rawResponse) throws Exception {

		try {

			JSONObject jObject;
			try {
				// A body that is not a JSON object fails with message 20005.
				jObject = new JSONObject(rawResponse);
			} catch (Exception e) {
				return MessageUtil.getMessage(context, 20005);
			}
			try {
				// status must be present and boolean. false returns responseMessage when present,
				// else 20005; true falls through to the id check. E.g.
				// {"status":false,"responseMessage":"Card declined"} returns "Card declined".
				if(jObject.has("status")){
					if(!jObject.getBoolean("status")){
						if (jObject.has("responseMessage")) {
							return jObject.getString("responseMessage");
						}
						else return MessageUtil.getMessage(context, 20005);

					}
				}
				else
					return MessageUtil.getMessage(context, 20005);
			} catch (Exception e) {
				return MessageUtil.getMessage(context, 20005);
			}


			try {
				// E.g. {"status":true,"responseData":{"transactionRequestId":"T1"}} stores "T1" in
				// the field and returns "".
				JSONObject responseData = jObject.getJSONObject("responseData");
				if ((responseData.has("transactionRequestId"))) {
					transactionRequestId = responseData
							.getString("transactionRequestId");
				} else return MessageUtil.getMessage(context, 20005);
			} catch (Exception e) {
				// a missing or unreadable response data block fails validation
				return MessageUtil.getMessage(context, 20005);
			}

			return "";
		} catch (Exception e) {
			throw e;
		}

	}
	/**
	 * This method is used to make the sale request.
	 * 
	 */
	public void sendSale(String customerName, String lastFour,
			String refno, String desc) {
		try {
			// lastFour is checked before customerName, so with both empty the error is 106. A null
			// argument throws NullPointerException here, which the catch reports as 104.
			if (lastFour.length() == 0) {
				throw new ServiceException(MessageUtil.getMessage(context, 20007),
						106, MessageUtil.getMessage(context, 20001));
			} else if (customerName.length() == 0) {
				throw new ServiceException(MessageUtil.getMessage(context, 20014),
						107, MessageUtil.getMessage(context, 20001));
			}
			// MessageUtil must be initialised before encode and encrypt; lastPan and customerName
			// are also stored globally.
			MessageUtil.initialize(context);
			AppConfig.lastPan = lastFour;
			AppConfig.customerName = customerName;
			json = true;
			doOutput = true;

			// The XML payload combines session values with refno and desc plus fixed values in e,
			// f and g; it is encrypted as one string into b.c.
			String xmlData = "<zz>";
			xmlData = xmlData + "<a>" + SessionPrefs.getKeyCustCode() + "</a>";
			xmlData = xmlData + "<b>" + SessionPrefs.getAuxField2() + "</b>";
			xmlData = xmlData + "<c>" + SessionPrefs.getAuxField1()
					+ "</c>";
			xmlData = xmlData + "<d>" + refno + "</d>";
			xmlData = xmlData + "<e>" + "Purchase" + "</e>";
			xmlData = xmlData + "<f>" + "784" + "</f>";
			xmlData = xmlData + "<g>" + "" + "</g>";
			xmlData = xmlData + "<h>" + desc + "</h>";
			xmlData = xmlData + "</zz>";

			JSONObject objectData = new JSONObject();
			JSONObject objectParams = new JSONObject();

			JSONObject requestData = new JSONObject();

			objectData.put("b", MessageUtil.encode(customerName));
			objectData.put("c", MessageUtil.encode(SessionPrefs.getVersion()));
			objectData.put("d", MessageUtil.encode(lastFour));

			objectParams.put("c", MessageUtil.encrypt(xmlData, context));

			// Resulting body: {"act":"wm195","a":{"b","c","d" encoded},"b":{"c":encrypted XML}}.
			requestData.put("act", "wm195");
			requestData.put("a", objectData);
			requestData.put("b", objectParams);

			doOutput = true;
			json = true;

			this.bodyString = requestData.toString();
			
			// start() comes last, after the body and flags are set.
			this.start();
		} catch (Exception exception) {
			// The empty-field errors 106 and 107 are reported with their own code and message, and
			// every other failure while building the request as error 104. The listener is called later,
			// on the main thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			SaleResponse saleResponse = new SaleResponse();
			saleResponse.setResponseStatus(false);
			saleResponse.setResponseFailureReason(exception instanceof ServiceException ? exception.getMessage() : MessageUtil.getMessage(context, 20004));
			saleResponse.setExceptoinStackTrace("");
			saleResponse.setErrorCode(MessageUtil.getMessage(context, 20001));
			saleResponse.setErrorNo(exception instanceof ServiceException ? ((ServiceException) exception).getErrorCode() : 104);
			mainHandler.post(new QueuedResponsePoster(this, saleResponse));
		}

	}
	/**
	 * Handles the server response and posts the result to the listener on the
	 * main thread.
	 * 
	 * @param response
	 */
	@Override
	public void onResult(String response, String errorMsg, String header) {

		// A network-layer error skips decoding and is delivered as the failure reason.
		if (errorMsg.length() == 0) {
			try {

				String txMessage = decodeResponse(response);

				if (txMessage.length() == 0) {
					// decodeResponse returns "" only after decryption; a null decrypted body fails
					// with 20005, otherwise the JSON is validated.
					if (this.rawResponse == null) {

						errorMsg = MessageUtil.getMessage(context, 20005);
					} else {

						errorMsg = validateResponse(rawResponse);

					}
				} else {
					// The text of a "false"-prefixed reply becomes the error directly.
					errorMsg = txMessage;
				}

			} catch (Exception ex1) {
				// Any decoding or validation exception is reported as message 20005.
				errorMsg = MessageUtil.getMessage(context, 20005);
			}
		}
		Handler mainHandler = new Handler(this.context.getMainLooper());
		SaleResponse saleData = new SaleResponse();
		if (errorMsg.length() > 0) {
			saleData.setResponseStatus(false);
			// The failure reason is lowercased before delivery.
			saleData.setResponseFailureReason(errorMsg.toLowerCase());
		} else {
			saleData.setResponseStatus(true);
			saleData.setTransactionRequestId(this.transactionRequestId);
		}
		mainHandler.post(new QueuedResultPoster(this, saleData));
	}
}
