/*
 * Serves as a launcher-facing activity with no UI of its own: another app starts it with extras
 * and an intent type, and it always ends by calling setResult and finish. onCreate calls
 * processIntent, which either logs out, uses a supplied session, or checks and authenticates
 * credentials, and then dispatchTransactionAction starts the child activity for the requested
 * operation. Child results come back through onActivityResult and are mostly passed straight on to
 * the caller. SessionPrefs carries the session, credentials and two aux fields between calls. The
 * CPoC path runs registration, installation, sale request, an external app and a card sale, in
 * that order.
 */
package com.dravator.uaesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.customviews.ProcessingDialog;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.LoginSessionManager;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.service.sale.response.SaleResponse;
import com.dravator.uaesdk.service.response.CardSaleController;
import com.dravator.uaesdk.service.response.InstallationController;
import com.dravator.uaesdk.service.response.RegistrationController;
import com.dravator.uaesdk.service.response.SaleRequest;
import com.dravator.uaesdk.util.MessageUtil;
import com.dravator.uaesdk.view.cardsale.MSCardSaleActivity;
import com.dravator.uaesdk.view.cardsale.MSCardSaleSignatureActivity;
import com.dravator.uaesdk.view.changepin.MSChangePinActivity;
import com.dravator.uaesdk.view.lasttransaction.MSLastTransactionActivity;
import com.dravator.uaesdk.view.login.ClearCredentialsActivity;
import com.dravator.uaesdk.view.login.MSLoginActivity;
import com.dravator.uaesdk.view.voidsale.MSVoidSaleActivity;
import com.dravator.uaesdk.view.voidsale.MSVoidSaleTxtDetailsActivity;

public class MSAARHandlerActivity extends Activity {

	/**
	 * Supplied under the extra key "refrenceId"; together with sessionTokeniser it lets
	 * processIntent skip login and dispatch directly.
	 */
	private String referenceId;
	private String sessionTokeniser;
	private String username;
	private String password;
	/**
	 * Chooses both the gateway configured in SessionPrefs and which external package and class the
	 * CPoC flow targets.
	 */
	private boolean production;
	private LoginResponseListener loginResponseListener = null;
	/**
	 * Overwritten in dispatchTransactionAction from the "isSignatureRequired" extra, default true.
	 * onActivityResult uses it to decide whether an approved card sale or preauth goes to the
	 * signature screen or returns immediately.
	 */
	private boolean signatureRequired = true;
	/**
	 * When set, onRestart clears it and runs processIntent again with the same launch intent.
	 */
	boolean restartRequested = false;
	private MSServiceController serviceController = null;
	private ProcessingDialog progressDialog = null;
	/**
	 * Set to LOGIN or LOGIN_UI in processIntent. LoginResponseListener checks it after a
	 * successful login to decide between returning the tokens at once or continuing with the
	 * requested action.
	 */
	public RequestType mAPKKITREQUESTTYPE = RequestType.REQUESTTYPE_NO_TASK;

	/**
	 * The login listener compares only against REQUESTTYPE_LOGIN; any other value makes a
	 * successful login continue to the deferred action.
	 */
	public enum RequestType {
		REQUESTTYPE_NO_TASK, REQUESTTYPE_LOGIN, REQUESTTYPE_LOGIN_UI, REQUESTTYPE_CARDSALE, REQUESTTYPE_CARDSALE_SIGNATURE, 
	}

	/**
	 * Matched case-insensitively against getIntent().getType(), which this class treats as the
	 * requested action.
	 */
	public final static String MS_CARDSALE_ACTIVITY_INTENT_ACTION = "utap.mswipe.sdk.CardSaleAction"; // intent action value
	public final static String MS_PREAUTH_ACTIVITY_INTENT_ACTION = "utap.mswipe.sdk.PreauthAction"; // intent action value
	public final static String MS_CPOC_ACTIVITY_INTENT_ACTION = "utap.mswipe.sdk.CPoC"; // intent action value
	/**
	 * Each child launch uses its own request code, and onActivityResult branches on the code to
	 * know which step just finished; codes must stay distinct.
	 */
	private final static int MSWIPE_LOGIN_UI_REQUEST_CODE = 4040011;
	private final static int MSWIPE_CC_REQUEST_CODE = 4040012;
	private final static int MSWIPE_CCP_REQUEST_CODE = 4040028;
	private final static int MSWIPE_CCP_SIGNATURE_REQUEST_CODE = 4040013;
	private final static int MSWIPE_CCP_LAST_TRX_REQUEST_CODE = 4040015;
	private final static int MSWIPE_VOID_REQUEST_CODE = 4040018;
	private final static int MSWIPE_LOGOUT_REQUEST_CODE = 4040022;
	private final static int MSWIPE_CPOC_REGISTER_REQUEST_CODE = 4040029;
	private final static int MSWIPE_CPOC_TRANSACTION_REQUEST_CODE = 4040030;
	private final static int MSWIPE_VOID_TXT_REQUEST_CODE = 4040019;
	private final static int MSWIPE_CHANGE_PASSSWORD_REQUEST_CODE = 4040023;
	private final static int MSWIPE_PREAUTH_REQUEST_CODE = 4040026;
	/**
	 * Filled by CpocTokenListener from the registration response and passed on to the installation
	 * request.
	 */
	private String cpocSessionToken = "";
	/**
	 * Filled by TransactionReferenceListener from the sale request and sent with the final card
	 * sale.
	 */
	private String transactionReference = "";
	/**
	 * Raw amount string from the CPoC "amount" extra, kept so the asynchronous steps can submit it
	 * later.
	 */
	private String cpocAmount = "";
	/**
	 * Package and activity pairs for the external app; production selects one pair and
	 * non-production the other in ensureTargetAppInstalled.
	 */
	private final String spocPackageName = "app.openmpos.mswipe.spoc";
	private final String rootActivityClassName = "com.mypinpad.openmpos.terminal.RootActivity";
	private final String mpinPackageName = "app.openmpos.utap.mpin";
	private final String defaultRootActivityClassName = "com.mypinpad.openmpos.terminal.RootActivity";
	/**
	 * Set by ensureTargetAppInstalled and read by processIntent and both launch methods to build
	 * explicit component intents; they stay empty unless the CPoC path ran first.
	 */
	String targetPackageName = "";
	private String targetClassName = "";


