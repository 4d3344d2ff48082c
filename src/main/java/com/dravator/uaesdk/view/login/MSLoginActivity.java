/*
 * Collects a merchant id and a six-character password, checks them locally and authenticates
 * through the shared service controller. Text watchers keep the sign-in button disabled until both
 * fields are long enough. Both the button and the keyboard's done action call validateCredentials,
 * which throttles repeats before calling authenticate. The response listener saves the session and
 * finishes with RESULT_OK carrying the reference id and session tokeniser, or finishes with
 * RESULT_CANCELED and the failure reason.
 */
package com.dravator.uaesdk.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.customviews.SDKProcessingDialog;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

public class MSLoginActivity extends Activity {

	/**
	 * Static, so the two-second throttle spans every instance of this activity in the process.
	 */
	public static long lastAttemptTime = 0;
	AppConfig appResources = null;
	public Animation fadeAnimation;

	private SDKProcessingDialog loadingDialog = null;

	TextView merchantIdField = null;
	TextView passwordField = null;
	ImageButton signInButton = null;

	private String username = "";
	private String password = "";
	private LoginResponseListener responseListener = null;
	protected LoginResponseData loginResponse = null;
	private MSServiceController serviceController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		appResources = AppConfig.getInstance();
		
		setContentView(R.layout.msuae_loginview);

		fadeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.msuae_alpha_anim);

		serviceController = MSServiceController.getSharedMSServiceController(
				this, SessionPrefs.isLoginRequired());
		responseListener = new LoginResponseListener();
		setupViews();
		username = getIntent().getStringExtra("username") == null ? ""
				: getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password") == null ? ""
				: getIntent().getStringExtra("password");
		// setupViews has already attached the watchers, so these setText calls run them and
		// prefilled values can enable the sign-in button.
		merchantIdField.setText(username);
		merchantIdField.requestFocus();
		passwordField.setText(password);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels the login and reports the transaction_cancel message to the caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent localIntent = new Intent();
			localIntent.putExtra("status", false);
			localIntent.putExtra("statusMessage",
					(getString(R.string.transaction_cancel)));
			localIntent.putExtra("errMsg",
					(getString(R.string.transaction_cancel)));
			setResult(RESULT_CANCELED, localIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setupViews() {

		TextView loginHeader = (TextView) findViewById(R.id.topbar_LBL_heading);
		loginHeader.setText(getResources().getString(
				R.string.loginactivity_login));
		merchantIdField = (TextView) findViewById(R.id.login_TXT_merchantid);
		passwordField = (TextView) findViewById(R.id.login_TXT_merchantpassword);
		// Set 6-character filter in Password field
		passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		signInButton = (ImageButton) findViewById(R.id.login_BTN_signin);
		// Starts disabled; the two text watchers enable it once the id exceeds nine characters and
		// the password reaches six.
		signInButton.setEnabled(false);

		merchantIdField.addTextChangedListener(new MerchantIdTextWatcher(this));

		passwordField.addTextChangedListener(new MerchantPasswordTextWatcher(
				this));

		merchantIdField.setTypeface(appResources.regularFont);
		passwordField.setTypeface(appResources.regularFont);

		merchantIdField.requestFocus();

		signInButton.setOnClickListener(new SignInClickListener(this));

		passwordField
				.setOnEditorActionListener(new PasswordEditorActionListener(
						this));

	}

	public void validateCredentials(String userIdStr, String passwordStr) {

		// Checks run in order and only the first failing rule shows an alert: empty id, id
		// starting with "0" after trimming, id shorter than nine, empty password, then password
		// shorter than six.
		if (userIdStr.length() == 0) {

			MessageUtil.showAlert(this,
					getResources().getString(R.string.loginactivity_login),
					getResources().getString(R.string.loginactivity_please_enter_a_valid_user_id_and_password));
			merchantIdField.requestFocus();

		} else if (userIdStr.trim().startsWith("0")) {

			MessageUtil
					.showAlert(this,
							getString(R.string.loginactivity_login),
							getString(R.string.loginactivity_the_user_id_cannot_start_with_0));
			merchantIdField.requestFocus();
			return;

		} else if (userIdStr.length() < 9) {

			userIdStr = getResources().getString(R.string.loginactivity_length_of_the_user_id_should_be_characters);
			MessageUtil.showAlert(this, getResources().getString(R.string.loginactivity_login), userIdStr);
			merchantIdField.requestFocus();
		} else if (passwordStr.length() == 0) {
			MessageUtil.showAlert(this, getResources().getString(R.string.loginactivity_login), getResources().getString(R.string.loginactivity_please_enter_a_valid_user_id_and_password));
		} else if (passwordStr.length() < 6) {

			MessageUtil.showAlert(
					this,
					getResources().getString(R.string.loginactivity_login),
					String.format(getResources().getString(
							R.string.loginactivity_length_of_the_password_should_be_characters), "6"));

			passwordField.requestFocus();
		} else {

			// ignore repeated attempts within two seconds
			boolean startLoginAttempt = System.currentTimeMillis()
					- lastAttemptTime >= 2000;
			if (startLoginAttempt) {
				authenticate(userIdStr, passwordStr);
			}
			// The timestamp is updated even for ignored presses, so steady tapping keeps
			// suppressing attempts. For example, a valid press at T starts login, and a press at
			// T+1500 is ignored but moves the mark to T+1500. A press at T+3000 is then also
			// ignored, while one at T+3600 starts a new attempt.
			lastAttemptTime = System.currentTimeMillis();

		}
	}

	private void authenticate(String userIdStr, String passwordStr) {

		try {
			// The loading dialog is shown after the request is handed off and replaces any dialog
			// left from an earlier attempt; the listener dismisses it when the reply arrives.
			serviceController.authenticateMerchant(userIdStr, passwordStr,
					responseListener);

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
			loadingDialog = new SDKProcessingDialog(this, getResources().getString(R.string.loginactivity_login));
			loadingDialog.show();

		} catch (Exception e) {
			// If sending fails, an alert shows the message MessageUtil returns for code 20004 and
			// no loading dialog is shown.
			MessageUtil.showAlert(this, getResources().getString(R.string.loginactivity_login), MessageUtil.getErrorMessage(this, 20004));
			e.printStackTrace();
		}
	}

	/**
	 * Stores the current field text with the session token and reference id from loginResponse, so
	 * it must run only after loginResponse is set.
	 */
	public void saveSession() {

		SessionPrefs.setKeyUserId(merchantIdField.getText().toString());
		SessionPrefs.setKeyUserPassword(passwordField.getText().toString());
		SessionPrefs.setSessionToken(loginResponse.getSessionTokeniser());
		SessionPrefs.setReferenceId(loginResponse.getReferenceId());

	}

	class LoginResponseListener implements MSServiceControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore data) {

			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			// The response is kept in a field because saveSession reads it; the cast assumes the
			// controller delivers LoginResponseData.
			loginResponse = (LoginResponseData) data;
			boolean status = loginResponse.getResponseStatus();

			if (status == true) {
				saveSession();
				Intent localIntent = new Intent();
				localIntent.putExtra("status", true);
				// The success extras use the keys "Reference_Id" and "Session_Tokeniser" and carry
				// no message extras.
				localIntent.putExtra("Reference_Id",
						loginResponse.getReferenceId());
				localIntent.putExtra("Session_Tokeniser",
						loginResponse.getSessionTokeniser());
				setResult(RESULT_OK, localIntent);
				finish();

			} else {

				Intent localIntent = new Intent();
				localIntent.putExtra("status", false);
				localIntent.putExtra("statusMessage",
						(loginResponse.getResponseFailureReason()));
				localIntent.putExtra("errMsg", (loginResponse.getResponseFailureReason()));
				setResult(RESULT_CANCELED, localIntent);
				finish();
			}
		}
	}
}
