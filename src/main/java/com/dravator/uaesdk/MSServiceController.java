/*
 * Acts as the single front door for the SDK's gateway requests: merchant logins, password change,
 * card sales, voids, transaction lookups, history, summaries, pay-by-link and IPG bank calls. Each
 * request method builds a fresh service object from the stored context and the caller's listener,
 * passes the arguments on, and leaves the reply to that object. When something goes wrong inside
 * the method, it does not throw. Instead it builds a failed response of the matching data type and
 * posts it to the main thread. Login and sale calls share a gate kept in static AppConfig fields:
 * an in-progress flag and a timestamp that enforces a gap of GATEWAY_REQUEST_THRESHOLD_TIME
 * milliseconds between attempts. Many other calls lower that flag when they fail. Call
 * getSharedMSServiceController before any request so the context, app configuration and gateway
 * choice are in place.
 */
package com.dravator.uaesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dravator.uaesdk.transaction.CardHistoryService;
import com.dravator.uaesdk.transaction.SaleRequest;
import com.dravator.uaesdk.transaction.CardTransactionController;
import com.dravator.uaesdk.transaction.OtpCheckRequest;
import com.dravator.uaesdk.transaction.PreAuthDetailsRequest;
import com.dravator.uaesdk.transaction.SummaryRequest;
import com.dravator.uaesdk.transaction.TransactionDetailsFetcher;
import com.dravator.uaesdk.transaction.VoidTransactionController;
import com.dravator.uaesdk.transaction.VoidTransactionProcessor;
import com.dravator.uaesdk.history.HistoryRequest;
import com.dravator.uaesdk.history.MonthlyHistoryRequest;
import com.dravator.uaesdk.history.TransactionHistoryRequest;
import com.dravator.uaesdk.paybylink.BankListService;
import com.dravator.uaesdk.paybylink.IpgBankResponseHandler;
import com.dravator.uaesdk.paybylink.OtpResponseHandler;
import com.dravator.uaesdk.paybylink.PayByLinkGenerator;
import com.dravator.uaesdk.paybylink.PayByLinkRetrievalService;
import com.dravator.uaesdk.paybylink.ResendPayByLinkTask;
import com.dravator.uaesdk.paybylink.TransactionService;
import com.dravator.uaesdk.paybylink.TransactionStatusTask;
import com.dravator.uaesdk.auth.response.ChangePasswordService;
import com.dravator.uaesdk.auth.response.LoginService;
import com.dravator.uaesdk.component.CardSaleReceiptView;
import com.dravator.uaesdk.core.setup.SdkSetup;
import com.dravator.uaesdk.data.CardHistoryDetailsResponseData;
import com.dravator.uaesdk.data.CardSaleReceiptResponseData;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.ChangePasswordResponseData;
import com.dravator.uaesdk.data.HistoryResponseData;
import com.dravator.uaesdk.data.IPGBankResponseData;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.OTPResponseData;
import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.PreauthTransactionDetailsResponsedata;
import com.dravator.uaesdk.data.SummaryDetailsResponseData;
import com.dravator.uaesdk.data.TransactionDetailsResponseData;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.error.ConnectionException;
import com.dravator.uaesdk.error.ServiceException;
import com.dravator.uaesdk.error.ValidationException;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.Logger;
import com.dravator.uaesdk.util.MessageUtil;

/*
 * This class is the entry point of the SDK's service requests
 */
public class MSServiceController {

	/**
	 * Context given to every service object and to the MessageUtil lookups. It stays null until
	 * getSharedMSServiceController (when setup does not throw) or setContext stores one, and each
	 * later call to either replaces it.
	 */
	Context context;
	/**
	 * Lazily created singleton handed out by getSharedMSServiceController; callers of that method
	 * share this object, with its context and its multiple-request option.
	 */
	private static MSServiceController sharedInstance = null;

	/**
	 * Because the constructor is protected, code outside the package that is not a subclass
	 * reaches the class only through getSharedMSServiceController. An instance made here directly
	 * has a null context until setContext is called.
	 */
	protected MSServiceController() {

	}
	
	/*
	 * This method is used to get the shared instance of the MSServiceController.
	 */
	public static MSServiceController getSharedMSServiceController(Context context, boolean isProduction) {
			
		//Initialize SDK setup
		SdkSetup.initialize(context);
		//initialize the app configuration
		try{
			// SdkSetup.initialize runs before this try, so an exception from it reaches the
			// caller; from AppConfig.initialize onward, failures are only logged.
			AppConfig.getInstance().initialize(context);
			// The instance is created once, but the two steps after this block run on every call.
			// Each call therefore reapplies the gateway choice and swaps in the context passed
			// this time.
			if (sharedInstance == null) {
				sharedInstance = new MSServiceController();
			}
			// SessionPrefs is static, so the isProduction value of the latest successful call
			// applies to every later request, whichever caller sends it.
			SessionPrefs.configureGateway(isProduction);
			// Storing the context last means that if anything above throws, the instance keeps the
			// context from an earlier call.
			sharedInstance.context = context;
		} catch (Exception ex) {
			// If AppConfig.initialize throws on the very first call, the instance is never created
			// and null is returned. On later calls the earlier instance comes back, with its old
			// context and the previous gateway setting still in force.
			Logger.log("PAYMENT_SDK", ex, true, true);
		}
		
		return sharedInstance;
	}

	/*
	 * This method is used to set the request timeout
	 */
	public static void setRequestTimeOut(int time) {
		// Zero or negative values are ignored and the earlier timeout stays in force. Being
		// static, it can be called before getSharedMSServiceController.
		if(time>0){
			SessionPrefs.setTimeout(time);
		}
	}
	
	/*
	 * This method is used to authenticate the merchant using PIN
	 */
	public void authenticateMerchant(final String username, final String password, final MSServiceControllerResponseListener responseListener) {

		// The login passes through the shared gate: it goes out only when no login or sale is
		// marked in progress and at least GATEWAY_REQUEST_THRESHOLD_TIME ms have passed since the
		// last stamp. LoginService is handed the listener, so the reply to a sent request is left
		// to it. Every failure found here is reported as a LoginResponseData with status false,
		// posted to the main thread.
		try {
			// Locking on this instance makes the test of AppConfig.initialized and its setting one
			// step for threads using this object, so two logins on it cannot both pass the gate.
			synchronized (this) {
				// AppConfig.initialized serves as an in-progress flag shared with the sale path
				// and changePassword; false means only the spacing check remains.
				if (!AppConfig.initialized) {
					// Example with the 2,000 ms threshold: a stamp at 10,000 ms and a call at
					// 11,500 ms gives 1,500, so the login is held back. A call at 12,000 ms gives
					// exactly 2,000 and goes ahead, because the test is >=.
					if(System.currentTimeMillis()
							- AppConfig.lastUpdateMillis>= GATEWAY_REQUEST_THRESHOLD_TIME){
						// Stamp and flag are set before sendLoginRequest. A second call arriving
						// while it runs is turned away, and an exception thrown inside it still
						// reaches the catch blocks below, which lower the flag again.
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						AppConfig.initialized = true;

						// A new LoginService is built per call. The empty third argument and the
						// false fourth are what set this request apart from the app-name and
						// non-PIN variants.
						LoginService instance= new LoginService(context, responseListener);
						instance.sendLoginRequest(username, password,"",false);
					} else if (mIsMultipelRequestTrxResposeEnable){
						// Too soon after the last stamp. With the multiple-request option off,
						// this call does nothing and the listener hears nothing. With it on, a
						// failure built from message ids 20006 and 20001 and error number 105 is
						// posted.
						Handler mHandler = new Handler(Looper.getMainLooper());
						LoginResponseData loginData = new LoginResponseData();
						loginData.setResponseStatus(false);
						loginData.setResponseFailureReason(MessageUtil
								.getMessage(context, 20006));
						loginData.setExceptoinStackTrace("");
						loginData.setErrorCode(MessageUtil.getMessage(context, 20001));
						// Error number 105 and the same two message ids are used by both refusals
						// in the login and sale methods alike, so a listener cannot tell a spacing
						// refusal from an in-progress refusal by these values.
						loginData.setErrorNo(105);
						// Restamping on refusal moves the window forward. A call refused at 11,500
						// ms means the next one must wait until 13,500 ms, so rapid retries keep
						// being refused.
						AppConfig.initialized = false;
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						// Handler.post queues the poster on the main Looper. It runs on the main
						// thread only after this method has returned, even when the caller is
						// itself on the main thread.
						mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
					}
				} else if (mIsMultipelRequestTrxResposeEnable){
					// This branch runs when a login or sale is already marked in progress. The flag
					// stays raised, so no new login starts while the earlier one is still running.
					Handler mHandler = new Handler(Looper.getMainLooper());
					LoginResponseData loginData = new LoginResponseData();
					loginData.setResponseStatus(false);
					loginData.setResponseFailureReason(MessageUtil
							.getMessage(context, 20006));
					loginData.setExceptoinStackTrace("");
					loginData.setErrorCode(MessageUtil.getMessage(context, 20001));
					loginData.setErrorNo(105);
					// Because of this restamp, once the earlier request clears the flag, the next
					// login still waits the full threshold measured from this refused attempt.
					AppConfig.lastUpdateMillis =System.currentTimeMillis();
					mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
				}				
			}
		} catch (ServiceException exception) {
			// ServiceException carries its own reason, detail and numeric code. All three are
			// copied into the response, so listeners can branch on the error number exactly as the
			// exception holds it.
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(exception.getLocalizedMessage());
			loginData.setExceptoinStackTrace(exception.getDetail());
			loginData.setErrorCode(exception.getReason());
			loginData.setErrorNo(exception.getErrorCode());
			// Lowering the flag and restamping lets a retry through once the threshold has passed
			// since this failure.
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		}catch(ValidationException exception){

			// Validation failures are reported in the same shape as service failures, with
			// getDetail as the trace text rather than a Java stack trace.
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(exception.getLocalizedMessage());
			loginData.setExceptoinStackTrace(exception.getDetail());
			loginData.setErrorCode(exception.getReason());
			loginData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		} catch (Exception e) {
			// Any other exception, unchecked ones included, is printed to standard error and its
			// full stack trace is turned into text. No error code or error number is set on this
			// path.
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			// StringWriter and PrintWriter capture the same trace that printStackTrace wrote
			// above, so the listener receives it as a string.
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			loginData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		}finally{

		}
	}
	
