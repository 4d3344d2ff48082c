/*
 * Reads the amount typed on one screen and hands it to whichever sale screen the pressed button
 * chooses. Every button goes through start, which checks the amount and attaches the shared
 * extras. The preauth flag from the launching intent is read once in onCreate and decides the
 * heading, the app-to-app intent type and the extras. Results from the two screens started for a
 * result come back in onActivityResult.
 */
package com.zallavan.sdk.demo.view.cardpaymentactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dravator.uaesdk.view.MSAARHandlerActivity;
import com.dravator.uaesdk.view.cardsale.MSCardSaleActivity;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration.MswipeCardSaleView;
import com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration.MswipeSignatureActivity;

import java.util.Locale;

/**
 * Card sale or preauth sale (extra "preauthsale"): the amount, then one of the integration types:
 * the SDK's sale screen, the SDK's app-to-app handler, or the demo's own device screen. An approved
 * sale from the SDK's sale screen goes on to the signature and receipt screen.
 */
public class PaymentIntegrationTypeActivity extends Activity {

	/**
	 * Request codes that tell onActivityResult which screen answered; 0 in start means no result
	 * is wanted.
	 */
	static final int SDK_SALE_REQUEST = 2020;
	static final int APP_TO_APP_REQUEST = 2021;
	boolean mIsPreauthSale = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_amount_view);
		mIsPreauthSale = getIntent().getBooleanExtra("preauthsale", false);
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(title());
		findViewById(R.id.payment_BTN_sdk_screen).setOnClickListener(v -> start(new Intent(this, MSCardSaleActivity.class), SDK_SALE_REQUEST));
		// The intent type carries the sale or preauth action chosen by the flag.
		findViewById(R.id.payment_BTN_app_to_app).setOnClickListener(v -> start(new Intent(this, MSAARHandlerActivity.class)
				.setType(mIsPreauthSale ? MSAARHandlerActivity.MS_PREAUTH_ACTIVITY_INTENT_ACTION : MSAARHandlerActivity.MS_CARDSALE_ACTIVITY_INTENT_ACTION), APP_TO_APP_REQUEST));
		findViewById(R.id.payment_BTN_device).setOnClickListener(v -> start(new Intent(this, MswipeCardSaleView.class), 0));
	}

	protected String title() {
		return mIsPreauthSale ? "preauth sale" : "card sale";
	}

	/**
	 * The amount is checked as the SDK checks it (at least 1.00), then passed with two decimals under
	 * the names each target reads.
	 */
	protected void start(Intent intent, int requestCode) {
		String amount = ((EditText) findViewById(R.id.payment_TXT_amount)).getText().toString().replace(",", "");
		// The checks run left to right, so an empty field or a lone "." shows the dialog before
		// parseDouble could see it; "0.99" is parsed and then rejected too.
		if (amount.length() == 0 || amount.equals(".") || Double.parseDouble(amount) < 1.00) {
			Constants.showDialog(this, title(), String.format(getString(
					R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), ApplicationData.mCurrency));
			return;
		}
		// Normalises to two decimals with US symbols, so "1,234.5" (its commas already stripped)
		// is sent as "1234.50" whatever the device locale.
		amount = String.format(Locale.US, "%.2f", Double.parseDouble(amount));
		AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
		intent.putExtra("amount", amount).putExtra("Amount", amount).putExtra("title", title())
				.putExtra("isPreauthSale", mIsPreauthSale).putExtra("preauthsale", mIsPreauthSale)
				.putExtra("refrenceId", prefs.getReferenceId()).putExtra("sessionTokeniser", prefs.getSessionToken())
				.putExtra("production", prefs.isGatewayProduction()).putExtra("isPrinterSupported", prefs.isPrinterSupportRequired());
		// The device screen (code 0) is started plainly and reports nothing back here.
		if (requestCode == 0)
			startActivity(intent);
		else
			startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that comes back without an intent, such as from a screen closed without setting
		// one, is ignored and shows no dialog.
		if (data == null)
			return;
		// Only an approved sale from the SDK screen moves on to the signature screen; finishing
		// this activity takes the amount screen off the back stack.
		if (requestCode == SDK_SALE_REQUEST && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MswipeSignatureActivity.class).putExtra("Title", title())
					.putExtra("receiptDetail", data.getStringExtra("receiptDetail"))
					.putExtra("cardSaleResponseData", data.getSerializableExtra("cardSaleResponseData")));
			finish();
		} else {
			// App-to-app results and all failures end here; an approved one adds its auth code and
			// RRN to the status message.
			String message = data.getStringExtra("statusMessage");
			if (resultCode == RESULT_OK)
				message += "\nAuth code: " + data.getStringExtra("AuthCode") + "\nRRN: " + data.getStringExtra("RRNo");
			Constants.showDialog(this, title(), message);
		}
	}
}
