/*
 * Turns a card sale response from the launching intent into a signed receipt that can be submitted
 * and printed. onCreate reads the response, masks its expiry dates and decides whether a signature
 * is needed; it may also bind the printer service at once. The submit button hands the response
 * and the receipt view to MSServiceController, and MSResponseListener shows the outcome and then
 * closes the screen. Printing goes through printReceipt, which sets isPrintRequestInQue when no
 * printer service is available yet. The printer listener or, on WISEPOS_NEO, the device observer
 * then replays the print on a new thread once it reports a connection. onStop unbinds everything,
 * and a later print rebinds on demand.
 */
package com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.component.CardSaleReceiptView;
import com.dravator.uaesdk.data.CardSaleReceiptResponseData;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterServiceListner;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Shows the card sale receipt, collects the cardholder's signature when the sale needs one,
 * submits the receipt through MSServiceController and prints it through the bound
 * MswipePrinterService (on WISEPOS_NEO once the bound MSDeviceController connects).
 */
public class MswipeSignatureActivity extends Activity {

	private ProgressDialog mProgressDialog = null;

	/**
	 * Countdown started elsewhere; printer and device callbacks cancel it when
	 * mstrEMVProcessTaskType is "backbutton" or "onlinesubmit".
	 */
	private EMVProcessTask mEMVProcessTask = null;
	/**
	 * Compared case-insensitively against "backbutton", "onlinesubmit" and "stopbluetooth";
	 * EMVProcessTask resets it to "" when it ends or is cancelled.
	 */
	private String mstrEMVProcessTaskType = "";
	private String title = "";
	/**
	 * True from the moment a bind is requested until doUnbindService runs, so printReceipt can
	 * tell whether to bind again.
	 */
	private boolean isBound = false;
	/**
	 * Marks a print that must run once the printer service or device controller reports CONNECTED;
	 * the background print thread clears it.
	 */
	private boolean isPrintRequestInQue = false;
	/**
	 * Replaced in onCreate by the response's own receipt data; this is what the printer service
	 * prints.
	 */
	private ReceiptData reciptDataModel = new ReceiptData();
	private CardSaleResponseData cardSaleResponseData;
	private boolean misSignatureRequired = false;
	/**
	 * True only for ICC chip reads, which switches the status text to the remove-card message.
	 */
	private boolean isEmvSwiper = false;
	private ApplicationData applicationData = null;
	private MswipePrinterService mPrinterConnectionService;
	public boolean status = false;

	private boolean isUploadingSignature = false;

	private ImageButton mBtnSubmit = null;
	private MSResponseListener mMSResponseListener = null;
	private MSServiceController mMSServiceController = null;

	private CardSaleReceiptView mCardSaleReceiptView = null;
	private RelativeLayout mRLTPrint;
	/**
	 * Set when the receipt's trxType is "CLess"; such sales may be submitted without a drawn
	 * signature.
	 */
	private boolean isNFCCardTransaction = false;

