package com.zallavan.sdk.demo.view.cpoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dravator.uaesdk.view.MSAARHandlerActivity;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.view.cardpaymentactivity.PaymentIntegrationTypeActivity;

/**
 * Contactless sale on the phone (CPoC): the amount screen's app-to-app sale with the CPoC type: the
 * amount, then the SDK's app-to-app handler with the stored session; the result is shown.
 */
public class MswipeCPoCARRPaymentView extends PaymentIntegrationTypeActivity {

	static final int CPOC_REQUEST = 3030;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.payment_BTN_app_to_app).setVisibility(View.GONE);
		findViewById(R.id.payment_BTN_device).setVisibility(View.GONE);
		Button pay = (Button) findViewById(R.id.payment_BTN_sdk_screen);
		pay.setText(R.string.cpoc_pay);
		pay.setOnClickListener(v -> start(new Intent(this, MSAARHandlerActivity.class).setType(MSAARHandlerActivity.MS_CPOC_ACTIVITY_INTENT_ACTION), CPOC_REQUEST));
	}

	@Override
	protected String title() {
		return getString(R.string.cpoc_title);
	}
}
