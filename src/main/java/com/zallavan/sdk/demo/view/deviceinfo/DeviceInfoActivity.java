/*
 * Shows a card reader's key serial numbers, battery level and firmware version, filling them from
 * the table the base view passes to setDeviceInfo. Connection-state callbacks write a status line,
 * and a CONNECTED report triggers the info request; a finished key load requests it again.
 * Pressing back starts a one-shot background wait that ends by finishing the activity. The shared
 * task-type field decides how long that wait lasts, which disconnect states cancel it, and whether
 * its end closes the screen.
 */
package com.zallavan.sdk.demo.view.deviceinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravator.uaesdk.device.DeviceConnection;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.view.cardpaymentactivity.MSDeviceView;

import java.util.Hashtable;

/**
 * Activity class to show device information like 
 * KSN, Firm Ware Version, Battery Level
 *
 */
public class DeviceInfoActivity extends MSDeviceView {

	private TextView mTxtEmvKsn = null;
	private TextView mTxtKsn = null;
	private TextView mTxtBatteryLevel = null;
	private TextView mTxtProgMsg = null;
	private TextView mTxtFirmwareVersion = null;
	private Button deviceinfo_BTN_load_keys = null;

	/**
	 * Set by the first doneWithCreditSale call, so repeated back presses never start a second wait
	 * task.
	 */
	private boolean onDoneWithCreditSaleCalled = false;
	private EMVProcessTask mEMVProcessTask = null;
	/**
	 * Read by the connection callbacks to choose which pending task to cancel, by doInBackground
	 * to pick the wait length, and by both task end callbacks to decide whether to finish. It is
	 * reset to NO_TASK after the task ends.
	 */
	private EMVPPROCESSTASTTYPE mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo_view);
		mAutoConnect = true;
		mCallCheckCardAfterConnection = false;
		initViews();

	}

	private void initViews() {
		((TextView) findViewById(R.id.topbar_LBL_heading))
				.setText(getResources().getString(R.string.deviceinfoactivity_info));

		mTxtProgMsg = (TextView) findViewById(R.id.deviceinfo_TXT_progress_msg);
		mTxtEmvKsn = (TextView) findViewById(R.id.deviceinfo_TXT_emv_ksn);
		mTxtKsn = (TextView) findViewById(R.id.deviceinfo_TXT_track_ksn);
		mTxtBatteryLevel = (TextView) findViewById(R.id.deviceinfo_TXT_battery_level);
		mTxtFirmwareVersion = (TextView) findViewById(R.id.deviceinfo_TXT_firmware);
		deviceinfo_BTN_load_keys = findViewById(R.id.deviceinfo_BTN_load_keys);

		deviceinfo_BTN_load_keys.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadkeys();

			}
		});
	}

	public void loadkeys(){
		// Before a controller exists, the button press does nothing.
		if (mMSDeviceController != null){
			mMSDeviceController.loadSunmiKeys();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed here and does not close the screen at once; the STOP_CONNECTION wait
		// closes it when the wait ends or is cancelled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doneWithCreditSale(EMVPPROCESSTASTTYPE.STOP_CONNECTION);
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void setDeviceConnectionStateResult(DeviceConnection deviceConnection) {

		if (deviceConnection == DeviceConnection.CONNECTING) {

			setDeviceStateDisplayInfo(getString(R.string.connecting_device));

		} else if (deviceConnection == DeviceConnection.NOT_CONNECTED) {
			// NOT_CONNECTED cancels only back-button or online-submit tasks, so a STOP_CONNECTION
			// wait keeps running until its own end.
			if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON)
					|| (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT)) {
				if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
					mEMVProcessTask.cancel(true);
				}
			}

			setDeviceStateDisplayInfo(getString(R.string.device_not_connected));

		} else if (deviceConnection == DeviceConnection.CONNECTED) {

			setDeviceStateDisplayInfo(getString(R.string.device_connected));
			// Info is asked for only after a CONNECTED report, and the reply arrives in
			// setDeviceInfo.
			requestDeviceInfo();

		} else if (deviceConnection == DeviceConnection.DEVICE_NOT_FOUND) {

			if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON)
					|| (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT)) {
				if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
					mEMVProcessTask.cancel(true);
				}
			}

			setDeviceStateDisplayInfo(getString(R.string.unable_to_detect_the_device_restart_the_device_and_try_reconnecting));

		} else if (deviceConnection == DeviceConnection.DIS_CONNECTED) {

			// Unlike the other failure states, DIS_CONNECTED also cancels a STOP_CONNECTION wait,
			// so onCancelled finishes the activity without waiting out the sleep loop.
			if ((mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.BACK_BUTTON)
					|| (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.ONLINE_SUBMIT)
					|| (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_CONNECTION)) {
				if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
					mEMVProcessTask.cancel(true);
				}
			}

			setDeviceStateDisplayInfo(getString(R.string.device_disconnected_please_ensure_the_connecting_device_is__a_device));

		}
	}

	public void setDeviceStateDisplayInfo(String deviceStateDisplayInfo) {
		mTxtProgMsg.setText(deviceStateDisplayInfo);
	}

	@Override
	public void setDeviceStateErrorInfo(String deviceStateErrorInfo) {
		mTxtProgMsg.setText(deviceStateErrorInfo);
	}

	/**
	 * Update device information like KSN, serial number etc  
	 * in reader screen
	 * 
	 */
	@Override
	public void setDeviceInfo(Hashtable<String, String> decodeData) {
		// Any key missing from the table leaves its label unchanged.
		String msg = "";

		if (decodeData.get("emvKsn") != null) {
			msg = decodeData.get("emvKsn");

			// A KSN of 14 or more characters is cut to its first 14. For example, a 20-character
			// value shows characters 0 to 13, and a 10-character value is shown whole.
			if (msg.length() >= 14)
				mTxtEmvKsn.setText(msg.substring(0, 14));
			else
				mTxtEmvKsn.setText(msg);
		}

		if (decodeData.get("trackKsn") != null) {
			msg = decodeData.get("trackKsn");

			if (msg.length() >= 14) {
				mTxtKsn.setText(msg.substring(0, 14));
			} else {
				mTxtKsn.setText(msg);
			}
		}

		if (decodeData.get("batteryPercentage") != null) {
			// A value of "85" is shown as "85%".
			msg = (decodeData.get("batteryPercentage")) + "%";
			mTxtBatteryLevel.setText(msg);
		}

		if (decodeData.get("firmwareVersion") != null) {
			msg = decodeData.get("firmwareVersion");
			mTxtFirmwareVersion.setText(msg);
		}

	}

	public void doneWithCreditSale(EMVPPROCESSTASTTYPE emvpProcessTastType) {
		// Only the first call has any effect; later calls are ignored even when they pass a
		// different type.
		if (!onDoneWithCreditSaleCalled) {

			deviceInfoViewDestory();

			mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;

			if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
				mEMVProcessTask.cancel(true);
			}

			// The requested type is stored before the new task starts, so doInBackground reads it
			// when choosing the wait length.
			mEMVPPROCESSTASTTYPE = emvpProcessTastType;

			mEMVProcessTask = new EMVProcessTask();
			mEMVProcessTask.execute();
			onDoneWithCreditSaleCalled = true;
		}

	}

	public void deviceInfoViewDestory() {
		// A progress dialog is dismissed only if the base view created one.
		if (mProgressActivity != null) {
			mProgressActivity.dismiss();
		}

	}

	/**
	 * Waits a short while in the background, then finishes the activity
	 * when the task was started to stop the connection.
	 */
	class EMVProcessTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... notUsed) {
			// The wait lasts 6 × 500 ms = 3 s by default, and 4 × 500 ms = 2 s for
			// STOP_CONNECTION.
			int Counter = 6;
			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_CONNECTION) {
				Counter = 4;
			}
			int n = 0;
			// Cancellation is checked before each sleep. cancel(true) interrupts the sleep, and
			// the caught exception lets the loop exit on the next check.
			while (!(isCancelled()) & (n < Counter)) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {

				}
				n++;
			}

			return null;
		}

		@Override
		protected void onCancelled() {

			// On either end path the activity finishes only for STOP_CONNECTION, and the type is
			// then cleared.
			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_CONNECTION) {
				DeviceInfoActivity.this.finish();
			}

			mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;

		}

		@Override
		protected void onPostExecute(Void unused) {

			if (mEMVPPROCESSTASTTYPE == EMVPPROCESSTASTTYPE.STOP_CONNECTION) {
				DeviceInfoActivity.this.finish();
			}

			mEMVPPROCESSTASTTYPE = EMVPPROCESSTASTTYPE.NO_TASK;

		}
	}

	private enum EMVPPROCESSTASTTYPE {
		NO_TASK, STOP_CONNECTION, BACK_BUTTON, ONLINE_SUBMIT, SHOW_ALERTS;
	}

	@Override
	public void onLoadKeys(boolean status) {
		// The info is requested whatever the load status, so the labels show values read after the
		// keys were loaded.
		requestDeviceInfo();
	}
}
