/*
 * Creates a pay-by-link invoice on the server and reports the outcome to a listener.
 * generatePayByLink checks the session token and reference id, fills a Hashtable of form fields
 * plus an optional invoice file, sets the inherited BaseRequestTask request fields and calls
 * start. onResult, the override that receives the reply, calls parseResponse, which decodes it and
 * stores the invoice id, message, SMS link and message content in fields that onResult then copies
 * into a PayByLinkResponseData. Results go back through Runnables posted to a main-looper Handler
 * rather than by calling the listener directly.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONObject;

public class PayByLinkGenerator extends BaseRequestTask
	{
		private Context context = null;
		/**
		 * Package-private so the Runnables posted from this class can reach the callback.
		 */
		MSServiceControllerResponseListener listener = null;
		/**
		 * These four reply fields start empty, and parseResponse overwrites each one only when its
		 * key is present, so on a reused instance a value from an earlier reply can survive into a
		 * later success.
		 */
		public String responseMessage = "";
		private String invoiceId = "";
		private String messageContent = "";
		private String smsLink = "";
		
		public PayByLinkGenerator(Context context, MSServiceControllerResponseListener listener)
			{
				super(context);
				this.context = context;
				this.listener = listener;
				
			}
		
		/**
		 * Returns an empty string on success and the server's ResponseMessage, or 20005 when it is
		 * absent, otherwise. On success it stores invoiceId, responseMessage, smsLink and
		 * messageContent for onResult. A missing Status also returns empty, so onResult treats that
		 * reply as success.
		 */
		public String parseResponse(String response) throws Exception
			{
				String errMsg = "";
				String strResponse = "";
				// A decode failure is swallowed and leaves strResponse empty; parsing the empty
				// string then throws below, and onResult turns that into message 20005.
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
								// getString coerces, so either a JSON boolean true or a string
								// such as "TRUE" counts as success; any other value takes the
								// failure branch.
								if (jsonResponse.getString("Status").equalsIgnoreCase("true"))
									{
										
										if (jsonResponse.has("Txn_ID"))
											{
												invoiceId = jsonResponse.getString("Txn_ID");
											}
										
										if (jsonResponse.has("ResponseMessage"))
											{
												responseMessage = jsonResponse.getString("ResponseMessage");
											}
										
										if (jsonResponse.has("SMSLink"))
											{
												smsLink = jsonResponse.getString("SMSLink");
											}
										
										if (jsonResponse.has("MessageContent"))
											{
												messageContent = jsonResponse.getString("MessageContent");
											}
									}
								else
									{
										
										if (jsonResponse.has("ResponseMessage"))
											{
												// An empty ResponseMessage is returned as empty,
												// which onResult treats as success.
												errMsg = jsonResponse.getString("ResponseMessage");
											}
										else
											{
												errMsg = MessageUtil.getMessage(context,20005);
											}
									}
							}
						
					}
				catch (Exception ex)
					{
						ex.printStackTrace();
						throw ex;
					}
				return errMsg;
			}
		
		@SuppressWarnings ("unchecked")
		public void generatePayByLink(String customerCode, String customerReferenceId, String sessionToken, String mobileNumber, String amount, String emailId, String invoiceId, String AddlNote1, String AddlNote2, String AddlNote3, String AddlNote4, String AddlNote5, String AddlNote6, String AddlNote7, String AddlNote8, String AddlNote9, String AddlNote10, String invoiceFilePath, boolean convAllow, String convPercent, boolean reminderAllow, String reminderDays, boolean reminderSMSAllow,
				boolean reminderEmailAllow, String PaymentReason)
			{
				try
					{
						
						// A null token or reference id throws here too. The catch below reports
						// these ServiceExceptions with their own code, and any other failure as 104.
						if(sessionToken.length()==0)
							{
								throw new ServiceException(MessageUtil.getMessage(context,20007), 106, MessageUtil.getMessage(context,20001));
							}
						
						if(customerReferenceId.length()==0)
							{
								throw new ServiceException(MessageUtil.getMessage(context,20014), 107, MessageUtil.getMessage(context,20001));
							}
						
						MessageUtil.initialize(context);
						
						String iAmount = "";
						
						iAmount = MessageUtil.removeChar(amount, ',');
						
						doOutput = true;
						doOutput = true;
						
						String sExpDate = "";
						sExpDate = MessageUtil.getFormattedDate(4, "yyyy-MM-dd HH:mm:ss");
						
						// Hashtable rejects null values, so a null note, ConvPercent, ReminderDays
						// or PaymentReason makes put throw NullPointerException, which the catch
						// reports as error 104.
						Hashtable<String, String> parameters = new Hashtable<String, String>();
						// Amount, mobile number, customer code, reference id, email and invoice id
						// go through MessageUtil.encode; the token, notes, flags and fixed strings
						// are sent exactly as given.
						parameters.put("amount", MessageUtil.encode(iAmount));
						parameters.put("mobileno", MessageUtil.encode(mobileNumber));
						parameters.put("custcode", MessageUtil.encode(customerCode));
						parameters.put("refid", MessageUtil.encode(customerReferenceId));
						parameters.put("sessiontoken", sessionToken);
						parameters.put("versionno", "VER4.0.0");
						parameters.put("imeino", SessionPrefs.getKeyImei());
						parameters.put("emailid", MessageUtil.encode(emailId));
						// invoiceId here is the method parameter, which shadows the field that
						// parseResponse later fills from Txn_ID.
						parameters.put("invoice_id", MessageUtil.encode(invoiceId));
						parameters.put("MerchantTID", "");
						parameters.put("CustomerId", "");
						
						String requestId = "";
						try
							{
								// The current time in milliseconds as a decimal string; if
								// anything throws, requestId stays empty and is still sent.
								requestId = Calendar.getInstance().getTimeInMillis() + "";
							}
						catch (Exception ex)
							{
							
							}
						
						parameters.put("requestId", requestId);
						parameters.put("DeviceID", "");
						parameters.put("ClientId", "");
						parameters.put("AddlNote1", AddlNote1);
						parameters.put("AddlNote2", AddlNote2);
						parameters.put("AddlNote3", AddlNote3);
						parameters.put("AddlNote4", AddlNote4);
						parameters.put("AddlNote5", AddlNote5);
						parameters.put("AddlNote6", AddlNote6);
						parameters.put("AddlNote7", AddlNote7);
						parameters.put("AddlNote8", AddlNote8);
						parameters.put("AddlNote9", AddlNote9);
						parameters.put("AddlNote10", AddlNote10);
						parameters.put("InvoiceType", "");
						parameters.put("LinkValidity", sExpDate);
						// String concatenation sends each boolean as the text true or false.
						parameters.put("ConvAllow", "" + convAllow);
						parameters.put("ConvPercent", convPercent);
						parameters.put("ReminderAllow", "" + reminderAllow);
						parameters.put("ReminderDays", reminderDays);
						parameters.put("ReminderSMSAllow", "" + reminderSMSAllow);
						parameters.put("ReminderEmailAllow", "" + reminderEmailAllow);
						parameters.put("PaymentReason", PaymentReason);
						
						ArrayList<byte[]> attachments = new ArrayList<byte[]>();
						
						// A null path makes the File constructor throw NullPointerException (error
						// 104); a path that does not exist adds no attachment, and the request
						// still goes out with an empty list.
						File file = new File(invoiceFilePath);
						
						if (file.exists())
							{
								// The buffer is sized from file.length() cast to int; open or read
								// errors are rethrown to the outer catch and reported as 104.
								byte[] bytes = new byte[(int) file.length()];
								
								try
									{
										try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file)))
											{
												buf.read(bytes, 0, bytes.length);
											}
									}
								catch (FileNotFoundException e)
									{
										e.printStackTrace();
										throw e;
									}
								catch (IOException e)
									{
										e.printStackTrace();
										throw e;
									}
								
								attachments.add(bytes);
							}
						
						// These inherited fields configure the request, so they are all assigned
						// before start() is called.
						doOutput = true;
						sendHeaders = true;
						doOutput = true;
						formFields = parameters;
						this.fileData = attachments;
						fileName = "InvoiceFile";
						filePath = invoiceFilePath;
						// The endpoint is the stored base URL from SessionPrefs with the path
						// appended directly, so that base must end with a slash.
						urlString = SessionPrefs.getIpgUrl() + "v2/LogIPGTransactionWithInv";
						start();
						
					}
				catch (Exception ex)
					{
						// A failure before start() is handed off through a Runnable run on the
						// main thread instead of being returned to the caller.
						Handler handler = new Handler(Looper.getMainLooper());
						PayByLinkResponseData payByLInkResponse = new PayByLinkResponseData();
						payByLInkResponse.setResponseStatus(false);
						// A ServiceException keeps its own message and number (106 for an empty
						// token, 107 for an empty reference id); any other exception gets message
						// 20004 and number 104.
						payByLInkResponse.setResponseFailureReason(ex instanceof ServiceException ? ex.getMessage() : MessageUtil.getMessage(context,20004));
						payByLInkResponse.setExceptoinStackTrace("");
						payByLInkResponse.setErrorCode(MessageUtil.getMessage(context,20001));
						payByLInkResponse.setErrorNo(ex instanceof ServiceException ? ((ServiceException) ex).getErrorCode() : 104);
						handler.post(new DeferredResponsePoster(this, payByLInkResponse));
						return;
					}
				
			}
		
		@Override
		public void onResult(String response, String responseStatus, String responseCode)
			{
				// A non-empty responseStatus means the request already failed; it becomes the
				// failure reason and the body is not parsed.
				if (responseStatus.length() == 0)
					{
						try
							{
								// parseResponse returns empty on success, so this variable now
								// carries either nothing or the failure text; for example, a body
								// whose Status is false with no ResponseMessage yields message
								// 20005.
								responseStatus = parseResponse(response);
							}
						catch (Exception ex)
							{
								// Bodies that cannot be decoded or are not JSON land here and are
								// reported as message 20005.
								responseStatus = MessageUtil.getMessage(context,20005);
							}
					}
				
				Handler handler = new Handler(context.getMainLooper());
				
				PayByLinkResponseData payByLInkResponse = new PayByLinkResponseData();
				// The success branch reads the fields parseResponse filled from the reply parsed
				// above.
				if (responseStatus.length() > 0)
					{
						payByLInkResponse.setResponseStatus(false);
						payByLInkResponse.setResponseFailureReason(responseStatus);
					}
				else
					{
						payByLInkResponse.setResponseStatus(true);
						payByLInkResponse.setResponseSuccessMessage(responseMessage);
						payByLInkResponse.setInvoiceID(invoiceId);
						payByLInkResponse.setSmsLink(smsLink);
						payByLInkResponse.setMessageContent(messageContent);
					}
				
				handler.post(new GenerateLinkResponder(this, payByLInkResponse));
			}
	}
