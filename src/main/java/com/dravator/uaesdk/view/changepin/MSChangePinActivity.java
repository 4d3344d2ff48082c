/*
 * Changes the merchant password without any input on this screen. On creation it shows a progress
 * dialog, reads the old and new passwords from the launching intent, and sends them through the
 * shared service controller along with the stored reference id and session token. The inner
 * listener gets the reply, dismisses the dialog and finishes with a result intent. That intent's
 * "status", "statusMessage" and "errMsg" extras report the outcome to the caller.
 */
package com.dravator.uaesdk.view.changepin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.data.ChangePasswordResponseData;
import com.dravator.uaesdk.data.LoginSessionManager;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;

public class MSChangePinActivity extends Activity {

	/**
	 * The response listener dismisses and nulls this dialog; the error path in startPasswordChange
	 * only dismisses it.
	 */
	ProgressDialog progressDialog = null;
	String originalPassword = "";
	String newPassword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msuae_settings_changepin_view);

		progressDialog = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.show();

		startPasswordChange();

	}

	private void startPasswordChange() {
		// A missing extra becomes an empty string, so the request never carries null. The key
		// "orignalPassword" must match the caller's spelling exactly.
		originalPassword = getIntent().getStringExtra("orignalPassword") == null ? ""
				: getIntent().getStringExtra("orignalPassword");
		newPassword = getIntent().getStringExtra("newPassword") == null ? ""
				: getIntent().getStringExtra("newPassword");

		try {
			// If getting the controller or sending the request throws, the activity returns
			// RESULT_CANCELED with a generic failure message rather than waiting for a reply that
			// will not come.
			MSServiceController msServiceController = MSServiceController
					.getSharedMSServiceController(this, SessionPrefs.isLoginRequired());
			msServiceController.changePassword(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken(),
					originalPassword, newPassword, new ChangePinResponseListener());
		} catch (Exception e) {
			if (progressDialog != null)
				progressDialog.dismiss();
			Intent localIntent = new Intent();
			localIntent.putExtra("status", false);
			localIntent.putExtra("statusMessage",
					(getString(R.string.changepinactivity_the_password_was_not_changed_successfully_please_try_again)));
			localIntent.putExtra("errMsg", (getString(R.string.changepinactivity_the_password_was_not_changed_successfully_please_try_again)));
			setResult(RESULT_CANCELED, localIntent);
			finish();
		}
	}

	class ChangePinResponseListener implements MSServiceControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore transactionData) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The cast assumes the controller delivers a ChangePasswordResponseData to this
			// listener.
			ChangePasswordResponseData changePinResponseData = (ChangePasswordResponseData) transactionData;
			boolean status = changePinResponseData.getResponseStatus();

			if (status == true) {
				LoginSessionManager loginSession = new LoginSessionManager(
						MSChangePinActivity.this);
				try {
					// Any failure while resetting the session is swallowed, so the success result
					// is still returned.
					loginSession.resetSession();
				} catch (Exception e) {

				}
				Intent localIntent = new Intent();
				localIntent.putExtra("status", true);
				localIntent.putExtra(
						"statusMessage",
						getString(R.string.changepinactivity_password_changed_successfully));
				localIntent.putExtra(
						"errMsg",
						getString(R.string.changepinactivity_password_changed_successfully));
				// The caller receives the session tokeniser carried in the response.
				localIntent.putExtra("sessionTokeniser", changePinResponseData.getSessionTokeniser());
				setResult(RESULT_OK, localIntent);
				finish();
			} else {
				// On failure both message extras carry the server's failure reason.
				Intent localIntent = new Intent();
				localIntent.putExtra("status", false);
				localIntent.putExtra("statusMessage",
						(changePinResponseData.getResponseFailureReason()));
				localIntent
						.putExtra("errMsg", (changePinResponseData.getResponseFailureReason()));
				setResult(RESULT_CANCELED, localIntent);
				finish();
			}
		}
	}

}
