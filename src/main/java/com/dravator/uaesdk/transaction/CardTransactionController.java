/*
 * Sends a card sale to the payment server and turns the reply into a CardSaleResponseData for the
 * caller's listener. submitSale and submitAmexSale check their inputs, compute the amounts, build
 * a tagged message, encrypt it into a JSON or quoted-XML body and start the base request task.
 * isSecondaryFlow records which of the two built the request, and later selects the record tag,
 * the validator and the reply-tag mapping. onResult decrypts the reply and parses it into
 * responseValues and a ReceiptData, then posts the result to the main looper or, in the secondary
 * flow with receivers enabled, broadcasts an issuer script instead. A non-zero response code marks
 * the sale network-interrupted and dispatches a verify request; StateListener routes its reply by
 * transactionState to handleInterruptedResponse, validateInvoiceResult or handleAutoReversal, and
 * validateInvoiceResult may resubmit through retryCardSale.
 */
package com.dravator.uaesdk.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Xml;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.AppConfig.Platform;
import com.dravator.uaesdk.data.AutoReversalResponseData;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.InvoiceTrxData;
import com.dravator.uaesdk.data.LastTransactionResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.TransactionRecord;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.error.ConnectionException;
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
import java.util.Locale;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Constructing an instance registers its broadcast receivers at once when receivers are enabled,
 * so each instance should later reach notifyResponse or cleanUp, which unregister them.
 */
public class CardTransactionController extends BaseRequestTask
{
	/**
	 * The submit methods throw a ServiceException with code 101 when this is null; notifyResponse
	 * calls it without a check.
	 */
	MSServiceControllerResponseListener listener = null;
	Context context = null;
	/**
	 * Created once and filled in place by onResult, handleInterruptedResponse and
	 * handleAutoReversal; a field set by an earlier reply stays set unless a later path overwrites
	 * it.
	 */
	CardSaleResponseData cardSaleData = new CardSaleResponseData();
	/**
	 * Maps reply tag names to their text. parseTxMessage stores the decrypted reply under
	 * TxMessage, onResult clears the map, then parseReceiptXml fills it with the top-level tags
	 * inside zz, which the validators and onResult read by single-letter key.
	 */
	private HashMap<String, String> responseValues = new HashMap<String, String>();

	/**
	 * Amounts are held as strings with two decimals; calculateAmounts parses them with
	 * Double.parseDouble and writes them back with Locale.US formatting, so the decimal separator
	 * is always a dot.
	 */
	private String totalAmount = "0.00";
	private String trxAmount = "0.00";
	private String tipAmount = "0.00";
	private String extraAmount = "0.00";

	/**
	 * True until submitSale sets it false; submitAmexSale sets it true again. onResult and
	 * parseReceiptXml use it to pick the record tag (p when true, l when false), the validator,
	 * and which reply tags feed cardSaleData.
	 */
	public boolean isSecondaryFlow = true;
	/**
	 * StateListener reads this when a verify reply arrives, so the value at reply time decides the
	 * handler, not the value at dispatch time.
	 */
	TransactionState transactionState = TransactionState.NONE;
	/**
	 * Filled by submitIncompleteSale, and replaced with an empty record by the submit methods on
	 * the APP and APK_KIT platforms; retryCardSale calls its getters, so it must be non-null
	 * before a retry.
	 */
	private TransactionRecord transactionRecord = null;
	/**
	 * Replaced with a new ReceiptData each time parseReceiptXml meets the record tag at receipt
	 * depth zero; a reply without a record element leaves it null or holding the previous reply's
	 * receipt.
	 */
	public ReceiptData receiptData = null;
	/**
	 * Copied into cardSaleData by onResult through setIsPreAuthSale.
	 */
	private boolean preAuthFlag = false;
	private String issuerName = "";
	/**
	 * When false, the constructor registers no receivers, the unregister methods do nothing,
	 * retryCardSale skips setPinEntered, and onResult posts secondary-flow results itself instead
	 * of sending the issuer script.
	 */
	boolean receiversEnabled = true;
	String pendingResponse = "";
	/**
	 * Set when the record element closes, to the collected receipt tags wrapped in a ReceiptData
	 * element; onResult hands it to setStrReceiptData on success.
	 */
	public String receiptXml = "";
	/**
	 * Created and registered only when receiversEnabled is true; otherwise both stay null.
	 */
	BroadcastReceiver timeoutReceiver;
	BroadcastReceiver autoReversalReceiver;
	
	
	/**
	 * The receivers are registered before any request is built, so they are live for the whole
	 * life of the instance. urlString is set to the sale URL only here; the pre-auth branches of
	 * the submit methods replace it with the gateway URL, and it keeps that value for later calls
	 * on the same instance.
	 */
	public CardTransactionController( Context ctx, MSServiceControllerResponseListener responseListner, boolean receiverEnable)
	{
		super(ctx);

		context = ctx;
		listener = responseListner;
		receiversEnabled = receiverEnable;
		
		registerTimeout();
		registerAutoReversal();
		urlString = SessionPrefs.getSaleUrl() + "sale";
		
	}
	
	/**
	 * On Android, unregistering a receiver that is not registered throws IllegalArgumentException.
	 * The empty catch absorbs it, so notifyResponse and cleanUp may both call this, in any order
	 * and more than once.
	 */
	final void unregisterAutoReversal()
	{
		if ( receiversEnabled )
		{
			try
			{
				context.unregisterReceiver(autoReversalReceiver);
			}
			catch ( Exception e ){}
		}
	}
	
	/**
	 * Same pattern as unregisterAutoReversal, applied to the timeout receiver.
	 */
	final void unregisterTimeout()
	{
		if ( receiversEnabled )
		{
			try
			{
				context.unregisterReceiver(timeoutReceiver);
			}
			catch ( Exception e ){}
		}
	}