	public final static String log_tab = "CreditSaleSignatureView=>";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// disable back button press
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mswipe_creditsale_singnatureview);
		applicationData = ApplicationData.getApplicationDataSharedInstance();

		// Without printer support the service is not bound here; printReceipt binds it later when
		// the user taps print.
		if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrinterSupportRequired()) {
			doBindService();
		}
		// The shared controller is obtained with the gateway production or test choice stored in
		// preferences.
		mMSServiceController = MSServiceController.getSharedMSServiceController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction());

		try {
			title = getIntent().getStringExtra("Title");
			if (title == null) {
				title = "Card sale";
			}
			getIntent().getStringExtra("receiptDetail");
			cardSaleResponseData = (CardSaleResponseData) getIntent().getSerializableExtra("cardSaleResponseData");
			// If the extra is missing, this throws and the empty catch keeps the defaults, so no
			// signature is required and a print is queued.
			if (cardSaleResponseData.getReceiptData().trxType.equalsIgnoreCase("CLess")) {
				isNFCCardTransaction = true;
			}
			// Expiry dates are overwritten before the response reaches the receipt view or the
			// submit call, so neither shows the real date.
			cardSaleResponseData.setEmvCardExpdate("xx/xx");
			cardSaleResponseData.setExpiryDate("xx/xx");
			misSignatureRequired = cardSaleResponseData.isSignatureRequired();
			if (cardSaleResponseData.getCardSchemeResults() == MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
				isEmvSwiper = true;
			}
			reciptDataModel = cardSaleResponseData.getReceiptData();
			// Copies the certificate from the response into the receipt model used for printing.
			reciptDataModel.certif = cardSaleResponseData.getCertif();
			if (cardSaleResponseData.getCardSchemeResults() == MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_AMEXCARD) {
				// Magnetic-stripe Amex sales are marked as not PIN-verified on the printed
				// receipt; the value is the string "false".
				reciptDataModel.isPinVarifed = "false";
			}

		} catch (Exception e) {
		}

		// With no signature to wait for, the receipt is queued so that it prints as soon as the
		// printer reports CONNECTED.
		if (!misSignatureRequired) {
			isPrintRequestInQue = true;
		}

		initViews();
	}

	public void initViews() {
		mMSResponseListener = new MSResponseListener();
		mCardSaleReceiptView = (CardSaleReceiptView) findViewById(R.id.cardsalereceiptview_CSRV_receipt);
		mCardSaleReceiptView.setCardSaleResponseData(cardSaleResponseData, AppSharedPrefrences.getAppSharedPrefrencesInstace().getCurrencyCode());

		if (isEmvSwiper) {
			((android.widget.TextView) findViewById(R.id.creditsale_TXT_removecard)).setText(getResources().getString(R.string.creditsalesignatureactivity_please_remove_the_card));
		} else {
			((android.widget.TextView) findViewById(R.id.creditsale_TXT_removecard)).setText(getResources().getString(R.string.creditsalesignatureactivity_card_swiped_successfully));
		}

		((LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel)).setVisibility(View.GONE);

		((ImageView) findViewById(R.id.topbar_IMG_cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MswipeSignatureActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(title);
		((RelativeLayout) findViewById(R.id.top_bar_REL_content)).setBackgroundColor(getResources().getColor(R.color.green));

		mBtnSubmit = (ImageButton) findViewById(R.id.creditsale_BTN_submitsignature);
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				// Contactless sales skip the drawn-signature check here even when the response
				// asks for a signature; the print row below does not exempt them.
				if (misSignatureRequired && !mCardSaleReceiptView.isSignatureDrawn() && !isNFCCardTransaction) {
					showDialog(getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
				} else {
					// The receipt view itself is passed so the controller can read the signature
					// from it; the result arrives in MSResponseListener, which dismisses this
					// progress dialog.
					mMSServiceController.processCardSaleReceipt(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(), AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(), cardSaleResponseData, mCardSaleReceiptView, mMSResponseListener);

					mProgressDialog = new ProgressDialog(MswipeSignatureActivity.this);
					mProgressDialog.setMessage(getString(R.string.processing));
					mProgressDialog.show();
				}
			}
		});

		ImageButton btnClear = (ImageButton) findViewById(R.id.creditsale_BTN_clear);
		btnClear.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCardSaleReceiptView.clearSignature();
					}
				});
		// Nothing can be signed without a signature requirement, so the clear button is hidden.
		if (!misSignatureRequired) {
			btnClear.setVisibility(View.GONE);
		}

		mRLTPrint = (RelativeLayout) findViewById(R.id.creditsale_REL_print_action);
		mRLTPrint.setOnClickListener(view -> {

			// Printing before the cardholder signs is refused with the same prompt the submit
			// button uses.
			if (misSignatureRequired) {
				if (mCardSaleReceiptView.isSignatureDrawn()) {
					onPrintAction();
				} else {
					showDialog(getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed));
				}
			} else {
				onPrintAction();
			}
		});

	}

	private void onPrintAction() {
		printReceipt();
	}

	/**
	 * The printer service is always bound, and on WISEPOS_NEO the device controller too;
	 * doUnbindService repeats the same test to release them. isBound turns true as soon as the
	 * bind is requested, before onServiceConnected has run.
	 */
	void doBindService() {
		// On WISEPOS_NEO the device connection starts the print, which still goes through the
		// printer service.
		if (MSDeviceController.getDeviceType() == MSDeviceController.DeviceType.WISEPOS_NEO) {
			bindService(new Intent(MswipeSignatureActivity.this,MSDeviceController.class), mMSDeviceControllerService, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, MswipePrinterService.class), mConnection,
				Context.BIND_AUTO_CREATE);

		isBound = true;
	}

	void doUnbindService() {
		// Unbinds only what doBindService bound, using the same WISEPOS_NEO test, and clears
		// isBound so the next print binds again.
		if (isBound) {
			if (MSDeviceController.getDeviceType() == MSDeviceController.DeviceType.WISEPOS_NEO) {
				unbindService(mMSDeviceControllerService);
			}
			unbindService(mConnection);
			isBound = false;
		}
	}

	/**
	 * On connection it keeps the service and registers PrinterServiceListner, which reports
	 * printer state back here; a failed cast is swallowed and leaves the service null, so prints
	 * stay queued.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				MswipePrinterService.LocalBinder binder = (MswipePrinterService.LocalBinder) service;
				mPrinterConnectionService = binder.getService();
				mPrinterConnectionService.setPrinterListner(new PrinterServiceListner());
			} catch (Exception e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mPrinterConnectionService = null;
		}
	};

	private void showPrinterDialog(String dialogMessage) {

		// While isUploadingSignature is true, printer messages are dropped instead of shown.
		if (!isUploadingSignature) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(MswipeSignatureActivity.this);
				builder.setMessage(dialogMessage);
				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = builder.create();

				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onStop() {
		try {
			// Unbinding in onStop means the printer must be bound again after the activity
			// returns; printReceipt does this when the user taps print.
			doUnbindService();
		} catch (Exception e) {
		}
		super.onStop();
	}

	public void printReceipt() {
		if (isBound) {
			// Until the service is connected, the print waits for the CONNECTED state.
			if (mPrinterConnectionService != null)
				mPrinterConnectionService.printSunmiCardSaleReceipt(MswipeSignatureActivity.this, reciptDataModel, mCardSaleReceiptView.getSignature(), false, false, false);
			else
				isPrintRequestInQue = true;
		} else {
			// Binding is asynchronous, so the print is queued and replayed by the CONNECTED
			// callback of the newly registered listener.
			isPrintRequestInQue = true;
			doBindService();
		}
	}

	/**
	 * Receives printer callbacks from MswipePrinterService. Each state or result re-shows and
	 * enables the print row so the user can retry, and most of them report through a dialog.
	 */
	class PrinterServiceListner extends MswipePrinterServiceListner {
		@Override
		public void onRegisterd() {
			super.onRegisterd();
		}

		@Override
		public void onUnRegisterd() {
			super.onUnRegisterd();
		}

		@Override
		public void onPrinterStateChanged(PRINTER_STATE printer_state) {
			super.onPrinterStateChanged(printer_state);
			if (printer_state == PRINTER_STATE.WAITINGFORCONNECTION) {
				mRLTPrint.setVisibility(View.VISIBLE);
				mRLTPrint.setEnabled(true);

				showDialog(getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting));
			} else if (printer_state == PRINTER_STATE.CONNECTED) {
				mRLTPrint.setVisibility(View.VISIBLE);
				mRLTPrint.setEnabled(true);

				// A running EMVProcessTask is cut short only for the "backbutton" and
				// "onlinesubmit" types; other types let it run to its timeout.
				if (mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) {
					if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
						mEMVProcessTask.cancel(true);
					}

				}
				// A pending print runs on its own thread. The pending flag is cleared only if
				// onPrintAction returns without throwing.
				if (isPrintRequestInQue) new Thread() {
					public void run() {
						try {
							onPrintAction();
							isPrintRequestInQue = false;
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}.start();

			} else if (printer_state == PRINTER_STATE.DISCONNECTED) {
				mRLTPrint.setVisibility(View.VISIBLE);
				mRLTPrint.setEnabled(true);

				// A disconnect leaves any queued print pending; it runs on the next CONNECTED.
				if (mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) {
					if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
						mEMVProcessTask.cancel(true);
					}

				}
			} else if (printer_state == PRINTER_STATE.PRINTING) {

			}
		}

		@Override
		public void onPrinterConnectionError(PRINTER_CONNECTION_ERROR error) {
			super.onPrinterConnectionError(error);
			String dialogMessage = "";

			mRLTPrint.setVisibility(View.VISIBLE);
			mRLTPrint.setEnabled(true);

			if (error == PRINTER_CONNECTION_ERROR.UNKNOWN) {
				dialogMessage = getString(R.string.unable_to_connect_to_the_bluetooth_printer);
			} else if (error == PRINTER_CONNECTION_ERROR.CONNECTING) {
				dialogMessage = getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
			} else if (error == PRINTER_CONNECTION_ERROR.PRINTING_IN_PROGRESS) {
				// The toast is posted to the main looper so it shows whichever thread delivers
				// this callback.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MswipeSignatureActivity.this, getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
					}
				});
			}

			// PRINTING_IN_PROGRESS leaves the message empty, so it produces only the toast and no
			// dialog.
			if (dialogMessage.length() > 0) {
				showPrinterDialog(dialogMessage);
			}
		}

		@Override
		public void onReturnPrinterResult(PrinterResult printerResult) {
			String dialogMessage = "";

			mRLTPrint.setVisibility(View.VISIBLE);
			mRLTPrint.setEnabled(true);

			// A successful print also ends in a dialog, which the user must dismiss with Ok.
			if (printerResult == PrinterResult.SUCCESS) {
				dialogMessage = getString(R.string.printer_command_success);
			} else if (printerResult == PrinterResult.NO_PAPER) {
				dialogMessage = getString(R.string.no_paper);
			} else if (printerResult == PrinterResult.WRONG_CMD) {
				dialogMessage = getString(R.string.wrong_printer_cmd);
			} else if (printerResult == PrinterResult.OVERHEAT) {
				dialogMessage = getString(R.string.printer_overheat);
			}

			showPrinterDialog(dialogMessage);
		}

		@Override
		public void onBatteryLow(BatteryStatus batteryStatus) {
			String dialogMessage = "";

			// Maps the two battery levels to separate warnings before showing the printer dialog.
			if (batteryStatus == BatteryStatus.LOW) {
				dialogMessage = getString(R.string.printer_battery_low);
			} else if (batteryStatus == BatteryStatus.CRITICALLY_LOW) {
				dialogMessage = getString(R.string.printer_battery_critically_low);
			}

			showPrinterDialog(dialogMessage);
		}

		@Override
		public void onError(Error error) {
			String dialogMessage = "";
			// Printer errors cancel the countdown under the same type rule as the state callbacks.
			if ((mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))) {
				if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
					mEMVProcessTask.cancel(true);
				}

			}

			if (error == Error.UNKNOWN) {
				dialogMessage = getString(R.string.printer_unknown_error);
			} else if (error == Error.CMD_NOT_AVAILABLE) {
				dialogMessage = getString(R.string.printer_command_not_available);
			} else if (error == Error.TIMEOUT) {
				dialogMessage = getString(R.string.printer_device_no_response);
			} else if (error == Error.DEVICE_BUSY) {
				dialogMessage = getString(R.string.device_busy);
			} else if (error == Error.INPUT_OUT_OF_RANGE) {
				dialogMessage = getString(R.string.printer_out_of_range);
			} else if (error == Error.INPUT_INVALID) {
				dialogMessage = getString(R.string.printer_input_invalid);
			} else if (error == Error.CRC_ERROR) {
				dialogMessage = getString(R.string.printer_crc_error);
			} else if (error == Error.COMM_LINK_UNINITIALIZED) {
				dialogMessage = getString(R.string.printer_comm_link_uninitialized);
			}

			try {
				showPrinterDialog(dialogMessage);
			} catch (Exception e) {

				e.printStackTrace();
			}

			mRLTPrint.setVisibility(View.VISIBLE);
			mRLTPrint.setEnabled(true);
		}

		@Override
		public void onPrinterOperationEnd() {

		}
	}

	/**
	 * Closes the activity; it is reached from the Ok button of the submit response dialog.
	 */
	public void doneWithCreditSale() {
		this.finish();
	}

	/**
	 * Modal, non-cancelable message; only its Ok button closes it, and the activity stays open.
	 */
	private void showDialog(String dialogMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MswipeSignatureActivity.this);
		builder.setMessage(dialogMessage);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();

			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	/**
	 * The application choice dialog, unshown: Constants.showAppCustomDialog.
	 */
	public static Dialog showAppCustomDialog(Context context, String title) {
		return Constants.showAppCustomDialog(context, title);
	}

	/**
	 * Background countdown that ends on timeout or cancellation. It finishes the activity only
	 * when mstrEMVProcessTaskType is "stopbluetooth", and either ending resets the type to "".
	 */
	class EMVProcessTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onCancelled() {

			// The two negated tests are implied by the third, so this branch runs only for
			// "stopbluetooth".
			if (!mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") && !mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit") && mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) {
				try {
					this.notify();
				} catch (Exception ex) {

				}
				MswipeSignatureActivity.this.finish();
			}
			mstrEMVProcessTaskType = "";
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			int timeoutCnt = 0;
			// Each tick sleeps 500 ms, so 15 ticks wait about 7.5 s and the "stopbluetooth" limit
			// of 6 waits about 3 s.
			int secsCnt = (15);

			if (mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth"))
				secsCnt = 6;

			// The loop stops at the first check after a cancel or after secsCnt ticks; a
			// cancel(true) interrupts the sleep, the exception is swallowed and the next check
			// sees isCancelled.
			while (!(isCancelled() | (timeoutCnt >= secsCnt))) {
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
				}

				timeoutCnt++;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") && !mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit") && mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) {
				MswipeSignatureActivity.this.finish();
			}
			mstrEMVProcessTaskType = "";
		}

	}

	/**
	 * Bound only on WISEPOS_NEO; once connected it starts the device controller with
	 * MSDeviceObserver as its listener.
	 */
	private ServiceConnection mMSDeviceControllerService = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				MSDeviceController.LocalBinder binder = (MSDeviceController.LocalBinder) service;
				mMSDeviceController = binder.getService();
				if (mMSDeviceController != null) {
					mMSDeviceController.initDeviceController(new MSDeviceObserver(), true, false, null);
				}
			} catch (Exception e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mMSDeviceController = null;
		}
	};

	/**
	 * Set and cleared only by mMSDeviceControllerService; it is null until the device service
	 * connects.
	 */
	public MSDeviceController mMSDeviceController = null;

	/**
	 * Device callbacks from MSDeviceController; only connection changes and errors are acted on,
	 * and the card-processing callbacks are left empty.
	 */
	class MSDeviceObserver implements MSDeviceControllerResponseListener {

		@Override
		public void onReturnDeviceConnection(DeviceConnection deviceConnection) {

			String dialogMessage = "";
			if (deviceConnection == DeviceConnection.CONNECTING) {
			} else if (deviceConnection == DeviceConnection.CONNECTED) {
				mRLTPrint.setVisibility(View.VISIBLE);
				mRLTPrint.setEnabled(true);

				if (mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) {
					if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
						mEMVProcessTask.cancel(true);
					}

				}
				// Replays a queued print on its own thread, just as the printer listener does; the
				// print itself still goes through the printer service.
				if (isPrintRequestInQue) new Thread() {
					public void run() {
						try {
							onPrintAction();
							isPrintRequestInQue = false;
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}.start();
			} else {
				// Only these two states set a message; CONNECTING and any other state show
				// nothing.
				if (deviceConnection == DeviceConnection.NOT_CONNECTED) {
					dialogMessage = getString(R.string.device_not_connected);
				} else if (deviceConnection == DeviceConnection.DIS_CONNECTED) {
					dialogMessage = getString(R.string.device_disconnected);
				}

			}

			if (dialogMessage.length() > 0) {
				showPrinterDialog(dialogMessage);
			}

		}

		@Override
		public void onRequestDeviceCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> applicationList) {

		}

		@Override
		public void onReturnDeviceOfflineCardTransactionResults(CheckCardProcessResults checkCardProcessResults, Hashtable<String, Object> cardInfoMap) {

		}

		@Override
		public void onError(Error error, String errorMessages) {
			// The message stays empty, so device errors only cancel the countdown and
			// errorMessages is never shown.
			String dialogMessage = "";
			if ((mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") || mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))) {
				if ((mEMVProcessTask != null) && (mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED)) {
					mEMVProcessTask.cancel(true);
				}

			}

			if (dialogMessage.length() > 0) {
				showPrinterDialog(dialogMessage);
			}

		}

		@Override
		public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {

		}

		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> deviceinfo) {

		}

		@Override
		public void onReturnNfcDetectCardResult(MSDeviceControllerResponseListener.NfcDetectCardResult returnNfcDetectCardResult, Hashtable<String, Object> cardInfoMap) {
		}

		@Override
		public void onReturnNfcDataExchangeResult( boolean isSuccess, Hashtable<String, String> returnApduResultDataMap) {

		}

	}

	/**
	 * Handles the result of processCardSaleReceipt by casting it to CardSaleReceiptResponseData.
	 * It shows the success message or the failure reason, and Ok on that dialog closes the
	 * activity either way, so any print must happen before then.
	 */
	class MSResponseListener implements MSServiceControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore msDataStore) {

			if(mProgressDialog != null){
				mProgressDialog.dismiss();
			}

			CardSaleReceiptResponseData uploadSignatureResponseData = (CardSaleReceiptResponseData) msDataStore;
			String responseMessage = "";

			if(uploadSignatureResponseData.getResponseStatus()){
				responseMessage = uploadSignatureResponseData.getResponseSuccessMessage();
			}else{
				responseMessage = uploadSignatureResponseData.getResponseFailureReason();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder( MswipeSignatureActivity.this);
			builder.setMessage(responseMessage);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
					doneWithCreditSale();
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
}
