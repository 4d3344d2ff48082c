/*
 * Runs NFC operations on a card terminal through the device base class. The screen connects on its
 * own but does not start the card check after connecting. Its three buttons start detection,
 * exchange data and stop detection, and each acts only once the terminal reports that it is
 * connected. The terminal's callbacks write connection and status text to the status line, and
 * read results to the result line.
 */
package com.zallavan.sdk.demo.view.nfc;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dravator.uaesdk.device.DeviceConnection;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.view.cardpaymentactivity.MSDeviceView;

import java.util.Hashtable;

/**
 * NFC operations on the terminal: detect a card or tag and show its information and ids, read its
 * NDEF record, stop the detection.
 */
public class NFCCardActivity extends MSDeviceView {

	private TextView mTxtStatus = null;
	private TextView mTxtResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_status_view);
		mAutoConnect = true;
		// NFC detection starts only from the detect button, not as a card check when the terminal
		// connects.
		mCallCheckCardAfterConnection = false;
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(R.string.nfc_title);
		mTxtStatus = (TextView) findViewById(R.id.status_TXT_info);
		mTxtResult = (TextView) findViewById(R.id.status_TXT_result);
		mTxtStatus.setText(R.string.connecting_device);
		findViewById(R.id.status_LNR_actions).setVisibility(View.VISIBLE);
		findViewById(R.id.nfc_BTN_detect).setOnClickListener(v -> {
			if (ready()) {
				// Clears the previous read before a new detection starts.
				mTxtResult.setText("");
				startNfcDetection(new Hashtable<>());
			}
		});
		findViewById(R.id.nfc_BTN_read).setOnClickListener(v -> {
			if (ready())
				nfcDataExchange(new Hashtable<>());
		});
		findViewById(R.id.nfc_BTN_stop).setOnClickListener(v -> {
			if (ready()) {
				stopNfcDetection(new Hashtable<>());
				mTxtStatus.setText(R.string.nfc_stopped);
			}
		});
	}

	/**
	 * The NFC calls need the bound terminal; until then the user is told.
	 */
	private boolean ready() {
		// A missing controller and any connection state other than CONNECTED both block the call.
		if (mMSDeviceController == null || mMSDeviceController.getDeviceConnectionState() != DeviceConnection.CONNECTED) {
			mTxtStatus.setText(R.string.device_not_connected);
			return false;
		}
		return true;
	}

	@Override
	public void setDeviceConnectionStateResult(DeviceConnection deviceConnection) {
		mTxtStatus.setText(deviceConnection == DeviceConnection.CONNECTED ? getString(R.string.device_connected) : deviceConnection.toString());
	}

	@Override
	public void setDeviceStateErrorInfo(String info) {
		mTxtStatus.setText(info);
	}

	@Override
	public void setNFCDeviceStatusInfo(String aTxtStatusMsg) {
		mTxtStatus.setText(aTxtStatusMsg);
	}

	@Override
	public void setNFCReadResult(String aTxtStatusMsg) {
		mTxtResult.setText(aTxtStatusMsg);
	}
}
