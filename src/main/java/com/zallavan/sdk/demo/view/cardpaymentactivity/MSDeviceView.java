/*
 * Base activity for card-reader screens: it binds to the MSDeviceController service one second
 * after onStart, gives it a listener and two connection flags from the launching intent, and
 * unbinds in onStop. The inner MSDeviceListener turns each controller callback into a call on an
 * overridable hook such as setDeviceStateInfo or setDeviceStateErrorInfo. The callbacks cover
 * connection state, card-check stage, transaction result, error, display text and NFC result.
 * Subclasses drive the reader through the request methods and
 * processDeviceConnetionWithAutoInitiation, which reach the controller only once the service is
 * bound. mIsPinBypassed is state shared across callbacks: it is cleared when a card wait or card
 * check starts, set on a PIN_BYPASS result, and read when online processing is requested.
 */
package com.zallavan.sdk.demo.view.cardpaymentactivity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.dravator.uaesdk.data.CardData;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.DeviceTransactionState;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.customviews.CustomProgressDialog;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.util.Constants;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Declared abstract so it serves only as a base; every hook further down has an empty body, and
 * subclasses override the ones their screen needs. mMSDeviceController stays null until
 * onServiceConnected and becomes null again in onServiceDisconnected, so most methods here check
 * it before use.
 */
public abstract class MSDeviceView extends FragmentActivity {

	// Services
	public MSDeviceController mMSDeviceController = null;
	/**
	 * A single listener is created in onCreate and handed to the controller again on every service
	 * connection.
	 */
	public MSDeviceListener mMSDeviceListener =null;
	/**
	 * Replaced by the object stored under the "cardData" key when the controller requests online
	 * processing.
	 */
	public CardData mCardData = new CardData();
	/**
	 * Set from the bindService return value, forced to true on connection, and cleared on unbind
	 * or disconnection; doUnbindMswipeDeviceService relies on it to avoid unbinding twice.
	 */
	public boolean mIsMSWisepasConnectionServiceBound;
	protected CustomProgressDialog mProgressActivity = null;


	// Common data
	public String mCardSaleDlgTitle = "";
	/**
	 * Both flags are overwritten in onCreate from intent extras that default to true, and are then
	 * passed to initDeviceController.
	 */
	public boolean mAutoConnect = false;
	public boolean mCallCheckCardAfterConnection = true;
	public boolean mAllowFirmwareUpdatge = false;

	/**
	 * Set by initiateDeviceConnection so that connect is requested at most once per activity
	 * instance; onServiceConnected also checks it.
	 */
	protected boolean isConnetCalled = false;

	/**
	 * Created in onStart and cleared in onStop, so a bind still pending when the activity stops
	 * never runs.
	 */
	private Handler mBindHandler;

	public boolean mIsPinBypassed = false;

	/**
	 * processDeviceConnetionWithAutoInitiation tests only for CHECKCARD; START and DEVICE_INFO
	 * both lead to a device-info request.
	 */
	public enum AutoInitiationDevice{
		CHECKCARD,
		START,
		DEVICE_INFO;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra counts as true, so auto-connect and card check after connection are on
		// unless the caller turns them off.
		mAutoConnect  = getIntent().getBooleanExtra("autoconnect", true);

		mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection", true);

