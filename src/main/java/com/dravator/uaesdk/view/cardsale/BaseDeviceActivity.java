/*
 * Connects card sale screens to a card reader controller run as a bound service. The activity
 * binds the service shortly after it starts. The inner listener turns each controller callback
 * into calls on hooks that subclasses implement, such as showStatus, showMessage and
 * onCardOnlineReady; the callbacks cover errors, connection changes, card-check prompts,
 * transaction results and reader display texts. Subclasses drive the reader through startAction or
 * startCheckCard, which need deviceController to be non-null. The listener writes shared state
 * such as cardData and pinBypassed during a check, and reads it back to decide whether a card may
 * go online.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.data.CardData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.DeviceTransactionState;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base activity for card sale screens; translates device controller callbacks
 * into status and message calls handled by subclasses.
 */
public abstract class BaseDeviceActivity extends Activity
{
	/**
	 * Stays null until something assigns it, so every reader call below checks it first, and the
	 * state getters fall back to defaults while it is null.
	 */
	public MSDeviceController deviceController = null;
	/**
	 * Created in onCreate, so it is null before onCreate runs.
	 */
	public DeviceResponseListener responseListener = null;
	/**
	 * Replaced by the CardData object the controller returns under the "cardData" key when it asks
	 * for online processing.
	 */
	public CardData cardData = new CardData();
	/**
	 * Used as the title of every dialog this class builds for connection problems.
	 */
	public String dialogTitle = "";
	/**
	 * Holds the result of bindService and is cleared by unbindDeviceService, so unbindService only
	 * runs after a successful bind.
	 */
	public boolean bound;
	/**
	 * Made fresh in each onStart to post the delayed bind, and emptied in onStop.
	 */
	private Handler handler;
	public boolean processing = false;
	public boolean enabled = true;
	public boolean completed = false;
	/**
	 * Latches after the first connectDevice call so the controller's connect runs at most once
	 * while it stays true.
	 */
	protected boolean connectRequested = false;
	protected String statusText = "";
	/**
	 * Set when the reader reports PIN_BYPASS, and reset when a new card wait begins or
	 * startCheckCard runs, so a bypass from an earlier card cannot affect the next online
	 * decision.
	 */
	public boolean pinBypassed = false;
	public String lastMessage = "";
	public boolean flagF, flagE;
	
	/**
	 * Trigger callback when displayText changed or device connection changed or transaction result is
	 * returned from device
	 */
	class DeviceResponseListener implements MSDeviceControllerResponseListener
	{
		/**
		 * Explicit reference to the enclosing activity, the same object the unqualified calls
		 * below reach.
		 */
		final BaseDeviceActivity owner = BaseDeviceActivity.this;

		/**
		 * Reads the outer cardData at call time, so the answer follows whatever object the last
		 * online request stored.
		 */
		CARDSCHEMERRESULTS getCardSchemeResults() {
			return cardData.getCardSchemeResults();
		}

		/**
		 * Maps each known controller error to a localized string and reports it through
		 * showMessage; an unrecognized value gets the unknown error text, so every call produces a
		 * message.
		 */
		@Override
		public void onError(Error e, String message)
		{
			String errorString = "";
			if (e == Error.UNKNOWN) {
				errorString = getString(R.string.unknown_error);
			} else if (e == Error.CMD_NOT_AVAILABLE) {
				errorString = getString(R.string.command_not_available);
			} else if (e == Error.TIMEOUT) {
				errorString = getString(R.string.device_no_response);
			} else if (e == Error.DEVICE_BUSY) {
				errorString = getString(R.string.device_busy);
			} else if (e == Error.INPUT_OUT_OF_RANGE) {
				errorString = getString(R.string.out_of_range);
			} else if (e == Error.INPUT_INVALID_FORMAT) {
				errorString = getString(R.string.invalid_format);
			} else if (e == Error.INPUT_INVALID) {
				errorString = getString(R.string.input_invalid);
			} else if (e == Error.CASHBACK_NOT_SUPPORTED) {
				errorString = getString(R.string.cashback_not_supported);
			} else if (e == Error.CRC_ERROR) {
				errorString = getString(R.string.crc_error);
			} else if (e == Error.COMM_ERROR) {
				errorString = getString(R.string.comm_error);
			} else if (e == Error.FAIL_TO_START_BT) {
				errorString = getString(R.string.fail_to_start_bluetooth_v2);
			} else if (e == Error.FAIL_TO_START_AUDIO) {
				errorString = getString(R.string.fail_to_start_audio);
			} else if (e == Error.COMM_LINK_UNINITIALIZED) {
				errorString = getString(R.string.comm_link_uninitialized);
			} else {
				errorString = getString(R.string.unknown_error);
			}
			showMessage(errorString);
		}

