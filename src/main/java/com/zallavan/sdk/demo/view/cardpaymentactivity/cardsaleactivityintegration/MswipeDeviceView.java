package com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.dravator.uaesdk.data.CardData;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.DeviceTransactionState;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.zallavan.sdk.demo.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**This will be device activity file which contains all the update methods for the device
 * It extends Activity which is base class for all activities
 */
public class MswipeDeviceView extends Activity {

  //forward declaration for device controller library class
  public MSDeviceController mMSDeviceController = null;

  //deivce observer
  public MSDeviceObserver mMSDeviceObserver = null;

  //progress dialog
  ProgressDialog mProgressDialog = null;

  //flag to check the binding the device service
  public boolean mIsMSDeviceConnectionServiceBound;

  //forward declaration for card reading data dto
  public CardData mCardData = new CardData();

  //sale dialog title
  public String mCardSaleDlgTitle = "";

  //init device connection
  public boolean mAutoConnect = false;

  //determines the card has to be check after device connection
  public boolean mCallCheckCardAfterConnection = true;

  //multi device list
  public boolean mShowMultiDeviceList = true;


  //auto update flag for firmware
  public boolean mAllowFirmwareUpdatge = false;

  //flag to check whether the device connect has been called
  protected boolean isConnetCalled = false;

  //pin bypass flag
  public boolean mIsPinBypassed = false;

  //amex security code
  public String mAmexSecurityCode = "";

  //handler that runs the deferred service bind
  private final Handler mBindHandler = new Handler();

