/*
 * Asks the server to resend an existing payment link for a transaction id and tells the listener
 * whether it worked. resendLink checks the token and reference id, copies both into AppConfig
 * static fields, builds a JSON request that is passed through MessageUtil.encode into bodyString,
 * and calls start. onResult clears responseFlags and runs parseResponse, which records an Error
 * flag there. Only if that returns nothing does it call getErrorMessage to read the flag; this
 * clear, parse, read order keeps one reply's flag from leaking into the next. Outcomes reach the
 * listener through Runnables posted to the main looper.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ResendPayByLinkTask extends BaseRequestTask
	{
		
		/**
		 * Only the Error key is written here, by parseResponse; getErrorMessage also looks up
		 * ErrMsg, which nothing in this class puts.
		 */
		private HashMap<String, String> responseFlags = new HashMap<String, String>();
		private Context context = null;
		MSServiceControllerResponseListener listener = null;
		
		public ResendPayByLinkTask(Context context, MSServiceControllerResponseListener listener)
			{
				super(context);
				this.context = context;
				this.listener = listener;
			}
		
		/**
		 * Unlike the link generator's parser, a missing Status is a failure here: the result is
		 * empty only when Status is true, and otherwise it is ResponseMessage or message 20005.
		 */
		public String parseResponse(String response) throws Exception
			{
				String errMsg = "";
				String strResponse = "";
				try
					{
						strResponse = MessageUtil.decode(response);
					}
				catch (Exception ex)
					{
					
					}
				try
					{
						JSONObject jsonResponse = new JSONObject(strResponse);
						
						if (jsonResponse.has("Status"))
							{
								// getBoolean throws on a value it cannot read as a boolean, and
								// onResult reports that as 20005.
								boolean status = jsonResponse.getBoolean("Status");
								if (status)
									{
										responseFlags.put("Error", "false");
									}
								else
									{
										responseFlags.put("Error", "true");
										if (jsonResponse.has("ResponseMessage"))
											{
												errMsg = jsonResponse.getString("ResponseMessage");
											}
										else
											{
												errMsg = MessageUtil.getMessage(context,20005);
											}
									}
							}
						else
							{
								errMsg = MessageUtil.getMessage(context,20005);
							}
						
					}
				catch (Exception ex)
					{
						ex.printStackTrace();
						throw ex;
					}
				
				return errMsg;
			}
		
		/**
		 * Trace: an empty map gives 20005; Error missing, empty or false gives empty, meaning
		 * success; Error true gives ErrMsg, or 20005 when that is absent. So a reply with Status
		 * false and an empty ResponseMessage ends up as 20005.
		 */
		public String getErrorMessage()
			{
				String errMsg = "";
				
				if (responseFlags.size() > 0)
					{
						
						String errorFlag = responseFlags.get("Error");
						
						if (errorFlag != null && errorFlag.length() > 0)
							{
								if (errorFlag.equalsIgnoreCase("true"))
									{
										errMsg = responseFlags.get("ErrMsg");
										
										if (errMsg == null || errMsg.length() <= 0)
											{
												errMsg = MessageUtil.getMessage(context,20005);
											}
									}
							}
						else
							{
								return "";
							}
						
					}
				else
					{
						errMsg = MessageUtil.getMessage(context,20005);
					}
				
				return errMsg;
			}
		
		public void resendLink(String custCode, String rfId, String sessionId, String invoiceId)
			{
				try
					{
						
						// A null sessionId or rfId throws NullPointerException, which the catch
						// reports as error 104; empty strings give 106 and 107.
						if(sessionId.length()==0)
						{
							throw new ServiceException(MessageUtil.getMessage(context,20007), 106, MessageUtil.getMessage(context,20001));
						}
					
					if(rfId.length()==0)
						{
							throw new ServiceException(MessageUtil.getMessage(context,20014), 107, MessageUtil.getMessage(context,20001));
						}
					
					
						MessageUtil.initialize(context);
						
						// Writes to shared static state: other readers of AppConfig see these
						// values from this point on, even if the request later fails.
						AppConfig.lastPan = sessionId;
						AppConfig.customerName = rfId;
						
						doOutput = true;
						// This task sends a JSON body through json and bodyString rather than the
						// form fields the link generator uses.
						json = true;
						
						JSONObject jsonRequest = new JSONObject();
						jsonRequest.put("custCode", custCode);
						jsonRequest.put("refid", rfId);
						jsonRequest.put("sessionToken", sessionId);
						jsonRequest.put("versionNo", SessionPrefs.getVersion());
						jsonRequest.put("imeiNo", AppConfig.merchantName);
						jsonRequest.put("txn_ID", invoiceId);
						
						String strRequest = jsonRequest.toString();
						
						bodyString = MessageUtil.encode(strRequest);
						urlString = SessionPrefs.getIpgUrl() + "resendpaymentlink";
						start();
					}
				catch (Exception ex)
					{
						Handler handler = new Handler(Looper.getMainLooper());
						PayByLinkResponseData payByLInkResponse = new PayByLinkResponseData();
						payByLInkResponse.setResponseStatus(false);
						payByLInkResponse.setResponseFailureReason(ex instanceof ServiceException ? ex.getMessage() : MessageUtil.getMessage(context,20004));
						payByLInkResponse.setExceptoinStackTrace("");
						payByLInkResponse.setErrorCode(MessageUtil.getMessage(context,20001));
						payByLInkResponse.setErrorNo(ex instanceof ServiceException ? ((ServiceException) ex).getErrorCode() : 104);
						handler.post(new ResendLinkErrorResponder(this, payByLInkResponse));
						return;
					}
			}
		
		@Override
		public void onResult(String response, String responseStatus, String responseCode)
			{
				// A non-empty responseStatus from the base class skips parsing and is reported as
				// the failure reason.
				if (responseStatus.length() == 0)
					{
						try
							{
								// A null body is reported as message 20005 without calling
								// parseResponse.
								if (response != null)
									{
										
										responseFlags.clear();
										String errMSG = parseResponse(response);
										
										if (errMSG.length() == 0)
											{
												errMSG = getErrorMessage();
											}
										
										responseStatus = errMSG;
									}
								else
									{
										responseStatus = MessageUtil.getMessage(context,20005);
									}
							}
						catch (Exception ex)
							{
								responseStatus = MessageUtil.getMessage(context,20005);
							}
						
					}
				
				Handler handler = new Handler(context.getMainLooper());
				
				PayByLinkResponseData payByLInkResponse = new PayByLinkResponseData();
				if (responseStatus.length() > 0)
					{
						payByLInkResponse.setResponseStatus(false);
						payByLInkResponse.setResponseFailureReason(responseStatus);
						// responseCode must be a decimal integer string, because parseInt throws
						// otherwise; "0" is mapped to error number 100, and any other code, such
						// as "500", is passed through.
						if (Integer.parseInt(responseCode) == 0)
							{
								payByLInkResponse.setErrorNo(100);
							}
						else
							{
								payByLInkResponse.setErrorNo(Integer.parseInt(responseCode));
							}
						
					}
				else
					{
						// The success object carries only the status; nothing else from the reply
						// is copied into it.
						payByLInkResponse.setResponseStatus(true);
					}
				
				handler.post(new ResendLinkResponder(this, payByLInkResponse));
			}
		
	}