	/**
	 * Picks the target package and class for the current environment, then checks the package is
	 * present. If it is missing, production shows a yes/no dialog wired to the install-prompt and
	 * cancel listeners, and stays open until the user chooses. Non-production returns
	 * RESULT_CANCELED with a message at once. When the package is present, nothing else happens
	 * and the caller carries on.
	 */
	private void ensureTargetAppInstalled(){
			
			if (production) {
				targetPackageName = mpinPackageName;
				targetClassName = defaultRootActivityClassName;
			}else{
				targetPackageName = spocPackageName;
				targetClassName = rootActivityClassName;
			}

			boolean targetAppInstalled = isPackageInstalled(targetPackageName, getPackageManager());

			if (!targetAppInstalled) {
				if (production) {
					Dialog dialogAppUpdate = MessageUtil.createCustomDialog(MSAARHandlerActivity.this, MSAARHandlerActivity.this.getResources().getString(
							R.string.mswipe), "Required application not found, please install to continue",
							MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_WITH_ACTIONS, MSAARHandlerActivity.this
									.getString(R.string.yes), MSAARHandlerActivity.this.getString(R.string.no));
					RelativeLayout ok = (RelativeLayout) dialogAppUpdate.findViewById(R.id.customdlg_sdk_RLT_yes);
					ok.setOnClickListener(new InstallPromptClickListener(MSAARHandlerActivity.this, dialogAppUpdate));
					RelativeLayout cancel = (RelativeLayout) dialogAppUpdate.findViewById(R.id.customdlg_sdk_RLT_no);
					cancel.setOnClickListener(new RequiredAppCancelListener(MSAARHandlerActivity.this, dialogAppUpdate));
					dialogAppUpdate.show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("status", false);
					intent.putExtra("statusMessage", "Required application not found, please install to continue");
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}

			}
	}

	/**
	 * Returns true when PackageManager can resolve the package and false when it throws
	 * NameNotFoundException. On newer Android releases the result also depends on the package
	 * being visible to this app.
	 */
	public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Reads the launch extras, with missing strings turned into empty ones, and configures shared
	 * state. It then chooses one path: logout, CPoC availability check, direct dispatch with a
	 * supplied session, credential checks with login, or rejection.
	 */
	private void processIntent() {

		String action = getIntent().getType();
		referenceId = getIntent().getStringExtra("refrenceId") == null ? "" : getIntent().getStringExtra("refrenceId");
		sessionTokeniser = getIntent().getStringExtra("sessionTokeniser") == null ? "" : getIntent().getStringExtra("sessionTokeniser");
		username = (getIntent().getStringExtra("username") == null ? "" : getIntent().getStringExtra("username"));
		password = (getIntent().getStringExtra("password") == null ? "" : getIntent().getStringExtra("password"));
		production = getIntent().getBooleanExtra("production", false);
		boolean isPrinterSupported = getIntent().getBooleanExtra("isPrinterSupported", false);
		boolean isPrintSignatureOnReceipt = getIntent().getBooleanExtra("isPrintSignatureOnReceipt", false);

		// The gateway is configured before the shared controller is fetched, so the controller is
		// obtained after the environment is chosen.
		SessionPrefs.configureGateway(production);
		serviceController = MSServiceController.getSharedMSServiceController(this, SessionPrefs.isLoginRequired());
		loginResponseListener = new LoginResponseListener();

		SessionPrefs.setPrinterSupport(isPrinterSupported);
		SessionPrefs.setPrintSignature(isPrintSignatureOnReceipt);
		
		// Logout is handled before any credential checks, so it works even when no username,
		// password or session is supplied.
		if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.LogOut")) {

			Intent loginIntent = new Intent(MSAARHandlerActivity.this, ClearCredentialsActivity.class);
			startActivityForResult(loginIntent, MSWIPE_LOGOUT_REQUEST_CODE);
			return;
		}

