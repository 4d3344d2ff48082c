package com.zallavan.sdk.demo.view.cpoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravator.uaesdk.view.MSAARHandlerActivity;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;

/**
 * Contactless sale on the phone (CPoC): the amount, then the SDK's app-to-app handler with the
 * CPoC type and the stored session; the result is shown.
 */
public class MswipeCPoCARRPaymentView extends Activity {

	static final int CPOC_REQUEST = 3030;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_amount_view);
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(R.string.cpoc_title);
		findViewById(R.id.payment_BTN_app_to_app).setVisibility(View.GONE);
		findViewById(R.id.payment_BTN_device).setVisibility(View.GONE);
		Button pay = (Button) findViewById(R.id.payment_BTN_sdk_screen);
		pay.setText(R.string.cpoc_pay);
		pay.setOnClickListener(v -> pay());
	}

	private void pay() {
		String amount = ((EditText) findViewById(R.id.payment_TXT_amount)).getText().toString().replace(",", "");
		if (amount.length() == 0 || amount.equals(".") || Double.parseDouble(amount) < 1.00) {
			Constants.showDialog(this, getString(R.string.cpoc_title), String.format(getString(
					R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), ApplicationData.mCurrency));
			return;
		}
		AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
		Intent intent = new Intent(this, MSAARHandlerActivity.class).setType(MSAARHandlerActivity.MS_CPOC_ACTIVITY_INTENT_ACTION);
		intent.putExtra("amount", amount).putExtra("refrenceId", prefs.getReferenceId()).putExtra("sessionTokeniser", prefs.getSessionToken())
				.putExtra("production", prefs.isGatewayProduction()).putExtra("isPrinterSupported", prefs.isPrinterSupportRequired());
		startActivityForResult(intent, CPOC_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CPOC_REQUEST || data == null)
			return;
		String message = data.getStringExtra("statusMessage");
		if (resultCode == RESULT_OK)
			message += "\nAuth code: " + data.getStringExtra("AuthCode") + "\nRRN: " + data.getStringExtra("RRNo");
		Constants.showDialog(this, getString(R.string.cpoc_title), message);
	}
}
