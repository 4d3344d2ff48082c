package com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.util.Constants;

/**
 * The demo's own card sale screen over MswipeDeviceView: it connects the terminal, waits for the
 * card, sends the sale (or preauth) online for the amount it is given and hands an approved sale to
 * the signature and receipt screen.
 */
public class MswipeCardSaleView extends MswipeDeviceView {

	private TextView mTxtInfo = null;
	private String mAmount = "";
	private boolean mIsPreauthSale = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_status_view);
		mAmount = getIntent().getStringExtra("amount");
		mIsPreauthSale = getIntent().getBooleanExtra("preauthsale", false);
		mCardSaleDlgTitle = mIsPreauthSale ? "preauth sale" : "card sale";
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(mCardSaleDlgTitle);
		((TextView) findViewById(R.id.status_TXT_result)).setText(getString(R.string.voidsale_amount) + ": " + mAmount);
		mTxtInfo = (TextView) findViewById(R.id.status_TXT_info);
		mTxtInfo.setText(R.string.connecting_device);
		mAutoConnect = true;
		// The terminal's own PIN pad is shown when the card asks for a PIN.
		mMSDeviceObserver = new MSDeviceObserver() {
			@Override
			public void onRequestDeviceCheckCardProcess(CheckCardProcess process, ArrayList<String> dataList) {
				super.onRequestDeviceCheckCardProcess(process, dataList);
				if (process == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD || process == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD)
					mMSDeviceController.showPinPad(MSDeviceController.Orientation.POTRAIT, MswipeCardSaleView.this);
			}
		};
	}

	@Override
	public void setDeviceConnectionStateResult(DeviceConnection connectionResult) {
		mTxtInfo.setText(connectionResult == DeviceConnection.CONNECTED ? getString(R.string.insert_card) : connectionResult.toString());
	}

	@Override
	public void setDeviceStateInfo(String deviceStateInfo) {
		mTxtInfo.setText(deviceStateInfo);
	}

	@Override
	public void setDeviceStateErrorInfo(String deviceStateErrorInfo) {
		mTxtInfo.setText(deviceStateErrorInfo);
	}

	/** A chip card asks for the amount before its online request. */
	@Override
	public void setDeviceAmount() {
		mMSDeviceController.setAmount(mAmount, MSDeviceControllerResponseListener.TransactionType.GOODS);
	}

	@Override
	public void showCardDetails() {
		processCardSaleOnline();
	}

	/**
	 * The same online call as the SDK's sale screen; the card itself is taken from the terminal.
	 */
	@Override
	public void processCardSaleOnline() {
		showProgressDialog();
		AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
		MSServiceController controller = MSServiceController.getSharedMSServiceController(this, prefs.isGatewayProduction());
		if (mIsPreauthSale) {
			controller.processPreauthSaleOnline(prefs.getReferenceId(), prefs.getSessionToken(), mAmount, "0.00", "", "", "", "", false, false,
					"", "", "", "", "", "", "", "", "", "", "", "", "", this::onSaleResult);
		} else {
			controller.processCardSaleOnline(prefs.getReferenceId(), prefs.getSessionToken(), mAmount, "0.00", "", "", "", "", false, false,
					"", 0.0, 0.0, "", "", "", "", "", "", "", "", "", "", "", "", this::onSaleResult);
		}
	}

	void onSaleResult(MSDataStore data) {
		dismissProgressDialog();
		CardSaleResponseData sale = (CardSaleResponseData) data;
		if (sale.getResponseStatus()) {
			startActivity(new Intent(this, MswipeSignatureActivity.class).putExtra("Title", mCardSaleDlgTitle)
					.putExtra("cardSaleResponseData", sale));
			finish();
		} else {
			mTxtInfo.setText(sale.getResponseFailureReason());
			Constants.showDialog(this, mCardSaleDlgTitle, sale.getResponseFailureReason());
		}
	}
}