	/*
	 * This method is used to authenticate the merchant for apps using PIN
	 */
	public void authenticateMerchantForApps(final String username, final String password, final MSServiceControllerResponseListener responseListener, final String appName) {
		
		// Same gate, refusals and failure reporting as authenticateMerchant. The only difference
		// in the request is appName in place of the empty string passed there.
		try {
			synchronized (this) {
				if (!AppConfig.initialized) {
					// Example: a stamp left at 50,000 ms by a failed attempt lets a new call
					// through from 52,000 ms onward; a call at 51,999 ms is still held back.
					if(System.currentTimeMillis()- AppConfig.lastUpdateMillis 
							>= GATEWAY_REQUEST_THRESHOLD_TIME){
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						AppConfig.initialized = true;
						
						LoginService instance= new LoginService(context, responseListener);
						// appName goes in as the third argument; the fourth stays false, as in the
						// PIN login.
						instance.sendLoginRequest(username, password,appName,false);
					} else if (mIsMultipelRequestTrxResposeEnable){
						Handler mHandler = new Handler(Looper.getMainLooper());
						// Declared as MSDataStore but created as LoginResponseData, so the
						// listener still receives the login response type. Only setters available
						// on the base type are called here.
						MSDataStore loginData = new LoginResponseData();
						loginData.setResponseStatus(false);
						loginData.setResponseFailureReason(MessageUtil
								.getMessage(context, 20006));
						loginData.setExceptoinStackTrace("");
						loginData.setErrorCode(MessageUtil.getMessage(context, 20001));
						loginData.setErrorNo(105);
						// This branch is reached only with the flag already down, so lowering it
						// has no effect. The restamp is what delays the next attempt.
						AppConfig.initialized = false;
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						mHandler.post(new ServiceResponsePoster(this, responseListener, loginData));
					}
				} else if (mIsMultipelRequestTrxResposeEnable){
					// Reached while the flag is raised, which login, sale and changePassword calls
					// each do before they send.
					Handler mHandler = new Handler(Looper.getMainLooper());
					MSDataStore loginData = new LoginResponseData();
					loginData.setResponseStatus(false);
					loginData.setResponseFailureReason(MessageUtil
							.getMessage(context, 20006));
					loginData.setExceptoinStackTrace("");
					loginData.setErrorCode(MessageUtil.getMessage(context, 20001));
					loginData.setErrorNo(105);
					AppConfig.lastUpdateMillis =System.currentTimeMillis();
					mHandler.post(new ServiceResponsePoster(this, responseListener, loginData));
				}				
			}
		} catch (ServiceException exception) {
			// Each failure branch lowers the flag and restamps before posting, so the app can
			// retry once the threshold has passed.
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(exception.getLocalizedMessage());
			loginData.setExceptoinStackTrace(exception.getDetail());
			loginData.setErrorCode(exception.getReason());
			loginData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		}catch(ValidationException exception){
			
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(exception.getLocalizedMessage());
			loginData.setExceptoinStackTrace(exception.getDetail());
			loginData.setErrorCode(exception.getReason());
			loginData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			loginData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		}finally{
			
		}
	}
	