		@Override
		public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> decodeData) {

		}

		@Override
		public void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> cardOutputData) {

		}
		
		/**
		 * Handles the reader's requests during a card check: prompts for card presentation,
		 * amount, PIN and application choice, each routed to showStatus or a hook.
		 */
		@Override
		public void onRequestDeviceCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> applicationName) {
			// On the generic waiting step, the prompt text comes from the controller's current
			// check process rather than from the argument; if that process matches none of the
			// seven waiting kinds, no status is shown.
			if (checkCardProcess == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD) {
				// A new card is about to be read, so any earlier PIN bypass is forgotten before
				// onCheckCardStarted runs.
				pinBypassed = false;
				onCheckCardStarted();

				if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE){
					showStatus("please swipe card");
				} else if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT){
					showStatus("please insert card");
				} else if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_TAP){
					showStatus("please tap card");
				} else if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT){
					showStatus("please swipe or insert card");
				}else if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_TAP){
					showStatus("please swipe or tap card");
				}else if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT_OR_TAP){
					showStatus("please insert or tap card");
				}else if(deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP){
					showStatus("please swipe or insert or tap card");
				}
			} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT) {
				// Lets the subclass supply the amount, then shows a processing status while the
				// reader continues.
				onSetAmountRequested();
				showStatus(getString(R.string.processing));
			} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD) {
				showStatus(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
			} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD) {
				showStatus(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
			} else if (checkCardProcess == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION) {
				showStatus(getString(R.string.please_select_app));
				
				// A single candidate application is chosen at once by index 0 without showing a
				// dialog.
				if (applicationName.size() == 1) {
					if (deviceController != null) {
						deviceController.selectApplication(0);
					}
				} else {
					// With two or more applications, a dialog lists them; the copied name array
					// and the yes/no list go to the click listeners, which share the selection
					// state with the adapter.
					Dialog dialog = MessageUtil.createApplicationDialog(BaseDeviceActivity.this, getResources().getString(R.string.please_select_app), getString(R.string.done), "");
	
					String[] appList = new String[applicationName.size()];
					
					for (int i=0; i<appList.length; i++) {
						appList[i] = applicationName.get(i);
					}

					ListView lst = (ListView)dialog.findViewById(R.id.application_customdlg_LST_applications);
					// One flag per application, parallel to applicationName; for example, with
					// three apps the list is yes, no, no, so the first is preselected.
					ArrayList<String> yesno = new ArrayList<String>();
					for (int i=0; i<applicationName.size(); i++) {
						if (i == 0) {
							yesno.add("yes");
						} else {
							yesno.add("no");
						}
					}
					CardListAdapter adapter = new CardListAdapter(BaseDeviceActivity.this, applicationName, yesno);
					lst.setAdapter(adapter);
					// The item listener gets the same yesno list and adapter the list view
					// displays, so its changes show in the list.
					lst.setOnItemClickListener(new ListItemClickInstaller(this, lst, appList, yesno, adapter));
					RelativeLayout conform = (RelativeLayout)dialog.findViewById(R.id.application_customdlg_RLT_yes);
					conform.setOnClickListener(new ApplicationSelectClickListener(this, yesno, dialog));
					dialog.show();
				}
			}
		}

		/**
		 * Forwards the six listed connection states unchanged to onConnectionChanged; any other
		 * value is dropped without a call.
		 */
		@Override
		public void onReturnDeviceConnection(DeviceConnection status) {
			if (status == DeviceConnection.CONNECTED) {
				BaseDeviceActivity.this.onConnectionChanged(status);
			} else if (status == DeviceConnection.CONNECTING) {
				BaseDeviceActivity.this.onConnectionChanged(status);
			} else if (status == DeviceConnection.DEVICE_DETECTED) {
				BaseDeviceActivity.this.onConnectionChanged(status);
			} else if (status == DeviceConnection.DEVICE_NOT_FOUND) {
				BaseDeviceActivity.this.onConnectionChanged(status);
			} else if (status == DeviceConnection.NOT_CONNECTED) {
				BaseDeviceActivity.this.onConnectionChanged(status);
			} else if (status == DeviceConnection.DIS_CONNECTED) {
				BaseDeviceActivity.this.onConnectionChanged(status);
			}
		}

		/**
		 * Handles results from a card check. Only ON_REQUEST_ONLINEPROCESS can lead to
		 * onCardOnlineReady; every other result becomes a status or message.
		 */
		@Override
		public void onReturnDeviceOfflineCardTransactionResults(CheckCardProcessResults result, Hashtable<String, Object> decodeData) {
			if (result == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
				// The controller's decode table must hold a CardData under "cardData"; the value
				// replaces the activity's cardData before the scheme is checked.
				cardData = (CardData)decodeData.get("cardData");
				if (cardData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD) {
					// For chip cards after a PIN bypass, the session's bypass setting decides: if
					// allowed the card goes online, otherwise the controller is sent a null online
					// result instead.
					if(pinBypassed) {
						if(SessionPrefs.isPinBypass()) {
							onCardOnlineReady();
						} else {
							if (deviceController != null)
								deviceController.sendOnlineProcessResult(null);
						}
					} else {
						onCardOnlineReady();
					}
				} else if(cardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD) {
					// For swiped cards after a bypass with bypass disabled, only a message is
					// shown, and the controller is sent nothing.
					if(pinBypassed) {
						if(SessionPrefs.isPinBypass()) {
							onCardOnlineReady();
						} else {
							showMessage(getString(R.string.creditsale_swiperview_pin_bypass_disabled));
						}
					} else {
						onCardOnlineReady();
					}

				} else if(cardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD) {
					// This card scheme first needs extra input through a custom dialog instead of
					// going online directly; any scheme other than the three listed here does
					// nothing.
					showCustomInputDialog();
				}
				
			} else if (result == CheckCardProcessResults.NO_CARD) {
				showMessage(getString(R.string.no_card_detected));
			} else if (result == CheckCardProcessResults.NOT_ICC) {
				showMessage(getString(R.string.card_inserted));
			} else if (result == CheckCardProcessResults.BAD_SWIPE) {
				showMessage(getString(R.string.bad_swipe));
			} else if (result == CheckCardProcessResults.MAG_HEAD_FAIL) {
				showMessage(getString(R.string.mag_head_fail));
			} else if (result == CheckCardProcessResults.USE_ICC_CARD) {
				showMessage(getString(R.string.please_use_chip_card));
			} else if (result == CheckCardProcessResults.PIN_ENTERED) {
				showStatus(getString(R.string.pin_entered));
			} else if (result == CheckCardProcessResults.PIN_BYPASS) {
				// Recorded so that the online request that follows can apply the session bypass
				// rule.
				pinBypassed = true;
				showStatus(getString(R.string.bypass));
			} else if (result == CheckCardProcessResults.PIN_CANCEL) {
				showMessage(getString(R.string.pin_canceled));
			} else if (result == CheckCardProcessResults.PIN_TIMEOUT) {
				showMessage(getString(R.string.pin_timeout));
			} else if (result == CheckCardProcessResults.PIN_UNKNOWN_ERROR) {
				showMessage(getString(R.string.key_error));
			} else if (result == CheckCardProcessResults.PIN_Asterisk) {
				// For each PIN key press the decode table carries a "key" string, which is shown
				// as the status.
				String key=(String) decodeData.get("key");
				showStatus(key);
			}else if (result == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH) {
				showMessage(getString(R.string.pin_wrong_pin_length));
			} else if (result == CheckCardProcessResults.PIN_INCORRECT_PIN) {
				showMessage(getString(R.string.no_pin));
			} else if (result == CheckCardProcessResults.TRANSACTION_TERMINATED) {
				showMessage(getString(R.string.transaction_terminated));
			} else if (result == CheckCardProcessResults.TRANSACTION_DECLINED) {
				showMessage(getString(R.string.transaction_declined));
			} else if (result == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT) {
				showMessage(getString(R.string.transaction_cancel));
			} else if (result == CheckCardProcessResults.TRANSACTION_CAPK_FAIL) {
				showMessage(getString(R.string.transaction_capk_fail));
			} else if (result == CheckCardProcessResults.TRANSACTION_NOT_ICC) {
				showMessage(getString(R.string.transaction_not_icc));
			} else if (result == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL) {
				showMessage(getString(R.string.transaction_app_fail));
			} else if (result == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR) {
				showMessage(getString(R.string.transaction_device_error));
			} else if (result == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED) {
				showMessage(getString(R.string.transaction_application_blocked));
			} else if (result == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED) {
				showMessage(getString(R.string.transaction_icc_card_removed));
			} else if (result == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED) {
				showMessage(getString(R.string.transaction_card_blocked));
			} else if (result == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED) {
				showMessage(getString(R.string.transaction_card_not_supported));
			} else if (result == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED) {
				showMessage(getString(R.string.transaction_condition_not_satisfied));
			} else if (result == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA) {
				showMessage(getString(R.string.transaction_invalid_icc_data));
			} else if (result == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA) {
				showMessage(getString(R.string.transaction_missing_mandatory_data));
			} else if (result == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS) {
				showMessage(getString(R.string.transaction_no_emv_apps));
			} else if (result == CheckCardProcessResults.CANCEL_CHECK_CARD) {
				showMessage(getString(R.string.canceled_please_try_again));
			} else if (result == CheckCardProcessResults.TRANSACTION_FAILED) {
				showMessage(getString(R.string.transaction_failed));
			} else {
				showMessage(getString(R.string.unknown_error));
			}
		}

		/**
		 * Translates the reader's display texts into app strings; prompts and progress go to
		 * showStatus, while outcomes and warnings go to showMessage.
		 */
		@Override
		public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
			if (displayText == DisplayText.APPROVED) {
				showStatus(getString(R.string.approved));
			} else if (displayText == DisplayText.CALL_YOUR_BANK) {
				showMessage(getString(R.string.call_your_bank));
			} else if (displayText == DisplayText.DECLINED) {
				showMessage(getString(R.string.decline));
			} else if (displayText == DisplayText.ENTER_PIN_BYPASS) {
				showStatus(getString(R.string.please_enter_pin_on_wisepad_or_press_enter_green_key_to_bypass_pin));
			} else if (displayText == DisplayText.ENTER_PIN) {
				showStatus(getString(R.string.enter_pin));
			} else if (displayText == DisplayText.INCORRECT_PIN) {
				showMessage(getString(R.string.incorrect_pin));
			} else if (displayText == DisplayText.INSERT_CARD) {
				showStatus(getString(R.string.insert_card));
			} else if (displayText == DisplayText.NOT_ACCEPTED) {
				showMessage(getString(R.string.not_accepted));
			} else if (displayText == DisplayText.PIN_OK) {
				showStatus(getString(R.string.pin_ok));
			} else if (displayText == DisplayText.PLEASE_WAIT) {
				// The wait text is suppressed while PIN entry results are being handled, so it
				// does not overwrite the PIN status just shown.
				if(getTransactionState() != DeviceTransactionState.State_Pin_Entry_Results) {
					showStatus(getString(R.string.wait));
				}
			} else if (displayText == DisplayText.REMOVE_CARD) {
				showStatus(getString(R.string.remove_card));
			} else if (displayText == DisplayText.USE_MAG_STRIPE) {
				showMessage(getString(R.string.use_mag_stripe));
			} else if (displayText == DisplayText.TRY_AGAIN) {
				showMessage(getString(R.string.try_again));
			} else if (displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
				showMessage(getString(R.string.refer_payment_device));
			} else if (displayText == DisplayText.TRANSACTION_TERMINATED) {
				showMessage(getString(R.string.transaction_terminated));
			} else if (displayText == DisplayText.PROCESSING) {
				showStatus(getString(R.string.processing));
			} else if (displayText == DisplayText.LAST_PIN_TRY) {
				showMessage(getString(R.string.last_pin_try));
			} else if (displayText == DisplayText.SELECT_ACCOUNT) {
				showStatus(getString(R.string.select_account));
			} else if (displayText == DisplayText.LOW) {
				showMessage(getString(R.string.battery_low));
			}else if (displayText == DisplayText.CRITICALLY_LOW) {
				showMessage(getString(R.string.battery_critically_low));
			}
		}

		/**
		 * Passes device details to onDeviceInfoReceived, which does nothing unless a subclass
		 * overrides it.
		 */
		@Override
		public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
			onDeviceInfoReceived(deviceInfoData);
		}
	};

	/**
	 * Keeps the screen on for the whole card sale; a failure to set the window flag is ignored so
	 * the activity still starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception exc) {
		}
		
		responseListener = new DeviceResponseListener();
	}

	/**
	 * Binding is delayed one second through the handler, so onStop can still cancel it before it
	 * runs.
	 */
	@Override
	protected void onStart() {
		handler = new Handler();
		handler.postDelayed(new BindDeviceServiceRunnable(this), 1000L);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Clears any pending delayed bind before unbinding, so no bind runs after the activity has
		// stopped.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		try {
			// Failures while unbinding are printed and swallowed so super.onStop always runs.
			unbindDeviceService();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		super.onStop();
	}	

	/**
	 * BIND_AUTO_CREATE starts the controller service if it is not already running; the return
	 * value records whether a later unbind is needed.
	 */
	void bindDeviceService() {
		Intent deviceServiceIntent = new Intent(this, com.dravator.uaesdk.device.MSDeviceController.class);
		bound = bindService(deviceServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Safe to call more than once: after the first unbind the flag is false and later calls do
	 * nothing.
	 */
	public void unbindDeviceService() 
	{
		if (bound)
		{
			unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * Reports NOT_CONNECTED while no controller is attached.
	 */
	public DeviceConnection getConnectionState() {
		if (deviceController != null) {
			return deviceController.getDeviceConnectionState();
		}
		
		return DeviceConnection.NOT_CONNECTED;
	}
	
	/**
	 * Reports State_Ready while no controller is attached.
	 */
	public DeviceTransactionState getTransactionState() {
		if (deviceController != null) {
			return deviceController.getDeviceTransactionState();
		}
		
		return DeviceTransactionState.State_Ready;
	}
	
	public enum DeviceAction {
		CHECKCARD,
		START,
		DEVICE_INFO
	}

	/**
	 * The flag is set even when no controller is attached, so a call made before the controller
	 * arrives still blocks later calls from connecting.
	 */
	public void connectDevice() {
		if (connectRequested == false) {
			if (deviceController != null) {
				deviceController.connect();
			}
			connectRequested = true;
		}
	}
	
	public void cancelOnlineProcess(){
		if (deviceController != null) {
			deviceController.cancelOnlineProcess();
		}		
	}
	/**
	 * Clears the bypass flag before each new check and always asks for swipe or insert mode;
	 * without a controller nothing happens.
	 */
	public void startCheckCard() {
		if (deviceController != null) {
			pinBypassed = false;
			deviceController.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
		}
	}

	/**
	 * Opens a cancelable dialog with a text field. Its yes listener receives the field and dialog,
	 * and its no listener receives the dialog; touching outside the dialog does not close it.
	 */
	public void showCustomInputDialog(){
		Dialog dialog = new Dialog(BaseDeviceActivity.this, R.style.UAEstyleCustDlg);
		dialog.setContentView(R.layout.msuae_custom_input_dlg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		
		EditText infotext = (EditText)dialog.findViewById(R.id.customdlg_sdk_TXT_Info);
		
		Button yesButton = (Button)dialog.findViewById(R.id.customdlg_BTN_yes);
		yesButton.setOnClickListener(new PinInputClickListener(this, infotext, dialog));
		
		Button noButton = (Button)dialog.findViewById(R.id.customdlg_BTN_no);
		noButton.setOnClickListener(new PinInputCancelClickListener(this, dialog));
		
		dialog.show();
		
	}
	
	/**
	 * Request code 0 is the only case handled. A cancelled result shows a notice that Bluetooth
	 * must be enabled, and any other result asks the controller to connect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {
				Dialog dialog = MessageUtil.createCustomDialog(BaseDeviceActivity.this, dialogTitle, "bluetooth should be enabled to perform cardsale", MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, getString(R.string.ok), "");
				Button yesButton = (Button)dialog.findViewById(R.id.customdlg_sdk_BTN_yes);
				yesButton.setOnClickListener(new CloseDialogClickListener(this, dialog));
				dialog.show();				
			} else {
				if (deviceController != null) {
					deviceController.connect();
				}
			}
		} 
	}
	
	/**
	 * Three cases. With no controller, or one still connecting, a wait notice is shown. If the
	 * device is absent, a dialog is shown whose button goes to a connect listener. Otherwise
	 * CHECKCARD starts a swipe-or-insert check, and any other action, START included, requests
	 * device info.
	 */
	public void startAction(DeviceAction action) {
		if (deviceController == null || deviceController.getDeviceConnectionState() == DeviceConnection.CONNECTING) {
			Dialog dialog = MessageUtil.createDefaultDialog(BaseDeviceActivity.this, dialogTitle, this.getResources().getString(R.string.mswisepadview_connecting_to_wisepad_if_its_taking_longer_than_usual_please_restart_the_wisepad_and_try_reconnecting), MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
			Button yesButton = (Button)dialog.findViewById(R.id.customdlg_sdk_BTN_yes);
			yesButton.setOnClickListener(new DismissDialogClickListener(this, dialog));
			dialog.show();					
		} else if (deviceController != null && !deviceController.isDevicePresent()) {
			String msg = getString(R.string.mswisepadview_wisepad_not_connected_please_make_sure_that_the_wisepad_is_switched_on);
			Dialog dialog = MessageUtil.createCustomDialog(BaseDeviceActivity.this, dialogTitle, msg, MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, getString(R.string.ok), "");
			Button yesButton = (Button)dialog.findViewById(R.id.customdlg_sdk_BTN_yes);
			yesButton.setOnClickListener(new ConnectDeviceClickListener(this, dialog));
			dialog.show();
		} else if (deviceController != null) {
			if (action == DeviceAction.CHECKCARD) {
				deviceController.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
			} else {
				deviceController.getDeviceInfo();
			}
		}
	}
	
	public abstract void onCheckCardStarted();
	
	public abstract void onConnectionChanged(DeviceConnection state);
	
	/**
	 * Empty by default; subclasses override it to use the data from onReturnDeviceInfo.
	 */
	public void onDeviceInfoReceived(Hashtable<String, String> deviceInfo) {
	}
	
	public abstract void onSetAmountRequested();
	
	public abstract void onCardOnlineReady();

	public abstract void showMessage(String message);
	
	public abstract void showStatus(String status);
	
	public abstract void onCardWaiting();
	
	/**
	 * Call when bind service successfully 
	 */
	private ServiceConnection serviceConnection = new DeviceServiceConnection(this);

	/**
	 * Shows application names with a radio image; titles and yesno must be parallel lists of equal
	 * length, because getView indexes both by position.
	 */
	public class CardListAdapter extends BaseAdapter {
		ArrayList<String> titles = null;
		ArrayList<String> yesno = null;
		Context c;
		
		public CardListAdapter(Context c, ArrayList<String> titles_, ArrayList<String> yesno_) {
			titles = titles_;
			yesno = yesno_;
			this.c = c;
		}
		
		@Override
		public int getCount() {
			// The row count comes from titles only, so a shorter yesno list would fail when a row
			// is drawn.
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item objects or ids; selection is tracked only through the yesno list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, so its title and radio image are set again for each
			// position.
			View lstitem = convertView;
			if (lstitem == null) {
				LayoutInflater ll = LayoutInflater.from(c);
				lstitem = ll.inflate(R.layout.msuae_appcustomlstitem, null);
			}
			TextView txttitle = (TextView)lstitem.findViewById(R.id.appcustomlistitem_TXT_title);
			// A null title leaves the reused row's earlier text in place.
			if (titles.get(position) != null) {
				txttitle.setText(titles.get(position));
			}
			ImageView imgradio = (ImageView)lstitem.findViewById(R.id.appcustomlistitem_IMG_radiobutton);
			// Only "no", in any letter case, shows the inactive radio; any other value, such as
			// "yes", shows it active.
			if (yesno.get(position).equalsIgnoreCase("no")) {
				imgradio.setBackgroundResource(R.drawable.msuae_radio_button_inactive);
			} else {
				imgradio.setBackgroundResource(R.drawable.msuae_radio_button_active);
			}
			return lstitem;
		}
	}

}
