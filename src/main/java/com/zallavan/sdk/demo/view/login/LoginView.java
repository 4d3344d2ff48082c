package com.zallavan.sdk.demo.view.login;

import com.dravator.uaesdk.data.LoginSessionManager;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.view.login.MSLoginActivity;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;

/**
 * The demo's merchant login: the SDK's login screen, which also keeps what the demo's other
 * screens read after a login (pin bypass, currency, the contactless-phone merchant id), and shows
 * a refused login instead of closing.
 */
public class LoginView extends MSLoginActivity {

	@Override
	public void saveSession() {
		super.saveSession();
		SessionPrefs.setAuxField2(loginResponse.getMPPMerchantID());
		try {
			new LoginSessionManager(this).saveLoginResponse(loginResponse);
		} catch (Exception e) {
		}
		ApplicationData.mCurrency = SessionPrefs.getCurrencyCode().toUpperCase();
	}

	@Override
	public void finish() {
		if (loginResponse != null && !loginResponse.getResponseStatus()) {
			Constants.showDialog(this, getString(R.string.loginactivity_login), loginResponse.getResponseFailureReason());
			loginResponse = null;
			return;
		}
		super.finish();
	}
}