	/*
	 * This method is used to authenticate the merchant with NON-PIN flow.
	 */
	public void authenticateNonPinBasedMerchant(final String username, final String password, final MSServiceControllerResponseListener responseListener) {
		
		// The non-PIN login differs from authenticateMerchant only in passing true as the fourth
		// argument to sendLoginRequest. Gating, refusals and failure reporting are unchanged.
		try {
			synchronized (this) {
				if (!AppConfig.initialized) {
					// A call arriving 1,999 ms after the stamp is held back; at 2,000 ms it
					// passes.
					if(System.currentTimeMillis()- AppConfig.lastUpdateMillis
							>= GATEWAY_REQUEST_THRESHOLD_TIME){
					AppConfig.lastUpdateMillis =System.currentTimeMillis();
					AppConfig.initialized = true;
					
				
					LoginService instance= new LoginService(context, responseListener);
					instance.sendLoginRequest(username, password,"",true);
					} else if (mIsMultipelRequestTrxResposeEnable){
						Handler mHandler = new Handler(Looper.getMainLooper());
						LoginResponseData loginData = new LoginResponseData();
						loginData.setResponseStatus(false);
						loginData.setResponseFailureReason(MessageUtil
								.getMessage(context, 20006));
						loginData.setExceptoinStackTrace("");
						loginData.setErrorCode(MessageUtil.getMessage(context, 20001));
						loginData.setErrorNo(105);
						AppConfig.initialized = false;
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
					}
				} else if (mIsMultipelRequestTrxResposeEnable){
					Handler mHandler = new Handler(Looper.getMainLooper());
					LoginResponseData loginData = new LoginResponseData();
					loginData.setResponseStatus(false);
					loginData.setResponseFailureReason(MessageUtil
							.getMessage(context, 20006));
					loginData.setExceptoinStackTrace("");
					loginData.setErrorCode(MessageUtil.getMessage(context, 20001));
					loginData.setErrorNo(105);
					AppConfig.lastUpdateMillis =System.currentTimeMillis();
					mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
				}				
			}
		} catch (ServiceException exception) {
			// Whatever fails inside sendLoginRequest lands here after the flag was raised.
			// Clearing it keeps later logins and sales from meeting the in-progress refusal.
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(exception.getLocalizedMessage());
			loginData.setExceptoinStackTrace(exception.getDetail());
			loginData.setErrorCode(exception.getReason());
			loginData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		}catch(ValidationException exception){
			
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(exception.getLocalizedMessage());
			loginData.setExceptoinStackTrace(exception.getDetail());
			loginData.setErrorCode(exception.getReason());
			loginData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			LoginResponseData loginData = new LoginResponseData();
			loginData.setResponseStatus(false);
			loginData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			loginData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, loginData));
		}finally{
			
		}
	}
	
	/*
	 * This method is used to change the authentication password
	 */
	public void changePassword(final String username, final String oldPassword, 
			final String newPassword, final String confirmNewPassword, final MSServiceControllerResponseListener responseListener) {
		
		// Unlike the logins, this call is not gated. It raises the flag and stamps
		// unconditionally, even while a login or sale is marked in progress, and then sends. While
		// the flag stays up, gated login and sale calls are refused or dropped.
		try {
			synchronized (this) {

				AppConfig.initialized = true;
				AppConfig.lastUpdateMillis =System.currentTimeMillis();
				
				ChangePasswordService instance= new ChangePasswordService(this.context, responseListener);
				// confirmNewPassword is passed third and newPassword fourth, the reverse of this
				// method's own parameter order.
				instance.requestChangePassword(username, oldPassword, confirmNewPassword, newPassword);
				
			}
		} catch (ValidationException exception) {
			// Only ValidationException has its detail copied. Any other exception goes to the
			// generic branch below, with the stack trace as text and no error code.
			Handler mHandler = new Handler(Looper.getMainLooper());
			ChangePasswordResponseData data = new ChangePasswordResponseData();
			data.setResponseStatus(false);
			data.setResponseFailureReason(exception.getLocalizedMessage());
			data.setExceptoinStackTrace(exception.getDetail());
			// Clearing the flag on failure reopens the login and sale gate once the threshold has
			// passed from this stamp.
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, data));
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			ChangePasswordResponseData data = new ChangePasswordResponseData();
			data.setResponseStatus(false);
			data.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			data.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, data));
		}finally{
			
		}
	}
	
	/*
	 * This method is used to generate the PAY BY LINK url
	 */
	public void generatePayByLink(final String amount, final String currency, final String customerName,
								  final String customerEmail, final String country, final String customerMobile,
								  final String street, final String city, final String state, final String merchantAlias,
								  final String apiKey, final String apiSecret, final String gateway,
								  final String ipgApiKey, final String requiredExpiryTime, final String mcc,
								  final String isPreauthSale, final String source,
								  final MSServiceControllerResponseListener responseListener)
	{
		// Pay-by-link calls are not gated: there is no flag check or stamp on the way in. The
		// synchronized block only keeps two callers on this instance from building requests at
		// once, and the reply is left to TransactionService, which holds the listener.
		try {
			synchronized (this) {

				// Arguments are reordered for sendTransaction. Amount and mobile come first, then
				// name, apiKey, merchantAlias and email, the address parts, currency and country,
				// and finally the secret, gateway, IPG key, expiry, mcc, preauth flag and source.
				TransactionService payByLinkInstance= new TransactionService(this.context, responseListener);
				// apiKey and merchantAlias are the reference id and session token, as in checkPayByLinkStatus.
				payByLinkInstance.sendTransaction(amount, customerMobile, customerName, apiKey,
						merchantAlias,  customerEmail, street, city, state, currency, country,
						apiSecret, gateway, ipgApiKey, requiredExpiryTime,mcc,
						isPreauthSale, source);
			}
		} catch (Exception e) {
			// This failure path lowers the shared in-progress flag without restamping. A login or
			// sale that was marked in progress stops blocking new ones, and only the spacing from
			// the last stamp still applies.
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			PayByLinkResponseData payByLinkResponseData = new PayByLinkResponseData();
			payByLinkResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			payByLinkResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			payByLinkResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, payByLinkResponseData));
		}finally{

		}
	}

	/*
	 * This method is used to generate the IPG PAY BY LINK url
	 */
	public void generateIPGLink(final String merchantName, final  String merchantEmail, final  String invoiceId,
								final  String amount, final  String description, final  String expiryDate, final  String currency,
								final  String payStyle, final  String productName, final  String paymentGateway, final  String confirmationUrl,
								final  String domain, final  String mode, final  String terminalId, final  String merchantMobile,
								final  String languageType, final  String source, final MSServiceControllerResponseListener responseListener) {
		// Builds an IPG link through PayByLinkGenerator with no gate. Several caller fields are
		// placed in fixed positions, and literal values fill the generator's remaining options.
		try {
			synchronized (this) {

				// invoiceId is sent in both the first and the seventh position, and merchantEmail
				// in both the third and the sixth. A change to either value therefore reaches two
				// fields of the request.
				PayByLinkGenerator payByLinkInstance= new PayByLinkGenerator(this.context, responseListener);
				// The mobile, e-mail, invoice id and description go in their own fields; the expiry
				// date takes AddlNote8. The generator fills LinkValidity itself, and currency has no field.
				payByLinkInstance.generatePayByLink(invoiceId, merchantName, merchantEmail,
						merchantMobile, amount, merchantEmail, invoiceId, payStyle, productName,
						paymentGateway, confirmationUrl, domain, mode, terminalId, expiryDate,
						languageType, source, "", false, "0.0",
						false, "0", false,
						false, description);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			PayByLinkResponseData payByLinkResponseData = new PayByLinkResponseData();
			payByLinkResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			payByLinkResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			payByLinkResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, payByLinkResponseData));
		}finally{

		}
	}
	/*
	 * This method is used to check the PAY BY LINK status
	 */
	public void checkPayByLinkStatus(final String apiKey, final String aliasKey, final String transactionId, final MSServiceControllerResponseListener responseListener) {
		
		// apiKey, aliasKey and transactionId are passed to retrievePayment in the order received.
		// The call is ungated, and failures come back as PayByLinkResponseData.
		try {
			synchronized (this) {
				
				PayByLinkRetrievalService payByLinkRetrievalInstance= new PayByLinkRetrievalService(this.context, responseListener);
				payByLinkRetrievalInstance.retrievePayment(apiKey, aliasKey, transactionId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			PayByLinkResponseData payByLinkResponseData = new PayByLinkResponseData();
			payByLinkResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			payByLinkResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			payByLinkResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, payByLinkResponseData));
		}finally{

		}
	}

	/*
	 * This method is used to get the list of PAY BY LINK transactions
	 */
	public void getPayByTrxList(final String startDate, final  String endDate, final  String merchantAlias,
								final MSServiceControllerResponseListener responseListener) {
		// merchantAlias moves to the front for requestTransactionStatus, ahead of startDate and
		// endDate. No date checking happens here; the task receives the strings as given.
		try {
			synchronized (this) {

				TransactionStatusTask paybyLinkTrxStatusTask= new TransactionStatusTask(this.context, responseListener);
				paybyLinkTrxStatusTask.requestTransactionStatus(merchantAlias, startDate, endDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			PayByLinkResponseData payByLinkResponseData = new PayByLinkResponseData();
			payByLinkResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			payByLinkResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			payByLinkResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, payByLinkResponseData));
		}finally{

		}
	}

	/*
	 * This method is used to resend a PAY BY LINK
	 */
	public void resendPayByLink(final String resendPayByLinkTrxId, final  String resendPayByLinkTrxAlias,
								final  String payByYrxEmail1, final  String resendChannel,
								final MSServiceControllerResponseListener responseListener) {
		// The e-mail address leads the resendLink call, followed by the transaction id, its alias
		// and the channel, so the order differs from this method's own parameters.
		try {
			synchronized (this) {

				ResendPayByLinkTask resendPayByLinkTask= new ResendPayByLinkTask(this.context, responseListener);
				resendPayByLinkTask.resendLink(payByYrxEmail1, resendPayByLinkTrxId, resendPayByLinkTrxAlias, resendChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			PayByLinkResponseData payByLinkResponseData = new PayByLinkResponseData();
			payByLinkResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			payByLinkResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			payByLinkResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, payByLinkResponseData));
		}finally{

		}
	}
	/*
	 * This method allows to get the IPG Bank List.
	 */
	public void getIPGBankList(final String apiKey, final String email, final MSServiceControllerResponseListener responseListener) {

		// apiKey and email go through unchanged. Failures are reported as IPGBankResponseData, the
		// same type updateIPGBankDetails uses for its failures.
		try {
			synchronized (this) {

				BankListService bankListService= new BankListService(this.context, responseListener);
				bankListService.requestBankList(apiKey,email);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			IPGBankResponseData ipgBankData = new IPGBankResponseData();
			ipgBankData.setResponseStatus(false);
			AppConfig.initialized = false;
			ipgBankData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			ipgBankData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, ipgBankData));
		}finally{

		}

	}

	/*
	 * This method allows to send the IPG bank OTP
	 */
	public void sendIPGBankOTP(final String apiKey, final String trxId, final MSServiceControllerResponseListener responseListener) {

		// The third argument to requestOtp is a fixed string, so every OTP request from this
		// method carries that same value. Failures come back as OTPResponseData.
		try {
			synchronized (this) {

				OtpResponseHandler otpResponseHandler= new OtpResponseHandler(this.context, responseListener);
				otpResponseHandler.requestOtp(apiKey, trxId,"mpgbank");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			OTPResponseData responseData = new OTPResponseData();
			responseData.setResponseStatus(false);
			AppConfig.initialized = false;
			responseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			responseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, responseData));
		}finally{

		}

	}

	/*
	 * This method allows to update the IPG bank details.
	 */
	public void updateIPGBankDetails(final String apiKey, final String trxId, final String authCode, final String otp, final String paymentGateway,
									 final MSServiceControllerResponseListener responseListener) {

		// apiKey, trxId, authCode, otp and paymentGateway are forwarded to sendPaymentRequest in
		// the order received. A failure lowers the in-progress flag but leaves the stamp
		// unchanged.
		try {
			synchronized (this) {

				IpgBankResponseHandler ipgBankTransResponse= new IpgBankResponseHandler(this.context, responseListener);
				ipgBankTransResponse.sendPaymentRequest(apiKey, trxId, authCode,otp, paymentGateway);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			IPGBankResponseData ipgBankData = new IPGBankResponseData();
			ipgBankData.setResponseStatus(false);
			AppConfig.initialized = false;
			ipgBankData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			ipgBankData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, ipgBankData));
		}finally{

		}

	}
	
	/*
	 * This method is used to raise a SALE transaction request
	 */
	public void processCardSaleOnline(final String cardNumber, final String cardExpiration, final String invoiceId,
			final String transactionAmount, 
            final String tipAmount,
            final String cardHolderName,
            final String senderName,
            final String senderAddress,
            boolean isEMVCard, 
            boolean isPinEntered,
            String track2,
            double longitude,
            double latitude,
            String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String ipgMCC,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener){
		
		
		// Plain sale: forwards the caller's location and leaves the preauth, partial-cash and BNPL
		// flags false. The EMI fields, additional info and payment token are sent empty, and
		// processSaleTransaction then gates and routes the sale.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				longitude, latitude, false, false, "",false,"","","",isoFieldsDelimiter,
                appID, currencyCode, terminalConfigData, isCompleteTransaction,
				language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,"",ipgMCC,
				emiCustomerMobile,responseListener);

	}

	/*
	 * This method is used to raise a SALE transaction request with an additional request field
	 */
	public void processCardSaleOnline(final String cardNumber, final String cardExpiration, final String invoiceId,
			final String transactionAmount, 
            final String tipAmount,
            final String cardHolderName,
            final String senderName,
            final String senderAddress,
            boolean isEMVCard, 
            boolean isPinEntered,
            String track2,
            double longitude,
            double latitude,
            String additionalInfo,
            String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String ipgMCC,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener){
		
		
		// Differs from the other processCardSaleOnline only in carrying additionalInfo into the
		// additionalInfo parameter instead of an empty string.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				longitude, latitude, false, false, "",false,"","",additionalInfo,isoFieldsDelimiter,
                appID, currencyCode, terminalConfigData, isCompleteTransaction,
				language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,"",ipgMCC,
				emiCustomerMobile,responseListener);

	}
	/*
	 * This method is used to raise an EMI SALE transaction request
	 */
	public void processEMISaleOnline(final String cardNumber, final String cardExpiration,
			final String invoiceId,
			final String transactionAmount,
			final String tipAmount,
			final String cardHolderName,
			final String senderName,
			final String senderAddress,
			final boolean isEMVCard,
			final boolean isPinEntered,
			String track2,
            String emiFlow,
            String emiTransactionType,
			String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String emiIssueNumber,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener
	){
		
		
		// EMI sale: the location is sent as 0.0, 0.0, and isBnplPartialSale is set true along with
		// the caller's emiFlow and emiTransactionType. emiIssueNumber goes into the slot that
		// plain sales fill with ipgMCC.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, false, false, "", true, emiFlow, emiTransactionType,"",isoFieldsDelimiter, appID, currencyCode, terminalConfigData, isCompleteTransaction,
				language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,"",emiIssueNumber,
				emiCustomerMobile,responseListener);
	}

	/*
	 * This method is used to raise an EMI SALE transaction request with an additional request field
	 */
	public void processEMISaleOnline(final String cardNumber, final String cardExpiration,
			final String invoiceId,
			final String transactionAmount,
			final String tipAmount,
			final String cardHolderName,
			final String senderName,
			final String senderAddress,
			final boolean isEMVCard,
			final boolean isPinEntered,
			String track2,
            String emiFlow,
            String emiTransactionType,
            String additionalInfo,
			String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String emiIssueNumber,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener
	){
		
		
		// Same as the first processEMISaleOnline, except that additionalInfo replaces the empty
		// string passed there.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, false, false, "", true, emiFlow, emiTransactionType,additionalInfo,isoFieldsDelimiter, appID, currencyCode, terminalConfigData, isCompleteTransaction,
				language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,"",emiIssueNumber,
				emiCustomerMobile,responseListener);
	}
	/*
	 * This method is used to raise an EMI SALE transaction request with a payment token
	 */
	public void processEMITokenSaleOnline(final String cardNumber, final String cardExpiration,
			final String invoiceId,
			final String transactionAmount,
			final String tipAmount,
			final String cardHolderName,
			final String senderName,
			final String senderAddress,
			final boolean isEMVCard,
			final boolean isPinEntered,
			String track2,
            String emiFlow,
            String emiTransactionType,
			String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String emiPaymentToken,
            String emiIssueNumber,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener
	){
		
		
		// Passes the same fixed values as processEMISaleOnline, with emiPaymentToken given as the
		// bnplPaymentToken argument of processSaleTransaction.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, false, false, "", true, emiFlow, emiTransactionType,"",
				isoFieldsDelimiter, appID, currencyCode, terminalConfigData, isCompleteTransaction,
				language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,emiPaymentToken,emiIssueNumber,
				emiCustomerMobile,responseListener);
	}
	/*
	 * This method is used to raise a PREAUTH transaction request
	 */
	public void processPreauthSaleOnline(final String cardNumber, final String cardExpiration, final String invoiceId,
			final String transactionAmount, 
            final String tipAmount,
            final String cardHolderName,
            final String senderName,
            final String senderAddress,            
            boolean isEMVCard, 
            boolean isPinEntered,
            String track2,
            String isoFieldsDelimiter,
            String appID,
            String currencyCode, 
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String ipgMCC ,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener){
		
		
		// Preauth sale: isPreauthTransaction is true, the location is fixed at 0.0, 0.0, and the
		// cash, BNPL and EMI fields stay false or empty.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, true, false, "",false,"","","",isoFieldsDelimiter, appID,
                currencyCode, terminalConfigData, isCompleteTransaction, language, invoiceCurrencyCode,
				ipgApiKey, ipgService, ipgConfirmationUrl,"",ipgMCC,
				emiCustomerMobile,responseListener);
	}

	/*
	 * This method is used to raise a PREAUTH transaction request with an additional request field
	 */
	public void processPreauthSaleOnline(final String cardNumber, final String cardExpiration, final String invoiceId,
			final String transactionAmount, 
            final String tipAmount,
            final String cardHolderName,
            final String senderName,
            final String senderAddress,            
            boolean isEMVCard, 
            boolean isPinEntered,
            String track2,
            String additionalInfo,
            String isoFieldsDelimiter,
            String appID,
            String currencyCode, 
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String ipgMCC ,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener){
		
		
		// Preauth variant that also carries additionalInfo; all other fixed values match the
		// overload above.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, true, false, "",false,"","",additionalInfo,isoFieldsDelimiter, appID,
                currencyCode, terminalConfigData, isCompleteTransaction, language, invoiceCurrencyCode,
				ipgApiKey, ipgService, ipgConfirmationUrl,"",ipgMCC,
				emiCustomerMobile,responseListener);
	}
	

	/*
	 * This method is used to raise a SALE transaction request along with a cash amount
	 */
	public void processSaleWithCashOnline(final String cardNumber, final String cardExpiration,
			final String invoiceId,
			final String transactionAmount,
			final String tipAmount,
			final String cardHolderName,
			final String senderName,
			final String senderAddress,
			final boolean isEMVCard,
			final boolean isPinEntered,
			String track2,
			String cashAmount,
			String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String ipgMCC,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener	) {
		
		
		// Sale with cash: isPartialCashSale is true and cashAmount travels as
		// fullPartialCashSaleAmount. The location is 0.0, 0.0, and preauth and BNPL stay false.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, false, true, cashAmount,false,"","","",isoFieldsDelimiter, appID,
                currencyCode, terminalConfigData, isCompleteTransaction, language, invoiceCurrencyCode, ipgApiKey,
				ipgService, ipgConfirmationUrl,"",ipgMCC,emiCustomerMobile,responseListener);
		
	}

	/*
	 * This method is used to raise a SALE transaction request along with a cash amount and an additional request field
	 */
	public void processSaleWithCashOnline(final String cardNumber, final String cardExpiration,
			final String invoiceId,
			final String transactionAmount,
			final String tipAmount,
			final String cardHolderName,
			final String senderName,
			final String senderAddress,
			final boolean isEMVCard,
			final boolean isPinEntered,
			String track2,
			String cashAmount,
			String additionalInfo,
			String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String ipgMCC,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener	) {
		
		
		// Cash variant with additionalInfo in place of the empty string.
		processSaleTransaction(cardNumber, cardExpiration, invoiceId,
				transactionAmount, tipAmount, cardHolderName,
				senderName, senderAddress, isEMVCard, isPinEntered, track2,
				0.0, 0.0, false, true, cashAmount,false,"","",additionalInfo,isoFieldsDelimiter, appID,
                currencyCode, terminalConfigData, isCompleteTransaction, language, invoiceCurrencyCode, ipgApiKey,
				ipgService, ipgConfirmationUrl,"",ipgMCC,emiCustomerMobile,responseListener);
		
	}
	
	/*
	 * This method is used to generate (sale transaction) request data.
	 *
	 */
	private void processSaleTransaction(final String cardNumber, final String cardExpiration,
			final String invoiceId,
			final String transactionAmount,
			final String tipAmount,
			final String cardHolderName,
			final String senderName,
			final String senderAddress,
			final boolean isEMVCard,
			final boolean isPinEntered,
			final String track2,double longitude,double latitude,boolean isPreauthTransaction,boolean isPartialCashSale,
			String fullPartialCashSaleAmount,boolean isBnplPartialSale,
			String emiFlow,
			String emiTransactionType,
			String additionalInfo,
			String isoFieldsDelimiter,
            String appID,
            String currencyCode,
            String terminalConfigData,
            String isCompleteTransaction,
            String language,
            String invoiceCurrencyCode,
            String ipgApiKey,
            String ipgService,
            String ipgConfirmationUrl,
            String bnplPaymentToken,
            String ipgMCC,
            String emiCustomerMobile,
            final MSServiceControllerResponseListener responseListener) {
		
		// Every public sale entry point above funnels into this method. The call passes the same
		// AppConfig gate as login. When allowed, a CardTransactionController built with the
		// context and listener submits the sale, and the reply is left to it. Refusals and
		// exceptions are reported as CardSaleResponseData with status false.
		try {
			// Holding this instance's monitor across the gate test and the submit call means a
			// second sale or login on the same instance waits here until the submit call returns.
			synchronized (this) {
				if(!AppConfig.initialized){
					// Example: a sale that failed at 30,000 ms lowered the flag and stamped. A new
					// sale at 31,000 ms finds the flag down but only 1,000 ms elapsed, so it is
					// refused or dropped; at 32,000 ms it proceeds.
					if(System.currentTimeMillis()- AppConfig.lastUpdateMillis 
							>= GATEWAY_REQUEST_THRESHOLD_TIME){
						// The in-progress flag and the stamp are set before the transaction
						// starts, so any call arriving while it runs sees the flag raised. In this
						// class the flag is lowered only by the catch blocks and by the spacing
						// refusal, which finds it already down.
						AppConfig.initialized = true;
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						
						/*********** Start the Transaction Sale Process  **************/
						final CardTransactionController instance= new CardTransactionController(context, responseListener, true);
						// An empty merchant key selects the full flow below. Any other value sends
						// the call to submitIncompleteSale, which receives only the card fields and the
						// location. Its preauth, cash and BNPL flags are fixed to false and the
						// rest of its values to "", so the caller's preauth, cash, EMI,
						// additional-info, currency and IPG arguments are not passed on that path.
						// setTransactionVerified empties the key, so the next sale after it takes
						// the full flow.
						if(SessionPrefs.getMerchantKey().length() ==0){
							// The card schema stored in AppConfig, not the isEMVCard argument,
							// picks the branch. ICC_CARD goes to submitAmexSale, and any other
							// schema, an unset one included, goes to submitSale.
							if(AppConfig.getCardSchema()==MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD)
							{
								// AppConfig is marked as PIN-entered before the ICC submit
								// whatever isPinEntered holds; the caller's isPinEntered is still
								// passed on unchanged.
								AppConfig.setPinEntered(true);
								// track2 is not passed on this branch; only submitSale receives it.
								instance.submitAmexSale(cardNumber, cardExpiration, cardHolderName, invoiceId, transactionAmount, tipAmount, senderName,
									senderAddress,isEMVCard, isPinEntered,longitude,latitude,isPreauthTransaction,isPartialCashSale,fullPartialCashSaleAmount,isBnplPartialSale,
									emiFlow,emiTransactionType,additionalInfo,isoFieldsDelimiter, appID, currencyCode, terminalConfigData, isCompleteTransaction, 
									language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,ipgMCC,emiCustomerMobile);
							}
							else 
							{
								// Non-ICC path: same argument order as submitAmexSale, with track2
								// inserted after isPinEntered.
								instance.submitSale(cardNumber, cardExpiration, cardHolderName, invoiceId, transactionAmount, tipAmount, senderName,
										senderAddress,isEMVCard, isPinEntered,track2,longitude,latitude,isPreauthTransaction,isPartialCashSale,fullPartialCashSaleAmount,isBnplPartialSale,
										emiFlow,emiTransactionType,additionalInfo,isoFieldsDelimiter, appID, currencyCode, terminalConfigData, isCompleteTransaction, 
										language, invoiceCurrencyCode, ipgApiKey, ipgService, ipgConfirmationUrl,ipgMCC,emiCustomerMobile);
							}
                        } else
							instance.submitIncompleteSale(cardNumber, cardExpiration, cardHolderName, invoiceId, transactionAmount, tipAmount, senderName,
									senderAddress,isEMVCard, isPinEntered,track2,longitude,latitude,false,false,"",false,"","");
					}else if (mIsMultipelRequestTrxResposeEnable){
						// Spacing refusal for sales, built like the login refusal but as a sale
						// response. The restamp pushes the next allowed sale a full threshold past
						// this call.
						Handler mHandler = new Handler(Looper.getMainLooper());
						// Created as CardSaleResponseData, so listeners receive the sale response
						// type for refusals as well as for exceptions.
						MSDataStore cardSaleResponseData = new CardSaleResponseData();
						cardSaleResponseData.setResponseStatus(false);
						cardSaleResponseData
								.setResponseFailureReason(MessageUtil
										.getMessage(context, 20006));
						cardSaleResponseData.setExceptoinStackTrace("");
						cardSaleResponseData
								.setErrorCode(MessageUtil.getMessage(context, 20001));
						cardSaleResponseData.setErrorNo(105);
						AppConfig.initialized = false;
						AppConfig.lastUpdateMillis =System.currentTimeMillis();
						mHandler.post(new ServiceResponsePoster(this, responseListener, cardSaleResponseData));		
					}
					
				} else if (mIsMultipelRequestTrxResposeEnable){
					// This branch runs when a gated request is already marked in progress. With
					// the option on, the call is refused and the in-progress flag stays raised, so
					// no sale starts until the earlier transaction has finished. With the option
					// off, the call is dropped without any callback.
					Handler mHandler = new Handler(Looper.getMainLooper());
					MSDataStore cardSaleResponseData = new CardSaleResponseData();
					cardSaleResponseData.setResponseStatus(false);
					cardSaleResponseData
							.setResponseFailureReason(MessageUtil
									.getMessage(context, 20006));
					cardSaleResponseData.setExceptoinStackTrace("");
					cardSaleResponseData
							.setErrorCode(MessageUtil.getMessage(context, 20001));
					cardSaleResponseData.setErrorNo(105);
					// The stamp moves even though the flag stays up. After the running sale clears
					// the flag, the next sale still waits the threshold measured from this
					// refusal.
					AppConfig.lastUpdateMillis =System.currentTimeMillis();
					mHandler.post(new ServiceResponsePoster(this, responseListener, cardSaleResponseData));
				}			
			 }
		} catch (ConnectionException exception) {
			// Connection failures are reported like service failures, with reason, detail and
			// numeric code copied across. The flag is lowered and the stamp reset, so the sale can
			// be retried after the threshold.
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
			cardSaleResponseData.setResponseStatus(false);
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(exception.getDetail());
			cardSaleResponseData.setErrorCode(exception.getReason());
			cardSaleResponseData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));
			}catch (ServiceException exception) {
			// Service-side failures keep the exception's own reason, detail and numeric code, so
			// listeners can branch on the error number.
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
			cardSaleResponseData.setResponseStatus(false);
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(exception.getDetail());
			cardSaleResponseData.setErrorCode(exception.getReason());
			cardSaleResponseData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));
		} catch(ValidationException exception) {
			// Validation failures are reported with getDetail as the trace text. With the flag
			// lowered and the stamp reset, a corrected request can go out 2,000 ms later.
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
			cardSaleResponseData.setResponseStatus(false);
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(exception.getDetail());
			cardSaleResponseData.setErrorCode(exception.getReason());
			cardSaleResponseData.setErrorNo(exception.getErrorCode());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));
		} catch (Exception e) {
			// Unchecked failures from the controller land here. The listener gets the rendered
			// stack trace but no error code or number, so code that branches on the error number
			// must allow for them being unset.
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();
			cardSaleResponseData.setResponseStatus(false);
			cardSaleResponseData.setResponseFailureReason(e.getLocalizedMessage());
			cardSaleResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			cardSaleResponseData.setExceptoinStackTrace(writer.toString());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));	
			}finally{
			
			}
		
	}
	

	/*
	 * This method is used to submit the receipt of a signed card sale
	 */
	public void processCardSaleReceipt(final String merchantAlias, final String aliasKey, final CardSaleResponseData responseData, final CardSaleReceiptView view, final MSServiceControllerResponseListener responseListener) {
		
		// Sends a signed-sale receipt built from an earlier CardSaleResponseData and the signature
		// held by a CardSaleReceiptView. The call is not gated, yet its failure branches lower the
		// flag and restamp, which also affects the next login or sale. A null responseData or view
		// throws inside the try and is reported through the generic branch.
		try {
			synchronized (this) {
					SaleRequest instance= new SaleRequest(context, responseListener);
					// From the earlier sale response it takes, in this order, the last four
					// digits, amount, stand id, TVR, TSI, certificate and PIN flag, followed by
					// the view's signature data.
					instance.submitSale(merchantAlias,aliasKey,responseData.getLast4Digits(),
							responseData.getTrxAmount(), 
							responseData.getStandId(),
							responseData.getTVR(),
							responseData.getTSI(),
							responseData.getCertif(),
							responseData.isPin(), //Pin
							view.getCardSaleSignatureData());
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardSaleReceiptResponseData printResponseData = new CardSaleReceiptResponseData();
			printResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			printResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			printResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, printResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardSaleReceiptResponseData receiptResponseData = new CardSaleReceiptResponseData();
			receiptResponseData.setResponseStatus(false);
			receiptResponseData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			receiptResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, receiptResponseData));	
		}finally{
			
		}
		
	}

	/*
	 * This method is used to get the Card Sale details before void
	 */
	public void getCardSaleTrxDetails(final String merchantAlias, final String aliasKey, final String transactionId, final String trxAmount, final String trxDate, final MSServiceControllerResponseListener responseListener){
		
		
		// Fetches a card sale's details with an empty authId and TRX_VOID as the type. The call is
		// ungated, and a failure lowers the flag without restamping.
		try {
			synchronized (this) {
                new TransactionDetailsFetcher(this.context, responseListener).fetchTransactionDetails(merchantAlias,aliasKey,transactionId,trxAmount,trxDate, "", TransactionDetailsFetcher.TransactionType.TRX_VOID);

            }
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			transactionVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			transactionVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		}finally{
			
		}
	}

	/*
	 * This method is used to get the Card Sale details before void
	 */
	public void getCardSaleTrxDetails(final String merchantAlias, final String aliasKey, final String transactionId, final String trxAmount, final String trxDate, final String authId, final MSServiceControllerResponseListener responseListener){
		
		
		// Same lookup as the overload above, with the caller's authId in place of the empty
		// string.
		try {
			synchronized (this) {
                new TransactionDetailsFetcher(this.context, responseListener).fetchTransactionDetails(merchantAlias,aliasKey,transactionId,trxAmount,trxDate, authId, TransactionDetailsFetcher.TransactionType.TRX_VOID);

            }
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			transactionVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			transactionVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		}finally{
			
		}
	}
	/*
	 * This method is used to get the Card Sale details before void
	 */
	public void getCardSaleTrxDetailsForOTP(final String merchantAlias, final String aliasKey, final String transactionId,
			final String trxAmount, final String trxDate, final MSServiceControllerResponseListener responseListener){
		
		
		try {
			synchronized (this) {
                // This is the only variant that calls requestTransactionDetails; authId is sent as "".
                new TransactionDetailsFetcher(this.context, responseListener).requestTransactionDetails(merchantAlias,aliasKey,transactionId,trxAmount,trxDate, "",TransactionDetailsFetcher.TransactionType.TRX_VOID);

            }
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			transactionVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			transactionVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		}finally{
			
		}
	}
	/*
	 * This method is used to get the Card Sale details before void
	 */
	public void getCardSaleTrxDetailsForInvoiceID(final String merchantAlias, final String aliasKey, 
			final String transactionId, final String trxAmount, final String trxDate, final String authId, final String invoiceID, final MSServiceControllerResponseListener responseListener){
		
		
		// Looks up the sale with both authId and invoiceID through
		// requestTransactionDetailsWithTrace, again with TRX_VOID as the type. Failure reporting
		// matches the other detail lookups.
		try {
			synchronized (this) {
                new TransactionDetailsFetcher(this.context, responseListener).requestTransactionDetailsWithTrace(merchantAlias,
						aliasKey,
						transactionId,
						trxAmount,
						trxDate,
						authId,
						invoiceID,TransactionDetailsFetcher.TransactionType.TRX_VOID);

            }
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			transactionVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			TransactionDetailsResponseData transactionVoidResponseData = new TransactionDetailsResponseData();
			transactionVoidResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			transactionVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			transactionVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, transactionVoidResponseData));	
		}finally{
			
		}
	}

	/*
	 * This method is used to get the Preauth Sale details
	 */
	public void getPreauthSaleTrxDetails(final String merchantAlias, final String aliasKey, final String transactionId,
			final String trxAmount, final String trxDate, final MSServiceControllerResponseListener responseListener){
		
		// Asks PreAuthDetailsRequest for a preauth's details using the same five identifiers as
		// the void lookups, without authId. Failures come back as
		// PreauthTransactionDetailsResponsedata.
		try {
			synchronized (this) {
				new PreAuthDetailsRequest(this.context, responseListener).requestPreAuthDetails(merchantAlias,aliasKey,transactionId,trxAmount,trxDate);
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			PreauthTransactionDetailsResponsedata preauthResponseData = new PreauthTransactionDetailsResponsedata();
			preauthResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			preauthResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			preauthResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, preauthResponseData));
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			PreauthTransactionDetailsResponsedata preauthResponseData = new PreauthTransactionDetailsResponsedata();
			preauthResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			preauthResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			preauthResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, preauthResponseData));
		}finally{
			
		}
	}

	/*
	 * This method is used to void a Card transaction
	 */
	public void processVoidTransaction(final String merchantKey, final String deviceId, final String trxId, 
			final String amount, final String trxDate, final String authId, final String invoiceId, 
			final String orderID, final MSServiceControllerResponseListener responseListener){
		
		// Starts a void through VoidTransactionProcessor without the login or sale gate. An empty
		// string sits between invoiceId and orderID, and TRX_VOID marks the type. Failures lower
		// the flag and restamp, so the next login or sale waits the threshold from the failure.
		try {
			synchronized (this) {
				/************ Start the Transaction Void Process **************/
				VoidTransactionProcessor instance= new VoidTransactionProcessor(this.context, responseListener);
				instance.submitVoid(merchantKey, deviceId, trxId, amount, trxDate, authId, invoiceId, "", orderID,VoidTransactionProcessor.TransactionType.TRX_VOID);
			}
		} catch (ValidationException exception) {
			// Validation problems in the void arguments come back with their detail text. The
			// restamp also holds off the next login or sale for the threshold.
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			cardVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));
		}finally{
			
		}
	}

	/*
	 * This method is used to void a Card transaction
	 */
	@Deprecated
	public void processVoidTransaction(final String merchantKey, final String deviceId, final String trxId, 
			final String amount, final String trxDate, final String authId, final String invoiceId, 
			final MSServiceControllerResponseListener responseListener){
		
		try {
			synchronized (this) {
				/************ Start the Transaction Void Process **************/
				VoidTransactionProcessor instance= new VoidTransactionProcessor(this.context, responseListener);
				// Form without orderID: an empty string is sent in its place, so the request
				// otherwise matches the overload above.
				instance.submitVoid(merchantKey, deviceId, trxId, amount, trxDate, authId, invoiceId, "", "",VoidTransactionProcessor.TransactionType.TRX_VOID);
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			cardVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));
		}finally{
			
		}
	}


	/*
	 * This method is used to void a Card transaction with OTP
	 */
	public void processVoidTransactionWithOTP(final String merchantKey, final String deviceId, final String trxId, final String amount, final String trxDate, final String authId, final String invoiceId,String orderID,String otpID,
											  final MSServiceControllerResponseListener responseListener){

		// Void through VoidTransactionController, the only void here that carries otpID. orderID
		// and otpID follow the empty eighth argument, with TRX_VOID as the type.
		try {
			synchronized (this) {
				/************ Start the Transaction Void Process **************/
				VoidTransactionController instance= new VoidTransactionController(this.context, responseListener);
				instance.startVoid(merchantKey,deviceId,trxId,amount,trxDate,authId,invoiceId,"",orderID,otpID,VoidTransactionController.TransactionType.TRX_VOID);
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			cardVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));
		}finally{

		}
	}

	/*
	 * This method is used to void a preauth transaction
	 */
	public void processPreauthVoidTransaction(final String merchantKey, final String deviceId, final String trxId,
			final String amount, final String trxDate, final String authId, String preauthtransactionStatus,final String invoiceId,
			final MSServiceControllerResponseListener responseListener){
		
		try {
			synchronized (this) {
				/************ Start the Transaction Void Process **************/
				VoidTransactionProcessor instance= new VoidTransactionProcessor(this.context, responseListener);
				// For preauth voids the argument slots shift. preauthtransactionStatus takes the
				// position that plain voids use for invoiceId, invoiceId moves into the slot they
				// leave empty, and the orderID position gets an empty string. TRX_PREAUTH marks
				// the type.
				instance.submitVoid(merchantKey, deviceId,trxId,amount,trxDate,authId,
						preauthtransactionStatus,invoiceId,"",VoidTransactionProcessor.TransactionType.TRX_PREAUTH);
			}
			
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardVoidResponseData.setExceptoinStackTrace(exception.getDetail());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));	
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			VoidTransactionResponseData cardVoidResponseData = new VoidTransactionResponseData();
			cardVoidResponseData.setResponseStatus(false);
			cardVoidResponseData.setResponseFailureReason(e.getLocalizedMessage());
			AppConfig.initialized = false;
			AppConfig.lastUpdateMillis =System.currentTimeMillis();
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			cardVoidResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardVoidResponseData));
		}finally{
			
		}
	}
	

	
	/*
	 * This method is used to get the day's transaction history for the given sale type
	 */
	public void getDayHistoryDetails(final String merchantKey, final String aliasKey, final Enum saleType,final String trxDateLong,
									 final MSServiceControllerResponseListener responseListener){
		// Maps the sale type to a history code and asks TransactionHistoryRequest for that day's
		// records. Every failure, validation included, goes through one catch. That catch stores
		// getMessage, not a stack trace, as the trace text and leaves the stamp alone.
		try {
			synchronized (this) {
				
				// saleType is a raw Enum, so any enum constant, or null, can arrive. Only the five
				// SaleType constants are matched by identity; everything else, null included,
				// falls back to the card code. Example: SaleType.qrsale gives "M", while a
				// constant of another enum gives "C".
				String transactionTYpe = "";
				if (saleType == SaleType.card)
					transactionTYpe = "C";
				else if (saleType == SaleType.cash)
					transactionTYpe = "Cash";
				else if (saleType == SaleType.bank)
					transactionTYpe = "Cheque";
				else if (saleType == SaleType.qrsale)
					transactionTYpe = "M";
				else if (saleType == SaleType.linksale)
					transactionTYpe = "I";
				else
					transactionTYpe = "C";
				
				TransactionHistoryRequest instance= new TransactionHistoryRequest(context, responseListener);
				instance.submitRequest(merchantKey, aliasKey, transactionTYpe,trxDateLong);
			}
		} catch (Exception exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			HistoryResponseData cardSaleResponseData = new HistoryResponseData();
			cardSaleResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(exception.getMessage());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));	
		}finally{
			
		}	
	}
	/*
	 * This method is used to get the month's transaction history for the given sale type
	 */
	public void getMonthHistoryDetails(final String merchantKey, final String aliasKey, final Enum saleType,
									   final MSServiceControllerResponseListener responseListener){
		// Same sale-type mapping as the day history, but MonthlyHistoryRequest receives no date:
		// only the merchant key, alias and code.
		try {
			synchronized (this) {
				
				String transactionTYpe = "";
				if (saleType == SaleType.card)
					transactionTYpe = "C";
				else if (saleType == SaleType.cash)
					transactionTYpe = "Cash";
				else if (saleType == SaleType.bank)
					transactionTYpe = "Cheque";
				else if (saleType == SaleType.qrsale)
					transactionTYpe = "M";
				else if (saleType == SaleType.linksale)
					transactionTYpe = "I";
				else
					transactionTYpe = "C";
				
				MonthlyHistoryRequest dailyReqInstance = new MonthlyHistoryRequest(
						context, responseListener);
				dailyReqInstance.buildMonthlyRequest(merchantKey, aliasKey, transactionTYpe);
				
			}
		} catch (Exception exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			HistoryResponseData cardSaleResponseData = new HistoryResponseData();
			cardSaleResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(exception.getMessage());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));
		}finally{
			
		}	
	}
	
	/*
	 * This method is used to get the transaction history for the given sale type
	 */
	public void getHistoryDetails(final String merchantKey, final String aliasKey, final Enum saleType, final String trxDateLong,
								  final MSServiceControllerResponseListener responseListener){
		// Sends the mapped code and date through HistoryRequest with an empty third argument.
		// Unlike the day and month history calls, it reports validation failures with their detail
		// and other failures with a full stack trace.
		try {
			synchronized (this) {
				
				String transactionTYpe = "";
				if (saleType == SaleType.card)
					transactionTYpe = "C";
				else if (saleType == SaleType.cash)
					transactionTYpe = "Cash";
				else if (saleType == SaleType.bank)
					transactionTYpe = "Cheque";
				else if (saleType == SaleType.qrsale)
					transactionTYpe = "M";
				else if (saleType == SaleType.linksale)
					transactionTYpe = "I";
				else
					transactionTYpe = "C";
				
				HistoryRequest instance= new HistoryRequest(context, responseListener);
				instance.sendHistoryRequest(merchantKey, aliasKey, "",transactionTYpe,trxDateLong);
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			HistoryResponseData cardSaleResponseData = new HistoryResponseData();
			cardSaleResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardSaleResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			HistoryResponseData cardSaleResponseData = new HistoryResponseData();
			cardSaleResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardSaleResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			cardSaleResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardSaleResponseData));	
		}finally{
			
		}	
	}
	
	/*
	 * This method is used to get the card transactions summary
	 */
	public void getCardSummary(final String merchantKey, final String aliasKey, final String trxDateLong,
			final MSServiceControllerResponseListener responseListener){
		// Card summary for one date: the end date is sent empty and the type code is "C", the same
		// code the history mapping gives SaleType.card.
		try {
			synchronized (this) {
				
				SummaryRequest instance= new SummaryRequest(context, responseListener);
				instance.requestSummary(merchantKey, aliasKey,trxDateLong,"","C");
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			summaryResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			summaryResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}finally{
			
		}
	
	}

	/*
	 * This method is used to get the card transactions summary
	 */
	public void getCardSummary(final String merchantKey, final String aliasKey, final String trxDateLong,
			final String trxEndDateLong, final MSServiceControllerResponseListener responseListener){
		// Range form of the card summary: trxEndDateLong fills the slot that the single-date form
		// leaves empty.
		try {
			synchronized (this) {
				
				SummaryRequest instance= new SummaryRequest(context, responseListener);
				instance.requestSummary(merchantKey, aliasKey,trxDateLong,trxEndDateLong,"C");
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			summaryResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			summaryResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}finally{
			
		}
	
	}
	/*
	 * This method is used to get the link sale transactions summary
	 */
	public void getLinkSaleSummary(final String merchantKey, final String aliasKey, final String trxDateLong,
			final MSServiceControllerResponseListener responseListener){
		// The link sale summary uses "I", matching SaleType.linksale in the history mapping, with
		// no end date.
		try {
			synchronized (this) {
				
				SummaryRequest instance= new SummaryRequest(context, responseListener);
				instance.requestSummary(merchantKey, aliasKey,trxDateLong,"","I");
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			summaryResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			summaryResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}finally{
			
		}
	
	}
	/*
	 * This method is used to get the qr transactions summary
	 */
	public void getQRSaleSummary(final String merchantKey, final String aliasKey, final String trxDateLong,
			final MSServiceControllerResponseListener responseListener){
		// The QR summary uses "M", matching SaleType.qrsale in the history mapping, with no end
		// date.
		try {
			synchronized (this) {
				
				SummaryRequest instance= new SummaryRequest(context, responseListener);
				instance.requestSummary(merchantKey, aliasKey,trxDateLong,"","M");
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			summaryResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			SummaryDetailsResponseData summaryResponseData = new SummaryDetailsResponseData();
			summaryResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			summaryResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			summaryResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, summaryResponseData));	
		}finally{
			
		}
	
	}

	/*
	 * This method is used to get list of card transactions details
	 */
	public void getCardHistory(final String merchantKey, final String aliasKey,
			final MSServiceControllerResponseListener responseListener){
		// Lists card transaction details through CardHistoryService with an empty transaction id;
		// the overload below passes a specific id instead.
		try {
			synchronized (this) {
				CardHistoryService instance= new CardHistoryService(context, responseListener);
				instance.requestCardHistory(merchantKey, aliasKey, "");
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardHistoryDetailsResponseData cardHistoryDetailsResponseData = new CardHistoryDetailsResponseData();
			cardHistoryDetailsResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardHistoryDetailsResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardHistoryDetailsResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardHistoryDetailsResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardHistoryDetailsResponseData cardHistoryDetailsResponseData = new CardHistoryDetailsResponseData();
			cardHistoryDetailsResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardHistoryDetailsResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			cardHistoryDetailsResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardHistoryDetailsResponseData));	
		}finally{
			
		}
	
	}
	
	/*
	 * This method is used to get list of card transactions details
	 */
	public void getCardHistory(final String merchantKey, final String aliasKey, final String transactionId,
			final MSServiceControllerResponseListener responseListener){
		// Same request, narrowed by the caller's transactionId.
		try {
			synchronized (this) {
				CardHistoryService instance= new CardHistoryService(context, responseListener);
				instance.requestCardHistory(merchantKey, aliasKey, transactionId);
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardHistoryDetailsResponseData cardHistoryDetailsResponseData = new CardHistoryDetailsResponseData();
			cardHistoryDetailsResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardHistoryDetailsResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			cardHistoryDetailsResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardHistoryDetailsResponseData));	
		}catch (Exception exception) {
			exception.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			CardHistoryDetailsResponseData cardHistoryDetailsResponseData = new CardHistoryDetailsResponseData();
			cardHistoryDetailsResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			cardHistoryDetailsResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			exception.printStackTrace(new java.io.PrintWriter(writer));
			cardHistoryDetailsResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, cardHistoryDetailsResponseData));	
		}finally{
			
		}
	
	}
	/*
	 * This method is used to initiate the OTP process for voiding a transaction
	 */
	public void initiateVoidTransactionWithOTP(final String merchantKey, final String deviceId,
											 	final MSServiceControllerResponseListener responseListener){
		
		// Starts the OTP check for a void by sending the merchant key and device id through
		// OtpCheckRequest. The reply is left to that request, and failures come back as
		// OTPResponseData with the flag lowered but no restamp.
		try {
			synchronized (this) {
				/************ Start the OTP Process **************/
				OtpCheckRequest instance= new OtpCheckRequest(context, responseListener);
				instance.sendRequest(merchantKey, deviceId);
			}
		} catch (ValidationException exception) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			OTPResponseData otpResponseData = new OTPResponseData();
			otpResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			otpResponseData.setResponseFailureReason(exception.getLocalizedMessage());
			otpResponseData.setExceptoinStackTrace(exception.getDetail());
			mHandler.post(new ServiceResponsePoster(this,responseListener, otpResponseData));
		} catch (Exception e) {
			e.printStackTrace();
			Handler mHandler = new Handler(Looper.getMainLooper());
			OTPResponseData otpResponseData = new OTPResponseData();
			otpResponseData.setResponseStatus(false);
			AppConfig.initialized = false;
			otpResponseData.setResponseFailureReason(e.getLocalizedMessage());
			java.io.StringWriter writer = new java.io.StringWriter();
			e.printStackTrace(new java.io.PrintWriter(writer));
			otpResponseData.setExceptoinStackTrace(writer.toString());
			mHandler.post(new ServiceResponsePoster(this,responseListener, otpResponseData));
		}finally{
			
		}
	}   		
	
	/*
	 * This method is used to return the sdk context
	 */
	public Context getContext() {
		// Returns whichever context the factory or setContext stored last; on an instance built
		// directly without either, this is null.
		return context;
	}

	/*
	 * This method is used to set the sdk context
	 */
	public void setContext(Context context) {
		// Each request method reads this field when it builds its service object, so every request
		// sent after this call uses the new context.
		this.context = context;
	}
	/*
	 * Sale types used to select the transaction type of history requests
	 */
	public enum SaleType{
		/**
		 * These constants matter only through the identity checks in the history methods, which
		 * map each one to a transaction-type code.
		 */
		card,cash,bank,qrsale,linksale
	}

	/*
	 * This method is used to enable a failure response for requests sent too soon or while another request is in progress
	 */
	public void setMultipelRequestTrxRespose(boolean enable)
	{
		// Affects only the refusals in the gated login and sale calls, and only on this instance.
		// While false, a call the gate turns away returns silently and its listener is never
		// called.
		mIsMultipelRequestTrxResposeEnable=enable;
	}
	/*
	 * This method is used to reset the stored request data once the transaction is verified
	 */
	public void setTransactionVerified(){
		// Emptying the merchant key routes the next processSaleTransaction to the full ICC or
		// swipe flow instead of submitIncompleteSale.
		SessionPrefs.setMerchantKey("");
	}
	/*
	 * This method is used to clear the stored transaction request data
	 */
	public void clearTransactionRequestData(){
		// Clears the device serial, terminal key and device id but not the merchant key, so it
		// does not change which path processSaleTransaction takes.
		SessionPrefs.setDeviceSerial("");
		SessionPrefs.setTerminalKey("");
		SessionPrefs.setDeviceId("");
	}

	/**
	 * Broadcasts the issuer script received for the online process result.
	 * 
	 * @param issuerScript
	 */
	final void sendIssuerScriptNotification(String issuerScript) {
		// Broadcasts an Intent under this action string, with the script in the extra
		// "issuerScript", to any receiver registered for that action. Nothing here catches
		// failures, so a null context throws to the caller. Being package-private, it is callable
		// only from this package.
		Intent customIntent = new Intent(
				"NOTIFICAION_sendOnlineProcessResultNotification");
		customIntent.putExtra("issuerScript", issuerScript);
		context.sendBroadcast(customIntent);
	}
	
	protected final boolean IS_TOAST_ALRET_ENABLED = false;
	/**
	 * Minimum gap in milliseconds between gated login and sale attempts, compared against
	 * System.currentTimeMillis minus AppConfig.lastUpdateMillis; 2000 means two seconds.
	 */
	protected final int GATEWAY_REQUEST_THRESHOLD_TIME = 2000;
	/**
	 * Off by default, so a gated call that is turned away produces no callback at all;
	 * setMultipelRequestTrxRespose turns those refusals into posted failure responses.
	 */
	protected boolean mIsMultipelRequestTrxResposeEnable =false ;
}