		// If the external app is missing, the second check stops here. In production the dialog
		// from ensureTargetAppInstalled is still showing; in non-production the activity is
		// already finishing.
		if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.CPoC")) {
			ensureTargetAppInstalled();
			if (!isPackageInstalled(targetPackageName, getPackageManager()))
				return;
		}




		// A caller-supplied reference id and session token take priority over credentials. They
		// are stored in SessionPrefs, and the action is dispatched without contacting the server
		// for login.
		if (referenceId.length() > 0 && sessionTokeniser.length() > 0) {
			SessionPrefs.setReferenceId(referenceId);
			SessionPrefs.setSessionToken(sessionTokeniser);
			dispatchTransactionAction();
		} else if (username.length() > 0 && password.length() > 0) {
			// Validate the credentials before authenticating
			if (username.length() < 9) {
				// Credentials are rejected in order: username shorter than 9 characters, then
				// username starting with "0", then password shorter than 6. For example,
				// "012345678" has length 9, passes the first check and fails the second.
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters));
				intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_minimum_length_userid_should_be_10_characters));
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}else if(username.startsWith("0")){
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", getString(R.string.apkhandler_activity_user_id_cannot_start_with_0)); 
				intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_user_id_cannot_start_with_0));
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			} else if (password.length() == 0 || password.length() < 6) {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage",getResources().getString(R.string.apkhandler_activity_minimum_length_password_should_be_6_characters)); 
				intent.putExtra("errMsg", getResources().getString(R.string.apkhandler_activity_minimum_length_password_should_be_6_characters));
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			} else {
				// Authenticate user
				if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.LoginAction")) {
					// A plain login request authenticates and returns the reference id and session
					// token to the caller without running any transaction.
					mAPKKITREQUESTTYPE = RequestType.REQUESTTYPE_LOGIN;
					authenticate();
				} else if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.LoginActionUI")) {
					// The login screen receives the credentials, and its result is relayed
					// unchanged through MSWIPE_LOGIN_UI_REQUEST_CODE.
					mAPKKITREQUESTTYPE = RequestType.REQUESTTYPE_LOGIN_UI;
					Intent loginIntent = new Intent(MSAARHandlerActivity.this, MSLoginActivity.class);
					loginIntent.putExtra("username", username);
					loginIntent.putExtra("password", password);
					startActivityForResult(loginIntent, MSWIPE_LOGIN_UI_REQUEST_CODE);

				} else {
					// For transaction actions with credentials, a complete stored session is
					// reused only when the stored username and password exactly match the supplied
					// ones. Otherwise the user is asked, or a fresh login runs.
					if (SessionPrefs.getKeyUserId().length() != 0 && SessionPrefs.getKeyUserPassword().length() != 0
							&& SessionPrefs.getReferenceId().length() != 0 && SessionPrefs.getSessionToken().length() != 0) {
						if (SessionPrefs.getKeyUserId().equals(username) && SessionPrefs.getKeyUserPassword().equals(password)) {
							dispatchTransactionAction();
						} else {
							// Yes re-authenticates with the new credentials through
							// onContinueClicked; No returns a cancelled transaction through
							// onCancelClicked.
							Dialog dialog = MessageUtil.createCustomDialog(MSAARHandlerActivity.this, getResources().getString(R.string.mswipe), "the change in userid or password detected for authentication, do you wish to continue with the new login credentials?",
									MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION, getString(R.string.yes), getString(R.string.no));
							RelativeLayout ok = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_yes);
							ok.setOnClickListener((v) -> onContinueClicked(dialog, v));
							RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.customdlg_sdk_RLT_no);
							cancel.setOnClickListener((v) -> onCancelClicked(dialog, v));
							dialog.show();
						}

					} else {
						// No complete stored session exists, so login runs first.
						// LoginResponseListener then continues with the requested action after a
						// successful response.
						authenticate();
					}
				}
			}
		} else {
			// Reached when neither a full session pair nor both username and password were
			// supplied.
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", "invalid user credentials");
			intent.putExtra("errMsg", "invalid user credentials");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	
	}

	/**
	 * Shows a progress dialog and starts the asynchronous merchant login. The dialog is dismissed
	 * by LoginResponseListener or by onPause.
	 */
	private void startAuthentication() {
		try {
			progressDialog = null;
			progressDialog = new ProcessingDialog(MSAARHandlerActivity.this, MSAARHandlerActivity.this.getResources().getString(R.string.loginactivity_login),
					getString(R.string.authenticating));
			progressDialog.show();
			serviceController.authenticateMerchant(username, password, loginResponseListener);

		} catch (Exception e) {
		}

	}

	/**
	 * Public entry point for login, used by processIntent and the credential-change dialog.
	 */
	public void authenticate() {
		startAuthentication();
	}

	/**
	 * Receives the asynchronous login result. On success it stores the session and either returns
	 * the tokens or continues with the requested action; on failure it returns the server's
	 * reason.
	 */
	class LoginResponseListener implements MSServiceControllerResponseListener {
		final MSAARHandlerActivity activity = MSAARHandlerActivity.this;

		@Override
		public void onReponseData(MSDataStore data) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The cast assumes the controller always delivers LoginResponseData to this listener.
			LoginResponseData loginResp = (LoginResponseData) data;

			if (loginResp.getResponseStatus()) {

				// Both aux fields are cleared before saveLoginResponse sets aux field 2 to the
				// merchant id, so the order matters. Clearing aux field 1 drops any stored CPoC
				// installation id, which forces the next CPoC request to register again.
				SessionPrefs.setAuxField2("");
				SessionPrefs.setAuxField1("");
				saveLoginResponse(loginResp);

				if (mAPKKITREQUESTTYPE == RequestType.REQUESTTYPE_LOGIN) {
					Intent intent = new Intent();
					intent.putExtra("status", true);
					// The extra keys "Reference_Id" and "Session_Tokeniser" differ from the launch
					// keys, so callers must read these names.
					intent.putExtra("Reference_Id", loginResp.getReferenceId());
					intent.putExtra("Session_Tokeniser", loginResp.getSessionTokeniser());
					setResult(Activity.RESULT_OK, intent);
					finish();

				} else {
					// Continue with the requested action shortly after login
					new Handler().postDelayed(new DeferredCallRunnable(this), 800L);

				}

			} else {
				// The failure reason goes under both "statusMessage" and "errMsg".
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", loginResp.getResponseFailureReason()); 
				intent.putExtra("errMsg", loginResp.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}
	}

	/**
	 * Saves the credentials that were just used, along with the new token, reference id and
	 * merchant id, into SessionPrefs. processIntent compares against these values on later calls.
	 * An exception from LoginSessionManager is caught so it cannot stop the caller's flow.
	 */
	public void saveLoginResponse(LoginResponseData loginData) {
		final LoginSessionManager loginManagerSession = new LoginSessionManager(this);

		SessionPrefs.setKeyUserId(username);
		SessionPrefs.setKeyUserPassword(password);
		SessionPrefs.setSessionToken(loginData.getSessionTokeniser());
		SessionPrefs.setReferenceId(loginData.getReferenceId());
		SessionPrefs.setAuxField2(loginData.getMPPMerchantID());

		try {
			loginManagerSession.saveLoginResponse(loginData);
		} catch (Exception e) {

		}
	}

	/**
	 * Routes each child result by request code. Most steps simply relay the child's result code
	 * and data to the caller and finish. Card sale and void can start a further screen, and the
	 * CPoC codes advance the external-app chain.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Login UI result
		if (requestCode == MSWIPE_LOGIN_UI_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}

		} // cardsale and preauth result
		else if (requestCode == MSWIPE_CC_REQUEST_CODE || requestCode == MSWIPE_PREAUTH_REQUEST_CODE) {

			// Both the card sale and preauth branches read extras from data directly, so the child
			// is expected to always return a result intent.
			boolean status = data.getBooleanExtra("status", false);
			String cardSaleStatus = data.getStringExtra("statusMessage");

			if (resultCode == Activity.RESULT_OK) {
				// Go for signature
				if (signatureRequired) {
					// The serialized sale response is forwarded so the signature screen can
					// complete the receipt. The signature result is then relayed as-is under
					// MSWIPE_CCP_SIGNATURE_REQUEST_CODE.
					Intent signatureIntent = new Intent(MSAARHandlerActivity.this, MSCardSaleSignatureActivity.class);
					signatureIntent.putExtra("Title", requestCode == MSWIPE_CC_REQUEST_CODE ? "card sale" : "preauth sale");
					signatureIntent.putExtra("cardSaleResponseData",
							data.getSerializableExtra("cardSaleResponseData"));
					startActivityForResult(signatureIntent, MSWIPE_CCP_SIGNATURE_REQUEST_CODE);
				} else {
					// Done with result
					String rrNo = data.getExtras().getString("RRNo");
					String authCode = data.getExtras().getString("AuthCode");
					String tvr = data.getExtras().getString("TVR");
					String tsi = data.getExtras().getString("TSI");
					String receiptDetail = data.getExtras().getString("receiptDetail");
					Intent intent = new Intent();
					intent.putExtra("status", status);
					intent.putExtra("statusMessage", cardSaleStatus);
					intent.putExtra("Title", requestCode == MSWIPE_CC_REQUEST_CODE ? "card sale" : "preuath sale");
					intent.putExtra("RRNo", rrNo);
					intent.putExtra("AuthCode", authCode);
					intent.putExtra("TVR", tvr);
					intent.putExtra("TSI", tsi);
					intent.putExtra("receiptDetail", receiptDetail);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			} else {
				// On failure the child's "errMsg" and "errNo" are forwarded along with status and
				// message, and the result is always RESULT_CANCELED.
				Intent intent = new Intent();
				intent.putExtra("status", status);
				intent.putExtra("statusMessage", cardSaleStatus);
				String errorCode = data.getExtras().getString("errMsg");
				String errorNumber = data.getExtras().getString("errNo");
				intent.putExtra("errMsg", errorCode);
				intent.putExtra("errNo", errorNumber);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}

		} // signature result
		else if (requestCode == MSWIPE_CCP_SIGNATURE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}

		} // last transaction activity result
		else if (requestCode == MSWIPE_CCP_LAST_TRX_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}

		} // void sale transaction details activity result
		else if (requestCode == MSWIPE_VOID_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// A selected transaction opens the detail screen, with the selected transaction's
				// fields copied across. Its result is handled under MSWIPE_VOID_TXT_REQUEST_CODE.
				Intent intent = new Intent(this, MSVoidSaleTxtDetailsActivity.class);
				intent.putExtra("status", true);
				intent.putExtra("trxDate", data.getStringExtra("trxDate"));
				intent.putExtra("formatedDate", data.getStringExtra("formatedDate"));
				intent.putExtra("stanId", data.getStringExtra("stanId"));
				intent.putExtra("voucherNo", data.getStringExtra("voucherNo"));
				intent.putExtra("cardNo", data.getStringExtra("cardNo"));
				intent.putExtra("trxAmnt", data.getStringExtra("trxAmnt"));
				intent.putExtra("authCode", data.getStringExtra("authCode"));
				intent.putExtra("rrNo", data.getStringExtra("rrNo"));
				this.startActivityForResult(intent, MSWIPE_VOID_TXT_REQUEST_CODE);

			} else {
				setResult(resultCode, data);
				finish();
			}

		} // Void sale transaction details Activity
		else if (requestCode == MSWIPE_VOID_TXT_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}

		} // Change password Activity
		else if (requestCode == MSWIPE_CHANGE_PASSSWORD_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}

		}

		else if (requestCode == MSWIPE_CCP_REQUEST_CODE) {
			setResult(resultCode, data);
			finish();

		}

		else if (requestCode == MSWIPE_LOGOUT_REQUEST_CODE) {
			setResult(resultCode, data);
			finish();

		}
		else if (requestCode == MSWIPE_CPOC_REGISTER_REQUEST_CODE) {
			// When the external app reports a successful registration, the chain continues with
			// the installation request; any other result ends the CPoC flow.
			if (resultCode == Activity.RESULT_OK) {
				requestCpocToken();
			} else {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "CPoC registertion failed, please contact support");
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}

		} else if (requestCode == MSWIPE_CPOC_TRANSACTION_REQUEST_CODE) {
			// Runs whatever result code the external app returned, so the final card sale call to
			// the server decides the outcome.
			submitCpocTransaction();
		} 

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// AppConfig is initialized before layout and intent processing because later steps read
		// AppConfig.defaultCurrency.
		AppConfig.getInstance().initialize(this);
		AppConfig.getInstance().loadFonts();
		
		try {
			// An absent "orientation" extra makes orientation null, and the resulting exception is
			// caught, so the default orientation is kept. Values other than portrait or landscape
			// are ignored.
			String orientation = getIntent().getStringExtra("orientation");

			if (orientation.equalsIgnoreCase("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation.equalsIgnoreCase("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

		} catch (Exception e) {

		}
		// A placeholder layout; all user-visible screens are child activities or dialogs.
		setContentView(R.layout.msuae_layout_apkkit_dummy);
		processIntent();
	}

	/**
	 * Dismissing here also covers the moment a child or external activity covers this one. Later
	 * steps therefore create a new dialog rather than reusing the old one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (restartRequested) {
			restartRequested = false;
			processIntent();
		}
	}

	/**
	 * Runs the requested action with an already valid session in SessionPrefs. Each branch either
	 * finishes with an error or starts a child activity whose result comes back to
	 * onActivityResult.
	 */
	final void dispatchTransactionAction() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String action = getIntent().getType();
		// Read here rather than at launch so the value also holds when dispatch runs after a
		// deferred login.
		signatureRequired = getIntent().getBooleanExtra("isSignatureRequired", true);

		if (null != action && action.equalsIgnoreCase(MS_CARDSALE_ACTIVITY_INTENT_ACTION)) {

			// The incoming key is "Amount", while the child receives "amount".
			String paymentAmount = getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount");
			boolean paymentAmtValidation = true;
			String paymentAmtValidationMessage = String.format(
					getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
					AppConfig.defaultCurrency);

			// Amount checks: an empty value fails; commas are removed before parsing, and anything
			// below 1.00 fails. For example, "1,250.50" becomes "1250.50", parses to 1250.5 and
			// passes; "0.99" fails; "1.00" passes because the check is strictly less than.
			if (paymentAmount.length() == 0) {
				paymentAmtValidation = false;
				Intent intent = new Intent();
				intent.putExtra("status", paymentAmtValidation);
				intent.putExtra("statusMessage", paymentAmtValidationMessage);
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();

			} else if (Double.parseDouble(removeChar(paymentAmount, ',')) < (1.00)) {
				paymentAmtValidation = false;
				Intent intent = new Intent();
				intent.putExtra("status", paymentAmtValidation);
				intent.putExtra("statusMessage", paymentAmtValidationMessage);
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			} else {

				String titleString = getIntent().getStringExtra("title");

				Intent intent = new Intent(this, MSCardSaleActivity.class);
				// Every forwarded string extra turns null into "", so the child never sees a
				// missing key.
				intent.putExtra("amount", getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount"));
				intent.putExtra("mailId", getIntent().getStringExtra("MailId") == null ? "" : getIntent().getStringExtra("MailId"));
				intent.putExtra("mobileNumber", getIntent().getStringExtra("MobileNumber") == null ? "" : getIntent().getStringExtra("MobileNumber"));
				intent.putExtra("reciept", getIntent().getStringExtra("Reciept") == null ? "" : getIntent().getStringExtra("Reciept"));
				intent.putExtra("notes", getIntent().getStringExtra("Notes") == null ? "" : getIntent().getStringExtra("Notes"));
				intent.putExtra("production", production);
				// A missing or empty title falls back to "card sale".
				if (titleString != null && titleString.length() > 0) {
					intent.putExtra("title", titleString);
				} else {
					intent.putExtra("title", "card sale");
				}
				intent.putExtra("extra1", getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1"));
				intent.putExtra("extra2", getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2"));
				intent.putExtra("extra3", getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3"));
				intent.putExtra("extra4", getIntent().getStringExtra("extra4") == null ? "" : getIntent().getStringExtra("extra4"));
				intent.putExtra("extra5", getIntent().getStringExtra("extra5") == null ? "" : getIntent().getStringExtra("extra5"));
				intent.putExtra("extra6", getIntent().getStringExtra("extra6") == null ? "" : getIntent().getStringExtra("extra6"));
				intent.putExtra("extra7", getIntent().getStringExtra("extra7") == null ? "" : getIntent().getStringExtra("extra7"));
				intent.putExtra("extra8", getIntent().getStringExtra("extra8") == null ? "" : getIntent().getStringExtra("extra8"));
				intent.putExtra("extra9", getIntent().getStringExtra("extra9") == null ? "" : getIntent().getStringExtra("extra9"));
				intent.putExtra("extra10", getIntent().getStringExtra("extra10") == null ? "" : getIntent().getStringExtra("extra10"));
				intent.putExtra("latitude", getIntent().getStringExtra("latitude") == null ? "" : getIntent().getStringExtra("latitude"));
				intent.putExtra("longitude", getIntent().getStringExtra("longitude") == null ? "" : getIntent().getStringExtra("longitude"));
				startActivityForResult(intent, MSWIPE_CC_REQUEST_CODE);

			}
		} // preauth action
		else if (null != action && action.equalsIgnoreCase(MS_PREAUTH_ACTIVITY_INTENT_ACTION)) {

			// Preauth uses the same amount rules as card sale and launches the same child activity
			// with isPreauthSale set.
			String paymentAmount = getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount");
			boolean paymentAmtValidation = true;
			String paymentAmtValidationMessage = String.format(
					getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
					AppConfig.defaultCurrency);

			if (paymentAmount.length() == 0) {
				paymentAmtValidation = false;
				Intent intent = new Intent();
				intent.putExtra("status", paymentAmtValidation);
				intent.putExtra("statusMessage", paymentAmtValidationMessage);
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();

			} else if (Double.parseDouble(removeChar(paymentAmount, ',')) < (1.00)) {
				paymentAmtValidation = false;
				Intent intent = new Intent();
				intent.putExtra("status", paymentAmtValidation);
				intent.putExtra("statusMessage", paymentAmtValidationMessage);
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			} else{
				
				String titleString = getIntent().getStringExtra("title");

				Intent intent = new Intent(this, MSCardSaleActivity.class);
				intent.putExtra("isPreauthSale", true);
				intent.putExtra("amount", getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount"));
				intent.putExtra("mailId", getIntent().getStringExtra("MailId") == null ? "" : getIntent().getStringExtra("MailId"));
				intent.putExtra("mobileNumber", getIntent().getStringExtra("MobileNumber") == null ? "" : getIntent().getStringExtra("MobileNumber"));
				intent.putExtra("reciept", getIntent().getStringExtra("Reciept") == null ? "" : getIntent().getStringExtra("Reciept"));
				intent.putExtra("notes", getIntent().getStringExtra("Notes") == null ? "" : getIntent().getStringExtra("Notes"));
				intent.putExtra("production", production);
				intent.putExtra("title",getIntent().getStringExtra("title"));
				// The raw title put just above is replaced here: the caller's title if non-empty,
				// otherwise "preauth sale".
				if (titleString != null && titleString.length() > 0) {
					intent.putExtra("title", titleString);
				} else {
					intent.putExtra("title", "preauth sale");
				}
				intent.putExtra("extra1", getIntent().getStringExtra("extra1") == null ? "" : getIntent().getStringExtra("extra1"));
				intent.putExtra("extra2", getIntent().getStringExtra("extra2") == null ? "" : getIntent().getStringExtra("extra2"));
				intent.putExtra("extra3", getIntent().getStringExtra("extra3") == null ? "" : getIntent().getStringExtra("extra3"));
				intent.putExtra("extra4", getIntent().getStringExtra("extra4") == null ? "" : getIntent().getStringExtra("extra4"));
				intent.putExtra("extra5", getIntent().getStringExtra("extra5") == null ? "" : getIntent().getStringExtra("extra5"));
				intent.putExtra("extra6", getIntent().getStringExtra("extra6") == null ? "" : getIntent().getStringExtra("extra6"));
				intent.putExtra("extra7", getIntent().getStringExtra("extra7") == null ? "" : getIntent().getStringExtra("extra7"));
				intent.putExtra("extra8", getIntent().getStringExtra("extra8") == null ? "" : getIntent().getStringExtra("extra8"));
				intent.putExtra("extra9", getIntent().getStringExtra("extra9") == null ? "" : getIntent().getStringExtra("extra9"));
				intent.putExtra("extra10", getIntent().getStringExtra("extra10") == null ? "" : getIntent().getStringExtra("extra10"));
				intent.putExtra("latitude", getIntent().getStringExtra("latitude") == null ? "" : getIntent().getStringExtra("latitude"));
				intent.putExtra("longitude", getIntent().getStringExtra("longitude") == null ? "" : getIntent().getStringExtra("longitude"));
				startActivityForResult(intent, MSWIPE_PREAUTH_REQUEST_CODE);
				
				
			}

		}

		else if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.LastTrx")) {
			// Last transaction needs no input extras, and its result is relayed unchanged.
			Intent intent = new Intent(this, MSLastTransactionActivity.class);
			this.startActivityForResult(intent, MSWIPE_CCP_LAST_TRX_REQUEST_CODE);

		} else if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.VoidSaleAction")) {
			Intent intent = new Intent(this, MSVoidSaleActivity.class);
			// The flag starts the void screen in search mode. The chosen transaction comes back in
			// onActivityResult and opens the detail screen.
			intent.putExtra("mIsRequestForSubmitVoidDetails", false);
			intent.putExtra("amount", getIntent().getStringExtra("Amount") == null ? "" : getIntent().getStringExtra("Amount"));
			intent.putExtra("last4digits", getIntent().getStringExtra("Last4digits") == null ? "" : getIntent().getStringExtra("Last4digits"));
			intent.putExtra("selectedDate", getIntent().getStringExtra("SelectedDate") == null ? "" : getIntent().getStringExtra("SelectedDate"));
			this.startActivityForResult(intent, MSWIPE_VOID_REQUEST_CODE);
		} else if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.ChangePassword")) {
			Intent intent = new Intent(this, MSChangePinActivity.class);
			intent.putExtra("orignalPassword",
					getIntent().getStringExtra("orignalPassword") == null ? "" : getIntent().getStringExtra("orignalPassword"));
			intent.putExtra("newPassword", getIntent().getStringExtra("newPassword") == null ? "" : getIntent().getStringExtra("newPassword"));
			this.startActivityForResult(intent, MSWIPE_CHANGE_PASSSWORD_REQUEST_CODE);

		}else if (null != action && action.equalsIgnoreCase("utap.mswipe.sdk.CPoC")) {

			
			// The CPoC branch reads the lowercase "amount" key, unlike the card sale and preauth
			// branches.
			String paymentAmount = (getIntent().getStringExtra("amount") == null ? "" : getIntent().getStringExtra("amount"));
		
			boolean paymentAmtValidation = true;
			String paymentAmtValidationMessage = String.format(
					getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
					AppConfig.defaultCurrency);

			if (paymentAmount.length() == 0) {
				paymentAmtValidation = false;
				Intent intent = new Intent();
				intent.putExtra("status", paymentAmtValidation);
				intent.putExtra("statusMessage", paymentAmtValidationMessage);
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();

			} else if (Double.parseDouble(removeChar(paymentAmount, ',')) < (1.00)) {
				paymentAmtValidation = false;
				Intent intent = new Intent();
				intent.putExtra("status", paymentAmtValidation);
				intent.putExtra("statusMessage", paymentAmtValidationMessage);
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			} else if (SessionPrefs.getAuxField2().length()==0){
				
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage", "CPoC not configured, please contact support");
				intent.putExtra("errMsg", paymentAmtValidationMessage);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				
			} else {
				// The amount is kept for the asynchronous steps. The progress dialog stays up
				// until a listener dismisses it or the external app covers the activity.
				cpocAmount = paymentAmount;
				progressDialog = null;
				progressDialog = new ProcessingDialog(MSAARHandlerActivity.this, MSAARHandlerActivity.this.getResources().getString(R.string.loginactivity_login),
						getString(R.string.processing));
				progressDialog.show();
				
				// A stored installation id in aux field 1 skips registration and goes straight to
				// the sale request. Without it, the full registration and installation chain runs
				// first.
				if(SessionPrefs.getAuxField1().length()>0){
					submitCpocAmount();
				}else{
					requestCpocConfig();
					
				}
				
				

			}
		}

	}
	/**
	 * First CPoC step when no installation id is stored: requests registration data with the
	 * current session, and the reply goes to CpocTokenListener.
	 */
	private void requestCpocConfig(){
		RegistrationController registrationServiceTask = new RegistrationController(MSAARHandlerActivity.this, new CpocTokenListener()); 
		registrationServiceTask.startRegistration(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken());
	}

	/**
	 * The user declined to switch credentials, so the request ends as a cancelled transaction and
	 * nothing in SessionPrefs changes.
	 */
	private void onCancelClicked(Dialog dialog, View view) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("status", false);
		intent.putExtra("statusMessage", getString(R.string.transaction_cancel));
		intent.putExtra("errMsg", getString(R.string.transaction_cancel));
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Final step of the CPoC flow: turns the card sale response into the caller's result. Approval
	 * returns the fixed message "Approved" with RRNo, AuthCode, TVR and TSI; failure returns the
	 * server's reason.
	 */
	class CardSaleResponseListener implements MSServiceControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore data) {
			CardSaleResponseData csdResponse = (CardSaleResponseData) data;
			if (csdResponse.getResponseStatus()) {
				Intent intent = new Intent();
				intent.putExtra("status", true);
				intent.putExtra("statusMessage", "Approved");
				intent.putExtra("RRNo", csdResponse.getRRNO());
				intent.putExtra("AuthCode", csdResponse.getAuthCode());
				intent.putExtra("TVR", csdResponse.getTVR());
				intent.putExtra("TSI", csdResponse.getTSI());

				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("status", csdResponse.getResponseStatus());
				intent.putExtra("statusMessage", csdResponse.getResponseFailureReason());

				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}

		}
	}

	/**
	 * Used to remove given character from string and returns string
	 */
	public String removeChar(String s, char c) {
		// Builds a new string from every character that is not c; for example
		// removeChar("1,000.50", ',') returns "1000.50", and an empty input returns "".
		String r = "";
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != c) {
				r += s.charAt(i);
			}
		}
		return r;
	}
	
	
	/**
	 * Re-authenticates with the newly supplied credentials. On success, saveLoginResponse replaces
	 * the stored username and password with them.
	 */
	private void onContinueClicked(Dialog customdlg, View v) {
		customdlg.dismiss();
		authenticate();
	}
	/**
	 * Receives the CPoC sale request reply. On success it keeps the transaction request id for the
	 * final card sale and hands control to the external app.
	 */
	class TransactionReferenceListener implements MSServiceControllerResponseListener {
		
		/*
		 * (non-Javadoc)
		 * @see com.dravator.uaesdk.listeners.MSServiceControllerResponseListener#onReponseData(com.dravator.uaesdk.data.MSDataStore)
		 */
		@Override
		public void onReponseData(MSDataStore data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			SaleResponse saleResponse = (SaleResponse) data;
			
			if (saleResponse.getResponseStatus()) {
				transactionReference = saleResponse.getTransactionRequestId();
				launchTargetTransaction();
			}else {
				Intent intent = new Intent();
				intent.putExtra("status", saleResponse.getResponseStatus());
				intent.putExtra("statusMessage", saleResponse.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		
			
		}
		
		
	}
	
	
	/**
	 * Receives the installation reply. On success the installation id is stored in aux field 1, so
	 * later CPoC requests skip registration until a login clears it. The sale request then starts
	 * while the progress dialog stays shown.
	 */
	class CpocSessionListener implements MSServiceControllerResponseListener {
		
		/*
		 * (non-Javadoc)
		 * @see com.dravator.uaesdk.listeners.MSServiceControllerResponseListener#onReponseData(com.dravator.uaesdk.data.MSDataStore)
		 */
		@Override
		public void onReponseData(MSDataStore data) {
			SaleResponse saleResponse = (SaleResponse) data;
			
			if (saleResponse.getResponseStatus()) {
					SessionPrefs.setAuxField1(saleResponse.getInstallationId());
					submitCpocAmount();
			}else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Intent intent = new Intent();
				intent.putExtra("status", saleResponse.getResponseStatus());
				intent.putExtra("statusMessage", saleResponse.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		
			
		}
	
	}
	
	/**
	 * Receives the registration reply. It keeps the CPoC session token for the installation step
	 * and passes the registration data to the external app's register action.
	 */
	class CpocTokenListener implements MSServiceControllerResponseListener {
		
		/*
		 * (non-Javadoc)
		 * @see com.dravator.uaesdk.listeners.MSServiceControllerResponseListener#onReponseData(com.dravator.uaesdk.data.MSDataStore)
		 */
		@Override
		public void onReponseData(MSDataStore data) {
			
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			SaleResponse saleResponse = (SaleResponse) data;
			
			if (saleResponse.getResponseStatus()) {

				cpocSessionToken = saleResponse.getCpocSessionToken();
				launchRegisterAction(saleResponse.getRegistrationData());
			}else {
				Intent intent = new Intent();
				intent.putExtra("status", saleResponse.getResponseStatus());
				intent.putExtra("statusMessage", saleResponse.getResponseFailureReason());
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		
			
		}
		
		
	}
	
	/**
	 * Runs after the external app confirms registration. A new progress dialog is shown because
	 * the earlier one was dismissed when the external app came to the front.
	 */
	private void requestCpocToken(){
		

		progressDialog = null;
		progressDialog = new ProcessingDialog(MSAARHandlerActivity.this, MSAARHandlerActivity.this.getResources().getString(R.string.loginactivity_login),
				getString(R.string.processing));
		progressDialog.show();
		InstallationController installationServiceTask = new InstallationController(MSAARHandlerActivity.this, new CpocSessionListener());
		installationServiceTask.startInstallation(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken(), cpocSessionToken, "CPOC");
	
	}
	
	/**
	 * Converts the stored amount to minor units by removing commas, shifting the decimal point two
	 * places right and rounding half-up to a whole number. For example, "1,234.565" becomes
	 * 123456.5 and then "123457"; "10" becomes "1000". The reply goes to
	 * TransactionReferenceListener.
	 */
	private void submitCpocAmount(){
		
		cpocAmount = MessageUtil.removeChar(cpocAmount, ',');
		String minorAmount = new BigDecimal(cpocAmount.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
		SaleRequest saleRequestTask = new SaleRequest(MSAARHandlerActivity.this, new TransactionReferenceListener());
		saleRequestTask.sendSale(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken(), minorAmount, "CPOC");
	}
	
	/**
	 * Starts the external app's transaction screen through an explicit component. If the component
	 * cannot be started, the exception is caught and the caller gets RESULT_CANCELED. The result
	 * returns under MSWIPE_CPOC_TRANSACTION_REQUEST_CODE.
	 */
	private void launchTargetTransaction() {
		
		try {
			
			Intent intent = new Intent();
			intent.setClassName(targetPackageName, targetClassName);
			intent.putExtra("action", "transaction");
			MSAARHandlerActivity.this.startActivityForResult(intent, MSWIPE_CPOC_TRANSACTION_REQUEST_CODE);
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", "Unable to proceed transaction, please try again.");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		
		
	}
	
	private void submitCpocTransaction(){
		
		// Strips commas and then decimal points from the stored amount, so "1,234.50" becomes
		// "123450".
		cpocAmount = MessageUtil.removeChar(cpocAmount, ',');
		cpocAmount = MessageUtil.removeChar(cpocAmount, '.');
		// Submits the card sale with the session pair and the transaction reference from the sale
		// request; the reply goes to CardSaleResponseListener.
		CardSaleController cardSaleServiceTask = new CardSaleController(MSAARHandlerActivity.this, new CardSaleResponseListener());
		cardSaleServiceTask.startCardSale(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken(), transactionReference);
		
	}
	
	/**
	 * Passes the registration data to the external app under the extra "data" with action
	 * "register". A failure to start it is caught and returned as RESULT_CANCELED, and success
	 * continues in onActivityResult.
	 */
	private void launchRegisterAction(String key) {
		
		
		try {
			
			Intent intent = new Intent();
			intent.setClassName(targetPackageName, targetClassName);
			intent.putExtra("action", "register");
			intent.putExtra("data", key);
			MSAARHandlerActivity.this.startActivityForResult(intent, MSWIPE_CPOC_REGISTER_REQUEST_CODE);
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", "Unable to proceed transaction, please try again.");
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		
		
	
	}
	
}