  /**
   * on create will be called only when the activity is created
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      //invoking keep screen on API to avoid screen-sleep
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    } catch (Exception e) {
    }
    //forward declaration of observer class
    mMSDeviceObserver = new MSDeviceObserver();
  }

  public void showProgressDialog(){

    // Each call creates a new dialog and replaces the reference, so dismissProgressDialog only
    // dismisses the most recent one.
    mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage(getString(R.string.processing));
      mProgressDialog.show();
  }

  public void dismissProgressDialog(){
    if( mProgressDialog != null){
      mProgressDialog.dismiss();
    }
  }
  /**
   * On start initiating the service to bind with controller.
   * **/
  @Override
  protected void onStart() {
    // Binding is deferred by one second on a main-thread Handler. Any exception thrown while
    // binding is swallowed, which leaves mMSDeviceController null so every request method below
    // does nothing.
    android.os.Handler h = mBindHandler;
    h.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          doBindMswipeDeviceService();
        } catch (Exception e) {
        }
      }
    }, 1000);
    // super.onStart runs immediately, while the bind itself happens only after the delay.
    super.onStart();
  }


  /**
   * On stop unbinding the controller service from the activity.
   * **/
  @Override
  protected void onStop() {
    mBindHandler.removeCallbacksAndMessages(null);
    try {
      doUnbindMswipeDeviceService();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    super.onStop();
  }

  /**
   * This method will initiate the controller service by binding the service with the activity context.
   * */
  void doBindMswipeDeviceService() {
    // BIND_AUTO_CREATE starts the service if it is not running. The controller reference becomes
    // available only later, in onServiceConnected.
    mIsMSDeviceConnectionServiceBound = bindService(new Intent(this,
      MSDeviceController.class), mMSDeviceControllerService, Context.BIND_AUTO_CREATE);

  }
  /**
   * This method will be destroy the controller service by unbinding the service with the activity context.
   * **/
  public void doUnbindMswipeDeviceService() {
    // Unbinding is guarded by the flag set when bindService succeeds, so calling this when no
    // bind was made does nothing.
    if (mIsMSDeviceConnectionServiceBound) {
      unbindService(mMSDeviceControllerService);
      mIsMSDeviceConnectionServiceBound = false;
    }
  }
  /**
   * initialize the service connection
   * */
  private ServiceConnection mMSDeviceControllerService = new ServiceConnection() {

    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
      try {
        // The cast expects MSDeviceController.LocalBinder from a service in this process. Any
        // other binder throws ClassCastException, which the empty catch swallows, so both the
        // controller and the bound flag keep their previous values.
        MSDeviceController.LocalBinder binder = (MSDeviceController.LocalBinder) service;
        mMSDeviceController = binder.getService();
        // The bound flag is set before the null check, so onStop will unbind even when getService
        // returned null.
        mIsMSDeviceConnectionServiceBound = true;
        // mAutoConnect and mCallCheckCardAfterConnection are read only here. A subclass must set
        // them before the service connects, which happens no earlier than one second after
        // onStart.
        if( mMSDeviceController != null ){
          //initialize the controller  with observer, auto reconnect and to determine the check card requires or not
          mMSDeviceController.initDeviceController(mMSDeviceObserver, mAutoConnect, mCallCheckCardAfterConnection,
              MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT_OR_TAP);
        }
      } catch (Exception e) {
      }
    }

    public void onServiceDisconnected(ComponentName className) {
      // Android calls this when the service connection is lost, not on unbindService. Clearing the
      // controller makes every guarded request below skip until the next bind.
      mIsMSDeviceConnectionServiceBound = false;
      mMSDeviceController = null;
    }
  };

  /**
   * initiate the connection for the device
   * */
  public void initiateDeviceConnection(){
    //if the device connect not called
    if( isConnetCalled == false ) {
      //call the device controller connect method
      if (mMSDeviceController != null) {
        mMSDeviceController.connect();
      }
      // The flag is set whether or not a controller was present, so this method attempts connect
      // at most once per activity instance.
      isConnetCalled = true;
    }
  }

  /**
   * Method to get the connection state
   * @return returns the connection state of the device
   * */
  public DeviceConnection getDeviceConnectionState()
  {
    //get the device connection state
    if( mMSDeviceController != null) {
      return mMSDeviceController.getDeviceConnectionState();
    }
    // Without a bound controller this reports NOT_CONNECTED, so callers cannot tell a missing
    // service from a disconnected reader.
    return  DeviceConnection.NOT_CONNECTED;
  }

  /**
   * get the device transaction state
   * @return returns the device transaction  state
   * */
  public DeviceTransactionState getDeviceTransactionState()
  {
    if( mMSDeviceController != null) {
      return mMSDeviceController.getDeviceTransactionState();
    }
    // Without a bound controller the transaction state falls back to State_Ready.
    return  DeviceTransactionState.State_Ready;
  }
  /**
   * Method to set the device waiting for card, it will be called when a card is being swiped or inserted.
   * Empty method will be oveeride by the child activity.
   * */
  public void setDeviceWaitingForCardResult(){}

  /**
   * Method to set the device amount.
   * Empty method will be override by the child activity has the device amount will be passed from the child activity.
   * */
  public void setDeviceAmount(){}

  /**
   * Method to set the connection result of the device
   * @param connectionResult returns the connection result states
   *
   * */
  public void setDeviceConnectionStateResult(DeviceConnection connectionResult){}

  /**
   * Method to set the state information of the device like connecting , connected etc..
   * @param  deviceStateInfo returns the device initial state
   * */
  public void setDeviceStateInfo(String deviceStateInfo ){}

  /**
   * Method to set the device error state , if will called when an error is occurs in the card reading etc,
   * */
  public void setDeviceStateErrorInfo(String deviceStateErrorInfo ){}

  /**
   * Method to set the device information
   * */
  public void setDeviceDeviceInfo(Hashtable<String,String> paramHashtable){}

  /**
   * Method to call the process card sale online if needed
   * */
  public void processCardSaleOnline(){
  }

  /**
   * Method to show the card details if needed
   * */
  public void showCardDetails(){
  }

  //***********************************************************************************************//
  /** Methods for initiating the device transactions
   * */
  //**************************************************************************************************


  /**
   * Request check card which is used for make all type of transaction.
   * */
  public void requestCheckCard()
  {
    if( mMSDeviceController != null) {
      // The bypass flag is cleared before each new card check so a bypass from the previous card
      // does not carry over.
      mIsPinBypassed = false;
      // The mode requested here is SWIPE_OR_INSERT, which does not include tap, unlike the mode
      // given to initDeviceController.
      mMSDeviceController.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
    }
  }

  /**
   * to cancel the card transaction process. which has to be called whenever a user try to cancel the process.
   * it will send a cancel request to the controller to to cancel the card calling operation.
   * */
  public void requestCancelOnlineProcess()
  {
    if( mMSDeviceController != null) {
      // The cancel request is sent only when a controller is bound; otherwise this call does
      // nothing.
      mMSDeviceController.cancelOnlineProcess();
    }
  }
  /**
   * Use this method to get the device specific information.
   * The call back will be returned to the  observer onReturnDeviceInfo
   *
   * **/
  public void requestDeviceInfo()
  {
    if( mMSDeviceController != null) {
      // The result arrives asynchronously in onReturnDeviceInfo, which forwards it to
      // setDeviceDeviceInfo.
      mMSDeviceController.getDeviceInfo();
    }
  }

  /***
   * Use this method disconnect the device from the service.
   * */

  public void requestDisconnect()
  {
    if( mMSDeviceController != null) {
      mMSDeviceController.disconnect();
    }
  }

  /**
   * Action to perform on the device once it is connected and present.
   * */
  public enum AutoInitiationDevice
  {
    /**
     * processDeviceConnetionWithAutoInitiation distinguishes only CHECKCARD from the other two
     * constants.
     */
    CHECKCARD,
    START,
    DEVICE_INFO,
  }

  /**
   * Initiates the requested action if the device is connected and present, otherwise informs the user.
   * */
  public void processDeviceConnetionWithAutoInitiation(AutoInitiationDevice autoInitiationDevice){

    // A null controller or a CONNECTING state both fall to the else branch. There the user only
    // sees the "connecting" alert, and no card check or reconnect is started.
    if( mMSDeviceController != null && (mMSDeviceController.getDeviceConnectionState() != DeviceConnection.CONNECTING)) {
        // When the device is not present, Ok triggers a reconnect. Cancel only closes the dialog
        // and leaves the device disconnected.
        if(( mMSDeviceController != null) && (mMSDeviceController.isDevicePresent()==false)) {
          String message = getString(R.string.msdeviceview_device_not_connected_please_make_sure_that_the_device_is_switched_on);
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(message);
          builder.setCancelable(false);

          builder.setPositiveButton(
              "Ok",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                  //get the device connection
                  if (mMSDeviceController != null) {
                    // Reconnect calls connect directly and does not check isConnetCalled, so it
                    // still works after initiateDeviceConnection has already run.
                    mMSDeviceController.connect();
                  }
                }
              });

          builder.setNegativeButton(
              "Cancel",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }
              });

          AlertDialog alert = builder.create();
          alert.show();
        }else{
          //call the api for initiate the transaction
          if(autoInitiationDevice == MswipeDeviceView.AutoInitiationDevice.CHECKCARD){
            //request the check card call , it can be call for all type of transaction
            //call the request device check card prcess
            if( mMSDeviceController != null) {
              mMSDeviceController.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
            }
          }else{
            //get the device information , which will be returned to the onReturnDeviceInfo which is the callback of the device observer
            if( mMSDeviceController != null) {
              mMSDeviceController.getDeviceInfo();
            }
          }
        }

    }else{
        String message = getResources().getString(R.string.msdeviceview_connecting_to_device_if_its_taking_longer_than_usual_please_restart_the_device_and_try_reconnecting);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(
            "Ok",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
    }
  }

  /**
   * Device observer class which observe tha device controller and it will be get the contrlloer data in the below methods
   * **/
  class MSDeviceObserver implements MSDeviceControllerResponseListener {



    /**
     * call back method of the observer which can be return the device connection state
     * @param connection
     * return the device connection state
     * */
    @Override
    public void onReturnDeviceConnection(DeviceConnection connection)
    {
      ///call back method for the device connection
      if (connection == DeviceConnection.CONNECTED) {
        //set the message for the connected state
        setDeviceConnectionStateResult(DeviceConnection.CONNECTED);
      } else if (connection == DeviceConnection.CONNECTING) {
        //set the message for the connecting state
        setDeviceConnectionStateResult(DeviceConnection.CONNECTING);
      } else if (connection == DeviceConnection.DEVICE_DETECTED) {
        //set the message for the device detected state
        setDeviceConnectionStateResult(DeviceConnection.DEVICE_DETECTED);
      } else if (connection == DeviceConnection.DEVICE_NOT_FOUND) {
        //set the message for the device not found in the device list
        setDeviceConnectionStateResult(DeviceConnection.DEVICE_NOT_FOUND);
      } else if (connection == DeviceConnection.NOT_CONNECTED) {
        //set the message for not connected state
        setDeviceConnectionStateResult(DeviceConnection.NOT_CONNECTED);
      } else if (connection == DeviceConnection.DIS_CONNECTED) {
        //set the message for the disconnected state
        setDeviceConnectionStateResult(DeviceConnection.DIS_CONNECTED);
      }
    }


    /**
     * call back method of the observer to notify the check card progress
     * @param checkCardProcess returns the progress information of the card calling operation
     * @param dataList returns the application list in case of the emv cards
     * */
    @Override
    public void onRequestDeviceCheckCardProcess(CheckCardProcess checkCardProcess, ArrayList<String> dataList)
    {
      // This branch only runs for WAITING_FOR_CARD. The prompt is chosen from the controller's
      // current getCheckCardProcess, not from the argument, and if no listed value matches, no
      // prompt text is set.
      if(checkCardProcess == CheckCardProcess.CheckCardProcess_WAITING_FOR_CARD){
        mIsPinBypassed = false;
        //set the message for the waiting for the card info
        setDeviceWaitingForCardResult();
        if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE) {
          setDeviceStateInfo("please swipe card");
        } else if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT) {
          setDeviceStateInfo("please insert card");
        } else if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_TAP) {
          setDeviceStateInfo("please tap card");
        } else if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT) {
          setDeviceStateInfo("please swipe or insert card");
        } else if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_TAP) {
          setDeviceStateInfo("please swipe or tap card");
        } else if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT_OR_TAP) {
          setDeviceStateInfo("please insert or tap card");
        } else if (mMSDeviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT_OR_TAP) {
          setDeviceStateInfo("please swipe or insert or tap card");
        }
      }else if(checkCardProcess == CheckCardProcess.CheckCardProcess_SET_AMOUNT){
        //set the amount . it will be called by Emv Cards
        setDeviceAmount();
        //set the message for the processing
        setDeviceStateInfo(getString(R.string.processing));
      }else if(checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD){
        //set returns the pin entry for the magstripe card , which will be entered on the device.
        setDeviceStateInfo(getString(R.string.please_enter_pin_on_device_or_press_enter_green_key_to_bypass_pin));
      }else if(checkCardProcess == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD){
        //set returns the pin entry for the icc card , which will be entered on the device.
        setDeviceStateInfo(getString(R.string.please_enter_pin_on_device_or_press_enter_green_key_to_bypass_pin));
      }else if(checkCardProcess == CheckCardProcess.CheckCardProcess_SELECT_APPLICATION){
        setDeviceStateInfo(getString(R.string.please_select_app));
        // A single application is selected automatically as index 0. With several, the index the
        // user clicks is passed to selectApplication, so the adapter order must match the dataList
        // order. An empty list also reaches the dialog, which then has no entries.
        if(dataList.size() == 1){
          if (mMSDeviceController != null) {
            mMSDeviceController.selectApplication(0);
          }
        }else {
          AlertDialog.Builder builderSingle = new AlertDialog.Builder(MswipeDeviceView.this);
          builderSingle.setIcon(R.drawable.mswipe_icon);
          builderSingle.setTitle(getResources().getString(R.string.please_select_app));
          final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MswipeDeviceView.this, R.layout.mswipe_simple_list_item);

          // Items are added in dataList order so that "which" in the click handler maps back to
          // the position the controller supplied.
          for (int i = 0; i < dataList.size(); i++) {
            arrayAdapter.add(dataList.get(i));
          }
          // Cancel dismisses the chooser without calling selectApplication.
          builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (mMSDeviceController != null) {
               mMSDeviceController.selectApplication(which);
              }
              dialog.dismiss();
            }
          });
          builderSingle.show();
        }
      }
    }

    /**
     * call back method of the observer to notify the check card results in error state
     * @param checkCardResults returns the error states for the card transactions , which will be handled
     *  thorough this method.
     * @param paramHashtable returns the information for currently occurred error. and the card information is parsed
     *                       and returned in the form of hash table
     * */
    @Override
    public void onReturnDeviceOfflineCardTransactionResults(CheckCardProcessResults checkCardResults, Hashtable<String,Object> paramHashtable)
    {
      if (checkCardResults == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS) {
        //get the data from the hashtable which is holding the returned data
        mCardData = (CardData) paramHashtable.get("cardData");
        if(mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.ICC_CARD ){
          showCardDetails();
        }else if(mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_CARD ){
          showCardDetails();
        }else if(mCardData.getCardSchemeResults() == CARDSCHEMERRESULTS.MAG_AMEXCARD ){
          showAmexPinEntry();
        }
      }else if (checkCardResults == CheckCardProcessResults.NO_CARD) {
        setDeviceStateErrorInfo(getString(R.string.no_card_detected));
      } else if (checkCardResults == CheckCardProcessResults.NOT_ICC) {
        setDeviceStateErrorInfo(getString(R.string.card_inserted));
      } else if (checkCardResults == CheckCardProcessResults.BAD_SWIPE) {
        setDeviceStateErrorInfo(getString(R.string.bad_swipe));
      } else if (checkCardResults == CheckCardProcessResults.MAG_HEAD_FAIL) {
        setDeviceStateErrorInfo(getString(R.string.mag_head_fail));
      } else if (checkCardResults == CheckCardProcessResults.USE_ICC_CARD) {
        setDeviceStateErrorInfo(getString(R.string.please_use_chip_card));
      } else if (checkCardResults == CheckCardProcessResults.PIN_ENTERED) {
        setDeviceStateInfo(getString(R.string.pin_entered));
      } else if (checkCardResults == CheckCardProcessResults.PIN_BYPASS) {
        // This is the only place mIsPinBypassed becomes true. It stays true until the next
        // requestCheckCard call or WAITING_FOR_CARD callback resets it.
        mIsPinBypassed = true;
        setDeviceStateInfo(getString(R.string.bypass));
      } else if (checkCardResults == CheckCardProcessResults.PIN_CANCEL) {
        setDeviceStateErrorInfo(getString(R.string.pin_canceled));
      } else if (checkCardResults == CheckCardProcessResults.PIN_TIMEOUT) {
        setDeviceStateErrorInfo(getString(R.string.pin_timeout));
      } else if (checkCardResults == CheckCardProcessResults.PIN_UNKNOWN_ERROR) {
        setDeviceStateErrorInfo(getString(R.string.key_error));
      } else if (checkCardResults == CheckCardProcessResults.PIN_Asterisk) {
        // PIN_Asterisk carries the masked PIN display in the "key" entry and is shown as info, not
        // as an error.
        String astreik = (String) paramHashtable.get("key");
        setDeviceStateInfo(astreik);
      } else if (checkCardResults == CheckCardProcessResults.PIN_WRONG_PIN_LENGTH) {
        setDeviceStateErrorInfo(getString(R.string.pin_wrong_pin_length));
      } else if (checkCardResults == CheckCardProcessResults.PIN_INCORRECT_PIN) {
        setDeviceStateErrorInfo(getString(R.string.no_pin));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_TERMINATED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_terminated));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_DECLINED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_declined));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT) {
        setDeviceStateErrorInfo(getString(R.string.transaction_cancel));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CAPK_FAIL) {
        setDeviceStateErrorInfo(getString(R.string.transaction_capk_fail));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_NOT_ICC) {
        setDeviceStateErrorInfo(getString(R.string.transaction_not_icc));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_SELECT_APP_FAIL) {
        setDeviceStateErrorInfo(getString(R.string.transaction_app_fail));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_DEVICE_ERROR) {
        setDeviceStateErrorInfo(getString(R.string.transaction_device_error));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_APPLICATION_BLOCKED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_application_blocked));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_ICC_CARD_REMOVED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_icc_card_removed));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CARD_BLOCKED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_card_blocked));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CARD_NOT_SUPPORTED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_card_not_supported));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_CONDITION_NOT_SATISFIED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_condition_not_satisfied));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_INVALID_ICC_DATA) {
        setDeviceStateErrorInfo(getString(R.string.transaction_invalid_icc_data));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_MISSING_MANDATORY_DATA) {
        setDeviceStateErrorInfo(getString(R.string.transaction_missing_mandatory_data));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_NO_EMV_APPS) {
        setDeviceStateErrorInfo(getString(R.string.transaction_no_emv_apps));
      } else if (checkCardResults == CheckCardProcessResults.CANCEL_CHECK_CARD) {
        setDeviceStateErrorInfo(getString(R.string.canceled_please_try_again));
      } else if (checkCardResults == CheckCardProcessResults.TRANSACTION_FAILED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_failed));
      } else {
        setDeviceStateErrorInfo(getString(R.string.unknown_error));
      }
    }

    /**
     * Device call back method for error calling
     * @param errorState returns the error state which occurred when performing the device operations.
     * @param errorMsg returns the error message.
     * */
    @Override
    public void onError(Error errorState, String errorMsg)
    {
      String msg;
        // Each controller error maps to one string shown through setDeviceStateErrorInfo.
        // Unmatched values show the unknown error text.
        if (errorState == MSDeviceControllerResponseListener.Error.UNKNOWN) {
            msg = getString(R.string.unknown_error);
        } else if (errorState == MSDeviceControllerResponseListener.Error.CMD_NOT_AVAILABLE) {
            msg = getString(R.string.command_not_available);
        } else if (errorState == MSDeviceControllerResponseListener.Error.TIMEOUT) {
            msg = getString(R.string.device_no_response);
        } else if (errorState == MSDeviceControllerResponseListener.Error.DEVICE_BUSY) {
            msg = getString(R.string.device_busy);
        } else if (errorState == MSDeviceControllerResponseListener.Error.INPUT_OUT_OF_RANGE) {
            msg = getString(R.string.out_of_range);
        } else if (errorState == MSDeviceControllerResponseListener.Error.INPUT_INVALID_FORMAT) {
            msg = getString(R.string.invalid_format);
        } else if (errorState == MSDeviceControllerResponseListener.Error.INPUT_INVALID) {
            msg = getString(R.string.input_invalid);
        } else if (errorState == MSDeviceControllerResponseListener.Error.CASHBACK_NOT_SUPPORTED) {
            msg = getString(R.string.cashback_not_supported);
        } else if (errorState == MSDeviceControllerResponseListener.Error.CRC_ERROR) {
            msg = getString(R.string.crc_error);
        } else if (errorState == MSDeviceControllerResponseListener.Error.COMM_ERROR) {
          msg = getString(R.string.comm_error);
        } else if (errorState == MSDeviceControllerResponseListener.Error.FAIL_TO_START_BT) {
          msg = getString(R.string.fail_to_start_bluetooth_v2);
        } else if (errorState == MSDeviceControllerResponseListener.Error.FAIL_TO_START_AUDIO) {
          msg = getString(R.string.fail_to_start_audio);

        } else if (errorState == Error.COMM_LINK_UNINITIALIZED) {
            msg = getString(R.string.comm_link_uninitialized);
        } else {
            msg = getString(R.string.unknown_error);
        }

      setDeviceStateErrorInfo(msg);
    }
    /**
     * request to display the transaction status during the online processing which has to be informed to the end user
     * @param displayText returns the display text for the current status of the transactions
     * */
    @Override
    public void onRequestDisplayWispadStatusInfo(DisplayText displayText)
    {
      // Approvals and prompts go to setDeviceStateInfo, while refusals, failures and low battery
      // go to setDeviceStateErrorInfo. Display texts not listed here are ignored.
      if (displayText == DisplayText.APPROVED) {
        setDeviceStateInfo(getString(R.string.approved));
      } else if (displayText == DisplayText.CALL_YOUR_BANK) {
        setDeviceStateErrorInfo(getString(R.string.call_your_bank));
      } else if (displayText == DisplayText.DECLINED) {
        setDeviceStateErrorInfo(getString(R.string.decline));
      } else if (displayText == DisplayText.ENTER_PIN_BYPASS) {
        setDeviceStateInfo(getString(R.string.please_enter_pin_on_device_or_press_enter_green_key_to_bypass_pin));
      } else if (displayText == DisplayText.ENTER_PIN) {
        setDeviceStateInfo(getString(R.string.enter_pin));
      } else if (displayText == DisplayText.INCORRECT_PIN) {
        setDeviceStateErrorInfo(getString(R.string.incorrect_pin));
      } else if (displayText == DisplayText.INSERT_CARD) {
        setDeviceStateInfo(getString(R.string.insert_card));
      } else if (displayText == DisplayText.NOT_ACCEPTED) {
        setDeviceStateErrorInfo(getString(R.string.not_accepted));
      } else if (displayText == DisplayText.PIN_OK) {
        setDeviceStateInfo(getString(R.string.pin_ok));
      } else if (displayText == DisplayText.PLEASE_WAIT) {
        // PLEASE_WAIT is suppressed while the transaction state is State_Pin_Entry_Results, so the
        // message shown for the PIN entry result stays on screen.
        if(getDeviceTransactionState() != DeviceTransactionState.State_Pin_Entry_Results){
          setDeviceStateInfo(getString(R.string.wait));
        }
      } else if (displayText == DisplayText.REMOVE_CARD) {
        setDeviceStateInfo(getString(R.string.remove_card));
      } else if (displayText == DisplayText.USE_MAG_STRIPE) {
        setDeviceStateErrorInfo(getString(R.string.use_mag_stripe));
      } else if (displayText == DisplayText.TRY_AGAIN) {
        setDeviceStateErrorInfo(getString(R.string.try_again));
      } else if (displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) {
        setDeviceStateErrorInfo(getString(R.string.refer_payment_device));
      } else if (displayText == DisplayText.TRANSACTION_TERMINATED) {
        setDeviceStateErrorInfo(getString(R.string.transaction_terminated));
      } else if (displayText == DisplayText.PROCESSING) {
        setDeviceStateInfo(getString(R.string.processing));
      }else if (displayText == DisplayText.LAST_PIN_TRY) {
        setDeviceStateErrorInfo(getString(R.string.last_pin_try));
      }else if(displayText == DisplayText.SELECT_ACCOUNT){
        setDeviceStateInfo(getString(R.string.select_account));
      }else if(displayText == DisplayText.LOW){
        setDeviceStateErrorInfo(getString(R.string.battery_low));
      }else if(displayText == DisplayText.CRITICALLY_LOW){
        setDeviceStateErrorInfo(getString(R.string.battery_critically_low));
      }
    }

    /**
     * Call backk method for retrieving the device information
     * @param deviceInfo returns the device information which will retrieved and parsed in the device controller and
     *                   it is return in the form of hash table. which has to be shown to the end user
     * */
    @Override
    public void onReturnDeviceInfo(Hashtable<String,String> deviceInfo) {
      //set the device information
      setDeviceDeviceInfo(deviceInfo);
    }

    /**
     * The NFC callbacks are required by the listener interface but are ignored in this activity.
     */
    @Override
    public void onReturnNfcDetectCardResult(NfcDetectCardResult checkCardResult,Hashtable<String,Object> decodeData)
    {
    }

    @Override
    public void onReturnNfcDataExchangeResult(boolean isSuccess,Hashtable<String,String> decodeData)
    {
    }

  }

  /***
   * show pin entry for the amex
   * */
  public void showAmexPinEntry(){
    AlertDialog.Builder builder = new AlertDialog.Builder(MswipeDeviceView.this);
    builder.setTitle("card sale");
    builder.setCancelable(false);
    final EditText input = new EditText(this);
    // The password variation masks the code as it is typed. The input class is text, so non-digit
    // characters can be entered, and only the length is checked.
    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    input.setHint("amex card security pin");
    input.setHintTextColor(Color.LTGRAY);
    builder.setView(input);
    builder.setPositiveButton(
        "OK",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The trimmed input must be exactly 4 characters. For example, " 1234 " is accepted as
            // "1234". "123" only shows a toast, and processCardSaleOnline is not called.
            if (input.getText().toString().trim().length() != 4) {
              // A duration of 1 is the value of Toast.LENGTH_LONG.
              Toast.makeText(MswipeDeviceView.this, getResources().getString(R.string.invalid_pin_input_should_be_4_digits_in_length), Toast.LENGTH_LONG).show();
            } else {
              dialog.dismiss();
              // The code is stored before processCardSaleOnline runs so the subclass can read
              // mAmexSecurityCode there.
              mAmexSecurityCode = input.getText().toString().trim();
              processCardSaleOnline();
            }
          }
        });

    builder.setNegativeButton(
        "Cancel",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Cancel leaves mAmexSecurityCode unchanged and never calls processCardSaleOnline.
            dialog.cancel();
          }
        });
    builder.show();
  }

  /**
   * reconnects the device when an activity started with request code 0 returns.
   * @param requestCode
   * @param resultCode
   * @param data
   * **/

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only request code 0 triggers a reconnect. The result code and intent data are not examined,
    // and other request codes are ignored here.
    if (requestCode == 0) {
      if (mMSDeviceController != null) {
        // This calls connect directly, independent of isConnetCalled.
        mMSDeviceController.connect();
      }
    }
  }
}