		// Keeps the screen awake during the reader session; a failure here is ignored so the
		// activity still starts.
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
		}
		mMSDeviceListener = new MSDeviceListener();

	}



	@Override
	protected void onStart() {

		// A Handler built with no arguments uses the current thread's looper, which is the main
		// thread in onStart, so the bind runs on the main thread.
		mBindHandler = new Handler();
		// The bind is delayed by 1000 ms; if onStop comes first, removeCallbacksAndMessages drops
		// the runnable and no bind occurs.
		mBindHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				{
					// Exceptions from binding are printed and not rethrown, so a failed bind
					// leaves the controller null instead of crashing the activity.
					try {
						doBindMswipeDeviceDeviceService();

					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}, 1000);

		super.onStart();
	}

	@Override
	protected void onStop() {


        // Cancels a pending delayed bind, then unbinds whenever bindService succeeded, even if the
        // service has not connected yet.
        if (mBindHandler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // the bind runnable.
            mBindHandler.removeCallbacksAndMessages(null);
        }
        try {
            // Unbinding is guarded by the bound flag inside the call; exceptions are printed so
            // super.onStop still runs.
            doUnbindMswipeDeviceService();
        }catch ( Exception ex)
        {
            ex.printStackTrace();
        }

		super.onStop();
	}

	void doBindMswipeDeviceDeviceService() {
		// BIND_AUTO_CREATE creates the service if it is not yet running; the connection arrives
		// later through mMSDeviceControllerService.
		mIsMSWisepasConnectionServiceBound = bindService(new Intent(this,MSDeviceController.class), mMSDeviceControllerService, Context.BIND_AUTO_CREATE);
	}

	public void doUnbindMswipeDeviceService() {
		if (mIsMSWisepasConnectionServiceBound) {
			// unbindService throws if the connection is not bound, so the flag is cleared right
			// after to make repeated calls harmless.
			unbindService(mMSDeviceControllerService);
			mIsMSWisepasConnectionServiceBound = false;
		}
	}

	/**
	 * The system delivers both callbacks on the main thread, the same thread as the hooks and
	 * request methods.
	 */
	private ServiceConnection mMSDeviceControllerService = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			try	{
				// The cast holds only when the service runs in the same process and returns its
				// LocalBinder.
				MSDeviceController.LocalBinder localBinder = (MSDeviceController.LocalBinder) service;
				mMSDeviceController = localBinder.getService();
				mIsMSWisepasConnectionServiceBound = true;
				// After connect has been requested, the extras are read again so a reconnection
				// uses the launching intent's values, replacing any changes made to these fields
				// in between.
				if(isConnetCalled) {
					mAutoConnect  = getIntent().getBooleanExtra("autoconnect", true);
					mCallCheckCardAfterConnection = getIntent().getBooleanExtra("checkcardAfterConnection", true);

				}

				if(mMSDeviceController!=null){
					// All controller callbacks handled below come through this listener; the card
					// mode given here is swipe, insert or tap.
					mMSDeviceController.initDeviceController(mMSDeviceListener,mAutoConnect,mCallCheckCardAfterConnection, MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT_OR_TAP);
				}
			} catch (Exception e){
			}
		}
		// Called when the service's process goes away; clearing the controller makes every
		// null-checked method a no-op until the service connects again.
		public void onServiceDisconnected(ComponentName className) {
			mIsMSWisepasConnectionServiceBound = false;
			mMSDeviceController =null;
		}

	};

	/**
	 * The flag is set even when the controller is still null, so a later call does nothing more;
	 * connect then has to be reached another way, such as the Connect button in
	 * processDeviceConnetionWithAutoInitiation.
	 */
	public void initiateDeviceConnection(){
		if(!isConnetCalled) {
			if(mMSDeviceController!=null) {
				mMSDeviceController.connect();
			}
			isConnetCalled = true;
		}
	}
	/**
	 * Unlike requestDisconnect, this calls the controller directly and so needs the service to be
	 * bound.
	 */
	public void disConnect(){
		mMSDeviceController.disconnect();

	}
	/**
	 * Reports NOT_CONNECTED while the service is unbound.
	 */
	public DeviceConnection getDeviceConnectionState(){
		if(mMSDeviceController!=null){
			return mMSDeviceController.getDeviceConnectionState();
		}
		return  DeviceConnection.NOT_CONNECTED;
	}

	/**
	 * Reports State_Ready while unbound, so the PLEASE_WAIT check below then shows its message.
	 */
	public DeviceTransactionState getDeviceTranscationState(){

		if(mMSDeviceController!=null){
			return mMSDeviceController.getDeviceTransactionState();
		}
		return DeviceTransactionState.State_Ready;
	}

	/**
	 * A non-static inner class, so every callback can call the activity's hooks and read its
	 * fields directly.
	 */
	class MSDeviceListener implements MSDeviceControllerResponseListener {

		@Override
		public void onReturnDeviceConnection(DeviceConnection deviceConnection) {
			if(deviceConnection==DeviceConnection.CONNECTED){
				// On CONNECTED, setDeviceAmount runs before the state hook, so a subclass can push
				// the amount before reacting to the connection; states not listed here are
				// ignored.
				setDeviceAmount();
				setDeviceConnectionStateResult(DeviceConnection.CONNECTED);
			} else if(deviceConnection==DeviceConnection.CONNECTING){
				setDeviceConnectionStateResult(DeviceConnection.CONNECTING);
			} else if(deviceConnection== DeviceConnection.DEVICE_DETECTED){
				setDeviceConnectionStateResult(DeviceConnection.DEVICE_DETECTED);
			} else if(deviceConnection==DeviceConnection.DEVICE_NOT_FOUND){
				setDeviceConnectionStateResult(DeviceConnection.DEVICE_NOT_FOUND);
			} else if(deviceConnection==DeviceConnection.NOT_CONNECTED){
				setDeviceConnectionStateResult(DeviceConnection.NOT_CONNECTED);
			} else if(deviceConnection==DeviceConnection.DIS_CONNECTED) {
				setDeviceConnectionStateResult(DeviceConnection.DIS_CONNECTED);
			}

		}

		@Override
		public void onRequestDeviceCheckCardProcess(CheckCardProcess checkCardProcess,
                                                    ArrayList<String> datalist) {

			// A new card wait starts a fresh attempt, so the bypass flag is cleared before any
			// prompt is shown.
			if(checkCardProcess == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD)
			{
				mIsPinBypassed =false;
				setDeviceWaitingForCardResult();
				// The prompt comes from the controller's current getCheckCardProcess value, not
				// from the callback argument; for example, WAITING_FOR_SWIPE_OR_INSERT shows
				// "please swipe or insert card", and a value outside the seven checked shows no
				// prompt.
				if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE) {						setDeviceStateInfo("please swipe card");
				} else if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT) {
					setDeviceStateInfo("please insert card");
				}
				else if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_TAP) {
					setDeviceStateInfo("please tap card");
				}
				else if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT) {
					setDeviceStateInfo("please swipe or insert card");

				} else if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_TAP) {
					setDeviceStateInfo("please swipe or tap card");

				} else if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT_OR_TAP) {
					setDeviceStateInfo("please insert or tap card");

				} else if(mMSDeviceController.getCheckCardProcess()==CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP) {
					setDeviceStateInfo("please swipe or insert or tap card");

				}


			}else if(checkCardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT)
			{
				// Sends the amount again when the device asks for it, then shows the processing
				// text.
				setDeviceAmount();
				setDeviceStateInfo(getString(R.string.processing));

			}else if(checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD)
			{
				// Magnetic and chip PIN entry show the same prompt.
				setDeviceStateInfo(getString(R.string.please_enter_pin_on_device_or_press_enter_green_key_to_bypass_pin));

			}
			else if(checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD)
			{
				setDeviceStateInfo(getString(R.string.please_enter_pin_on_device_or_press_enter_green_key_to_bypass_pin));
			}
			else if(checkCardProcess == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION)
			{

				setDeviceStateInfo(getString(R.string.please_select_app));
				
				// With exactly one application it is selected at index 0 with no dialog; otherwise
				// the user picks from a list.
				if( datalist.size()==1){
					if(mMSDeviceController!=null)
						mMSDeviceController.selectApplication(0);
					
				} else {
					final Dialog dialogApp = Constants
							.showAppCustomDialog(
									MSDeviceView.this,
									getResources().getString(R.string.please_select_app));

					String[] appNameList = new String[datalist.size()];
					for (int i = 0; i < appNameList.length; i++) {
						appNameList[i] = datalist.get(i);
					}

					ListView lstApplications = (ListView) dialogApp.findViewById(R.id.customapplicationdlg_LST_applications);
					// The adapter shows datalist in its given order, so the tapped position passed
					// to selectApplication matches the controller's own index.
					lstApplications.setAdapter(new com.zallavan.sdk.demo.customviews.ListAdapter(MSDeviceView.this,datalist));

					lstApplications
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapter, View view,
														int position, long b) {
									// The dialog is dismissed before the selection is sent, so a
									// second tap cannot reach the controller.
									dialogApp.dismiss();

									if(mMSDeviceController!=null)
										mMSDeviceController.selectApplication(position);
								}
							});

					Button customdlg_BTN_cancel = (Button) dialogApp.findViewById(R.id.customapplicationdlg_BTN_cancel);
					customdlg_BTN_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel only closes the dialog; nothing is sent to the controller.
							dialogApp.dismiss();
						}
					});
					dialogApp.show();
				}

			}

		}
		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {

			// The device info table is passed to the hook unchanged.
			setDeviceInfo(deviceInfo);
		}
		@Override
		public void onReturnDeviceOfflineCardTransactionResults(
				CheckCardProcessResults result, Hashtable<String, Object> cardData) {
			// For an online-processing request, the card object decides the path by scheme.
			// Without a PIN bypass, chip and magnetic cards go to showCardDetails and Amex
			// magnetic cards go to showAmexPinEntry. After a bypass, the shared preference decides
			// whether that same path is still taken.
			if(result == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS)
			{
				mCardData= (CardData) cardData.get("cardData");

				if(mCardData.getCardSchemeResults()== CARDSCHEMERRESULTS.ICC_CARD)
				{
					//iccCard
					if(mIsPinBypassed) {
						// The bypass preference is read at the moment the result arrives, not
						// cached.
						if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPinBypassEnabled()) {
							showCardDetails();
						}
						else {
							if (mMSDeviceController != null) {
								// With bypass disabled for a chip card, null is passed to
								// sendOnlineProcessResult instead of showing card details.
								mMSDeviceController.sendOnlineProcessResult(null);

							}
						}
					}else{

						showCardDetails();
					}
				}
				else if(mCardData.getCardSchemeResults()== CARDSCHEMERRESULTS.MAG_CARD)
				{
					//magcard
					if(mIsPinBypassed) {
						if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPinBypassEnabled()) {
							showCardDetails();
						}
						else {
							// With bypass disabled for a magnetic card, an error text is shown
							// instead of card details.
							setDeviceStateErrorInfo(getString(R.string.creditsale_swiperview_pin_bypass_disabled));


						}
					}else{

						showCardDetails();
					}
				}
				else if(mCardData.getCardSchemeResults()== CARDSCHEMERRESULTS.MAG_AMEXCARD)
				{
					//magamexcard
					if(mIsPinBypassed) {
						if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPinBypassEnabled()) {
							showAmexPinEntry();
						}
					}else{

						showAmexPinEntry();
					}

				}
			}else if(result == CheckCardProcessResults.NO_CARD)
			{
				// Every result below maps to one fixed message; only the progress results
				// PIN_ENTERED, PIN_BYPASS and PIN_Asterisk use the info hook, and the rest use the
				// error hook.
				setDeviceStateErrorInfo(getString(R.string.no_card_detected));

			}else if(result == CheckCardProcessResults.NOT_ICC)
			{
				setDeviceStateErrorInfo(getString(R.string.card_inserted));
			}
			else if(result == CheckCardProcessResults.BAD_SWIPE)
			{
				setDeviceStateErrorInfo(getString(R.string.bad_swipe));
			}
			else if(result == CheckCardProcessResults.MAG_HEAD_FAIL)
			{
				setDeviceStateErrorInfo(getString(R.string.mag_head_fail));
			}
			else if(result == CheckCardProcessResults.USE_ICC_CARD)
			{
				setDeviceStateErrorInfo(getString(R.string.please_use_chip_card));
			}
			else if(result == CheckCardProcessResults.PIN_ENTERED)
			{
				setDeviceStateInfo(getString(R.string.pin_entered));
			}
			else if(result == CheckCardProcessResults.PIN_BYPASS)
			{

				// The bypass must be recorded here before ON_REQUEST_ONLINEPROCESS arrives,
				// because that branch reads the flag to choose its path.
				mIsPinBypassed = true;
				setDeviceStateInfo(getString(R.string.bypass));

			}
			else if(result == CheckCardProcessResults.PIN_CANCEL)
			{
				setDeviceStateErrorInfo(getString(R.string.pin_canceled));
			}
			else if(result == CheckCardProcessResults.PIN_TIMEOUT)
			{
				setDeviceStateErrorInfo(getString(R.string.pin_timeout));
			}
			else if(result == CheckCardProcessResults.PIN_UNKNOWN_ERROR)
			{
				setDeviceStateErrorInfo(getString(R.string.key_error));
			}
			else if(result == CheckCardProcessResults.PIN_Asterisk)
			{
				// The string stored under "key" is shown as info text as it is.
				String astreik = (String) cardData.get("key");
				setDeviceStateInfo(astreik);
			}
			else if(result == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH)
			{
				setDeviceStateErrorInfo(getString(R.string.pin_wrong_pin_length));

			}
			else if(result == CheckCardProcessResults.PIN_INCORRECT_PIN)
			{
				setDeviceStateErrorInfo(getString(R.string.no_pin));

			}
			else  if(result == CheckCardProcessResults.TRANSACTION_TERMINATED)

			{
				setDeviceStateErrorInfo(getString(R.string.transaction_terminated));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_DECLINED)
			{


				setDeviceStateErrorInfo(getString(R.string.transaction_declined));

			}
			else  if(result == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_cancel));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_CAPK_FAIL)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_capk_fail));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_NOT_ICC)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_not_icc));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_app_fail));


			}
			else if(result == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_device_error));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED)
			{

				setDeviceStateErrorInfo(getString(R.string.transaction_application_blocked));
			}
			else if(result == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_icc_card_removed));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED)
			{

				setDeviceStateErrorInfo(getString(R.string.transaction_card_blocked));
			}
			else if(result == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_card_not_supported));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_condition_not_satisfied));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_invalid_icc_data));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_missing_mandatory_data));

			}
			else if(result == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_no_emv_apps));

			}
			else if(result == CheckCardProcessResults.CANCEL_CHECK_CARD)
			{
				setDeviceStateErrorInfo(getString(R.string.canceled_please_try_again));
			}
			else if(result == CheckCardProcessResults.TRANSACTION_FAILED)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_failed));
			}
			else
			{
				// Any result not matched above shows the generic unknown-error text.
				setDeviceStateErrorInfo(getString(R.string.unknown_error));
			}
		}
		/**
		 * Maps each Error value to a message and always ends in setDeviceStateErrorInfo; some
		 * messages are fixed English strings instead of resources, and unmatched values fall back
		 * to unknown error.
		 */
		@Override
		public void onError(Error error, String message) {

			String msg;

			if(error == Error.UNKNOWN) {
				msg =  getString(R.string.unknown_error);
			} else if(error == Error.CMD_NOT_AVAILABLE) {
				msg =  getString(R.string.command_not_available);
			} else if(error == Error.TIMEOUT) {
				msg =  getString(R.string.device_no_response);
			} else if(error == Error.DEVICE_BUSY) {
				msg =  getString(R.string.device_busy);
			} else if(error == Error.INPUT_OUT_OF_RANGE) {
				msg =  getString(R.string.out_of_range);
			} else if(error == Error.INPUT_INVALID_FORMAT) {
				msg =  getString(R.string.invalid_format);
			} else if(error == Error.INPUT_INVALID) {
				msg =  getString(R.string.input_invalid);
			} else if(error == Error.CASHBACK_NOT_SUPPORTED) {
				msg =  getString(R.string.cashback_not_supported);
			} else if(error == Error.CRC_ERROR) {
				msg =  getString(R.string.crc_error);
			} else if(error == Error.COMM_ERROR) {
				msg =  getString(R.string.comm_error);
			} else if(error == Error.COMM_LINK_UNINITIALIZED) {
				msg =  getString(R.string.comm_link_uninitialized);
			} else  if(error ==Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE) {
				msg =  getString(R.string.invalid_function);
			} else  if(error ==Error.FAIL_TO_START_SERIAL) {
				msg ="Fail to start serial";
			} else  if(error ==Error.USB_DEVICE_NOT_FOUND) {
				msg ="Usb device not found";
			} else  if(error ==Error.USB_DEVICE_PERMISSION_DENIED) {
				msg ="Usb device permission denied";
			} else  if(error ==Error.USB_NOT_SUPPORTED) {
				msg ="Usb device not supported";
			} else  if(error ==Error.CHANNEL_BUFFER_FULL) {
				msg =  getString(R.string.channel_buffer_full);
			}
			else  if(error ==Error.HARDWARE_NOT_SUPPORTED) {
				msg ="Harware not supported";
			}
			else  if(error ==Error.TAMPER) {
				msg ="Device tampered";
			}
			else  if(error ==Error.PCI_ERROR) {
				msg ="Pci error";
			}
			else {
				msg =  getString(R.string.unknown_error);

			}
			setDeviceStateErrorInfo(msg);
		}
		@Override
		public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {

			// NOT_ICC_CARD and NO_EMV_APPS show the same card-inserted text.
			if(displayText == DisplayText.NOT_ICC_CARD)
			{
				setDeviceStateErrorInfo(getString(R.string.card_inserted));

			}else if(displayText == DisplayText.NO_EMV_APPS)
			{
				setDeviceStateErrorInfo(getString(R.string.card_inserted));

			}
			else if(displayText == DisplayText.APPROVED)
			{
				setDeviceStateInfo(getString(R.string.approved));
			}
			else if(displayText == DisplayText.CALL_YOUR_BANK)
			{
				setDeviceStateErrorInfo(getString(R.string.call_your_bank));
			}
			else if(displayText == DisplayText.DECLINED)
			{
				setDeviceStateErrorInfo(getString(R.string.decline));
			}
			else if(displayText == DisplayText.ENTER_PIN_BYPASS)
			{
				setDeviceStateInfo(getString(R.string.please_enter_pin_on_device_or_press_enter_green_key_to_bypass_pin));
			}
			else if(displayText == DisplayText.ENTER_PIN)
			{
				setDeviceStateInfo(getString(R.string.enter_pin));
			}
			else if(displayText == DisplayText.INCORRECT_PIN)
			{
				setDeviceStateErrorInfo(getString(R.string.incorrect_pin));
			}
			else if(displayText == DisplayText.INSERT_CARD)
			{
				setDeviceStateErrorInfo(getString(R.string.insert_card));
			}
			else if(displayText == DisplayText.NOT_ACCEPTED)
			{
				setDeviceStateErrorInfo(getString(R.string.not_accepted));
			}
			else if(displayText == DisplayText.PIN_OK)
			{
				setDeviceStateInfo(getString(R.string.pin_ok));
			}
			else if(displayText == DisplayText.PLEASE_WAIT)
			{
				// Skipped while the transaction state is State_Pin_Entry_Results, so the text
				// already shown for the PIN result stays in place.
				if(getDeviceTranscationState() != DeviceTransactionState.State_Pin_Entry_Results)
					setDeviceStateInfo(getString(R.string.wait));
			}
			else if(displayText == DisplayText.REMOVE_CARD)
			{
				setDeviceStateInfo(getString(R.string.remove_card));
			}
			else if(displayText == DisplayText.USE_MAG_STRIPE)
			{
				setDeviceStateErrorInfo(getString(R.string.use_mag_stripe));
			}
			else if(displayText == DisplayText.TRY_AGAIN)
			{
				setDeviceStateErrorInfo(getString(R.string.try_again));
			}
			else if(displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE)
			{
				setDeviceStateErrorInfo(getString(R.string.refer_payment_device));
			}
			else if(displayText == DisplayText.TRANSACTION_TERMINATED)
			{
				setDeviceStateErrorInfo(getString(R.string.transaction_terminated));
			}
			else if(displayText == DisplayText.PROCESSING)
			{
				setDeviceStateInfo(getString(R.string.processing));
			}
			else if(displayText == DisplayText.LAST_PIN_TRY)
			{
				setDeviceStateErrorInfo(getString(R.string.last_pin_try));
			}
			else if(displayText ==DisplayText.SELECT_ACCOUNT)
			{
				setDeviceStateInfo(getString(R.string.select_account));
			}
			else if(displayText == DisplayText.LOW)
			{
				setDeviceStateErrorInfo(getString(R.string.battery_low));
			}
			else if(displayText == DisplayText.CRITICALLY_LOW)
			{
				setDeviceStateErrorInfo(getString(R.string.battery_critically_low));
			}
			else if(displayText == DisplayText.LOAD_KEYS_SUCCESS)
			{
				// Only key-load success is forwarded here, always as true; display texts not
				// matched above are ignored.
				onLoadKeys(true);
			}
		}


		@Override
		public void onReturnNfcDetectCardResult(NfcDetectCardResult nfcDetectCardResult, Hashtable<String, Object> cardData)
		{
			// Builds one multi-line status text that starts with a fixed label and then adds the
			// result's message.
			String detectCardResult = "";
			detectCardResult += "nfcDetectCardResult ";
			if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_WAITING_FOR_CARD) {
				detectCardResult += getString(R.string.nfc_waiting_for_card);
			} else if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_WAITING_CARD_REMOVAL) {
				detectCardResult += getString(R.string.nfc_waiting_for_card_removal);
			} else if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_CARD_REMOVED) {
				detectCardResult += getString(R.string.nfc_card_removed);
			} else if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_TIMEOUT) {
				detectCardResult += getString(R.string.nfc_timeout);
			} else if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_CARD_NOT_SUPPORTED) {
				detectCardResult += getString(R.string.nfc_card_not_supported);
			} else if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_MULTIPLE_CARD_DETECTED) {
				detectCardResult += getString(R.string.nfc_multiple_card_detected);
			} else if (nfcDetectCardResult == MSDeviceControllerResponseListener.NfcDetectCardResult.NFC_CARD_DETECTED) {
				detectCardResult += getString(R.string.nfc_card_detected);
				// A detected card adds its tag info, UID and ID, plus the UID with its byte order
				// reversed by getCardId.
				detectCardResult += "\nnfc_tag_information " + cardData.get("nfcTagInfo");

				detectCardResult += "\nnfc_card_uid " + cardData.get("nfcCardUID");
				detectCardResult += "\nnfc_card_id " + cardData.get("nfcCardID");
				detectCardResult += "\nnfc_card_id_rev " + getCardId((String) cardData.get("nfcCardUID"));

			}
			// An error message is appended for any result, including results not matched above.
			if (cardData.containsKey("errorMessage")) {
				detectCardResult += "\nError " + cardData.get("errorMessage");

			}
			setNFCDeviceStatusInfo(detectCardResult);
		}


		@Override
		public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> data) {
			if(isSuccess)
			{
				// On success only the "ndefRecord" value is passed on.
				String ndefString= data.get("ndefRecord");
				setNFCReadResult(ndefString);
			}else
			{
				// On failure the text is built from the "errorMessage" entry and goes to the NFC
				// status hook instead of the read-result hook.
				String dataExchangeResult = "";
				dataExchangeResult += "nfc_data_exchange_fail ";
				dataExchangeResult += "\nError " + data.get("errorMessage");
				setNFCDeviceStatusInfo(dataExchangeResult);
			}
		}


}


	/**
	 * Called when the device starts waiting for a card, before the prompt text is set.
	 */
	public void setDeviceWaitingForCardResult(){

	}

	/**
	 * Called on CONNECTED and on SET_AMOUNT.
	 */
	public void setDeviceAmount() {

	}

	/**
	 * Receives each recognised connection state forwarded by the listener.
	 */
	public void setDeviceConnectionStateResult(DeviceConnection deviceConnection){

	}

	/**
	 * Receives progress and prompt texts; setDeviceStateErrorInfo below receives failure texts.
	 */
	public void setDeviceStateInfo(String info){

	}

	public void setDeviceStateErrorInfo(String info){

	}

	public void setDeviceInfo(Hashtable<String, String> deviceInfo){

	}

	/**
	 * Called with true when the device reports keys loaded.
	 */
	public void onLoadKeys(boolean success){

	}

	/**
	 * Called when online processing is requested and the PIN rules allow the transaction to go on.
	 */
	public void showCardDetails() {

	}

	/**
	 * Clears the bypass flag for the new attempt; this check uses swipe or insert only, unlike the
	 * swipe, insert or tap mode given at initialisation, and does nothing while unbound.
	 */
	public void requestCheckCard() {
		if(mMSDeviceController!=null) {
			mIsPinBypassed =false;
			mMSDeviceController.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
		}
	}

	public void requestCancelOnlineProcess() {
		if(mMSDeviceController!=null)
			mMSDeviceController.cancelOnlineProcess();
	}

	public void requestDeviceInfo() {
		if(mMSDeviceController!=null)
			mMSDeviceController.getDeviceInfo();
	}

	public void requestDisconnect() {
		if(mMSDeviceController!=null)
			mMSDeviceController.disconnect();
	}

	/**
	 * Chooses one of three outcomes. If the controller is unbound or still connecting, an
	 * information dialog is shown. If the device is absent, a dialog offers to connect. Otherwise
	 * CHECKCARD starts a swipe-or-insert card check and any other value requests device info.
	 */
	public void processDeviceConnetionWithAutoInitiation(final AutoInitiationDevice aAutoInitiationDevice)
	{
		// No controller yet is treated the same as a connection still in progress
		if (mMSDeviceController == null || mMSDeviceController.getDeviceConnectionState() == DeviceConnection.CONNECTING) {

			final Dialog dialog = Constants
					.showDialog(this, mCardSaleDlgTitle,

							getResources().getString(
									R.string.msdeviceview_connecting_to_device_if_its_taking_longer_than_usual_please_restart_the_device_and_try_reconnecting),
							Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);

			Button yes = (Button) dialog
					.findViewById(R.id.customdlg_BTN_yes);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();
		} else {
			if (mMSDeviceController != null && !mMSDeviceController.isDevicePresent()) {

				String msg = getString(R.string.msdeviceview_device_not_connected_please_make_sure_that_the_device_is_switched_on);

				final Dialog dialog = Constants
						.showDialog(this, mCardSaleDlgTitle,
								msg,
								Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION,
								this.getString(R.string.connect),
								this.getString(R.string.close));
				Button yes = (Button) dialog
						.findViewById(R.id.customdlg_BTN_yes);
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (mMSDeviceController != null) {

							// Calls connect directly rather than through initiateDeviceConnection,
							// so isConnetCalled is left unchanged and the button works on every
							// tap.
							mMSDeviceController.connect();
						}
					}
				});

				Button no = (Button) dialog
						.findViewById(R.id.customdlg_BTN_no);
				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			} else {
				if (mMSDeviceController != null) {
					if (aAutoInitiationDevice == AutoInitiationDevice.CHECKCARD)
						mMSDeviceController.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
					else
						mMSDeviceController.getDeviceInfo();
				}
			}

		}

	}

	/**
	 * The three NFC methods forward their parameter tables unchanged and need the service to be
	 * bound; results come back through the listener's NFC callbacks.
	 */
	public void startNfcDetection (Hashtable<String,Object> detect_card_params)
	{
		mMSDeviceController.startNfcDetection(detect_card_params);
	}

	public void stopNfcDetection (Hashtable<String,Object> detect_card_params)
		{
			mMSDeviceController.stopNfcDetection(detect_card_params);
		}

	public void nfcDataExchange (Hashtable<String,Object> exchange_data_params)
		{
			mMSDeviceController.nfcDataExchange(exchange_data_params);
	}


	/**
	 * Called instead of showCardDetails for Amex magnetic cards.
	 */
	public void showAmexPinEntry()
	{}

	public void showMultiplePairedDeviceDialog()
	{

	}

	/**
	 * Receives the NFC detection text and data-exchange failure text built by the listener.
	 */
	public void setNFCDeviceStatusInfo(String aTxtStatusMsg)
	{

	}


	/**
	 * Receives the NDEF record string from a successful data exchange.
	 */
	public void setNFCReadResult(String aTxtStatusMsg)
	{

	}


	/**
	 * Reverses the byte order of a hex UID and parses it as a hex long; for example, "04A1B2C3"
	 * reads as "C3", "B2", "A1", "04", giving 0xC3B2A104 = 3283263748.
	 */
	private long getCardId(final String UID) {
		try {
			StringBuilder result = new StringBuilder(UID.length( ));
			// Takes two characters at a time from the end; with an odd length the loop stops at i
			// = 1, so "ABC" becomes "BC" and the first character is dropped.
			for (int i = UID.length( ); i > 1; i -= 2) {
				result.append(UID.substring(i - 2, i));
			}
			long id =  Long.parseLong(result.toString(), 16);
			return id;
		} catch (Exception e) {
			// A null UID, non-hex characters, or a value too large for a signed long all end in 0,
			// which matches a real UID of "00".
			return 0L;
		}
	}

}
