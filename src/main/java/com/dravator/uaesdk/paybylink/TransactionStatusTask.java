/*
 * Fetches the status of pay-by-link transactions for a customer and delivers them to the listener
 * as PayByLinkTrxData rows. requestTransactionStatus checks the token and reference id, builds a
 * JSON request passed through MessageUtil.encode, picks a host type and calls start. onResult
 * clears statusFlags and calls parseTransactionStatus, which decodes the reply and appends one row
 * per array element to the public transactions list. onResult then gives that list to the success
 * object. Setup failures go out through TransactionStatusErrorResponder and every reply through
 * TransactionStatusResponder, both posted to the main looper.
 */
package com.dravator.uaesdk.paybylink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.PayByLinkTrxData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.network.BaseRequestTask;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionStatusTask extends BaseRequestTask
{
	
	private Context context = null;
	MSServiceControllerResponseListener listener = null;
	private HashMap<String, String> statusFlags = new HashMap<String, String>();
	/**
	 * parseTransactionStatus only appends to this list and nothing here clears it, so a second
	 * request on the same instance delivers the earlier rows followed by the new ones.
	 */
	public ArrayList<PayByLinkTrxData> transactions = new ArrayList<PayByLinkTrxData>();
	
	public TransactionStatusTask(Context context, MSServiceControllerResponseListener listener)
	{
		super(context);
		this.context = context;
		this.listener = listener;
	}
	
	public void requestTransactionStatus(String custCode, String rfId, String sessionId)
	{
		try
		{
			
			// A null sessionId or rfId throws NullPointerException, reported below as error 104;
			// empty strings give 106 and 107.
			if(sessionId.length()==0)
			{
				throw new ServiceException(MessageUtil.getMessage(context,20007), 106, MessageUtil.getMessage(context,20001));
			}
			
			if(rfId.length()==0)
			{
				throw new ServiceException(MessageUtil.getMessage(context,20014), 107, MessageUtil.getMessage(context,20001));
			}
			
			MessageUtil.initialize(context);
			doOutput = true;
			json = true;
			
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("custCode", custCode);
			jsonRequest.put("refid", rfId);
			jsonRequest.put("sessionToken", sessionId);
			jsonRequest.put("versionNo", SessionPrefs.getVersion());
			jsonRequest.put("imeiNo", AppConfig.merchantName);
			
			String strRequest = jsonRequest.toString();
			
			bodyString = MessageUtil.encode(strRequest);
			urlString = SessionPrefs.getIpgUrl() + "v2/getipgtransactionstatus";
			// Only this task sets server; the resend and link-generation tasks leave it untouched.
			server = HostType.MSWIPETECH;
			
			start();
		}
		catch (Exception ex)
		{
			// The failure object keeps a ServiceException's message and number, or uses 20004 and
			// 104 for anything else, and is handed over on the main thread.
			Handler handler = new Handler(Looper.getMainLooper());
			PayByLinkResponseData payByLInkResponse = new PayByLinkResponseData();
			payByLInkResponse.setResponseStatus(false);
			payByLInkResponse.setResponseFailureReason(ex instanceof ServiceException ? ex.getMessage() : MessageUtil.getMessage(context,20004));
			payByLInkResponse.setExceptoinStackTrace("");
			payByLInkResponse.setErrorCode(MessageUtil.getMessage(context,20001));
			payByLInkResponse.setErrorNo(ex instanceof ServiceException ? ((ServiceException) ex).getErrorCode() : 104);
			handler.post(new TransactionStatusErrorResponder(this, payByLInkResponse));
			return;
		}
	}
	
	@Override
	public void onResult(String response, String errorMessage, String responseCode)
	{
		// An error from the base class is passed through as the failure reason, and the body is
		// not parsed.
		if (errorMessage.length() == 0)
		{
			try
			{
				
				
				statusFlags.clear();
				// The returned message replaces errorMessage, so an empty return means success; a
				// throw anywhere in parsing becomes 20005.
				String errMSG = parseTransactionStatus(response);
				
				errorMessage = errMSG;
			}
			catch (Exception ex)
			{
				errorMessage = MessageUtil.getMessage(context,20005);
			}
			
		}
		
		Handler handler = new Handler(context.getMainLooper());
		
		PayByLinkResponseData payByLInkResponse = new PayByLinkResponseData();
		if (errorMessage.length() > 0)
		{
			payByLInkResponse.setResponseStatus(false);
			payByLInkResponse.setResponseFailureReason(errorMessage);
		}
		else
		{
			payByLInkResponse.setResponseStatus(true);
			// The success object is given the transactions list with every row appended so far.
			payByLInkResponse.setmTransHistoryData(transactions);
		}
		
		handler.post(new TransactionStatusResponder(this, payByLInkResponse));
	}
	
	/**
	 * Returns a non-empty message only when Status is false. Every
	 * other shape returns empty, including a missing Status.
	 */
	public String parseTransactionStatus(String result) throws Exception
	{
		String errorMessage = "";
		
		String strResponse = "";
		try
		{
			strResponse = MessageUtil.decode(result);
		}
		catch (Exception ex)
		{
			
		}
		
		try
		{
			JSONObject jsonobj = new JSONObject(strResponse);
			
			// A reply with no Status returns empty, so onResult reports success with whatever rows
			// the list already holds.
			if (jsonobj.has("Status"))
			{
				boolean status = jsonobj.getBoolean("Status");
				if (status)
				{
					statusFlags.put("Error", "false");
					
					// Status true without GetTrasactionStatus also returns empty, giving a success
					// with no new rows.
					if (jsonobj.has("GetTrasactionStatus"))
					{
						JSONArray arrayTransaction = jsonobj.getJSONArray("GetTrasactionStatus");
						
						// Each element must be an object: for [{...}, 5] the first row is
						// appended, then getJSONObject throws and the reply is reported as 20005,
						// while that row stays in transactions.
						for (int j = 0; j < arrayTransaction.length(); j++)
						{
							PayByLinkTrxData objTrxData = new PayByLinkTrxData();
							
							JSONObject jsonTrxObject = arrayTransaction.getJSONObject(j);
							
							// Each field is copied only when its key is present, so a missing key
							// leaves that setter uncalled; getString coerces, so a numeric Amount
							// of 12.5 is stored as "12.5".
							if (jsonTrxObject.has("Amount"))
							{
								objTrxData.setAmount(jsonTrxObject.getString("Amount"));
							}
							
							if (jsonTrxObject.has("Userid"))
							{
								objTrxData.setUserId(jsonTrxObject.getString("Userid"));
							}
							
							if (jsonTrxObject.has("TxnID"))
							{
								objTrxData.setTrxId(jsonTrxObject.getString("TxnID"));
							}
							
							if (jsonTrxObject.has("TransactionStatus"))
							{
								objTrxData.setTrxStatus(jsonTrxObject.getString("TransactionStatus"));
							}
							
							if (jsonTrxObject.has("cust_Name"))
							{
								objTrxData.setCustName(jsonTrxObject.getString("cust_Name"));
							}
							
							if (jsonTrxObject.has("mobile_No"))
							{
								objTrxData.setMobileNo(jsonTrxObject.getString("mobile_No"));
							}
							
							if (jsonTrxObject.has("email_id"))
							{
								objTrxData.setEmailId(jsonTrxObject.getString("email_id"));
							}
							
							if (jsonTrxObject.has("tran_date"))
							{
								objTrxData.setTrxDate(jsonTrxObject.getString("tran_date"));
							}
							
							if (jsonTrxObject.has("valid_till_date"))
							{
								objTrxData.setValid_till_date(jsonTrxObject.getString("valid_till_date"));
							}
							
							if (jsonTrxObject.has("payment_status"))
							{
								objTrxData.setPayment_status(jsonTrxObject.getString("payment_status"));
							}
							
							if (jsonTrxObject.has("billingAddress"))
							{
								objTrxData.setBillingAddress(jsonTrxObject.getString("billingAddress"));
							}
							
							if (jsonTrxObject.has("shippingAddress"))
							{
								objTrxData.setShippingAddress(jsonTrxObject.getString("shippingAddress"));
							}
							
							if (jsonTrxObject.has("deliveryDateTime"))
							{
								objTrxData.setDeliveryDateTime(jsonTrxObject.getString("deliveryDateTime"));
							}
							
							if (jsonTrxObject.has("cardType"))
							{
								objTrxData.setCardType(jsonTrxObject.getString("cardType"));
							}
							
							if (jsonTrxObject.has("cardNo"))
							{
								objTrxData.setCardNo(jsonTrxObject.getString("cardNo"));
							}
							
							if (jsonTrxObject.has("voucherNo"))
							{
								objTrxData.setVoucherNo(jsonTrxObject.getString("voucherNo"));
							}
							
							if (jsonTrxObject.has("auth"))
							{
								objTrxData.setAuth(jsonTrxObject.getString("auth"));
							}
							
							if (jsonTrxObject.has("stan"))
							{
								objTrxData.setStan(jsonTrxObject.getString("stan"));
							}
							
							if (jsonTrxObject.has("rrn"))
							{
								objTrxData.setRrn(jsonTrxObject.getString("rrn"));
							}
							
							if (jsonTrxObject.has("invoice"))
							{
								objTrxData.setInvoice(jsonTrxObject.getString("invoice"));
							}
							
							transactions.add(objTrxData);
						}
					}
					else
					{
						statusFlags.put("Error", "true");
					}
				}
				else
				{
					// The failure branch reads lowercase responseMessage rather than the
					// ResponseMessage key the other parsers use; an empty value is returned as
					// empty, which onResult counts as success.
					if (jsonobj.has("responseMessage"))
					{
						errorMessage = jsonobj.getString("responseMessage");
					}
					else
					{
						statusFlags.put("Error", "true");
						errorMessage = MessageUtil.getMessage(context,20005);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Rethrown so that onResult's catch maps it to 20005.
			ex.printStackTrace();
			throw ex;
		}
		return errorMessage;
	}
	
}
