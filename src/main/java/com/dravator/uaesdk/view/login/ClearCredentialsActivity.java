/*
 * Clears the saved login details after a short pause. On creation it shows a processing dialog and
 * posts a FinishRunnable three seconds later. That runnable dismisses the dialog, blanks the
 * stored user id, password, session token and reference id, and finishes with RESULT_OK.
 */
package com.dravator.uaesdk.view.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.customviews.SDKProcessingDialog;
import com.dravator.uaesdk.data.SessionPrefs;

public class ClearCredentialsActivity extends Activity {

	SDKProcessingDialog progressDialog = null;

	final void clearSessionAndFinish() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		try {
			SessionPrefs.setKeyUserId("");
			SessionPrefs.setKeyUserPassword("");
			SessionPrefs.setSessionToken("");
			SessionPrefs.setReferenceId("");
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msuae_layout_apkkit_dummy);
		this.progressDialog = null;
		this.progressDialog = new SDKProcessingDialog(this, "",
				getString(R.string.processing));
		this.progressDialog.show();
		scheduleFinish();
	}

	private void scheduleFinish() {
		// The Handler is created on the thread running onCreate, so the delayed clearing runs on
		// the UI thread.
		new Handler()
				.postDelayed(new FinishRunnable(this), DateUtils.SECOND_IN_MILLIS * 3);
	}
}
