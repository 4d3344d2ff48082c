/*
 * Checks a password change form and hands the change to the SDK's change-pin activity. submit
 * checks the fields in a fixed order and reports only the first rule that fails. A valid form
 * starts the SDK screen for a result, and onActivityResult shows that screen's status message,
 * closing this screen only after a successful change, once the user confirms.
 */
package com.zallavan.sdk.demo.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravator.uaesdk.view.changepin.MSChangePinActivity;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.util.Constants;

/**
 * Change of the merchant password: old, new and confirmed password are checked here, the SDK's
 * change-password screen does the change (and, as the SDK does, ends the session on success).
 */
public class ChangePasswordView extends Activity {

	static final int CHANGE_PASSWORD_REQUEST = 1010;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_changepassword_view);
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(R.string.changepassword_title);
		findViewById(R.id.changepassword_BTN_submit).setOnClickListener(v -> submit());
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void submit() {
		String oldPassword = text(R.id.changepassword_TXT_old);
		String newPassword = text(R.id.changepassword_TXT_new);
		String message = null;
		// The rules are tried in order and only the first failure is shown: old password present,
		// new password at least six characters, confirmation matching, new password different from
		// the old one.
		if (oldPassword.length() == 0) {
			message = getString(R.string.loginactivity_please_enter_a_valid_user_id_and_password);
		} else if (newPassword.length() < 6) {
			message = String.format(getString(R.string.loginactivity_length_of_the_password_should_be_characters), "6");
		} else if (!newPassword.equals(text(R.id.changepassword_TXT_confirm))) {
			message = getString(R.string.changepassword_mismatch);
		} else if (newPassword.equals(oldPassword)) {
			message = getString(R.string.changepassword_same);
		}
		if (message != null) {
			Constants.showDialog(this, getString(R.string.changepassword_title), message);
			return;
		}
		Intent intent = new Intent(this, MSChangePinActivity.class);
		intent.putExtra("orignalPassword", oldPassword);
		intent.putExtra("newPassword", newPassword);
		startActivityForResult(intent, CHANGE_PASSWORD_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, or a result with no intent, show nothing, so a screen that returns
		// without data ends silently.
		if (requestCode != CHANGE_PASSWORD_REQUEST || data == null)
			return;
		// Only RESULT_OK counts as a successful change; with any other code the form stays open
		// for another try.
		final boolean changed = resultCode == RESULT_OK;
		final Dialog dialog = Constants.showDialog(this, getString(R.string.changepassword_title), data.getStringExtra("statusMessage"),
				Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
		((Button) dialog.findViewById(R.id.customdlg_BTN_yes)).setOnClickListener(v -> {
			dialog.dismiss();
			if (changed)
				finish();
		});
		dialog.show();
	}
}
