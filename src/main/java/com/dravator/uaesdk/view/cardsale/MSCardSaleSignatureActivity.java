/*
 * Shows the approved card-sale receipt from the CardSaleResponseData in the launching intent and
 * lets the cardholder sign when the response requires it. It then sends the receipt and signature
 * to a printer through a bound service. onCreate reads the extras, derives the contactless,
 * signature and chip-card flags, and then calls showReceipt to fill the fields and wire the
 * buttons. bindDevice picks the device controller on WISEPOS_NEO and the printer service
 * otherwise. The inner listeners turn device and printer callbacks into submit threads,
 * cancellation of a pending print task, and one message dialog held in the dialog field.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.component.CardSaleReceiptView;
import com.dravator.uaesdk.customviews.ProcessingDialog;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleReceiptResponseData;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.manager.services.MSPrinterService;
import com.dravator.uaesdk.manager.services.PrinterServiceListener;
import com.dravator.uaesdk.util.MessageUtil;
import com.dravator.uaesdk.view.BaseActivity;

import java.util.ArrayList;
import java.util.Hashtable;

public class MSCardSaleSignatureActivity extends BaseActivity {

	ImageView arrowImage;
	RelativeLayout tlvDataLayout;
	private ImageView positionImage;
	private LinearLayout printActionLayout;
	MSPrinterService printerService;
	Dialog dialog;
	ProcessingDialog loadingDialog = null;
	/**
	 * Heading for the top bar and for every dialog. onCreate sets it from the Title extra, or to
	 * Card sale when that extra is absent.
	 */
	String title = "";
	boolean contactless = false;
	boolean signatureRequired = false;
	private boolean iccCard = false;
	/**
	 * Filled in onCreate. showReceipt reads its default currency and typeface, so onCreate must
	 * set it before calling showReceipt.
	 */
	private AppConfig appConfig = null;
	private ReceiptData receiptData = new ReceiptData();
	/**
	 * The listeners compare this case-insensitively with backbutton, onlinesubmit and
	 * stopbluetooth to decide whether an unfinished printTask must be cancelled.
	 */
	private String pendingAction = "";
	private PrintTask printTask = null;
	public boolean signatureCaptured = false;
	/**
	 * Set as soon as bindService is requested, not when the connection callback arrives.
	 * submitSignature can therefore reach its print branch before printerService exists, which is
	 * why that branch checks printerService for null.
	 */
	private boolean serviceBound = false;
	/**
	 * Starts true when no signature is required; otherwise submitSignature sets it.
	 */
	boolean signatureDone = false;
	boolean submitted = false;
	private ImageButton submitButton = null;

	boolean printerConnected = false;
	ServiceResponseListener serviceListener = null;
	MSServiceController serviceController = null;
	CardSaleReceiptView receiptView = null;
	CardSaleResponseData responseData = null;
	String maskedCardNumber = "";
	String expiryMask = "";
	String amountText = "";
	/**
	 * Kept as a field because unbindService must receive the same instance that bindService got.
	 * This one is used on devices other than WISEPOS_NEO.
	 */
	private ServiceConnection bluetoothConnection = new PrinterServiceConnection(
			this);

	public MSDeviceController deviceController = null;
	/**
	 * Used only when the device type is WISEPOS_NEO. bindDevice and unbindDevice choose between
	 * the two connections with the same device-type test, so the type must not change between
	 * those calls.
	 */
	private ServiceConnection wisePosConnection = new DeviceControllerServiceConnection(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; asking for one after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msuae_creditsale_singnatureview);
		this.appConfig = AppConfig.getInstance();

		// With printer support on, binding starts at launch. Otherwise the first submitSignature
		// requests the binding.
		if (SessionPrefs.isPrinterSupport()) {
			bindDevice();
		}

		serviceController = MSServiceController.getSharedMSServiceController(
				this, SessionPrefs.isLoginRequired());
		enableActivityAnimations = false;

		// These lookups only work after setContentView has inflated the layout.
		arrowImage = (ImageView) this
				.findViewById(R.id.creditsale_approved_IMG_arrow);
		tlvDataLayout = (RelativeLayout) this
				.findViewById(R.id.creditsale_approved_REL_tlv_data);

		// A failure here, such as a missing response extra, is swallowed. Every flag not yet set
		// keeps its default (not contactless, no signature, not chip), and receiptData stays the
		// empty ReceiptData built at field initialisation.
		try {

			this.title = this.getIntent().getStringExtra("Title");
			if (this.title == null) {
				title = "Card sale";
			}
			this.responseData = (CardSaleResponseData) this.getIntent()
					.getSerializableExtra("cardSaleResponseData");
			// The transaction type alone decides contactless, and case is ignored, so CLESS or
			// cless match too.
			if (this.responseData.getReceiptData().trxType
					.equalsIgnoreCase("CLess"))
				this.contactless = true;

			this.signatureRequired = this.responseData
					.isSignatureRequired();
			 // Only ICC_CARD results make the arrow visible and clickable; for other results it
			 // keeps its layout state.
			 if (this.responseData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD) {
					this.iccCard = true;
					this.arrowImage.setVisibility(View.VISIBLE);
					this.arrowImage
							.setOnClickListener(new ToggleArrowClickListener(this));
				}
			// receiptData is replaced by the response's receipt data. certif, and isPinVarifed for
			// MAG_AMEXCARD results, are then written onto it before printing reads it.
			this.receiptData = this.responseData.getReceiptData();
			this.receiptData.certif = this.responseData.getCertif();
			if (this.responseData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD) {
				this.receiptData.isPinVarifed = "false";
			}
		} catch (Exception ee) {
		}

		// Without a required signature the sale counts as signed from the start; otherwise
		// submitSignature marks it done.
		this.signatureDone = !this.signatureRequired;
		this.showReceipt();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// The back key is consumed here and not passed to the superclass, so the default back
		// handling never sees it on this screen.
		if (key == KeyEvent.KEYCODE_BACK) {
			return false;

		}
		return super.onKeyDown(key, event);
	}

	@Override
	protected void onStop() {
		try {
			// Releases whichever service bindDevice chose. unbindService throws for an unknown
			// connection, and any error is ignored so super.onStop still runs.
			unbindDevice();
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Dismisses and forgets the current dialog so the next dialog can take the field. With no
	 * dialog held, it only clears the field.
	 */
	final void dismissDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {
		}
	}

	// ---------------------------------------------------------------------------------------------
	// onSubmitPressed
	// ---------------------------------------------------------------------------------------------
	final void onSubmitPressed() {

		// The submit button's path into submitSignature.
		this.submitSignature();
	}

	// ---------------------------------------------------------------------------------------------
	// closeActivity
	// ---------------------------------------------------------------------------------------------
	public void closeActivity() {
		this.finish();

	}

	// ---------------------------------------------------------------------------------------------
	// showReceipt
	// ---------------------------------------------------------------------------------------------
	public void showReceipt() {
		// showReceipt makes a new ServiceResponseListener on each call and stores it in
		// serviceListener.
		this.serviceListener = new ServiceResponseListener();
		this.receiptView = (CardSaleReceiptView) findViewById(R.id.cardsalereceiptview_CSRV_receipt);
		// The receipt view gets the whole response plus the session currency code.
		this.receiptView.setCardSaleResponseData(this.responseData,
				SessionPrefs.getCurrencyCode());

		String cardExpMonth = this.responseData.getEmvCardExpdate();
		String cardExpYear = this.responseData.getExpiryDate();
		String last4Digits = this.responseData.getLast4Digits();
		String trxAmount = this.responseData.getTrxAmount();

		// A chip card gets the remove-card prompt; every other card gets the swiped-successfully
		// text.
		if (this.iccCard) {

			String nearfield = this.getResources().getString(
					R.string.creditsalesignatureactivity_please_remove_the_card);
			((TextView) findViewById(R.id.creditsale_TXT_removecard))
					.setText(nearfield);
			if (cardExpMonth.trim().length() == 5)
				expiryMask = cardExpMonth.trim().substring(3, 5) + "/"
						+ cardExpMonth.trim().substring(0, 2);
			else if (cardExpMonth.trim().length() == 4)
				expiryMask = cardExpMonth.trim().substring(2, 4) + "/"
						+ cardExpMonth.trim().substring(0, 2);

			// Only the last four digits are shown. For example, last4Digits 1234 gives xxxx xxxx
			// xxxx 1234, the same as the else branch.
			this.maskedCardNumber = "xxxx xxxx xxxx " + last4Digits;

			this.expiryMask = "xx/xx";
			// The amount label uses AppConfig's default currency, not the session currency code
			// given to the receipt view. Example: default currency AED and a formatted amount give
			// "AED " followed by that amount.
			this.amountText = this.appConfig.defaultCurrency + " "
					+ MessageUtil.formatAmount(trxAmount);

		} else {

			String nearfield = this.getResources().getString(
					R.string.creditsalesignatureactivity_card_swiped_successfully);
			((TextView) findViewById(R.id.creditsale_TXT_removecard))
					.setText(nearfield);
			this.maskedCardNumber = "xxxx xxxx xxxx " + last4Digits;
			expiryMask = "xx/xx";
			this.amountText = this.appConfig.defaultCurrency + " "
					+ MessageUtil.formatAmount(trxAmount);
		}

		((LinearLayout) this.findViewById(R.id.topbar_LNR_topbar_menu))
				.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.topbar_LNR_topbar_cancel))
				.setVisibility(View.GONE);

		((ImageView) this.findViewById(R.id.topbar_IMG_cancel))
				.setOnClickListener(new NoOpClickListener(this));
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(this.title);
		((TextView) findViewById(R.id.topbar_LBL_heading))
				.setTypeface(this.appConfig.typeface);
		((RelativeLayout) findViewById(R.id.top_bar_REL_content))
				.setBackgroundColor(this.getResources().getColor(R.color.green));

		((TextView) findViewById(R.id.creditsale_approved_TXT_apprcode))
				.setText(this.responseData.getAuthCode());
		((TextView) findViewById(R.id.creditsale_approved_TXT_rrefcode))
				.setText(this.responseData.getRRNO());
		((TextView) findViewById(R.id.creditsale_approved_TXT_cardnum))
				.setText(this.maskedCardNumber);
		((TextView) findViewById(R.id.creditsale_approved_TXT_expdate))
				.setText(this.expiryMask);
		((TextView) findViewById(R.id.creditsale_approved_TXT_amt))
				.setText(this.amountText);

		// Formatted once and written to both the visible date field and the dummy date field, so
		// the two always agree.
		String datetimeStr = MessageUtil.formatDate(this.responseData.getDate(),
				"dd/MM/yy, hh:mm a", "dd-MMM-yyyy hh:mma");

		((TextView) findViewById(R.id.creditsale_approved_TXT_date))
				.setText(datetimeStr);

		((TextView) findViewById(R.id.creditsale_approved_TXT_date_dummy))
				.setText(datetimeStr);

		((TextView) findViewById(R.id.creditsale_approved_TXT_appname))
				.setText(this.responseData.getApplicationName().toLowerCase());
		((TextView) findViewById(R.id.creditsale_approved_TXT_appid))
				.setText(this.responseData.getAppIdentifier());

		((TextView) findViewById(R.id.creditsale_approved_TXT_tvr))
				.setText(this.responseData.getTVR());
		((TextView) findViewById(R.id.creditsale_approved_TXT_tsi))
				.setText(this.responseData.getTSI());

		ImageView cardImage = ((ImageView) findViewById(R.id.creditsale_IMG_card_type));
		String cardType = this.responseData.getCardType();

		// The card type is matched case-insensitively against fixed scheme names, and two or three
		// aliases map to the same image. An unmatched type leaves the image view as the layout
		// defines it.
		if (cardType.equalsIgnoreCase("RUPAYDMS")||cardType.equalsIgnoreCase("RUPAY")||cardType.equalsIgnoreCase("RUPAYSMS")) {
			cardImage.setImageResource(R.drawable.msuae_alerts_rupay);
		} else if (cardType.equalsIgnoreCase("MASTERCARD")||cardType.equalsIgnoreCase("MASTER")) {
			cardImage.setImageResource(R.drawable.msuae_alerts_mastercard);
		} else if (cardType.equalsIgnoreCase("VISA")) {
			cardImage.setImageResource(R.drawable.msuae_alerts_visa);
		} else if (cardType.equalsIgnoreCase("MAESTRO")) {
			cardImage.setImageResource(R.drawable.msuae_alerts_maestro);
		} else if (cardType.equalsIgnoreCase("AMEX")) {
			cardImage.setImageResource(R.drawable.msuae_alerts_amex);
		}

		submitButton = ((ImageButton) this
				.findViewById(R.id.creditsale_BTN_submitsignature));
		// A new click listener object is made for each button on every showReceipt call.
		submitButton
				.setOnClickListener(new SubmitSignatureClickListener(this));

		ImageButton clearButton = ((ImageButton) this
				.findViewById(R.id.creditsale_BTN_clear));
		clearButton.setOnClickListener(new ClearSignatureClickListener(this));

		// Clearing a signature only makes sense when one is required, so the clear button is
		// removed otherwise.
		if (this.signatureRequired == false) {
			clearButton.setVisibility(View.GONE);
		}

		this.printActionLayout = ((LinearLayout) this
				.findViewById(R.id.creditsale_LIN_print_action));

		this.printActionLayout
				.setOnClickListener(new SignatureContinueClickListener(this));

		// The print action stays hidden and disabled unless signature printing is on and a
		// signature is required. The device and printer listeners later show and enable it on
		// their events whatever these settings are.
		if (SessionPrefs.isPrintSignature() == false
				|| this.signatureRequired == false){
			this.printActionLayout.setEnabled(false);
			this.printActionLayout.setVisibility(View.GONE);
		}

		this.positionImage = (ImageView) this
				.findViewById(R.id.topbar_IMG_position2);
		// INVISIBLE rather than GONE, so the image still takes its space in the top bar.
		this.positionImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * If a binding was requested, it prints the receipt with the view's captured signature, but
	 * only when printerService is set. Otherwise it marks the signature done and requests a
	 * binding, and nothing is printed on that call.
	 */
	public void submitSignature() {
		if (this.serviceBound) {
			// On WISEPOS_NEO only the device controller is bound: there is no printer service.
			if (this.printerService != null)
				this.printerService.print(this, this.receiptData,
					receiptView.getSignature(),
					SessionPrefs.isPrintSignature(), false, false);

			// Set true even when printerService is null and no print was sent.
			this.signatureDone = true;
		} else {
			this.signatureDone = true;
			bindDevice();
		}
	}

	void unbindDevice() {
		// Unbinds only after a request, because unbindService throws for a connection that was
		// never bound. It clears the flag so a second call does nothing.
		if (this.serviceBound) {

			if (MSDeviceController.getDeviceType() == MSDeviceController.DeviceType.WISEPOS_NEO) {
				unbindService(wisePosConnection);
			} else {
				unbindService(bluetoothConnection);
			}
			this.serviceBound = false;
		}
	}

	void bindDevice() {
		// Same device-type test as unbindDevice, so the connection that is bound here is the one
		// later released. BIND_AUTO_CREATE starts the service if it is not running.
		if (MSDeviceController.getDeviceType() == MSDeviceController.DeviceType.WISEPOS_NEO) {
			bindService(new Intent(this, MSDeviceController.class),
					this.wisePosConnection, Context.BIND_AUTO_CREATE);
		} else {
			bindService(new Intent(this, MSPrinterService.class),
					this.bluetoothConnection, Context.BIND_AUTO_CREATE);
		}

		// Set without checking what bindService returned.
		this.serviceBound = true;
	}

	private void showMessage(String messageString) {

		// Once the receipt is submitted, messages are dropped silently.
		if (!this.submitted) {
			try {
				this.dismissDialog();
				// Kept in dialog so dismissDialog and the next message can close it.
				final Dialog alert = this.dialog = new Dialog(this, R.style.UAEStyleCustomDlg_white);
				alert.setContentView(R.layout.msuae_customdlg);
				// Touching outside does not close it. It stays cancelable, so the dialog's own
				// back handling can still close it.
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(true);

				AppConfig.getInstance();

				((TextView) alert.findViewById(R.id.customdlg_TXT_title))
						.setText(this.title);
				((TextView) alert.findViewById(R.id.customdlg_TXT_Info))
						.setText(messageString);
				RelativeLayout lytype 		= 	((RelativeLayout) alert.findViewById(R.id.customdlg_sdk_RLT_yes));
				RelativeLayout dismisstype 	= 	((RelativeLayout) alert.findViewById(R.id.customdlg_sdk_RLT_no));

				((Button) alert.findViewById(R.id.customdlg_BTN_yes)).setText(getResources().getString(
						R.string.ok));
				((Button) alert.findViewById(R.id.customdlg_BTN_no)).setText(getResources().getString(
						R.string.cancel));
				// The no button is hidden, leaving a single OK action wired to
				// SignatureDialogDismissListener.
				dismisstype.setVisibility(View.GONE);
				lytype.setOnClickListener(new SignatureDialogDismissListener(
						this));

				// The window layout is set after the content so the dialog spans the full width
				// and wraps its height.
				alert.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				alert.show();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reacts to the service controller's reply. It closes any loading dialog first, then shows
	 * either the success message or the failure reason, chosen by the response status.
	 */
	class ServiceResponseListener implements MSServiceControllerResponseListener {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;

		public ServiceResponseListener() {

		}

		@Override
		public void onReponseData(MSDataStore reponseData) {
			if (MSCardSaleSignatureActivity.this.loadingDialog != null) {
				MSCardSaleSignatureActivity.this.loadingDialog.dismiss();
				MSCardSaleSignatureActivity.this.loadingDialog = null;
			}

			// The cast expects a CardSaleReceiptResponseData; any other MSDataStore type throws
			// ClassCastException here.
			CardSaleReceiptResponseData responseData = (CardSaleReceiptResponseData) reponseData;
			String messageString = "";
			if (responseData.getResponseStatus() == true) {
				messageString = responseData.getResponseSuccessMessage();
			} else {
				messageString = responseData.getResponseFailureReason();
			}
			Dialog alert = MessageUtil.createDialog(
					MSCardSaleSignatureActivity.this,
					MSCardSaleSignatureActivity.this.title, messageString,
					MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);

			final Button approvedOkButton 			= ((Button) alert
					.findViewById(R.id.customdlg_sdk_BTN_yes));

			// The OK button of this separate dialog goes to ApprovedResultListener; the dialog is
			// not stored in the dialog field, so dismissDialog cannot close it.
			approvedOkButton.setOnClickListener(new ApprovedResultListener(this, alert));
			alert.show();
		}
	}

	/**
	 * Only onError and onReturnDeviceConnection act; every other callback here does nothing.
	 */
	class DeviceResponseListener implements MSDeviceControllerResponseListener {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;

		@Override
		public void onError(Error errorType, String errorMessage) {
			// Cancels the print task only when a back or online-submit action is pending and the
			// task exists and has not finished. cancel(true) also allows its worker thread to be
			// interrupted.
			if (MSCardSaleSignatureActivity.this.pendingAction
					.equalsIgnoreCase("backbutton")
					|| MSCardSaleSignatureActivity.this.pendingAction
							.equalsIgnoreCase("onlinesubmit")) {
				if (MSCardSaleSignatureActivity.this.printTask != null) {
					if (MSCardSaleSignatureActivity.this.printTask.getStatus() != AsyncTask.Status.FINISHED) {
						MSCardSaleSignatureActivity.this.printTask.cancel(true);
					}
				}
			}
		}

		@Override
		public void onRequestDisplayWispadStatusInfo(
				DisplayText displayTextMessage) {

		}

		@Override
		public void onRequestDeviceCheckCardProcess(
				CheckCardProcess checkCardProcess,
				ArrayList<String> capkListToBeIgnored) {

		}

		@Override
		public void onReturnNfcDetectCardResult(NfcDetectCardResult result,
				Hashtable<String, Object> decodedData) {

		}

		@Override
		public void onReturnDeviceOfflineCardTransactionResults(
				CheckCardProcessResults results,
				Hashtable<String, Object> decodedData) {

		}

		@Override
		public void onReturnDeviceInfo(
				Hashtable<String, String> deviceInfoTable) {

		}

		@Override
		public void onReturnNfcDataExchangeResult(boolean status,
				Hashtable<String, String> tlvTable) {

		}

		@Override
		public void onReturnDeviceConnection(DeviceConnection deviceConnection) {
			// An empty message means no dialog; only the two failure states set one.
			String message = "";
			// On CONNECTED it shows and enables the print action, cancels an unfinished task under
			// the same pending-action rule as onError, and then starts a new
			// SignatureSubmitThread. A new thread starts on every CONNECTED callback.
			if (deviceConnection == DeviceConnection.CONNECTED) {
				MSCardSaleSignatureActivity.this.printActionLayout
						.setVisibility(View.VISIBLE);
				MSCardSaleSignatureActivity.this.printActionLayout
						.setEnabled(true);

				if (MSCardSaleSignatureActivity.this.pendingAction
						.equalsIgnoreCase("backbutton")
						|| MSCardSaleSignatureActivity.this.pendingAction
								.equalsIgnoreCase("onlinesubmit")) {
					if (MSCardSaleSignatureActivity.this.printTask != null) {
						if (MSCardSaleSignatureActivity.this.printTask
								.getStatus() != AsyncTask.Status.FINISHED) {
							MSCardSaleSignatureActivity.this.printTask
									.cancel(true);
						}
					}
				}

				SignatureSubmitThread printingThread = new SignatureSubmitThread(
						this);
				printingThread.start();
			} else if (deviceConnection == DeviceConnection.CONNECTING) {

			} else if (deviceConnection == DeviceConnection.NOT_CONNECTED) {
				// NOT_CONNECTED and DIS_CONNECTED show their text through showMessage, which drops
				// it once submitted is true. CONNECTING shows nothing.
				message = getString(R.string.device_not_connected);

			} else if (deviceConnection == DeviceConnection.DIS_CONNECTED) {
				message = getString(R.string.device_disconnected);

			}
			if (message != null && message.length() > 0) {
				MSCardSaleSignatureActivity.this.showMessage(message);
			}
		}
	}

	/**
	 * Maps printer states, print events and print results onto the print action layout, the
	 * message dialog and PrintSubmitThread. The overridden state and event methods call the
	 * superclass first.
	 */
	class PrinterStatusListener extends PrinterServiceListener {
		final MSCardSaleSignatureActivity activity = MSCardSaleSignatureActivity.this;

		@Override
		public void onStateChanged(PrinterState state) {
			super.onStateChanged(state);

			if (state == PrinterState.WAITINGFORCONNECTION) {

				MSCardSaleSignatureActivity.this.printActionLayout
						.setVisibility(View.VISIBLE);
				MSCardSaleSignatureActivity.this.printActionLayout
						.setEnabled(true);

				// The old dialog is closed before the field is overwritten; otherwise it would
				// stay on screen with nothing holding a reference to close it.
				MSCardSaleSignatureActivity.this.dismissDialog();

				MSCardSaleSignatureActivity.this.dialog = MessageUtil
						.createDialog(
								MSCardSaleSignatureActivity.this,
										MSCardSaleSignatureActivity.this.title,
								MSCardSaleSignatureActivity.this
										.getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting),
								MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);

				RelativeLayout approvedassesstype_dlg = ((RelativeLayout) MSCardSaleSignatureActivity.this.dialog
						.findViewById(R.id.customdlg_sdk_RLT_yes));
				approvedassesstype_dlg
						.setOnClickListener(new PrintDialogDismissListener(this));

				MSCardSaleSignatureActivity.this.dialog.show();

			} else if (state == PrinterState.CONNECTED) {

				MSCardSaleSignatureActivity.this.printActionLayout
						.setVisibility(View.VISIBLE);
				MSCardSaleSignatureActivity.this.printActionLayout
						.setEnabled(true);

				if (MSCardSaleSignatureActivity.this.pendingAction
						.equalsIgnoreCase("backbutton")
						|| MSCardSaleSignatureActivity.this.pendingAction
								.equalsIgnoreCase("onlinesubmit")) {
					if (MSCardSaleSignatureActivity.this.printTask != null) {
						if (MSCardSaleSignatureActivity.this.printTask
								.getStatus() != AsyncTask.Status.FINISHED) {
							MSCardSaleSignatureActivity.this.printTask
									.cancel(true);
						}
					}
				}

				// As with the device listener, each CONNECTED state starts a new
				// PrintSubmitThread.
				PrintSubmitThread printingThread = new PrintSubmitThread(this);
				printingThread.start();

			} else if (state == PrinterState.DISCONNECTED) {

				MSCardSaleSignatureActivity.this.printActionLayout
						.setVisibility(View.VISIBLE);
				MSCardSaleSignatureActivity.this.printActionLayout
						.setEnabled(true);

				// DISCONNECTED also cancels for stopbluetooth, a pending action that the other
				// states do not check.
				if (MSCardSaleSignatureActivity.this.pendingAction
						.equalsIgnoreCase("backbutton")
						|| MSCardSaleSignatureActivity.this.pendingAction
								.equalsIgnoreCase("onlinesubmit")
						|| MSCardSaleSignatureActivity.this.pendingAction
								.equalsIgnoreCase("stopbluetooth")) {

					if (MSCardSaleSignatureActivity.this.printTask != null) {
						if (MSCardSaleSignatureActivity.this.printTask
								.getStatus() != AsyncTask.Status.FINISHED) {
							MSCardSaleSignatureActivity.this.printTask
									.cancel(true);
						}
					}
				}

			}
		}

		@Override
		public void onPrintComplete() {

		}

		@Override
		public void onPrintEvent(PrintEvent event) {
			super.onPrintEvent(event);

			MSCardSaleSignatureActivity.this.printActionLayout
					.setVisibility(View.VISIBLE);
			MSCardSaleSignatureActivity.this.printActionLayout.setEnabled(true);

			String message = "";

			// UNKNOWN and CONNECTING set a message. PRINTING_IN_PROGRESS posts a runnable to the
			// main looper instead, so it runs on the UI thread whichever thread delivers the
			// event.
			if (event == PrintEvent.UNKNOWN) {
				message = getString(R.string.unable_to_connect_to_the_bluetooth_printer);
			} else if (event == PrintEvent.CONNECTING) {
				message = getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
			} else if (event == PrintEvent.PRINTING_IN_PROGRESS) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new PrintingToastRunnable(this));

			}
			if (message != null && message.length() > 0) {
				MSCardSaleSignatureActivity.this.showMessage(message);
			}
		}

		@Override
		public void onPrintResult(PrintResultCode resultCode) {

			MSCardSaleSignatureActivity.this.printActionLayout
					.setVisibility(View.VISIBLE);
			MSCardSaleSignatureActivity.this.printActionLayout.setEnabled(true);

			String message = "";

			// Only four result codes set a message. Any other code leaves it empty, and here the
			// empty text is still passed to showMessage.
			if (resultCode == PrintResultCode.SUCCESS) {
				message = getString(R.string.printer_command_success);
			} else if (resultCode == PrintResultCode.NO_PAPER) {
				message = getString(R.string.no_paper);
			} else if (resultCode == PrintResultCode.WRONG_CMD) {
				message = getString(R.string.wrong_printer_cmd);
			} else if (resultCode == PrintResultCode.OVERHEAT) {
				message = getString(R.string.printer_overheat);
			}
			MSCardSaleSignatureActivity.this.showMessage(message);
		}
	}

	/**
	 * Type held in printTask, which the listeners cancel when a back or submit action is pending
	 * and the task has not finished.
	 */
	class PrintTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			throw new AbstractMethodError();
		}
	}
}