	/**
	 * Resubmits the stored transaction. A card schema other than ICC_CARD goes through submitSale
	 * and returns; an ICC card goes through submitAmexSale, after the PIN is marked as entered
	 * when receivers are enabled. Arguments come from transactionRecord and AppConfig, with empty
	 * strings for the trailing card fields. The submit methods throw rather than report, so
	 * failures are turned into a failed CardSaleResponseData here and posted on the main looper.
	 */
	private void retryCardSale()
	{

		try
		{
			if ( AppConfig.getCardSchema() != MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD )
			{
				submitSale(AppConfig.customerName, AppConfig.lastPan, transactionRecord.getMerchantId(), transactionRecord.getOrderId(), transactionRecord.getTxnId(), transactionRecord.getAuthCode(), transactionRecord.getResponseCode(), transactionRecord.getStatusMessage(), transactionRecord.isRefunded(), transactionRecord.isDeclined(), transactionRecord.getCardType(), transactionRecord.getAmount(), transactionRecord.getFee(), transactionRecord.isApproved(), transactionRecord.isVoided(), transactionRecord.getCurrency(), transactionRecord.isReversed(), transactionRecord.getRrn(), transactionRecord.getReceiptNo(), "", "", "", "", "", "", "", "", "", "", "", "", "");
				return;
			}
			else if ( receiversEnabled ) AppConfig.setPinEntered(true);

			// Resubmitting through submitAmexSale also sets isSecondaryFlow to true, so the new
			// reply is parsed as secondary-flow.
			submitAmexSale(AppConfig.customerName, AppConfig.lastPan, transactionRecord.getMerchantId(), transactionRecord.getOrderId(), transactionRecord.getTxnId(), transactionRecord.getAuthCode(), transactionRecord.getResponseCode(), transactionRecord.getStatusMessage(), transactionRecord.isRefunded(), transactionRecord.isDeclined(), transactionRecord.getAmount(), transactionRecord.getFee(), transactionRecord.isApproved(), transactionRecord.isVoided(), transactionRecord.getCurrency(), transactionRecord.isReversed(), transactionRecord.getRrn(), transactionRecord.getReceiptNo(), "", "", "", "", "", "", "", "", "", "", "", "", "");
		}
		catch (ValidationException e)
		{
			// A ValidationException carries an error number and a reason, which are copied into
			// the result and posted through CardSaleResponseRunnable.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
			cardSaleResponseData.setResponseStatus(false);
			cardSaleResponseData.setResponseFailureReason(e.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(e.getDetail());
			cardSaleResponseData.setErrorNo(e.getErrorCode());
			cardSaleResponseData.setErrorCode(e.getReason());

			mainHandler.post(new CardSaleResponseRunnable(this, cardSaleResponseData));
		}
		catch (Exception e)
		{
			// Other exceptions carry no error code, so only the message and the printed stack
			// trace are sent, through SaleResponseTask.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
			cardSaleResponseData.setResponseStatus(false);
			cardSaleResponseData.setResponseFailureReason(e.getLocalizedMessage());

			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));

			cardSaleResponseData.setExceptoinStackTrace(stackTrace.toString());

			mainHandler.post(new SaleResponseTask(this, cardSaleResponseData));
		}
	}

	/**
	 * Listens for the NOTIFICAION_processAutoReversalCardSaleNotification action. A failure to
	 * register is ignored, which leaves the field set but unregistered; unregisterAutoReversal
	 * tolerates that.
	 */
	private void registerAutoReversal()
	{
		if ( receiversEnabled )
		{
			autoReversalReceiver = new AutoReversalReceiver(this);
			
			try
			{
				registerAppReceiver(autoReversalReceiver, new IntentFilter("NOTIFICAION_processAutoReversalCardSaleNotification"));
			}
			catch ( Exception e ) {}
		}
	}

	/**
	 * Listens for the NOTIFICATION_sendMSResponseListener action. As with the auto-reversal
	 * receiver, a registration failure is ignored.
	 */
	private void registerTimeout()
	{
		if ( receiversEnabled )
		{
			timeoutReceiver = new TimeoutReceiver(this);
			
			try 
			{
				registerAppReceiver(timeoutReceiver, new IntentFilter("NOTIFICATION_sendMSResponseListener"));
			}
			catch ( Exception e ){}
		}
	}

	/**
	 * From API 33 (TIRAMISU) on, the call passes RECEIVER_NOT_EXPORTED, so broadcasts from other
	 * apps are not delivered to these receivers. Earlier levels use the two-argument overload,
	 * which has no export flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	/**
	 * Checks secondary-flow replies in this order: the zz marker set by parseReceiptXml; then
	 * ErrMsg (an empty value gives message 20005 with code 103, a non-empty one becomes the
	 * message with code 100); then tag a. A missing a is returned as the 20005 text rather than
	 * thrown. onResult treats that as an error too, but errorcode and pswerr keep the values
	 * derived from responseCode. An a of false raises c as the message, or 20005 when c is absent.
	 */
	protected String validateSaleResponse() throws Exception
	{
		if (responseValues.get("zz") == null)
			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));

		String errMsg = responseValues.get("ErrMsg");

		if (errMsg != null && errMsg.length() == 0)
			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));
		else if (errMsg != null && errMsg.length() > 0)
			throw new ResponseException(errMsg, 100, MessageUtil.getMessage(context, 20001));

		String str1 = responseValues.get("a");
		if (str1 == null)
		{
			return MessageUtil.getMessage(context, 20005);

		}

		if (str1.trim().equalsIgnoreCase("false"))
		{
			String str = responseValues.get("c");

			if (str != null)
				throw new ResponseException(str, 100, MessageUtil.getMessage(context, 20001));

			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));
		}

		// Tag b must be zz or 00, in any case, for success. For example, b = 05 throws the 20016
		// text followed by (05) with code 100, and an empty or missing b throws 20016 with code
		// 102.
		str1 = responseValues.get("b") == null ? "" : responseValues.get("b");

		if (str1.length() == 0)
		{
			throw new ResponseException(MessageUtil.getMessage(context, 20016), 102, MessageUtil.getMessage(context, 20012));
		}

		else if (str1.equalsIgnoreCase("zz") || str1.equalsIgnoreCase("00"))
		{

		}
		else
		{

			throw new ResponseException(MessageUtil.getMessage(context, 20016) + " (" + str1 + ")", 100, MessageUtil.getMessage(context, 20012));
		}

		return "";
	}

	/**
	 * Checks primary-flow replies. It runs the same checks as validateSaleResponse up to tag a,
	 * except that a missing a throws (20005, code 103) instead of being returned. Tag b is not
	 * examined, and an empty return means success.
	 */
	protected String validateInvoiceResponse() throws Exception
	{
		if (responseValues.get("zz") == null)
			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));

		String errMsg = responseValues.get("ErrMsg");

		if (errMsg != null && errMsg.length() == 0)
			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));
		else if (errMsg != null && errMsg.length() > 0)
			throw new ResponseException(errMsg, 100, MessageUtil.getMessage(context, 20001));

		String str1 = responseValues.get("a");
		if (str1 == null)
		{
			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));
		}

		if (str1.trim().equalsIgnoreCase("false"))
		{
			String str = responseValues.get("c");

			if (str != null)
				throw new ResponseException(str, 100, MessageUtil.getMessage(context, 20001));

			throw new ResponseException(MessageUtil.getMessage(context, 20005), 103, MessageUtil.getMessage(context, 20001));
		}

		return "";
	}

	/**
	 * Refreshes TSI, TVR and the certificate from AppConfig on cardSaleData and on its receipt,
	 * and unregisters both receivers before reporting. While the state is NETWORK_INTERUPTED_TRX
	 * the listener is skipped, because that transaction is reported through the verify path that
	 * onResult starts with dispatchRequest. Otherwise AppConfig.initialized is cleared and
	 * lastUpdateMillis is stamped before onReponseData runs.
	 */
	void notifyResponse()
	{
		cardSaleData.setTSI(AppConfig.getTsi());
		cardSaleData.setTVR(AppConfig.getTvr());
		cardSaleData.setCertif(AppConfig.getResponseMessage());
		// Any exception while updating the receipt is ignored, so the unregistering and the
		// reporting below still run.
		try
		{
			if ( cardSaleData.getReceiptData() != null )
			{
				cardSaleData.getReceiptData().tsi = AppConfig.getTsi();
				cardSaleData.getReceiptData().tvr = AppConfig.getTvr();
			}
		}
		catch( Exception e ){}
		unregisterAutoReversal();
		unregisterTimeout();
		
		if ( transactionState != TransactionState.NETWORK_INTERUPTED_TRX )
		{
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis = System.currentTimeMillis();
			listener.onReponseData(cardSaleData);
		}
	}

	/**
	 * NONE has no branch in StateListener, so after this call a late verify reply reaches no
	 * handler.
	 */
	void resetState()
	{
		transactionState = TransactionState.NONE;
	}

	/**
	 * Unregisters both receivers without notifying the listener; the methods it calls tolerate
	 * receivers that are already gone.
	 */
	void cleanUp()
	{
		unregisterAutoReversal();
		unregisterTimeout();
	}

	/**
	 * Rejects a reply that starts with false and otherwise decrypts it into responseValues under
	 * TxMessage; an empty return means no error. A ResponseException gets its stack trace attached
	 * as detail before it is rethrown. Other exceptions, including a NullPointerException from a
	 * null reply, are rethrown unchanged and reach onResult's generic handler, which reports code
	 * 102.
	 */
	protected String parseTxMessage(final String datas) throws Exception
	{
		try
		{
			StringBuffer sb = new StringBuffer();

			int i = 0;

			// The length test is the same on every pass. For a reply shorter than five characters,
			// such as fals, it fails on the first pass, sb stays empty, and the text goes straight
			// to decryption.
			for (i = 0; i < 5; i++)
			{
				if (datas.length() >= 5)
					sb.append(datas.charAt(i));
				else
					break;
			}

			// equalsIgnoreCase also matches FALSE or False at the start of the reply.
			if (sb.toString().equalsIgnoreCase("false"))
			{
				// The server's text follows "false" and one separator character. For example,
				// "false|Card not supported" gives "Card not supported". With no text after it, the
				// decline message is the reason.
				String reason = datas.length() > 6 ? datas.substring(6) : MessageUtil.getMessage(context, 20016);
				throw new ResponseException(reason, 100, MessageUtil.getMessage(context, 20001));
			}

			try
			{
				// A null result is stored as empty rather than left out, so onResult still finds
				// TxMessage and goes on to parse it.
				String str = MessageUtil.decrypt(datas, context);

				if (str == null)
				{
					str = "";
				}

				responseValues.put("TxMessage", str);

				return "";
			}
			catch (Exception e)
			{
				e.printStackTrace();

				StringWriter stackTrace = new StringWriter();
				e.printStackTrace(new PrintWriter(stackTrace));

				// A decryption failure becomes a ValidationException (code 102, message 20003)
				// that carries the original stack trace; onResult reports its code, reason and
				// message.
				MSwipeException ex = new ValidationException(MessageUtil.getMessage(context, 20003), 102, MessageUtil.getMessage(context, 20001));
				ex.setDetail(stackTrace.toString());

				throw ex;
			}
		}
		catch (ResponseException e1)
		{
			e1.printStackTrace();
			StringWriter stackTrace = new StringWriter();
			e1.printStackTrace(new PrintWriter(stackTrace));

			e1.setDetail(stackTrace.toString());

			throw e1;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Checks inputs, computes the amounts, builds the primary-flow message and starts the request.
	 * The checks before the try throw unwrapped, in order: empty kSN (106), empty customerName
	 * (107), online PIN without pinBlock (ConnectionException, 101), no listener (101). Inside the
	 * try, a ServiceException is rethrown as a new one with the same message, code and reason;
	 * anything else becomes a ValidationException (code 104, message 20004) with the stack trace
	 * as detail. kSN, customerName, isDccEnabled and isOnlinePin must be non-null.
	 */
	public void submitSale( String customerName, String kSN, String pinBlock, String amount, String tipAmount, String currency, String merchantURLID, String terminalID, Boolean isDccEnabled, Boolean isOnlinePin, String additionalRef, double dccRate, double dccCurrencyDifference, boolean isPreAuth, boolean cardAuth, String previousFee, boolean isCardCheck, String cardValidity, String cardPan, String pinField, String serverCode, String innovatorPin, String amtString, String sdkVersion, String respCode, String maskedPan, String rrnString, String txString, String dateTime, String signString, String tsiString, String tvr) throws Exception
	{
		if (kSN.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007), 106, MessageUtil.getMessage(context, 20001));

		if (customerName.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20014), 107, MessageUtil.getMessage(context, 20001));

		if (isOnlinePin && pinBlock.length() == 0)
			throw new ConnectionException(MessageUtil.getMessage(context, 20013), 101, MessageUtil.getMessage(context, 20012));

		if ( listener == null ) throw new ServiceException(MessageUtil.getMessage(context, 20002), 101, MessageUtil.getMessage(context, 20001));

		MessageUtil.initialize(context);
		try 
		{
			// The amount fields are reset on every call, so values from an earlier transaction on
			// this instance do not reach calculateAmounts.
			this.trxAmount = amount;
			this.totalAmount = "0.00";
			this.tipAmount = tipAmount.length() == 0 ? "0.00" : tipAmount;
			extraAmount = previousFee;

			boolean isDCC = false;

			// The first overload only decides whether DCC applies; the second computes the
			// amounts. Without DCC, amount 100.00, tip 5.00 and previousFee 0.00 give a
			// totalAmount of 105.00.
			isDCC = calculateAmounts(dccRate, dccCurrencyDifference, isPreAuth, cardAuth, isDccEnabled);

			calculateAmounts(isDCC, dccRate, dccCurrencyDifference);

			// Duplicate guard: a request whose total, approval code and rrn all equal the values
			// stored after the previous start() returned is refused with code 108 and message
			// 20008. For example, resubmitting 105.00 while the AppConfig approval code and rrn
			// are unchanged throws here, before anything is sent.
			if (SessionPrefs.getLastAmount().trim().equalsIgnoreCase(totalAmount.trim()) && SessionPrefs.getLastApprovalCode().trim().equalsIgnoreCase(AppConfig.getApprovalCode().toString()) && SessionPrefs.getLastRrn().trim().equalsIgnoreCase(AppConfig.rrn) )
			{
				throw new ServiceException(MessageUtil.getMessage(context, 20008), 108, MessageUtil.getMessage(context, 20001));
			}

			String pos = "";

			// Tag e carries the approval code, followed by |additionalRef when a reference is
			// given; approval code A1 with reference INV42 gives A1|INV42.
			String customerInvoiceNo = AppConfig.getApprovalCode();

			if ( additionalRef.length() > 0 )
			{
				customerInvoiceNo = customerInvoiceNo + "|" + additionalRef;

				// This override runs after the duplicate check. The check therefore used the
				// DCC-computed total, while setLastAmount below stores the plain amount.
				if ( isDCC )
				{
					this.totalAmount = amount;
					this.tipAmount = "0.00";
				}

				// The an tag is chosen here but is appended only when isDCC is true.
				pos = "<an>T</an>";
			}
			else
			{
				pos = "<an>C</an>";
			}

			// Tag b holds the rrn and tag h the batch number, each followed by |suffix only when
			// its suffix is non-null and non-empty.
			String custInvoiceNo = AppConfig.rrn;
			String rrnSuffix = AppConfig.rrnSuffix;
			
			if ( rrnSuffix != null && rrnSuffix.length() > 0 )
			{
				custInvoiceNo += "|" + rrnSuffix;
			}
			
			String invoiceNo = AppConfig.batchNo;
			String invoiceSuffix = AppConfig.invoiceNo;
			
			if ( invoiceSuffix != null && invoiceSuffix.length() > 0 )
			{
				invoiceNo += "|" + invoiceSuffix;
			}
			
			// Stored before the message is built, so retryCardSale and the verify requests in
			// dispatchRequest reuse the same customer name and kSN.
			AppConfig.lastPan = kSN;
			AppConfig.customerName = customerName;
			// Marks the primary flow, so onResult uses validateInvoiceResponse, record tag l and
			// the primary tag mapping for this reply.
			isSecondaryFlow = false;

			String strTxMessage = "";

			// Values are concatenated without escaping and only d is wrapped in CDATA, so the
			// other values must contain no < or & characters, or the message is not well-formed.
			strTxMessage = "<zz>";
			strTxMessage += "<a>" + AppConfig.merchantName + "</a><b>"+ custInvoiceNo + "</b>";
			strTxMessage += "<c>" + pinBlock + "</c><d><![CDATA[" + AppConfig.getMaskedPan() + "]]></d>";
			strTxMessage += "<e>" + customerInvoiceNo + "</e><f>" + AppConfig.getAuthId() + "</f>";
			strTxMessage += "<g>" + AppConfig.stan + "</g><h>" + invoiceNo + "</h>";
			strTxMessage += "<i>" + this.totalAmount + "</i>" + "<j>" + currency + "</j>";
			strTxMessage += "<k>" + merchantURLID + "</k><l>" + terminalID + "</l>";
			strTxMessage += "<m>" + AppConfig.getReceiptHeader() + "</m><n>" + this.trxAmount + "</n>";
			strTxMessage += "<o>" + this.tipAmount + "</o>";
			strTxMessage += "<p></p>";
			strTxMessage += "<q></q>";
			strTxMessage += "<r>N</r>";

			// With cardAuth, a non-zero previousFee is sent in s with t set to Y, and a zero fee
			// sends an empty s with N; 2.50 gives <s>2.50</s><t>Y</t>. A non-numeric fee makes
			// Double.parseDouble throw, and the catch below turns that into code 104.
			if (cardAuth)
			{
				if (Double.parseDouble(previousFee) != 0.0d)
					strTxMessage += "<s>" + previousFee + "</s><t>Y</t>";
				else
					strTxMessage += "<s></s><t>N</t>";
			}

			strTxMessage += "<aa>" + AppConfig.isEmvCard() + "</aa>";

			if (isCardCheck)
			{
				strTxMessage += "<z>" + cardValidity + "</z>";
				strTxMessage += "<ac>" + cardPan + "</ac>";
			}

			// checks the pre-auth flag of the current request
			if (!isPreAuth)
			{
				strTxMessage += "<ad>" + serverCode + "</ad>";
				strTxMessage += "<ae>" + innovatorPin + "</ae>";
				strTxMessage += "<af>" + amtString + "</af>";
				strTxMessage += "<ag>" + sdkVersion + "</ag>";
				strTxMessage += "<ah>" + respCode + "</ah>";
				strTxMessage += "<ai>" + maskedPan + "</ai>";
				strTxMessage += "<aj>" + rrnString + "</aj>";
				strTxMessage += "<ak>" + txString + "</ak>";
				strTxMessage += "<al>" + dateTime + "</al>";
				strTxMessage += "<am>" + signString + "</am>";
				if (pinField.length() > 0)
					strTxMessage += "<aq>" + pinField + "</aq>";
			}
			strTxMessage += "<ao>" + tvr + "</ao>";
			strTxMessage += "<ap>" + tsiString + "</ap>";
			strTxMessage += "<ar>" + AppConfig.isCancelled() + "</ar>";
			// pos is appended only for a DCC sale, so a non-DCC message never carries an an tag.
			if (isDCC)
			{
				strTxMessage += pos;
			}
			strTxMessage += "<aw></aw>";
			strTxMessage += "<bo>" + cardAuth + "</bo>";

			strTxMessage += "</zz>";

			// This is stored before start() so handleResponse reports this request's pre-auth
			// state through setIsPreAuthSale.
			this.preAuthFlag = isPreAuth;

			// A normal sale is sent as a JSON object with act wm8. Its header holds the encoded
			// customer name, version and kSN, and its body holds the encrypted message and
			// AppConfig.authCode.
			if (!isPreAuth)
			{
				String strTxMsg = strTxMessage;

				JSONObject header = new JSONObject();
				JSONObject body = new JSONObject();

				header.put("b",MessageUtil.encode(customerName));
				header.put("c",MessageUtil.encode(SessionPrefs.getVersion()));
				header.put("d",MessageUtil.encode(AppConfig.lastPan));

				body.put("c", MessageUtil.encrypt(strTxMsg,context));
				body.put("d", AppConfig.authCode);

				JSONObject obj = new JSONObject();
				obj.put("act","wm8");
				obj.put("a",header);
				obj.put("b",body);

				this.doOutput = true;
				this.json = true;
				this.bodyString = obj.toString();
			}
			else
			{
				// Pre-auth builds the same fields as an XML string with act wm55, wraps it in
				// double quotes so it goes out as a JSON string literal, and sends it to the
				// gateway URL instead of the sale URL.
				String strTxMsg = strTxMessage;
				StringBuffer requestData = new StringBuffer();

				requestData.append("<d act=wm55><a>");
				requestData.append("<b>" + MessageUtil.encode(customerName) + "</b>");
				requestData.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
				requestData.append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>");
				requestData.append("</a>");

				requestData.append("<b><c>" + MessageUtil.encrypt(strTxMsg,context) + "</c>");
				requestData.append("<d>" + AppConfig.authCode + "</d></b>");

				requestData.append("</d>");

				this.doOutput = true;
				this.json = true;
				this.bodyString = "\"" + requestData.toString() + "\"";
				this.urlString = SessionPrefs.getGatewayUrl();
			}

			// The merchant's invoice number is the reference that a recovery verifies.
			SessionPrefs.setInvoiceNo(additionalRef);
			// The last-request values are stored only after start() returns. If start() throws,
			// they are not stored, so the duplicate guard does not block a repeat of a request
			// that failed to start.
			this.start();
			
			SessionPrefs.setLastAmount(totalAmount);
			SessionPrefs.setLastApprovalCode(AppConfig.getApprovalCode());
			SessionPrefs.setLastRrn(AppConfig.rrn);

			// A fresh TransactionRecord is created only on the APP and APK_KIT platforms; on SDK
			// any earlier record is kept.
			if ( AppConfig.platform != Platform.SDK )
			{
				if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
				{
					transactionRecord = new TransactionRecord();
				}
			}

		}
		catch (ServiceException e4)
		{
			throw new ServiceException(e4.getLocalizedMessage(), e4.getErrorCode(), e4.getReason());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));

			MSwipeException ex = new ValidationException(MessageUtil.getMessage(context, 20004), 104, MessageUtil.getMessage(context, 20012));
			ex.setDetail(stackTrace.toString());
			throw ex;
		}
	}

	/**
	 * Broadcasts the NOTIFICAION_sendOnlineProcessResultNotification action with an issuerScript
	 * extra, which may be null; onResult passes null, for example, when tag k of a failed
	 * secondary reply is empty. The intent names no package.
	 */
	final void sendIssuerScript(String issuerScript)
	{
		Intent intent = new Intent("NOTIFICAION_sendOnlineProcessResultNotification");
		intent.putExtra("issuerScript", issuerScript);
		context.sendBroadcast(intent);
	}

	/**
	 * Walks the decrypted reply with a pull parser. The leaf tags directly inside the outermost zz
	 * element go into responseValues, and the known tags inside the record element (l for the
	 * primary flow, p for the secondary) go into receiptData. startDepth counts nested zz
	 * elements: 0 before the first, 1 inside it, higher when nested, and -1 once the outermost
	 * closes, after which no tag matches any branch. receiptDepth counts nested record elements
	 * the same way. Results go only to fields; the return value is empty whenever no exception is
	 * thrown.
	 */
	protected String parseReceiptXml(String strMessage) throws Exception
	{

		XmlPullParser xpp = Xml.newPullParser();

		int eventType;
		int startDepth = 0;
		int receiptDepth = 0;

		// Collects the recognised receipt tags in document order; receiptXml is built from it when
		// the record closes.
		StringBuffer stringBuffer = new StringBuffer();

		String tagName = "";
		String nextText = "";

		String recordTagName = "";
		boolean pendingEvent = false;

		if (!isSecondaryFlow)
			recordTagName = "l";
		else
			recordTagName = "p";

		try
		{
			xpp.setInput(new StringReader(strMessage));

			// Seeding eventType with START_TAG only makes the first END_DOCUMENT test fail. The
			// first pass still calls next(), because pendingEvent starts false.
			eventType = xpp.START_TAG;

			while (true)
			{
				if (eventType == xpp.END_DOCUMENT)
				{
					break;
				}

				// pendingEvent reuses a start tag that the top-level branch below has already
				// pulled, instead of skipping past it with another next().
				if (pendingEvent)
					pendingEvent = false;
				else
					eventType = xpp.next();

				if (eventType == xpp.START_TAG)
				{
					tagName = xpp.getName().toString();

					// Only the direct tags of a record inside the outermost zz are read into
					// receiptData. nextText() returns the element's text and leaves the parser on
					// its end tag, so the END_TAG branch never sees that tag. An element with
					// child elements makes nextText() throw an XmlPullParserException, which ends
					// the parse.
					if (startDepth == 1 && receiptDepth == 1)
					{
						if (tagName.equalsIgnoreCase("MELOGOBANKNAME"))
						{
							String bankLogoName = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (bankLogoName == null ? "" : bankLogoName) + "</" + tagName + ">");
							receiptData.bankLogoName = bankLogoName == null ? "" : bankLogoName;
						}
						else if (tagName.equalsIgnoreCase("BANKLOGO"))
						{
							String bankLogoData = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (bankLogoData == null ? "" : bankLogoData) + "</" + tagName + ">");
							receiptData.bankLogoData = bankLogoData == null ? "" : bankLogoData;
						}
						else if (tagName.equalsIgnoreCase("BANKNAME"))
						{
							String bankName = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (bankName == null ? "" : bankName) + "</" + tagName + ">");
							receiptData.bankName = bankName == null ? "" : bankName;
						}
						else if (tagName.equalsIgnoreCase("MERCHANTNAME"))
						{
							String merchantName = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (merchantName == null ? "" : merchantName) + "</" + tagName + ">");
							receiptData.merchantName = merchantName == null ? "" : merchantName;
						}
						else if (tagName.equalsIgnoreCase("MERCHANTADDRESS"))
						{
							String merchantAdd = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (merchantAdd == null ? "" : merchantAdd) + "</" + tagName + ">");
							// The receipt field gets the text with its HTML markup and entities
							// resolved through Html.fromHtml, while receiptXml keeps the raw text.
							receiptData.merchantAdd = Html.fromHtml(merchantAdd == null ? "" : merchantAdd).toString();
						}
						else if (tagName.equalsIgnoreCase("DATETIME") || tagName.equalsIgnoreCase("TrxDate"))
						{
							String dtString = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (dtString == null ? "" : dtString) + "</" + tagName + ">");
							receiptData.dateTime = dtString == null ? "" : dtString;
						}
						else if (tagName.equalsIgnoreCase("MID"))
						{
							String mId = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (mId == null ? "" : mId) + "</" + tagName + ">");
							receiptData.mId = mId == null ? "" : mId;
						}
						else if (tagName.equalsIgnoreCase("TID"))
						{
							String tId = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (tId == null ? "" : tId) + "</" + tagName + ">");
							receiptData.tId = tId == null ? "" : tId;
						}
						else if (tagName.equalsIgnoreCase("BATCHNO"))
						{
							String batchNo = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (batchNo == null ? "" : batchNo) + "</" + tagName + ">");
							receiptData.batchNo = batchNo == null ? "" : batchNo;
						}
						else if (tagName.equalsIgnoreCase("INVOICENO") || tagName.equalsIgnoreCase("PrismInvoiceNo"))
						{
							String invoiceNo = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (invoiceNo == null ? "" : invoiceNo) + "</" + tagName + ">");
							receiptData.invoiceNo = invoiceNo == null ? "" : invoiceNo;
						}
						else if (tagName.equalsIgnoreCase("REFNO") || tagName.equalsIgnoreCase("MerInvoiceNo"))
						{
							String refNo = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (refNo == null ? "" : refNo) + "</" + tagName + ">");
							receiptData.refNo = refNo == null ? "" : refNo;
						}
						else if (tagName.equalsIgnoreCase("SALETYPE"))
						{
							String saleType = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (saleType == null ? "" : saleType) + "</" + tagName + ">");
							receiptData.saleType = saleType == null ? "" : saleType;

						}
						else if (tagName.equalsIgnoreCase("CARDNO"))
						{
							String cardNo = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (cardNo == null ? "" : cardNo) + "</" + tagName + ">");
							receiptData.cardNo = cardNo == null ? "" : cardNo;
						}
						else if (tagName.equalsIgnoreCase("TXTYPE"))
						{
							String trxType = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (trxType == null ? "" : trxType) + "</" + tagName + ">");
							receiptData.trxType = trxType == null ? "" : trxType;

						}
						else if (tagName.equalsIgnoreCase("CARDTYPE"))
						{
							String cardType = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (cardType == null ? "" : cardType) + "</" + tagName + ">");
							receiptData.cardType = cardType == null ? "" : cardType;
						}
						else if (tagName.equalsIgnoreCase("EXPDT") || tagName.equalsIgnoreCase("CardExpDt"))
						{
							String expDate = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (expDate == null ? "" : expDate) + "</" + tagName + ">");
							receiptData.expDate = expDate == null ? "" : expDate;
						}
						else if (tagName.equalsIgnoreCase("EMVSIGEXPDT"))
						{
							String emvSigExpDate = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (emvSigExpDate == null ? "" : emvSigExpDate) + "</" + tagName + ">");
							receiptData.emvSigExpDate = emvSigExpDate == null ? "" : emvSigExpDate;
						}
						else if (tagName.equalsIgnoreCase("CARDHOLDERNAME"))
						{
							String cardHolderName = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (cardHolderName == null ? "" : cardHolderName) + "</" + tagName + ">");
							receiptData.cardHolderName = cardHolderName == null ? "" : cardHolderName;
						}
						else if (tagName.equalsIgnoreCase("CURRENCY"))
						{
							String currency = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (currency == null ? "" : currency) + "</" + tagName + ">");
							receiptData.currency = currency == null ? "" : currency;
						}
						else if (tagName.equalsIgnoreCase("CASHAMOUNT"))
						{
							String cashAmount = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (cashAmount == null ? "" : cashAmount) + "</" + tagName + ">");
							receiptData.cashAmount = cashAmount == null ? "" : cashAmount;
						}
						else if (tagName.equalsIgnoreCase("BASEAMOUNT"))
						{
							String baseAmount = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (baseAmount == null ? "" : baseAmount) + "</" + tagName + ">");
							receiptData.baseAmount = baseAmount == null ? "" : baseAmount;
						}
						else if (tagName.equalsIgnoreCase("TIPAMOUNT"))
						{
							String tipAmount = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (tipAmount == null ? "" : tipAmount) + "</" + tagName + ">");
							receiptData.tipAmount = tipAmount == null ? "" : tipAmount;
						}
						else if (tagName.equalsIgnoreCase("CONVENIENCEFEE"))
						{
							String convFee = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (convFee == null ? "" : convFee) + "</" + tagName + ">");
							// A convenience fee is stored in tipAmount and flagged with
							// isConvenceFeeEnable set to true; if both TIPAMOUNT and
							// CONVENIENCEFEE appear, the later tag wins.
							receiptData.tipAmount = convFee == null ? "" : convFee;
							receiptData.isConvenceFeeEnable = "true";
						}
						else if (tagName.equalsIgnoreCase("TOTALAMOUNT"))
						{
							String totalAmount = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (totalAmount == null ? "" : totalAmount) + "</" + tagName + ">");
							receiptData.totalAmount = totalAmount == null ? "" : totalAmount;
						}
						else if (tagName.equalsIgnoreCase("AUTHCODE"))
						{
							String authCode = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (authCode == null ? "" : authCode) + "</" + tagName + ">");
							receiptData.authCode = authCode == null ? "" : authCode;
						}
						else if (tagName.equalsIgnoreCase("RRNO"))
						{
							String rrNo = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (rrNo == null ? "" : rrNo) + "</" + tagName + ">");
							receiptData.rrNo = rrNo == null ? "" : rrNo;
						}
						else if (tagName.equalsIgnoreCase("CERTIF"))
						{
							String certif = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + certif + "</" + tagName + ">");
							receiptData.certif = certif;
						}
						else if (tagName.equalsIgnoreCase("APPLICATIONIDENTIFIER"))
						{
							String appId = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (appId == null ? "" : appId) + "</" + tagName + ">");
							receiptData.appId = appId == null ? "" : appId;
						}
						else if (tagName.equalsIgnoreCase("APPLICATIONNAME"))
						{
							String appName = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (appName == null ? "" : appName) + "</" + tagName + ">");
							receiptData.appName = appName == null ? "" : appName;
						}
						else if (tagName.equalsIgnoreCase("TVR"))
						{
							String tvr = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + tvr + "</" + tagName + ">");
							receiptData.tvr = tvr;
						}
						else if (tagName.equalsIgnoreCase("TSI"))
						{
							String tsi = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (tsi == null ? "" : tsi) + "</" + tagName + ">");
							receiptData.tsi = tsi == null ? "" : tsi;
						}
						else if (tagName.equalsIgnoreCase("APPVERSION") || tagName.equalsIgnoreCase("VersionNo"))
						{
							String appVersion = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (appVersion == null ? "" : appVersion) + "</" + tagName + ">");
							receiptData.appVersion = appVersion == null ? "" : appVersion;
						}
						else if (tagName.equalsIgnoreCase("ISPINVERIFIED"))
						{
							String isPinVerified = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (isPinVerified == null ? "" : isPinVerified) + "</" + tagName + ">");
							receiptData.isPinVarifed = isPinVerified == null ? "" : isPinVerified;
						}
						else if (tagName.equalsIgnoreCase("InstDiscPer"))
						{
							String instDiscPer = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (instDiscPer == null ? "" : instDiscPer) + "</" + tagName + ">");
							receiptData.instDiscPer = instDiscPer == null ? "" : instDiscPer;
						}
						else if (tagName.equalsIgnoreCase("STAN"))
						{
							String stan = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (stan == null ? "" : stan) + "</" + tagName + ">");
							receiptData.stan = stan == null ? "" : stan;
						}
						else if (tagName.equalsIgnoreCase("Tran_Batch_Id"))
						{
							String Trn_Bat_Id = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (Trn_Bat_Id == null ? "" : Trn_Bat_Id) + "</" + tagName + ">");
							receiptData.trxBatchNo = Trn_Bat_Id == null ? "" : Trn_Bat_Id;
						}
						else if (tagName.equalsIgnoreCase("CardIssuuer"))
						{
							String cardIssuuer = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (cardIssuuer == null ? "" : cardIssuuer) + "</" + tagName + ">");
							receiptData.cardIssuer = cardIssuuer == null ? "" : cardIssuuer;
						}
						else if (tagName.equalsIgnoreCase("EMI_PM_Amount"))
						{
							// EMI_PM_Amount and EMIAmt write the same field, as Total_Pay_Amount
							// and totalAmtPayable do, so the later of each pair in the document
							// wins.
							String emi_pm_amt = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (emi_pm_amt == null ? "" : emi_pm_amt) + "</" + tagName + ">");
							receiptData.emiPerMonthAmount = emi_pm_amt == null ? "" : emi_pm_amt;
						}
						else if (tagName.equalsIgnoreCase("Total_Pay_Amount"))
						{
							String total_pay_amt = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (total_pay_amt == null ? "" : total_pay_amt) + "</" + tagName + ">");
							receiptData.total_Pay_Amount = total_pay_amt == null ? "" : total_pay_amt;
						}
						else if (tagName.equalsIgnoreCase("NoOfEMI"))
						{
							String noOfEmi = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + noOfEmi + "</" + tagName + ">");
							receiptData.noOfEmi = noOfEmi == null ? "" : noOfEmi;
						}
						else if (tagName.equalsIgnoreCase("ApplInttRate"))
						{
							String applInttRate = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (applInttRate == null ? "" : applInttRate) + "</" + tagName + ">");
							receiptData.interestRate = applInttRate == null ? "" : applInttRate;
						}
						else if (tagName.equalsIgnoreCase("BillNo"))
						{
							String billNo = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + billNo + "</" + tagName + ">");
							receiptData.billNo = billNo;
						}
						else if (tagName.equalsIgnoreCase("FirstDigitsOfCard"))
						{
							String firstDigitsOfCard = xpp.nextText();
							stringBuffer.append("<" + tagName + ">" + (firstDigitsOfCard == null ? "" : firstDigitsOfCard) + "</" + tagName + ">");
							receiptData.firstDigitsOfCard = firstDigitsOfCard == null ? "" : firstDigitsOfCard;
						}
						else if (tagName.equalsIgnoreCase("Brandname"))
						{
							String MfrName = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (MfrName == null ? "" : MfrName) + "</" + tagName + ">");
							receiptData.MfrName = MfrName == null ? "" : MfrName;

						}
						else if (tagName.equalsIgnoreCase("prodcategory"))
						{
							String ProdCategory = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (ProdCategory == null ? "" : ProdCategory) + "</" + tagName + ">");
							receiptData.ProdCategory = ProdCategory == null ? "" : ProdCategory;
						}
						else if (tagName.equalsIgnoreCase("prodName"))
						{
							String ProdName = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (ProdName == null ? "" : ProdName) + "</" + tagName + ">");
							receiptData.ProdDesc = ProdName == null ? "" : ProdName;
						}
						else if (tagName.equalsIgnoreCase("prodsrno"))
						{
							String ProdSerial = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (ProdSerial == null ? "" : ProdSerial) + "</" + tagName + ">");
							receiptData.ProdSerial = ProdSerial == null ? "" : ProdSerial;
						}
						else if (tagName.equalsIgnoreCase("offername"))
						{
							String OfferTitle = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (OfferTitle == null ? "" : OfferTitle) + "</" + tagName + ">");
							receiptData.OfferTitle = OfferTitle == null ? "" : OfferTitle;
						}
						else if (tagName.equalsIgnoreCase("mobileno"))
						{
							String Mobile = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (Mobile == null ? "" : Mobile) + "</" + tagName + ">");
							receiptData.Mobile = Mobile == null ? "" : Mobile;
						}
						else if (tagName.equalsIgnoreCase("AppIntrRate"))
						{
							String emiRate = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (emiRate == null ? "" : emiRate) + "</" + tagName + ">");
							// A missing or blank rate becomes 0.00 in both interestRate and
							// emiRate. ApplInttRate above also sets interestRate, so the later of
							// the two tags wins.
							receiptData.interestRate = emiRate == null || emiRate.trim().length() == 0 ? "0.00" : emiRate;
							receiptData.emiRate = emiRate == null || emiRate.trim().length() == 0 ? "0.00" : emiRate;
						}
						else if (tagName.equalsIgnoreCase("EMIAmt"))
						{
							String emiPerMonthAmount = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (emiPerMonthAmount == null ? "" : emiPerMonthAmount) + "</" + tagName + ">");
							receiptData.emiPerMonthAmount = emiPerMonthAmount == null ? "" : emiPerMonthAmount;
						}
						else if (tagName.equalsIgnoreCase("totalAmtPayable"))
						{
							String total_Pay_Amount = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (total_Pay_Amount == null ? "" : total_Pay_Amount) + "</" + tagName + ">");
							receiptData.total_Pay_Amount = total_Pay_Amount == null ? "" : total_Pay_Amount;
						}
						else if (tagName.equalsIgnoreCase("EmiTandC"))
						{
							String termsConditions = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (termsConditions == null ? "" : termsConditions) + "</" + tagName + ">");
							receiptData.TermsConditionse = termsConditions == null || termsConditions.trim().length() == 0 ? "" : termsConditions;
						}
						else if (tagName.equalsIgnoreCase("discountamount"))
						{
							// discountamount, Brandemipercentage and BrandemiloanAmount default to
							// 0.00 when blank, while the text fields default to empty.
							String discount = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (discount == null ? "" : discount) + "</" + tagName + ">");
							receiptData.discount = discount == null || discount.trim().length() == 0 ? "0.00" : discount;
						}
						else if (tagName.equalsIgnoreCase("Brandemipercentage"))
						{
							String emiPer = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (emiPer == null ? "" : emiPer) + "</" + tagName + ">");
							receiptData.emiPer = emiPer == null || emiPer.trim().length() == 0 ? "0.00" : emiPer;
						}
						else if (tagName.equalsIgnoreCase("BrandemiloanAmount"))
						{
							String loanAmount = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (loanAmount == null ? "" : loanAmount) + "</" + tagName + ">");
							receiptData.loanAmount = loanAmount == null || loanAmount.trim().length() == 0 ? "0.00" : loanAmount;
						}
						else if (tagName.equalsIgnoreCase("CashbackTandC"))
						{
							String CBTC = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (CBTC == null ? "" : CBTC) + "</" + tagName + ">");
							receiptData.CBTermsConditionse = CBTC == null || CBTC.trim().length() == 0 ? "" : CBTC;
						}
						else if (tagName.equalsIgnoreCase("EmiTandC"))
						{
							String BankEmiTandC = xpp.nextText();

							stringBuffer.append("<" + tagName + ">" + (BankEmiTandC == null ? "" : BankEmiTandC) + "</" + tagName + ">");
							receiptData.BankEmiTandC = BankEmiTandC == null || BankEmiTandC.trim().length() == 0 ? "" : BankEmiTandC;
						}

					}
					else if (startDepth == 1)
					{
						// Top-level elements are read as leaf values. The event after the start
						// tag is pulled here: its text becomes the value, and an immediate end tag
						// stores "". A text or end tag is consumed here, so the main loop never
						// sees it; a child's start tag is left for the main loop.
						eventType = xpp.next();

						// For a top-level tag such as <b>00</b>, responseValues gets b = 00.
						if (eventType == xpp.TEXT)
						{
							nextText = xpp.getText();
							responseValues.put(tagName, nextText == null ? "" : nextText);
						}
						else if (eventType == xpp.END_TAG)
						{
							responseValues.put(tagName, "");

							// Clearing tagName stops the receipt check below from opening a
							// receipt for an empty record element. That element's end tag has
							// already been consumed here, so the receipt could never close. For
							// example, <l/> in the primary flow stores l as empty and leaves
							// receiptData unchanged.
							if (tagName.equalsIgnoreCase(recordTagName))
								tagName = "";
						}
						else if (eventType == xpp.START_TAG)
						{
							// a child tag read here is handled on the next pass of the loop
							pendingEvent = true;
						}
					}

					// A record tag nested inside an open record only deepens receiptDepth. Tags
					// inside the nested record are not read, because the receipt branch needs a
					// depth of 1.
					if (receiptDepth > 0 && tagName.trim().equalsIgnoreCase(recordTagName))
						receiptDepth++;

					// The first record tag at depth zero starts a new ReceiptData and resets
					// receiptXml. This runs after the top-level branch, which has already stored
					// the record tag's own value in responseValues.
					if (receiptDepth == 0)
					{
						if (tagName.trim().equalsIgnoreCase(recordTagName))
						{
							receiptData = new ReceiptData();
							receiptXml = "";
							receiptDepth++;
						}
					}

					if (startDepth > 0 && tagName.trim().equalsIgnoreCase("zz"))
						startDepth++;

					// Meeting the outermost zz stores an empty zz entry, the marker both
					// validators require; a reply without zz fails validation with message 20005.
					if (startDepth == 0 && tagName.toString().equalsIgnoreCase("zz"))
					{
						startDepth++;
						responseValues.put("zz", "");
					}
				}
				else if (eventType == xpp.END_TAG)
				{
					tagName = xpp.getName().toString();

					// Closing the outermost record publishes receiptXml; closing a nested record
					// only decrements the depth.
					if (receiptDepth == 1 && tagName.equalsIgnoreCase(recordTagName))
					{
						receiptDepth--;
						receiptXml = "<ReceiptData>" + stringBuffer.toString() + "</ReceiptData>";
					}

					if (receiptDepth > 1 && tagName.equalsIgnoreCase(recordTagName))
						receiptDepth--;

					// -1 rather than 0, so a later zz element cannot restart collection.
					if (startDepth == 1 && tagName.equalsIgnoreCase("zz"))
						startDepth = -1;

					if (startDepth > 1 && tagName.equalsIgnoreCase("zz"))
						startDepth--;
				}
			}
		}
		catch (IOException e)
		{
			// Both catches rethrow the original exception. onResult then reports code 102, because
			// it is neither a ResponseException nor a ValidationException.
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			StringBuilder exceptionMessageBuilder = new StringBuilder();

			e.printStackTrace();

			exceptionMessageBuilder.append(e.toString() + "\n");

			StackTraceElement[] traceElements = e.getStackTrace();

			for (int i = 0; i < traceElements.length; i++)
			{
				exceptionMessageBuilder.append(traceElements[i].toString() + "\n");
			}

			throw e;
		}

		return "";
	}

	/**
	 * Handles the verify reply that follows a network interruption. The data store is cast by
	 * platform: InvoiceTrxData on SDK, LastTransactionResponseData on APP and APK_KIT, and a store
	 * that does not match the platform throws ClassCastException. On any other platform
	 * responseStatus stays false and the failure is posted.
	 */
	private void handleInterruptedResponse( MSDataStore dataStore )
	{
		boolean responseStatus = false;
		int noOfRetries = 0;
		InvoiceTrxData invoiceTxData = null;
		LastTransactionResponseData responseData = null;
		
		if ( AppConfig.platform == Platform.SDK )
		{
			invoiceTxData = ((InvoiceTrxData)dataStore);
			responseStatus = invoiceTxData.getResponseStatus();
		}
		else if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
		{
			responseData = ((LastTransactionResponseData)dataStore);
			responseStatus = responseData.getResponseStatus();
		}
		
		if ( !responseStatus )
		{
			//notify failure
			boolean scriptReceived = this.isSecondaryFlow;	
			
			if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
			{
				noOfRetries = responseData.getNoOfRetries();
				
				// Retries continue while the reply reports fewer than 3. onResult dispatches with
				// 1; a failed reply reporting 1 dispatches 2, then 3, and a failure reporting 3
				// posts cardSaleData with dataChecked false.
				if ( noOfRetries < 3 )
				{
					dispatchRequest(SessionPrefs.getInvoiceNo(), noOfRetries + 1);	
				}
				else
				{
					postCardSaleResult(cardSaleData, false);
				}
			}
			else
			{
				postCardSaleResult(cardSaleData, false);
			}
			
		}
		else if ( responseStatus )
		{
			//notify success
			boolean scriptReceived = this.isSecondaryFlow;
			
			// On SDK the invoice data is taken as approved, with no match against the stored sale
			// values.
			if ( AppConfig.platform == Platform.SDK )
			{
				cardSaleData.setDate(invoiceTxData.getTxnDate());
				cardSaleData.setTrxAmount(invoiceTxData.getAmount());
				cardSaleData.setAuthCode(invoiceTxData.getAuthCode());
				cardSaleData.setRRNO(invoiceTxData.getRRNO());
				cardSaleData.setLast4Digits(invoiceTxData.getCard_Last_Digits());
				cardSaleData.setResponseStatus(true);
				cardSaleData.setCardSaleApprovedMessage("Approved");
			}
			else if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
			{
				// A verified record must match the kSN, amount and card last four digits held in
				// SessionPrefs. Amounts are compared exactly with equals, so 100.0 does not match
				// 100.00, while kSN and digits ignore case. A mismatch posts a result with
				// responseStatus false.
				if(responseData.getKSN().equalsIgnoreCase(SessionPrefs.getLastKsn()) && responseData.getTrxAmount().equals(SessionPrefs.getLastTrxAmount()) && responseData.getCardLastFourDigits().equalsIgnoreCase(SessionPrefs.getLastCardDigits()))
				{
				
					String formattedDtString = MessageUtil.formatDate(responseData.getTrxDate(), "dd MMM yy hh:mm a", "dd/MM/yy, hh:mm a");
					String formattedDtString1 = MessageUtil.formatDate(responseData.getTrxDate(), "dd MMM yy hh:mm a", "dd-MMMM-yy HH:mm:ss");
				
					cardSaleData.setDate(formattedDtString);
					cardSaleData.setTrxAmount(responseData.getTrxAmount());
					cardSaleData.setAuthCode(responseData.getAuthNo());
					cardSaleData.setRRNO(responseData.getRRNo());
					cardSaleData.setLast4Digits(responseData.getCardLastFourDigits());
					cardSaleData.setResponseFailedReason(responseData.getTerminalMessage());
					cardSaleData.setCardSaleApprovedMessage(responseData.getTrxStatus());
					cardSaleData.setErrorNo(100);
					cardSaleData.setTrxVerified(true);

					// Only a status of approved, in any case, counts as success; the reply's
					// status text goes to setCardSaleApprovedMessage either way.
					if ( responseData.getTrxStatus().equalsIgnoreCase("approved") )
					{
						cardSaleData.setResponseStatus(true);
					}
					else
					{
						cardSaleData.setResponseStatus(false);
					}
					
					ReceiptData localReceiptData = responseData.getReceiptData();
	
					// When the reply carries no receipt, a minimal one is built from the record.
					// cardNo is the last four digits, eight zeros, then the last four again, so
					// 4321 gives 4321000000004321.
					if ( localReceiptData == null )
					{
						localReceiptData = new ReceiptData();
						
						localReceiptData.dateTime = formattedDtString1;
						localReceiptData.totalAmount = responseData.getTrxAmount();
						localReceiptData.baseAmount = responseData.getTrxAmount();
						localReceiptData.authCode = responseData.getAuthNo();
						localReceiptData.rrNo = responseData.getRRNo();
						localReceiptData.cardType = responseData.getCardType();
						localReceiptData.trxType = responseData.getTrxType();
						localReceiptData.cardNo = responseData.getCardLastFourDigits() + "00000000" + responseData.getCardLastFourDigits();

					}
					
					cardSaleData.setReceiptData(localReceiptData);
					
					// The stored kSN, amount and digits are cleared after a match, so a second
					// verify reply for the same sale no longer matches.
					AppConfig.setOfflineMode(true);
					SessionPrefs.setLastTrxAmount(  "" );
					SessionPrefs.setLastCardDigits(  "" );
					SessionPrefs.setLastKsn(  "" );
				}	
				else
				{
					cardSaleData.setResponseStatus(false);
				}	
			}
			
			// Every success-status path ends here with dataChecked true, including an APP
			// mismatch, which carries responseStatus false.
			postCardSaleResult(cardSaleData, true);
		}
	}
	
	/**
	 * Uses the same checks, amount handling, duplicate guard, request encoding and error wrapping
	 * as submitSale, with a different message layout and no additionalRef. It sets
	 * isSecondaryFlow, so the reply is checked by validateSaleResponse and parsed with record tag
	 * p. It also clears the stored invoice number, so a verify after a network interruption sends
	 * an empty one.
	 */
	public void submitAmexSale( String customerName, String kSN, String pinBlock, String amount, String tipAmount, String currency, String merchantURLID, String terminalID, Boolean isDccEnabled, Boolean isOnlinePin, double dccRate, double dccCurrencyDifference, boolean isPreAuth, boolean cardAuth, String previousFee, boolean isCardCheck, String cardValidity, String cardPan, String pinField, String serverCode, String innovatorPin, String amtString, String sdkVersion, String respCode, String maskedPan, String rrnString, String txString, String dateTime, String signString, String tsiString, String tvr) throws Exception
	{
		if ( kSN.length() == 0 )
			throw new ServiceException(MessageUtil.getMessage(context, 20007), 106, MessageUtil.getMessage(context, 20001));
		
		if ( customerName.length() == 0 )
			throw new ServiceException( MessageUtil.getMessage(context, 20014), 107, MessageUtil.getMessage(context, 20001));

		if ( isOnlinePin && pinBlock.length() == 0 ) throw new ConnectionException(MessageUtil.getMessage(context, 20013), 101, MessageUtil.getMessage(context, 20012));
		
		if ( listener == null ) throw new ServiceException( MessageUtil.getMessage(context, 20002), 101, MessageUtil.getMessage(context, 20001));
		
		MessageUtil.initialize(context);
		try 
		{
			this.trxAmount = amount;
			this.totalAmount = "0.00";
			this.tipAmount = tipAmount.length() == 0 ? "0.00" : tipAmount;
			extraAmount = previousFee;

			boolean isDCC = false;

			isDCC = calculateAmounts(dccRate, dccCurrencyDifference, isPreAuth, cardAuth, isDccEnabled);

			calculateAmounts(isDCC, dccRate, dccCurrencyDifference);

			if (SessionPrefs.getLastAmount().trim().equalsIgnoreCase(totalAmount.trim()) && SessionPrefs.getLastApprovalCode().trim().equalsIgnoreCase(AppConfig.getApprovalCode().toString()) && SessionPrefs.getLastRrn().trim().equalsIgnoreCase(AppConfig.rrn) )
			{
				throw new ServiceException(MessageUtil.getMessage(context, 20008), 108, MessageUtil.getMessage(context, 20001));
			}

			// The card number tested here is the value of AppConfig.getReceiptHeader(), which
			// submitSale sends in tag m.
			String cardNumber = AppConfig.getReceiptHeader();
			String pos = "<ao>C</ao>";
			
			// A number starting with 34 or 37 chooses T for the ao tag and, for a DCC sale, sends
			// the plain amount with a zero tip; any other number sends C. As in submitSale, ao is
			// appended only when isDCC is true, and the override comes after the duplicate check.
			if ((cardNumber.startsWith("34")) || (cardNumber.startsWith("37")))
			{
				this.totalAmount = isDCC ? amount : this.totalAmount;
				this.tipAmount = isDCC ? "0.00" : this.tipAmount;
				pos = "<ao>T</ao>";
			}

			AppConfig.lastPan = kSN;
			AppConfig.customerName = customerName;
			// Marks the secondary flow for onResult and parseReceiptXml.
			isSecondaryFlow = true;

			String strTxMessage = "";

			strTxMessage = "<zz>";

			// In this layout b carries pinBlock and c the masked PAN without CDATA; cardAuth uses
			// u and v, and card check uses ab and ad. Values are concatenated without escaping.
			strTxMessage += "<a>" + AppConfig.merchantName + "</a><b>"+ pinBlock + "</b>";
			strTxMessage += "<c>" + AppConfig.getMaskedPan() + "</c><d>" + AppConfig.getApprovalCode() + "</d>";
			strTxMessage += "<e>" + AppConfig.getAuthId() + "</e><f>" + this.totalAmount + "</f>";
			strTxMessage += "<g>" + currency + "</g><h>" + merchantURLID + "</h>";
			strTxMessage += "<i>" + terminalID + "</i><j>" + cardNumber + "</j>";
			strTxMessage += "<k>" + amount + "</k><l>" + this.tipAmount + "</l>";
			strTxMessage += "<m>" + AppConfig.getTransactionId() + "</m>";
			strTxMessage += "<n>" + AppConfig.getResponseMessage() + "</n><o>" + AppConfig.getEmvCardValue() + "</o>";
			strTxMessage += "<p>" + AppConfig.getTvr() + "</p><q>" + AppConfig.getTsi() + "</q>";
			strTxMessage += "<r></r>";
			strTxMessage += "<s></s>";
			strTxMessage += "<t>N</t>";

			if (cardAuth)
			{
				if (Double.parseDouble(previousFee) != 0.0d)
					strTxMessage += "<u>" + previousFee + "</u><v>Y</v>";
				else
					strTxMessage += "<u></u><v>N</v>";
			}

			if (isCardCheck)
			{
				strTxMessage += "<ab>" + cardValidity + "</ab>";
				strTxMessage += "<ad>" + cardPan + "</ad>";
			}

			// As in submitSale, this block is gated on the current request's isPreAuth.
			if (!isPreAuth)
			{
				strTxMessage += "<ae>" + serverCode + "</ae>";
				strTxMessage += "<af>" + innovatorPin + "</af>";
				strTxMessage += "<ag>" + amtString + "</ag>";
				strTxMessage += "<ah>" + sdkVersion + "</ah>";
				strTxMessage += "<ai>" + respCode + "</ai>";
				strTxMessage += "<aj>" + maskedPan + "</aj>";
				strTxMessage += "<ak>" + rrnString + "</ak>";
				strTxMessage += "<al>" + txString + "</al>";
				strTxMessage += "<am>" + dateTime + "</am>";
				strTxMessage += "<an>" + signString + "</an>";
				if (pinField.length() > 0)
					strTxMessage += "<ar>" + pinField + "</ar>";
			}

			strTxMessage += "<ap>" + tvr + "</ap>";
			strTxMessage += "<aq>" + tsiString + "</aq>";
			
			strTxMessage += "<as>" + AppConfig.isCancelled() + "</as>";
			
			if ( isDCC )
			{
				strTxMessage += pos;
			}
			
			strTxMessage += "<ax></ax>";
			strTxMessage += "<bo>" + cardAuth + "</bo>";

			strTxMessage += "</zz>";

			this.preAuthFlag = isPreAuth;

			if (!isPreAuth)
			{
				String strTxMsg = strTxMessage;

				JSONObject header = new JSONObject();
				JSONObject body = new JSONObject();

				header.put("b",MessageUtil.encode(customerName));
				header.put("c",MessageUtil.encode(SessionPrefs.getVersion()));
				header.put("d",MessageUtil.encode(AppConfig.lastPan));

				body.put("c", MessageUtil.encrypt(strTxMsg,context));
				body.put("d", AppConfig.authCode);

				JSONObject obj = new JSONObject();
				obj.put("act","wm8");
				obj.put("a",header);
				obj.put("b",body);

				this.doOutput = true;
				this.json = true;
				this.bodyString = obj.toString();
			}
			else
			{
				String strTxMsg = strTxMessage;
				StringBuffer requestData = new StringBuffer();

				requestData.append("<d act=wm55><a>");
				requestData.append("<b>" + MessageUtil.encode(customerName) + "</b>");
				requestData.append("<c>" + MessageUtil.encode(SessionPrefs.getVersion()) + "</c>");
				requestData.append("<d>" + MessageUtil.encode(AppConfig.lastPan) + "</d>");
				requestData.append("</a>");

				requestData.append("<b><c>" + MessageUtil.encrypt(strTxMsg,context) + "</c>");
				requestData.append("<d>" + AppConfig.authCode + "</d></b>");

				requestData.append("</d>");

				this.doOutput = true;
				this.json = true;
				this.bodyString = "\"" + requestData.toString() + "\"";
				this.urlString = SessionPrefs.getGatewayUrl();
			}

			// Clears the stored invoice number, which dispatchRequest later sends for
			// verification.
			SessionPrefs.setInvoiceNo("");
			this.start();

			SessionPrefs.setLastAmount(totalAmount);
			SessionPrefs.setLastApprovalCode(AppConfig.getApprovalCode());
			SessionPrefs.setLastRrn(AppConfig.rrn);

			if ( AppConfig.platform != Platform.SDK )
			{
				if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
				{
					transactionRecord = new TransactionRecord();
				}
			}
		}
		catch (ServiceException e4)
		{
			throw new ServiceException(e4.getLocalizedMessage(), e4.getErrorCode(), e4.getReason());
		}
		catch (Exception e)
		{
			e.printStackTrace();

			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));

			MSwipeException ex = new ValidationException(MessageUtil.getMessage(context, 20004), 104, MessageUtil.getMessage(context, 20012));
			ex.setDetail(stackTrace.toString());
			throw ex;
		}
	}

	/**
	 * Turns the base task's result into cardSaleData. A non-empty statusMessage, or the 803 or 804
	 * text, skips parsing and counts as an error. An empty one starts the chain parseTxMessage,
	 * parseReceiptXml, then the validator for the current flow, and the first non-empty message
	 * means failure. statusMessage must be non-null, and a non-empty responseCode must be numeric,
	 * since the Integer.parseInt below is not inside a try.
	 */
	@Override
	public void onResult( String statusFlag, String statusMessage, String responseCode )
	{
		AppConfig.clearTransactionFields();

		String message = statusMessage;

		if (responseCode != null && responseCode.length() > 0 && responseCode.equalsIgnoreCase("803"))
			message = String.format(MessageUtil.getMessage(context, 803), responseCode);
		else if (responseCode != null && responseCode.length() > 0 && responseCode.equalsIgnoreCase("804"))
			message = String.format(MessageUtil.getMessage(context, 804), responseCode);

		String errorcode = responseCode;
		String pswerr = "";
		int statusCode = 0;

		// A response code sets statusCode: 803 gives 803, with pswerr taken from message 20037.
		// Without one, statusCode and errorcode are both 0, which later selects the reply-parsing
		// path rather than the network retry.
		if (responseCode != null && responseCode.length() > 0)
		{
			statusCode = Integer.parseInt(responseCode);
			pswerr = MessageUtil.getMessage(context, 20037);
		}
		else
		{
			statusCode = 0;
			errorcode = "0";
			pswerr = "";
		}

		if (message.length() == 0) 
		{
			try
			{
				message = parseTxMessage(statusFlag);
				if (message.length() == 0)
				{

					String txMessage = responseValues.get("TxMessage");
					if (txMessage == null)
						message = MessageUtil.getMessage(context, 20005);
					else
					{
						// The map is cleared after TxMessage is read, so validation sees only tags
						// from this reply, not TxMessage or values left from an earlier reply.
						responseValues.clear();
						message = parseReceiptXml(txMessage);
						if ( message.length() == 0 )
						{
							// validateSaleResponse serves the secondary flow and
							// validateInvoiceResponse the primary flow.
							if ( this.isSecondaryFlow )
							{
								message = validateSaleResponse();
							}
							else
							{
								message = validateInvoiceResponse();
							}
						}
					}
				}

			}
			catch (ResponseException e)
			{
				// Parsing and validation exceptions supply the error number, reason and message.
				// Anything else, such as a malformed XML reply, becomes code 102 with messages
				// 20012 and 20016.
				errorcode = e.getErrorCode() + "";
				pswerr = e.getReason();
				message = e.getMessage();
			}
			catch (ValidationException e)
			{
				errorcode = e.getErrorCode() + "";
				pswerr = e.getReason();
				message = e.getMessage();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				pswerr = MessageUtil.getMessage(context, 20012);
				message = MessageUtil.getMessage(context, 20016);
				errorcode = "102";
			}
			
		}

		Handler mainHandler = new Handler(context.getMainLooper());

		// These fields are copied from AppConfig on every result, success or error; receiptData
		// may still be the previous reply's receipt if this reply had no record element.
		cardSaleData.setTrxAmount(totalAmount);
		cardSaleData.setCardSchemeResults(AppConfig.getCardSchema());

		cardSaleData.setCreditCardNo(AppConfig.getExpiry());

		cardSaleData.setCardHolderName(AppConfig.getMaskedPan());

		cardSaleData.setExpiryDate(AppConfig.getAuthId());
		cardSaleData.setFirst4Digits(AppConfig.getReceiptHeader());
		cardSaleData.setLast4Digits(AppConfig.getApprovalCode());
		cardSaleData.setServiceCode(AppConfig.getLastError());

		cardSaleData.setTVR(AppConfig.getTvr());
		cardSaleData.setTSI(AppConfig.getTsi());
		cardSaleData.setDeviceId(AppConfig.getRrn());
		cardSaleData.setApplicationName(AppConfig.getEmvCardValue());
		cardSaleData.setAppIdentifier(AppConfig.getTransactionId());
		cardSaleData.setCertif(AppConfig.getResponseMessage());
		cardSaleData.setPin(AppConfig.isSignatureRequired());
		cardSaleData.setSignatureRequired(AppConfig.isAutoPrint());
		cardSaleData.setReceiptData(receiptData);
		cardSaleData.setIsPreAuthSale(preAuthFlag);

		// On the error path the reply tags left in responseValues are still copied, so a declined
		// reply keeps its g and b values; q (primary flow) or j (secondary flow) fills both
		// card-type fields.
		if (message.length() > 0) // error
		{
			String errorStatusFlag = "";

			if ( !isSecondaryFlow )
			{
				errorStatusFlag = responseValues.get("q") != null ? responseValues.get("q") : "";
			}
			else
			{
				errorStatusFlag = responseValues.get("j") != null ? responseValues.get("j") : "";
			}

			String Txtype = responseValues.get("g") == null ? "" : responseValues.get("g");
			String ErrorResponse = responseValues.get("b") == null ? "" : responseValues.get("b");

			cardSaleData.setDate(Txtype);

			cardSaleData.setSwitchCardType(errorStatusFlag);
			cardSaleData.setCardType(errorStatusFlag);

			cardSaleData.setResponseStatus(false);
			cardSaleData.setResponseFailureReason(message);

			cardSaleData.setFO39Tag(ErrorResponse);
			cardSaleData.setResponseCode(ErrorResponse);

			// statusCode 0 means no transport code. The parsed error is reported, and a
			// secondary-flow sale with receivers enabled broadcasts tag k as the issuer script, or
			// null when k is empty.
			if ( statusCode == 0 )
			{
				try
				{
					if ( isSecondaryFlow && receiversEnabled )
					{
						String script = responseValues.get("k");

						if ( script == null  ) script = "";

						if ( script.length() > 0 )
						{
							sendIssuerScript(script);
						}
						else sendIssuerScript(null);
					}
				}
				catch( Exception e ){};

				cardSaleData.setErrorCode(pswerr);

				// On this path errorcode is 0, the responseCode or an exception's code, so
				// parseInt receives a number.
				if ( errorcode != null && errorcode.length() > 0 )
					cardSaleData.setErrorNo(Integer.parseInt(errorcode));
			}
			else
			{
				cardSaleData.setErrorCode(MessageUtil.getMessage(context, 20037));
				cardSaleData.setErrorNo(statusCode);
			}

			// A transport code marks the transaction interrupted, which also stops notifyResponse
			// from calling the listener. After a 3000 ms sleep on the calling thread, a verify
			// request for the stored invoice number starts at retry 1, and its reply comes through
			// StateListener to handleInterruptedResponse.
			if ( statusCode != 0 )
			{
				transactionState = TransactionState.NETWORK_INTERUPTED_TRX;

				if ( isSecondaryFlow ) sendIssuerScript(null);
				
				try
				{
					Thread.sleep(3000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				
				dispatchRequest(SessionPrefs.getInvoiceNo(), 1);
			}
			else
			{
				// Without a transport code the primary flow posts at once. The secondary flow
				// posts only when receivers are disabled; otherwise the issuer-script broadcast
				// above is the only action taken here.
				if ( isSecondaryFlow )
				{
					if ( !receiversEnabled ) postCardSaleResult(cardSaleData, true);
				}
				else
				{
					postCardSaleResult(cardSaleData, true);	
				}
			}

		}
		else // success
		{
			// Success clears the stored kSN, amount and card digits that handleInterruptedResponse
			// and validateInvoiceResult compare against.
			SessionPrefs.setLastTrxAmount(  "" );
			SessionPrefs.setLastCardDigits(  "" );
			SessionPrefs.setLastKsn(  "" );

			cardSaleData.setResponseStatus(true);

			cardSaleData.setCardSaleApprovedMessage("Approved");
			
			// The secondary flow reads r, s and t for MID, TID and batch, and d to i for the other
			// fields. With receivers enabled it enables printing from q, sets offline mode and
			// broadcasts tag k as the issuer script instead of posting; otherwise it posts
			// directly.
			if ( isSecondaryFlow  )
			{
				String MID = responseValues.get("r") == null ? "" : responseValues.get("r");
				String TID = responseValues.get("s") == null ? "" : responseValues.get("s");
				String BatchNo = responseValues.get("t") == null ? "" : responseValues.get("t");
				String StanId = responseValues.get("d") == null ? "" : responseValues.get("d");
				String RRNO = responseValues.get("e") == null ? "" : responseValues.get("e");
				String AuthCode = responseValues.get("f") == null ? "" : responseValues.get("f");
				String Txtype = responseValues.get("g") == null ? "" : responseValues.get("g");
				String TransType = responseValues.get("h") == null ? "" : responseValues.get("h");
				String EMVExpDate = responseValues.get("i") == null ? "" : responseValues.get("i");
				
				String scriptToExecute = responseValues.get("j") == null ? "" : responseValues.get("j");
				String trxCurrencyCode = responseValues.get("k") == null ? "" : responseValues.get("k");	
				String ExtraReceiptData = responseValues.get("u") == null ? "" : responseValues.get("u");
				
				String curlength = responseValues.get("b") == null ? "" : responseValues.get("b");
				
				String cardBalance = "";
				
				String errorStatusFlag = responseValues.get("q") == null ? "" : responseValues.get("q");
				String Currency = "";

				if ( responseValues.get("q") != null )
				{
					Currency = responseValues.get("q");
				}
				
				String AmountInWordsOn = "";
				// Tag aa feeds the card balance in both flows.
				AmountInWordsOn = responseValues.get("aa") == null ? "" : responseValues.get("aa");
				cardBalance = AmountInWordsOn; 
				
				cardSaleData.setMID(MID);
				cardSaleData.setTID(TID);
				cardSaleData.setBatchNo(BatchNo);
				cardSaleData.setStandId(StanId);
				cardSaleData.setRRNO(RRNO);
				cardSaleData.setAuthCode(AuthCode);
				cardSaleData.setDate(Txtype);	
				
				AppConfig.transactionType = TransType;
												
				cardSaleData.setEmvCardExpdate(EMVExpDate);	
				cardSaleData.setSwitchCardType(scriptToExecute);
	            cardSaleData.setVoucherNo(ExtraReceiptData);
	            cardSaleData.setReceiptEnabledForAutoVoid(errorStatusFlag);
	            cardSaleData.setStrReceiptData(receiptXml);
	            
	            cardSaleData.setFO39Tag(curlength);
	            cardSaleData.setResponseCode(curlength);
	            cardSaleData.setCardType(scriptToExecute);
	            
	            cardSaleData.setCardBalance(cardBalance);	            
  
				if ( receiversEnabled )
				{
					AppConfig.setPrintEnabled(errorStatusFlag);
		            AppConfig.setOfflineMode(true);
	            
		            sendIssuerScript(trxCurrencyCode);	
				}
				else
				{
					postCardSaleResult(cardSaleData, true);
				}
			}
			else
			{
				
				// The primary flow has two tag mappings. When issuerName matches, MID, TID and
				// batch come from h, i and j and the key from k. Otherwise they come from m, n and
				// o, the key from p, and b, q, v, w and aa fill the response code, card type,
				// ticket, balance amount and balance.
				if (issuerName.equalsIgnoreCase("bajaj"))
				{
				
					String StanId = responseValues.get("d") == null ? "" : responseValues.get("d");
					String RRNO = responseValues.get("e") == null ? "" : responseValues.get("e");
					String AuthCode = responseValues.get("f") == null ? "" : responseValues.get("f");
					String Txtype = responseValues.get("g") == null ? "" : responseValues.get("g");
					String ValidationKey = responseValues.get("k") == null ? "" : responseValues.get("k");
					String MID = responseValues.get("h") == null ? "" : responseValues.get("h");
					String TID = responseValues.get("i") == null ? "" : responseValues.get("i");
					String BatchNo = responseValues.get("j") == null ? "" : responseValues.get("j");
					
					
					cardSaleData.setStandId(StanId);
					cardSaleData.setRRNO(RRNO);
					cardSaleData.setAuthCode(AuthCode);
					cardSaleData.setDate(Txtype);	
					cardSaleData.setVoucherNo(ValidationKey);
					
					cardSaleData.setMID(MID);
					cardSaleData.setTID(TID);
					cardSaleData.setBatchNo(BatchNo);
					cardSaleData.setStrReceiptData(receiptXml);
				
				}
				else
				{
				
					String StanId = responseValues.get("d") == null ? "" : responseValues.get("d");
					String RRNO = responseValues.get("e") == null ? "" : responseValues.get("e");
					String AuthCode = responseValues.get("f") == null ? "" : responseValues.get("f");
					String Txtype = responseValues.get("g") == null ? "" : responseValues.get("g");
					String ValidationKey = responseValues.get("p") == null ? "" : responseValues.get("p");
					String cardType = responseValues.get("q") == null ? "" : responseValues.get("q");
					String MID = responseValues.get("m") == null ? "" : responseValues.get("m");
					String TID = responseValues.get("n") == null ? "" : responseValues.get("n");
					String BatchNo = responseValues.get("o") == null ? "" : responseValues.get("o");
					String Currency = responseValues.get("b") == null ? "" : responseValues.get("b");
					String Mcardticket = responseValues.get("v") == null ? "" : responseValues.get("v");
					String Mcardbalamt = responseValues.get("w") == null ? "" : responseValues.get("w");
					
					String cardBal = "";
					cardBal = responseValues.get("aa") == null ? "" : responseValues.get("aa");
								
									
					cardSaleData.setStandId(StanId);
					cardSaleData.setRRNO(RRNO);
					cardSaleData.setAuthCode(AuthCode);
					cardSaleData.setDate(Txtype);	
					cardSaleData.setVoucherNo(ValidationKey);
					cardSaleData.setMID(MID);
					cardSaleData.setTID(TID);
					cardSaleData.setBatchNo(BatchNo);
					cardSaleData.setStrReceiptData(receiptXml);
					cardSaleData.setFO39Tag(Currency);
					cardSaleData.setResponseCode(Currency);
					cardSaleData.setSwitchCardType(cardType);
					cardSaleData.setCardType(cardType);
					
					cardSaleData.setmCardTicketNo(Mcardticket);
					cardSaleData.setmCardBalanceAmount(Mcardbalamt);			
					cardSaleData.setCardBalance(cardBal);	
				}
					
				// The primary flow posts its success whatever receiversEnabled is.
				postCardSaleResult(cardSaleData, true);
									
			}						
		}	
	}

	/**
	 * Handles the verify reply for a transaction submitted through submitIncompleteSale. On SDK, a
	 * failure whose reason contains Invalid invoice or Ref. No. resubmits through retryCardSale;
	 * on APP and APK_KIT, a success whose kSN, amount and card digits do not match SessionPrefs
	 * resubmits too. Every other outcome broadcasts a null issuer script when the secondary flow
	 * has receivers enabled, then posts the platform's data with dataChecked false, for success
	 * and failure alike; on any other platform nothing is posted.
	 */
	private void validateInvoiceResult( MSDataStore dataStore)
	{
		boolean responseStatus = false;
		InvoiceTrxData invoiceTxData = null;
		LastTransactionResponseData responseData = null;
		
		if ( AppConfig.platform == Platform.SDK )
		{
			invoiceTxData = ((InvoiceTrxData)dataStore);
			responseStatus = invoiceTxData.getResponseStatus();
		}
		else if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
		{
			responseData = ((LastTransactionResponseData)dataStore);
			responseStatus = responseData.getResponseStatus();
		}
		
		if ( !responseStatus )
		{
			if ( AppConfig.platform == Platform.SDK && invoiceTxData.getResponseFailureReason().contains("Invalid invoice or Ref. No.") )
			{
				retryCardSale();
				return;
			}

			if ( isSecondaryFlow && receiversEnabled ) sendIssuerScript(null);

			if ( AppConfig.platform == Platform.SDK )
			{
				postInvoiceResult(invoiceTxData, false);
			}
			else if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
			{
				postLastTransactionResult(responseData, false);
			}
		}
		else if ( responseStatus )
		{
			if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
			{
				if(responseData.getKSN().equalsIgnoreCase(SessionPrefs.getLastKsn()) && responseData.getTrxAmount().equals(SessionPrefs.getLastTrxAmount()) && responseData.getCardLastFourDigits().equalsIgnoreCase(SessionPrefs.getLastCardDigits()))
					;
				else
				{
					retryCardSale();
					return;	
				}	
			}
			
			if ( isSecondaryFlow && receiversEnabled )
			{
				sendIssuerScript(null);	
			}
			
			if ( AppConfig.platform == Platform.SDK )
			{
				postInvoiceResult(invoiceTxData, false);
			}
			else if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
			{
				postLastTransactionResult(responseData, false);
			}
		}
	}

	/**
	 * Each of the three post helpers creates a Handler on the context's main looper and hands it a
	 * runnable that holds this controller, the data and the dataChecked flag.
	 */
	private void postCardSaleResult( final CardSaleResponseData responseData, final boolean dataChecked )
	{
		new Handler(context.getMainLooper()).post(new FlaggedCardSaleRunnable(this, dataChecked, responseData));
	}
	
	
	private void postInvoiceResult( final InvoiceTrxData invoiceTxData, final boolean dataChecked )
	{
		new Handler(context.getMainLooper()).post(new FlaggedInvoiceRunnable(this, dataChecked, invoiceTxData));
	}
	
	private void postLastTransactionResult( final LastTransactionResponseData responseData, final boolean dataChecked )
	{
		new Handler(context.getMainLooper()).post(new FlaggedLastTransactionRunnable(this, dataChecked, responseData));
	}

	/**
	 * Records a transaction whose outcome is unknown and requests its verification instead of
	 * sending a sale. The checks match submitSale's, except that there is no PIN check. The
	 * duplicate guard compares the totalAmount left by the last submit on this instance, or 0.00
	 * on a new instance. The state becomes INCOMPLETE_TRX, so StateListener sends the reply to
	 * validateInvoiceResult, and the record is kept for retryCardSale.
	 */
	public void submitIncompleteSale(String customerName, String kSN, String merchantId, String orderId, String txnId, String authCode, String responseCode, String statusMessage, Boolean isRefunded, Boolean isDeclined,
			String cardType, double amount, double fee, boolean isApproved, boolean isVoided, String currency, boolean isReversed, String rrn, String receiptNo) throws Exception
	{
		if (kSN.length() == 0)
			throw new ServiceException(MessageUtil.getMessage(context, 20007), 106, MessageUtil.getMessage(context, 20001));
		
		if (customerName.length() == 0)
			throw new ServiceException( MessageUtil.getMessage(context, 20014), 107, MessageUtil.getMessage(context, 20001));
		
		if ( listener == null )
			throw new ServiceException( MessageUtil.getMessage(context, 20002), 101, MessageUtil.getMessage(context, 20001));
		
		MessageUtil.initialize(context);
		try 
		{
			if ( SessionPrefs.getLastAmount().trim().equalsIgnoreCase(totalAmount.trim()) && SessionPrefs.getLastApprovalCode().trim().equalsIgnoreCase(AppConfig.getApprovalCode().toString()) && SessionPrefs.getLastRrn().trim().equalsIgnoreCase(AppConfig.rrn) )
			{
				throw new ServiceException(MessageUtil.getMessage(context, 20008), 108, MessageUtil.getMessage(context, 20001));
			}
			
			transactionState = TransactionState.INCOMPLETE_TRX;
			transactionRecord = new TransactionRecord();
			transactionRecord.setMerchantId(merchantId);
			transactionRecord.setOrderId(orderId);
			transactionRecord.setTxnId(txnId);
			transactionRecord.setAuthCode(authCode);
			transactionRecord.setResponseCode(responseCode);
			transactionRecord.setStatusMessage(statusMessage);
			transactionRecord.setApproved(isApproved);
			transactionRecord.setDeclined(isDeclined);
			transactionRecord.setCardType(cardType);
			transactionRecord.setAmount(amount);
			transactionRecord.setFee(fee);
			transactionRecord.setRefunded(isRefunded);
			transactionRecord.setVoided(isVoided);
			transactionRecord.setCurrency(currency);
			transactionRecord.setReversed(isReversed);
			transactionRecord.setRrn(rrn);
			transactionRecord.setReceiptNo(receiptNo);
			
			AppConfig.customerName = customerName;
			AppConfig.lastPan = kSN;

			// The 3 is the retry count given to the APP and APK_KIT request; the SDK branch of
			// dispatchRequest does not pass it on.
			dispatchRequest(SessionPrefs.getInvoiceNo(), 3);

		}
		catch (ServiceException e4)
		{
			throw new ServiceException(e4.getLocalizedMessage(), e4.getErrorCode(), e4.getReason());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));

			MSwipeException ex = new ValidationException(MessageUtil.getMessage(context, 20004), 104, MessageUtil.getMessage(context, 20001));
			ex.setDetail(stackTrace.toString());
			throw ex;
		}
	
	}
	
	/**
	 * Starts a verify request whose reply goes to a new StateListener. SDK uses
	 * InvoiceVerifyRequest with the invoice number and the current state. APP and APK_KIT use
	 * ReceiptResponseHandler with the stored customer name, kSN and retry count. Other platforms
	 * send nothing. An exception while starting posts the current cardSaleData with dataChecked
	 * true.
	 */
	private void dispatchRequest(final String invoiceNo, final int noOfRetries)
	{
		try
		{
			StateListener stateListener = new StateListener();
			
			if ( AppConfig.platform == Platform.SDK )
			{
				new InvoiceVerifyRequest(context, stateListener, transactionState).verifyInvoice(invoiceNo);
			}
			else if ( AppConfig.platform == Platform.APP || AppConfig.platform == Platform.APK_KIT )
			{				
				new ReceiptResponseHandler(context, stateListener).sendRequestWithRetries(AppConfig.customerName, AppConfig.lastPan, noOfRetries);
			}
		}
		catch ( Exception e )
		{
			postCardSaleResult(cardSaleData, true );
		}
	}
	
	/**
	 * Reports an auto-reversal reply; every result posted here has dataChecked true. A failure
	 * with error number 0, or with an unlisted number, posts cardSaleData as it stands. 803 and
	 * 804 mark it as a failed auto void, with the matching message and error number and reason
	 * 20001. A successful reversal is reported as a failed sale with message 20015 and error 100,
	 * and nothing is posted when no listener is set. The store must be an
	 * AutoReversalResponseData.
	 */
	public void handleAutoReversal( MSDataStore dataStore )
	{
		AutoReversalResponseData autoReversalData = (AutoReversalResponseData) dataStore;
		boolean responseStatus = autoReversalData.getResponseStatus();
		
		if ( !responseStatus )
		{
			if ( autoReversalData.getErrorNo() == 0 )
				postCardSaleResult(cardSaleData, true);
			else
				if(autoReversalData.getErrorNo() == 803){
				cardSaleData.setResponseStatus(false);
				cardSaleData.setResponseFailureReason(MessageUtil.getMessage(context,803));
				cardSaleData.setISAutoVoid(true);
				cardSaleData.setErrorCode(MessageUtil.getMessage(context, 20001));
				cardSaleData.setErrorNo(803);
				postCardSaleResult(cardSaleData, true);
				}
			else
				if(autoReversalData.getErrorNo() == 804){
				cardSaleData.setResponseStatus(false);
				cardSaleData.setResponseFailureReason(MessageUtil.getMessage(context,804));
				cardSaleData.setISAutoVoid(true);
				cardSaleData.setErrorCode(MessageUtil.getMessage(context, 20001));
				cardSaleData.setErrorNo(804);
			
				postCardSaleResult(cardSaleData, true);
				}
				else
				{
					postCardSaleResult(cardSaleData, true);
				}
			}
		else if ( responseStatus && listener != null )
		{
			cardSaleData.setResponseStatus(false);
			cardSaleData.setResponseFailureReason(MessageUtil.getMessage(context, 20015));
			cardSaleData.setISAutoVoid(true);
			cardSaleData.setErrorCode(MessageUtil.getMessage(context, 20001));
			cardSaleData.setErrorNo(100);
			
			postCardSaleResult(cardSaleData, true);
		}
	}
	
	/**
	 * Empty amounts count as 0.0. For DCC, the rate amount and the fee are each rounded to cents:
	 * amount 100.00 with rate 3.5 and difference 2.0 gives amt1 = round(350)/100 = 3.50 and a fee
	 * of round(7)/100 = 0.07, so totalAmount is 103.57 and tipAmount 3.57, and the given tip and
	 * extraAmount are dropped. Without DCC, 100.00 + 5.00 + 2.50 gives 107.50.
	 */
	private void calculateAmounts( boolean dccSale, double dccRate, double dccCurrencyDifference )
	{
		if ( trxAmount.length() == 0 ) trxAmount = "0.0";
		if ( tipAmount.length() == 0 ) tipAmount = "0.0";
		if ( extraAmount.length() == 0 ) extraAmount = "0.0";
		
		double trxAmount2 = Double.parseDouble(trxAmount);
		
		if (dccSale)
		{
			double amt1 = Math.round(dccRate * trxAmount2) / 100.0d;
			double feeAmt1 = Math.round(amt1 * dccCurrencyDifference) / 100.0d;

			String perAmt1, perAmt2;
			
			perAmt1 = String.format(Locale.US, "%.2f", amt1);
			perAmt2 = String.format(Locale.US, "%.2f", feeAmt1);

			totalAmount = String.format(Locale.US, "%.2f", trxAmount2 + Double.parseDouble(perAmt1) + Double.parseDouble(perAmt2));
			tipAmount = String.format(Locale.US, "%.2f", Double.parseDouble(perAmt1) + Double.parseDouble(perAmt2));
		}
		else 
		{
			this.totalAmount = 
					String.format(Locale.US, "%.2f", trxAmount2 + 
											Double.parseDouble(tipAmount) + 
											Double.parseDouble(extraAmount));
		}
	}

	/**
	 * DCC applies only to a sale that is neither pre-auth nor card-auth, with DCC enabled and a
	 * positive first argument; the submit methods pass dccRate as that argument.
	 */
	private boolean calculateAmounts(double dccAllowed, double dccMarginPercentage, boolean isPreAuth, boolean cardAuth, boolean isDccEnabled)
	{
		boolean isDCC = false;

		isDCC = !isPreAuth && !cardAuth && isDccEnabled && (dccAllowed > 0.0d);

		return isDCC;
	}
	
	/**
	 * NONE leaves verify replies unhandled. INCOMPLETE_TRX is set by submitIncompleteSale,
	 * NETWORK_INTERUPTED_TRX is set by onResult on a transport code, and AUTO_REVERSAL_TRX selects
	 * handleAutoReversal.
	 */
	public enum TransactionState
	{
		NONE,
		INCOMPLETE_TRX,
		NETWORK_INTERUPTED_TRX,
		AUTO_REVERSAL_TRX
	}
	
	/**
	 * As an inner class, it reads the controller's current transactionState when each reply
	 * arrives, so a reply that arrives in state NONE is dropped.
	 */
	class StateListener implements MSServiceControllerResponseListener
	{
		@Override
		public void onReponseData(MSDataStore msDataStore)
		{
			if ( transactionState == TransactionState.NETWORK_INTERUPTED_TRX )
			{
				
				handleInterruptedResponse(msDataStore);
			}
			else if ( transactionState == TransactionState.INCOMPLETE_TRX )
			{
				validateInvoiceResult(msDataStore);
			}
			else if ( transactionState == TransactionState.AUTO_REVERSAL_TRX )
			{
				handleAutoReversal(msDataStore);
			}
		}
	}

}
