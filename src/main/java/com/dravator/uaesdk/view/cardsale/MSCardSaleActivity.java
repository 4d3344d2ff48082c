/*
 * Drives one card payment on an attached card reader, as a plain card sale, cash at POS, preauth
 * or EMI sale chosen by boolean intent extras. onCreate lays out the screen, and LoadExtrasTask
 * copies the intent extras into fields, sets the amount on the device and connects to it. Device
 * callbacks such as showStatus, showMessage, onConnectionChanged and onCardOnlineReady then switch
 * the screen between the swipe/PIN, card details and EMI terms layouts. onCardWaiting sends the
 * sale to MSServiceController, and ServiceResponseListener handles the reply. Closing goes through
 * startTask, which runs CancelWaitTask once to set a result and finish.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.customviews.CustomProgressSDKAnimView;
import com.dravator.uaesdk.customviews.SDKProcessingDialog;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.DeviceTransactionState;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CheckCardProcess;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;
import com.dravator.uaesdk.view.CardBrand;

import java.util.Locale;

/**
 * deviceController, cardData, flagE, flagF, statusText, connectDevice, getConnectionState and
 * getTransactionState are not declared here and are inherited through BaseDeviceActivity.
 */
public class MSCardSaleActivity extends BaseDeviceActivity {

    /**
     * Four sibling screens. showSwipeLayout, showCardDetails and showReceiptDetails each make one
     * of them visible and hide the other three.
     */
    RelativeLayout swipeLayout, cardDetailsLayout;
    LinearLayout amexPinLayout;
    RelativeLayout emiTermsLayout;
    private SDKProcessingDialog dialog = null;
    /**
     * Amount fields start as empty strings rather than null and are filled in LoadExtrasTask.
     * saleAmount is what the device is given: the cash amount for cash sales, otherwise the amount
     * extra.
     */
    public String amount = "";
    public String saleAmount = "";
    public String cashAmount = "";
    public String mobileNumber = "";

    /**
     * Filled from the extra spelled "reciept" and passed unchanged to the online sale calls.
     */
    public String receiptOption = "";
    public String mailId = "";
    public String notes = "";

    /**
     * Filled from extras extra1 to extra10, in that order. All four online sale calls in
     * onCardWaiting pass them in the same order.
     */
    public String customData1 = "";
    public String customData2 = "";
    public String customData3 = "";
    public String customData4 = "";
    public String customData5 = "";
    public String customData6 = "";
    public String customData7 = "";
    public String customData8 = "";
    public String customData9 = "";
    public String customData10 = "";
    /**
     * Location strings from the latitude and longitude extras, sent as the last two values before
     * the listener in each online sale call.
     */
    public String latitude = "";
    public String longitude = "";
    public String title = "";
    /**
     * Bound in LoadExtrasTask, which overwrites the heading that setupViews chose with the title
     * extra.
     */
    public TextView headingText = null;
    ImageButton nextButton = null;
    public String invoiceNo = "";
    /**
     * Read from the production extra. Nothing else in this class reads it.
     */
    public boolean production = false;
    LinearLayout pinLayout = null;
    LinearLayout swipeOrInsertLayout = null;
    TextView enterPinText = null;
    TextView swipeProgressText = null;
    ImageView pinIcon = null;
    ImageView pinDot1, pinDot2, pinDot3, pinDot4;
    LinearLayout saleDetailsLayout = null;
    TextView cardHolderNameText = null;
    TextView cardNumberText = null;
    TextView expiryDateText = null;
    TextView amountMessageText = null;
    /**
     * Counts asterisk events in showStatus rather than taking the digit count the device reports.
     * It is reset by a zero status, by the PIN results state and by showMessage.
     */
    int pinDigitCount = 0;
    private CustomProgressSDKAnimView progressAnim = null;

    /**
     * Tells CancelWaitTask what to do when its wait ends or is cancelled. NO_TASK and
     * SHOW_SIGNATURE set no result and do not finish the activity there.
     */
    public enum TaskState {
        NO_TASK, STOP_CONNECTION, BACK_BUTTON, ONLINE_SUBMIT, SHOW_SIGNATURE
    }

    /**
     * The one pending close-delay task. onConnectionChanged cancels it to skip the rest of the
     * wait.
     */
    public CancelWaitTask waitTask = null;
    /**
     * Set by startTask before the task runs, because doInBackground reads it to choose the wait
     * length.
     */
    public TaskState taskState = TaskState.NO_TASK;
    /**
     * Set once by startTask and never cleared in this class, so only the first close request takes
     * effect.
     */
    public boolean taskStarted = false;
    /**
     * True from onCheckCardStarted until a connection change clears it. While true, a back press
     * needs a second press to cancel.
     */
    public boolean processing = false;

    /**
     * Set true only by showPinEntry, when the dots turn red. The other PIN and card states clear
     * it.
     */
    boolean pinEntryActive = false;

    /**
     * Time of the last back press that showed the press-twice toast. It is compared against now
     * plus a 2000 ms window.
     */
    private long lastBackPressTime = 0L;

    TextView totalAmountText = null;
    TextView progressMessageView = null;
    LinearLayout cancelLayout = null;
    boolean isCashSale = false;
    boolean isPreauthSale = false;
    boolean isEmiSale = false;


    /**
     * Expected first six card digits for an EMI sale, from the cardFirstSixDigit extra.
     * verifyCardAndShow compares them with the card that was read.
     */
    public String cardFirstSixDigits = "";
    /**
     * Amount text shown on screen, formatted to two decimals by setupViews when it parses as a
     * number.
     */
    String displayAmount = "";

    /* EMI transaction receipt */
    public String emiTenure = "";
    public String emiBankCode = "";
    public String emiRate = "";
    public String emiAmount = "";
    /**
     * Last card sale reply, set in ServiceResponseListener. setApprovedResult and
     * showReceiptDetails read it and need it to be non-null.
     */
    public CardSaleResponseData responseData = null;

    /**
     * Shows the status line with Next disabled and hides both the swipe/insert prompt and the PIN
     * dots. Each view is null-checked because the PIN views are bound only in showSwipeLayout.
     */
    final void showWaitingState() {
        if (nextButton != null) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.msuae_button_next_inactive);
        }

        if (progressMessageView != null) {
            progressMessageView.setVisibility(View.VISIBLE);
        }

        if (swipeOrInsertLayout != null) {
            swipeOrInsertLayout.setVisibility(View.GONE);
        }

        if (pinLayout != null) {
            pinLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Same as showWaitingState, except that Next is enabled with the active drawable. Used once
     * the device is disconnected or idle, so the user can retry.
     */
    private void showReadyState() {
        if (nextButton != null) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.msuae_button_next_active);
        }

        if (progressMessageView != null) {
            progressMessageView.setVisibility(View.VISIBLE);
        }

        if (swipeOrInsertLayout != null) {
            swipeOrInsertLayout.setVisibility(View.GONE);
        }

        if (pinLayout != null) {
            pinLayout.setVisibility(View.GONE);
        }

    }

    /* Returns the approved transaction to the caller and closes the screen. */
    final void setApprovedResult() {
        // The reply's RRN, auth code, TVR, TSI, receipt text and the whole response object go back
        // to the caller. ONLINE_SUBMIT then finishes the activity after the roughly 2 s wait,
        // keeping this RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("status", true);
        intent.putExtra("statusMessage", "transaction approved");
        intent.putExtra("RRNo", responseData.getRRNO());
        intent.putExtra("AuthCode", responseData.getAuthCode());
        intent.putExtra("TVR", responseData.getTVR());
        intent.putExtra("TSI", responseData.getTSI());
        intent.putExtra("receiptDetail", responseData.getStrReceiptData());
        intent.putExtra("cardSaleResponseData", responseData);
        setResult(RESULT_OK, intent);
        startTask(TaskState.ONLINE_SUBMIT);
    }

    /* Waits briefly, then finishes the activity according to the current task. */
    class CancelWaitTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Sleeps in 500 ms steps: four steps (about 2 s) normally, two (about 1 s) for
         * STOP_CONNECTION. Checking isCancelled each step lets cancel(true) end the wait early.
         */
        @Override
        protected Void doInBackground(Void... params) {
            int count = 0;
            int maxVal = 4;
            if (taskState == TaskState.STOP_CONNECTION) {
                maxVal = 2;
            }
            while (!isCancelled() && count < maxVal) {
                try {
                    // cancel(true) interrupts the sleep. The exception is swallowed, and the loop
                    // condition then sees isCancelled and exits.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }

                count++;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after a cancel. Doing the same work
            // here means a disconnect that cancels the wait still sets the result and closes the
            // screen.
            if (taskState == TaskState.BACK_BUTTON) {
                Intent intent = new Intent();
                intent.putExtra("status", false);
                intent.putExtra("statusMessage",
                        "transaction cancelled");
                intent.putExtra("errNo", 0);
                setResult(RESULT_CANCELED, intent);
                finish();
            } else if (taskState == TaskState.ONLINE_SUBMIT) {
                finish();
            } else if (taskState == TaskState.STOP_CONNECTION) {
                Intent intent = new Intent();
                intent.putExtra("status", false);
                intent.putExtra("statusMessage",
                        "transaction cancelled");
                intent.putExtra("errNo", 0);
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            // Cleared after finishing so a repeated callback finds no task to act on.
            taskState = TaskState.NO_TASK;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Normal end of the wait. BACK_BUTTON and STOP_CONNECTION return RESULT_CANCELED with
            // errNo 0, and ONLINE_SUBMIT keeps the result already set.
            if (taskState == TaskState.BACK_BUTTON) {
                Intent intent = new Intent();

                intent.putExtra("status", false);
                intent.putExtra("statusMessage",
                        "transaction cancelled");
                intent.putExtra("errNo", 0);
                setResult(RESULT_CANCELED, intent);
                finish();
            } else if (taskState == TaskState.ONLINE_SUBMIT) {

                finish();
            } else if (taskState == TaskState.STOP_CONNECTION) {

                Intent intent = new Intent();

                intent.putExtra("status", false);
                intent.putExtra("statusMessage",
                        "transaction cancelled");
                intent.putExtra("errNo", 0);
                setResult(RESULT_CANCELED, intent);
                finish();

            }

            taskState = TaskState.NO_TASK;
        }
    }

    /**
     * Asks the base activity to start the reader's check-card step.
     */
    public void startCheckCardAction() {
        startAction(BaseDeviceActivity.DeviceAction.CHECKCARD);
    }

    public boolean isProcessing() {
        return processing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.msuae_creditsale_view);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Read before setupViews, which picks the cash amount extra and the cash heading from it.
        isCashSale = getIntent().getBooleanExtra("isSaleWithCash", false);
        setupViews();

        isCashSale = getIntent().getBooleanExtra("isSaleWithCash", false);
        // The preauth and EMI flags are read only after setupViews has run, so they take effect
        // from here on.
        isPreauthSale = getIntent().getBooleanExtra("isPreauthSale", false);
        isEmiSale = getIntent().getBooleanExtra("isEmiSale", false);

        // LoadExtrasTask then reads the remaining extras on the UI thread and starts the device
        // connection.
        taskState = TaskState.NO_TASK;
        (new LoadExtrasTask()).execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isProcessing()) {
                // Two presses within 2000 ms cancel while a card is processing. For example, a
                // first press at t=10000 stores that time, and a second at t=11500 passes 12000 >
                // 11500 and stops the connection.
                if ((lastBackPressTime + 2000) > System.currentTimeMillis()) {
                    startTask(TaskState.STOP_CONNECTION);
                } else {
                    Toast.makeText(
                            (this),
                            getResources()
                                    .getString(
                                            R.string.processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction),
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            } else {
                // When no card is being processed, one press starts the cancelled close straight
                // away.
                startTask(TaskState.STOP_CONNECTION);
            }

            // Returning true consumes the back key, so the default finish never runs and the
            // result is set by CancelWaitTask.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setupViews() {
        String val = "";
        // Cash sales show the cash amount extra and the other sales show the amount extra. A
        // missing extra becomes an empty string.
        if (isCashSale) {
            val = (getIntent().getStringExtra("cashAmount") == null) ? ""
                    : getIntent().getStringExtra("cashAmount");
            ((TextView) findViewById(R.id.topbar_LBL_heading)).setText("cash at pos");
        } else if (isPreauthSale) {
            ((TextView) findViewById(R.id.topbar_LBL_heading)).setText("preauth sale");
            val = (getIntent().getStringExtra("amount") == null) ? ""
                    : getIntent().getStringExtra("amount");
        } else if (isEmiSale) {
            ((TextView) findViewById(R.id.topbar_LBL_heading)).setText("emi sale");
            val = (getIntent().getStringExtra("amount") == null) ? ""
                    : getIntent().getStringExtra("amount");
        } else {
            val = (getIntent().getStringExtra("amount") == null) ? ""
                    : getIntent().getStringExtra("amount");
        }
        displayAmount = "" + val;


        // A numeric value is shown with two decimals, for example "12.5" becomes "12.50". Text
        // that does not parse, such as "1,200", is shown as received.
        try {
            double v = Double.parseDouble(displayAmount);
            displayAmount = String.format(Locale.US, "%.2f", v);
        } catch (Exception ex) {
            displayAmount = "" + val;
        }

        ((RelativeLayout) findViewById(R.id.top_bar_REL_content))
                .setBackgroundColor(getResources().getColor(
                        R.color.uae_topbar_sdk_background));

        totalAmountText = (TextView) findViewById(R.id.creditsale_totalamountview_LBL_totalamount);
        // Seven or more characters switch to 40sp. For example, "1000.00" (7 characters) gets 40sp
        // and "999.99" gets 60sp.
        if (displayAmount.length() >= 7) {
            totalAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            totalAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        }
        totalAmountText.setText(displayAmount);

        cancelLayout = (LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel);
        cancelLayout.setVisibility(View.VISIBLE);
        // The cancel area in the top bar gets its click handler here, so the user can leave before
        // a card is read.
        cancelLayout
                .setOnClickListener(new CardSaleActionClickListener(this));

        progressMessageView = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);
        nextButton = (ImageButton) findViewById(R.id.creditsale_swiperview_BTN_swipe);
        // The Next button's listener is attached now, but the button stays disabled until
        // showReadyState enables it.
        nextButton
                .setOnClickListener(new ConnectClickListener(this));

        swipeLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_swipelayout);
        cardDetailsLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_carddetails);
        amexPinLayout = (LinearLayout) findViewById(R.id.creditsale_RLT_amexpinentry);
        emiTermsLayout = (RelativeLayout) findViewById(R.id.creditsale_RLT_emitermsconditions);

        /* Device connection status is shown here. */
        setStatusText(getString(R.string.connecting));
        // Must come after the four layouts above are found, since showSwipeLayout sets their
        // visibility.
        showSwipeLayout();
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.msuae_button_next_inactive);

    }

    private void showCardDetails() {
        cardDetailsLayout.setVisibility(View.VISIBLE);
        amexPinLayout.setVisibility(View.GONE);
        emiTermsLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);

        progressAnim = (CustomProgressSDKAnimView) findViewById(R.id.creditsale_details_LNL_progress);
        amountMessageText = (TextView) findViewById(R.id.creditsale_details_LBL_swipe_amtmsg);

        cardHolderNameText = (TextView) findViewById(R.id.creditsale_details_LBL_CardHolderName);
        cardNumberText = (TextView) findViewById(R.id.creditsale_details_LBL_CardNo);
        expiryDateText = (TextView) findViewById(R.id.creditsale_details_LBL_ExpiryDate);

        // The brand comes from the full card number and its first four digits. Each brand maps to
        // its own logo, and UNKNOWN gets a generic card image.
        CardBrand cardBrand = MessageUtil.detectCardBrand(cardData.getCreditCardNo(), cardData.getFirst4Digits());
        if (cardBrand == CardBrand.EXPRESS) {
            ((ImageView) findViewById(R.id.creditsale_details_IMG_card)).setImageResource(R.drawable.msuae_amex);
        } else if (cardBrand == CardBrand.VISA) {
            ((ImageView) findViewById(R.id.creditsale_details_IMG_card)).setImageResource(R.drawable.msuae_visa);
        } else if (cardBrand == CardBrand.MASTER) {
            ((ImageView) findViewById(R.id.creditsale_details_IMG_card)).setImageResource(R.drawable.msuae_mastercard);
        } else if (cardBrand == CardBrand.MAESTRO) {
            ((ImageView) findViewById(R.id.creditsale_details_IMG_card)).setImageResource(R.drawable.msuae_maestro);
        } else if (cardBrand == CardBrand.RUPAY) {
            ((ImageView) findViewById(R.id.creditsale_details_IMG_card)).setImageResource(R.drawable.msuae_rupay);
        } else if (cardBrand == CardBrand.UNKNOWN) {
            ((ImageView) findViewById(R.id.creditsale_details_IMG_card)).setImageResource(R.drawable.msuae_unknown_card);
        }

        // Same 7-character size rule as the total amount in setupViews.
        if (displayAmount.length() >= 7) {
            amountMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        } else {
            amountMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        }

        amountMessageText.setText(displayAmount);

        // Both card schemes show the same masked details: the holder name in lower case, expiry as
        // "xx/xx", and only the last four digits after "**** ".
        CARDSCHEMERRESULTS scheme = cardData.getCardSchemeResults();
        if (scheme == CARDSCHEMERRESULTS.MAG_CARD) {
            cardData.getExpiryDate();
            cardHolderNameText.setText(cardData.getCardHolderName()
                    .toLowerCase());
            expiryDateText.setText("xx" + "/" + "xx");
            cardNumberText.setText("**** " + cardData.getLast4Digits());
        } else {
            cardHolderNameText.setText(cardData.getCardHolderName()
                    .toLowerCase());
            expiryDateText.setText("xx" + "/" + "xx");
            cardNumberText.setText("**** " + cardData.getLast4Digits());
        }

        // The details screen is posted 100 ms later rather than run inline, so this layout is
        // shown first.
        Handler showDelayedActivityHandler = new Handler();
        showDelayedActivityHandler.postDelayed(new DelayedActivityRunnable(this), 100);
    }

    void showIccCardSale() {
        showSwipeLayout();
    }

    void showMagneticCardSale() {
        showSwipeLayout();
    }

    private void showSwipeLayout() {
        cardDetailsLayout.setVisibility(View.GONE);
        amexPinLayout.setVisibility(View.GONE);
        emiTermsLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);


        // PIN and prompt views are looked up again each time the swipe screen is shown.
        // showStatus, resetPinDots and the PIN dot methods need them bound.
        pinLayout = (LinearLayout) findViewById(R.id.creditsale_swiperview_layout_pin);
        swipeOrInsertLayout = (LinearLayout) findViewById(R.id.creditsale_swiperview_layout_swipeorinsert);
        enterPinText = (TextView) findViewById(R.id.creditsale_swiperview_TXT_enterpin);
        swipeProgressText = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);
        pinIcon = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_enterpin);
        pinDot1 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin1);
        pinDot2 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin2);
        pinDot3 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin3);
        pinDot4 = (ImageView) findViewById(R.id.creditsale_swiperview_IMG_amex_pin4);
        progressMessageView = (TextView) findViewById(R.id.creditsale_swiperview_EDT_swipe_progmsg);
        saleDetailsLayout = (LinearLayout) findViewById(R.id.creditsale_amountview_LNR_saledetails);

        // Whichever branch runs here, the current connection state goes to updateConnectionStatus,
        // which sets the matching text and button state.
        if (getConnectionState() != DeviceConnection.CONNECTED) {
            updateConnectionStatus(getConnectionState());
        } else if (getConnectionState() != DeviceConnection.CONNECTING) {
            updateConnectionStatus(getConnectionState());
        } else {
            if ((getTransactionState() == DeviceTransactionState.State_ICC_Online_Process)
                    || (getTransactionState() == DeviceTransactionState.State_MAG_Online_Process)) {

                verifyCardAndShow();
            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.msuae_button_next_inactive);
            }
        }

        // Once LoadExtrasTask has set flagF, the screen returns to the waiting state with the
        // connecting text, replacing what updateConnectionStatus just showed.
        if (flagF) {
            showWaitingState();
            setStatusText(getString(R.string.connecting));
        }
    }

    /**
     * Puts the PIN area back to its idle look: the icon is unpressed, the default prompt is shown
     * and all four dots are inactive.
     */
    private void resetPinDots() {
        pinIcon.setPressed(false);
        enterPinText.setText(getString(R.string.creditsale_swiperview_lable_enter_pin));
        pinDot1.setImageResource(R.drawable.msuae_imagecircle_inactive);
        pinDot2.setImageResource(R.drawable.msuae_imagecircle_inactive);
        pinDot3.setImageResource(R.drawable.msuae_imagecircle_inactive);
        pinDot4.setImageResource(R.drawable.msuae_imagecircle_inactive);
    }

    @Override
    public void onSetAmountRequested() {
        // The transaction type sent with the amount is CASH for cash sales and GOODS for the rest.
        // Nothing is sent while there is no device controller.
        if (deviceController != null && saleAmount != null) {
            if (isCashSale) {
                deviceController.setAmount(saleAmount, MSDeviceControllerResponseListener.TransactionType.CASH);
            } else {
                deviceController.setAmount(saleAmount, MSDeviceControllerResponseListener.TransactionType.GOODS);
            }
        }
    }

    @Override
    public void onCheckCardStarted() {
        // Marks the card as processing, which makes a single back press show a toast instead of
        // cancelling.
        setProcessing(true);
    }

    @Override
    public void onCardOnlineReady() {
        // Acts only while the swipe screen is visible. Once showCardDetails hides it, a repeated
        // online-ready callback does not verify or show the card again.
        if (((getTransactionState() == DeviceTransactionState.State_ICC_Online_Process) || (getTransactionState() == DeviceTransactionState.State_MAG_Online_Process)) && (swipeLayout.getVisibility() == View.VISIBLE)) {
            verifyCardAndShow();
        }
    }

    /**
     * Same double-press rule as onKeyDown, for callers that are not key events.
     */
    public void handleBackPress() {
        if (isProcessing()) {
            if ((lastBackPressTime + 2000) > System.currentTimeMillis()) {
                startTask(TaskState.STOP_CONNECTION);
            } else {
                Toast.makeText(
                        (this),
                        getResources()
                                .getString(
                                        R.string.processing_card_in_progress_press_back_key_twice_in_succession_to_terminate_the_transaction),
                        Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        } else {
            startTask(TaskState.STOP_CONNECTION);
        }
    }

    class ServiceResponseListener implements MSServiceControllerResponseListener {
        /**
         * Reference to the enclosing activity, which is passed to ApprovedResultRunnable.
         */
        final MSCardSaleActivity owner = MSCardSaleActivity.this;

        @Override
        public void onReponseData(MSDataStore dataStore) {
            // Other MSDataStore types are ignored, and the screen stays as it is.
            if (dataStore instanceof CardSaleResponseData) {
                responseData = (CardSaleResponseData) dataStore;
                // An approved EMI sale first shows the receipt with its terms. Any other approval
                // unbinds the device service and posts ApprovedResultRunnable 5000 ms later.
                if (responseData.getResponseStatus()) {
                    if (isEmiSale) {
                        showReceiptDetails();
                    } else {
                        unbindDeviceService();
                        Handler updateHandler = new Handler();
                        updateHandler.postDelayed(new ApprovedResultRunnable(this), 5000);
                    }
                } else {

                    // A decline returns RESULT_CANCELED with the failure reason as both
                    // statusMessage and errMsg, and FO39Tag as errNo. ONLINE_SUBMIT then closes
                    // the screen after the wait.
                    Intent intent = new Intent();
                    intent.putExtra("status", false);
                    intent.putExtra("statusMessage", responseData.getResponseFailureReason());
                    intent.putExtra("errMsg", responseData.getResponseFailureReason());
                    intent.putExtra("errNo", responseData.getFO39Tag());
                    setResult(RESULT_CANCELED, intent);

                    startTask(TaskState.ONLINE_SUBMIT);
                }
            }
        }
    }

    /**
     * Builds the EMI receipt and terms screen from responseData, its ReceiptData and the EMI
     * fields read in LoadExtrasTask. The user then has to tick the terms box before the Next
     * button is used.
     */
    public void showReceiptDetails() {
        emiTermsLayout.setVisibility(View.VISIBLE);
        cardDetailsLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        amexPinLayout.setVisibility(View.GONE);

        boolean emvFlag = false;

        // Chip (ICC) replies get the EMV column layout. Any other scheme gets the swipe layout.
        emvFlag = (responseData.getCardSchemeResults() == MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD ? true : false);
        // An empty ReceiptData is used when the reply has none, so the field reads below do not
        // start from a null object.
        ReceiptData receiptData = new ReceiptData();
        if (responseData.getReceiptData() != null) {
            receiptData = responseData.getReceiptData();
        }

        String transactionAmount = responseData.getTrxAmount();
        String authCode = responseData.getAuthCode();
        String rrno = responseData.getRRNO();
        String dateTime = responseData.getDate();
        String expiryDate = responseData.getExpiryDate();
        String emvCardExpiryDate = responseData.getEmvCardExpdate();
        String emvAID = responseData.getAppIdentifier();
        String emvAppName = responseData.getApplicationName();
        String cardType = receiptData.cardType;
        String tvr = responseData.getTVR();
        String tsi = responseData.getTSI();
        // Missing TVR, TSI and EMV expiry become empty strings, so the string work and
        // concatenation below print nothing instead of "null".
        if (tvr == null) {
            tvr = "";
        }
        if (tsi == null) {
            tsi = "";
        }
        if (emvCardExpiryDate == null) {
            emvCardExpiryDate = "";
        }
        String txnId = "TXN ID: " + responseData.getStandId();

        StringBuilder cardNumBuilder = new StringBuilder();
        String mearchantDetails = "";
        String cardIssuerString = "";
        String sponsorBankName = "";
        String merchantOtherDetails = "";
        String emiTxnID = "";

        if (receiptData != null) {
            // The merchant address is passed through Html.fromHtml, so any markup in it is turned
            // into styled text rather than shown as tags.
            mearchantDetails = receiptData.merchantName + "\n" + Html.fromHtml(receiptData.merchantAdd);
            cardIssuerString = "CARD ISSUER: " + receiptData.cardIssuer;
            sponsorBankName = receiptData.bankName;
            emiTxnID = "EMI TXN ID: " + receiptData.billNo;

            // The reply date is split at the first comma: the first part becomes Date and the
            // second part, trimmed, becomes Time. A value without a comma has no second part to
            // read.
            String datetimeArr[] = dateTime.split(",");
            merchantOtherDetails = "Date: " + datetimeArr[0] + "\nTime: " + datetimeArr[1].trim() + "\nMID: " + receiptData.mId + "\nTID: " + receiptData.tId + "\nBatch No.: " + receiptData.batchNo + "\nInvoice No.: " + receiptData.refNo + "\nBill No.:" + receiptData.billNo;
            // The masked card number is built from the first six digits, grouped 4 and 2, followed
            // by cardNo from index 8 on. For example, "456789" and a 12-character cardNo ending
            // "1234" give "4567 891234", and the spaces are removed later.
            if(receiptData.firstDigitsOfCard.length() >=6){
                cardNumBuilder.append(receiptData.firstDigitsOfCard.substring(0, 4)+" "+receiptData.firstDigitsOfCard.substring(4, 6));
            }
            if(receiptData.cardNo.length() >= 8){
                cardNumBuilder.append(receiptData.cardNo.substring(8,receiptData.cardNo.length()));
            }
        }

        String tenureColValue = "TENURE: " + emiTenure + " Months";
        String rateColValue = "INTEREST RATE(P.A): " + emiRate + "%";
        String totalPayareColValue = "TOTAL PAYABLE AMT(Incl. Interest): " + AppConfig.defaultCurrency + " " + emiAmount;
        // The monthly figure is the total payable divided by the tenure, to two decimals. For
        // example, emiAmount "1200" and emiTenure "12" give "100.00".
        String emiColValue = "EMI AMT: " + AppConfig.defaultCurrency + " " + String.format(Locale.US, "%.2f", Double.parseDouble(emiAmount) / Double.parseDouble(emiTenure));
        String expiryCol = "";
        String cardType_Col = "";
        String appId = "";
        String apprCd = "";
        String rrn = "RRNO: " + rrno;
        String dateTimeCol = "";
        String baseAmount = "";
        String cardNumCol = "";
        String tvrTsiCol = "";
        // EMV expiry is reordered around its first two characters. For example, "2512" (4
        // characters) becomes "12/25", and a 5-character "25/12" becomes "12/25". Other lengths
        // are shown as they are.
        if (emvFlag) {
            emvCardExpiryDate = emvCardExpiryDate.trim();
            if (emvCardExpiryDate.length() == 5) {
                emvCardExpiryDate = emvCardExpiryDate.substring(3, emvCardExpiryDate.length()) + "/" + emvCardExpiryDate.substring(0, 2);
            } else if (emvCardExpiryDate.length() == 4) {
                emvCardExpiryDate = emvCardExpiryDate.substring(2, emvCardExpiryDate.length()) + "/" + emvCardExpiryDate.substring(0, 2);
            }
            dateTimeCol = "DATE/TIME: " + dateTime;
            // Removing whitespace collapses the "4567 89" grouping so the number prints without
            // spaces.
            cardNumCol = "CARD NUM: " + cardNumBuilder.toString().replaceAll("\\s", "");
            expiryCol = "EXP DT: " + emvCardExpiryDate;
            baseAmount = "BASE AMT: " + AppConfig.defaultCurrency + " " + transactionAmount;
            cardType_Col = cardType + "-Chip";
            appId = "APP ID: " + emvAID + " APP NAME: " + emvAppName;
            tvrTsiCol = "TVR: " + tvr + " TSI: " + tsi;
            apprCd = "APPR CD: " + authCode;
        } else {
            dateTimeCol = "DATE: " + dateTime;
            cardNumCol = "CARD NUM: " + cardNumBuilder.toString().replaceAll("\\s", "");
            StringBuilder sb = new StringBuilder();
            sb.append("EXP DT: ");
            // A swiped expiry of three or more characters gets a slash after the first two, for
            // example "1225" becomes "12/25".
            if(expiryDate.length()>=3){
                expiryDate = expiryDate.substring(0, 2) +"/"+ expiryDate.substring(2);
            }
            expiryCol = sb.append(expiryDate).toString();

            baseAmount = "BASE AMT: " + AppConfig.defaultCurrency + " " + transactionAmount;
            cardType_Col = cardType + "-Swipe";
            apprCd = "APPR CD: " + authCode;
        }
        ((TextView) findViewById(R.id.sponsorbankname)).setText(sponsorBankName);
        ((TextView) findViewById(R.id.mearchant_details)).setText(mearchantDetails.trim());
        ((TextView) findViewById(R.id.mearchant_other_details)).setText(merchantOtherDetails);
        ((TextView) findViewById(R.id.transaction_details)).setText(cardNumCol + " " + (emvFlag ? "Chip" : "Swipe") + "\n" + expiryCol + "\n" + "CARD TYPE: " + cardType_Col + "\n" + txnId + "\n" + apprCd + "\n" + rrn + "\n" + tvrTsiCol);
        ((TextView) findViewById(R.id.emi_details)).setText(emiTxnID + "\n" + tenureColValue + "\n" + cardIssuerString + "\n" + baseAmount + "\n" + rateColValue + "\n" + emiColValue + "\n" + totalPayareColValue);
        ((TextView) findViewById(R.id.final_transction_details)).setText("BASE AMT. :" + AppConfig.defaultCurrency + " " + transactionAmount + "\n" + totalPayareColValue);

        // Starts disabled. The button is passed to the checkbox listener, and its click goes to
        // TransactionApprovedClickListener.
        final ImageButton takeActionButton = (ImageButton) findViewById(R.id.emi_BTN_next);
        takeActionButton.setEnabled(false);
        takeActionButton.setOnClickListener(new TransactionApprovedClickListener(this));

        CheckBox checkTC = (CheckBox) findViewById(R.id.emi_CHK_i_agree);
        checkTC.setOnCheckedChangeListener(new EmptyCheckedChangeListener(this));
        // A CompoundButton keeps a single change listener, so this second call replaces the
        // EmptyCheckedChangeListener set just before it.
        checkTC.setOnCheckedChangeListener(new ButtonEnableOnCheckListener(this, takeActionButton));

    }

    class LoadExtrasTask extends AsyncTask<Void, Void, Void> {

        /**
         * Nothing runs off the UI thread. The task only defers the extras reading and device
         * connection to onPostExecute, after onCreate has returned.
         */
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            customData3 = (getIntent().getStringExtra("extra3") == null) ? ""
                    : getIntent().getStringExtra("extra3");
            // saleAmount follows the sale type: the cash amount for cash sales, the amount extra
            // otherwise. EMI sales also read the expected card prefix, rate, total, tenure and
            // bank code.
            if (isCashSale) {
                cashAmount = (getIntent().getStringExtra("cashAmount") == null) ? ""
                        : getIntent().getStringExtra("cashAmount");
                saleAmount = (getIntent().getStringExtra("cashAmount") == null) ? ""
                        : getIntent().getStringExtra("cashAmount");
            } else if (isEmiSale) {
                cardFirstSixDigits = (getIntent().getStringExtra("cardFirstSixDigit") == null) ? ""
                        : getIntent().getStringExtra("cardFirstSixDigit");
                emiRate = (getIntent().getStringExtra("emirate") == null) ? ""
                        : getIntent().getStringExtra("emirate");
                emiAmount = (getIntent().getStringExtra("emiamount") == null) ? ""
                        : getIntent().getStringExtra("emiamount");
                emiTenure = (getIntent().getStringExtra("emiperiod") == null) ? ""
                        : getIntent().getStringExtra("emiperiod");
                emiBankCode = (getIntent().getStringExtra("emibankcode") == null) ? ""
                        : getIntent().getStringExtra("emibankcode");
                amount = (getIntent().getStringExtra("amount") == null) ? ""
                        : getIntent().getStringExtra("amount");
                saleAmount = (getIntent().getStringExtra("amount") == null) ? ""
                        : getIntent().getStringExtra("amount");
            } else {
                amount = (getIntent().getStringExtra("amount") == null) ? ""
                        : getIntent().getStringExtra("amount");
                saleAmount = (getIntent().getStringExtra("amount") == null) ? ""
                        : getIntent().getStringExtra("amount");
            }
            mobileNumber = (getIntent().getStringExtra("mobileNumber") == null) ? ""
                    : getIntent().getStringExtra("mobileNumber");
            receiptOption = (getIntent().getStringExtra("reciept") == null) ? ""
                    : getIntent().getStringExtra("reciept");
            mailId = (getIntent().getStringExtra("mailId") == null) ? ""
                    : getIntent().getStringExtra("mailId");
            notes = (getIntent().getStringExtra("notes") == null) ? ""
                    : getIntent().getStringExtra("notes");

            customData1 = (getIntent().getStringExtra("extra1") == null) ? ""
                    : getIntent().getStringExtra("extra1");
            customData2 = (getIntent().getStringExtra("extra2") == null) ? ""
                    : getIntent().getStringExtra("extra2");
            customData3 = (getIntent().getStringExtra("extra3") == null) ? ""
                    : getIntent().getStringExtra("extra3");
            customData4 = (getIntent().getStringExtra("extra4") == null) ? ""
                    : getIntent().getStringExtra("extra4");
            customData5 = (getIntent().getStringExtra("extra5") == null) ? ""
                    : getIntent().getStringExtra("extra5");
            customData6 = (getIntent().getStringExtra("extra6") == null) ? ""
                    : getIntent().getStringExtra("extra6");
            customData7 = (getIntent().getStringExtra("extra7") == null) ? ""
                    : getIntent().getStringExtra("extra7");
            customData8 = (getIntent().getStringExtra("extra8") == null) ? ""
                    : getIntent().getStringExtra("extra8");
            customData9 = (getIntent().getStringExtra("extra9") == null) ? ""
                    : getIntent().getStringExtra("extra9");
            customData10 = (getIntent().getStringExtra("extra10") == null) ? ""
                    : getIntent().getStringExtra("extra10");
            latitude = (getIntent().getStringExtra("latitude") == null) ? ""
                    : getIntent().getStringExtra("latitude");
            longitude = (getIntent().getStringExtra("longitude") == null) ? ""
                    : getIntent().getStringExtra("longitude");

            // The heading falls back to "card sale" when no title extra is given.
            title = (getIntent().getStringExtra("title") == null) ? "card sale"
                    : getIntent().getStringExtra("title");

            production = (getIntent().getBooleanExtra("production", false));

            headingText = (TextView) findViewById(R.id.topbar_LBL_heading);
            headingText.setText(title);

            // Runs after saleAmount is filled above, so the device gets the real amount rather
            // than an empty string.
            onSetAmountRequested();

            // flagF makes showSwipeLayout fall back to the waiting state with the connecting text;
            // flagE starts the card check once the device is connected.
            flagF = true;
            flagE = true;
            // Called last, so flagE and flagF are already set when the connection callbacks
            // arrive.
            connectDevice();
        }
    }

    /**
     * Opens the device's PIN pad in portrait. Nothing happens when no controller exists.
     */
    public void showPinPad() {
        if (deviceController != null) {
            deviceController.showPinPad(MSDeviceController.Orientation.POTRAIT, MSCardSaleActivity.this);
        }
    }

    /**
     * Returns a copy of str without any ch. For example, removeChar("1,200.00", ',') returns
     * "1200.00", and an empty input returns an empty string.
     */
    public String removeChar(String str, char ch) {
        String st = "";
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ch) {
                st = st + str.charAt(i);
            }
        }

        return st;
    }

    @Override
    protected void onStop() {
        // Leaving the screen before any close was requested starts a STOP_CONNECTION close, so the
        // caller gets a cancelled result about 1 s later.
        if (!taskStarted) {
            startTask(TaskState.STOP_CONNECTION);
            super.onStop();
        } else {
            super.onStop();
        }
    }

    public void startTask(TaskState taskState) {
        // The first call wins, and later calls are ignored because taskStarted stays true.
        if (!taskStarted) {
            // A task that is still running is cancelled first, so only one close-delay task is
            // live.
            if (waitTask != null && !waitTask.getStatus().equals(Status.FINISHED)) {
                waitTask.cancel(true);
            }
            // Must be set before execute, because doInBackground reads taskState to pick the 1 s
            // or 2 s wait.
            this.taskState = taskState;
            waitTask = new CancelWaitTask();
            waitTask.execute();
            taskStarted = true;
        }
    }

    /**
     * Called with true when the card check starts and with false on connection changes.
     */
    public void setProcessing(boolean value) {
        processing = value;
    }

    public void updateConnectionStatus(DeviceConnection deviceConnection) {
        // CONNECTED and CONNECTING show the waiting state, DIS_CONNECTED enables Next through the
        // ready state, and DEVICE_DETECTED and DEVICE_NOT_FOUND change only the text. Other states
        // leave the screen unchanged.
        if (DeviceConnection.CONNECTED == deviceConnection) {
            showWaitingState();
            setStatusText(getString(R.string.device_connected));

        } else if (DeviceConnection.CONNECTING == deviceConnection) {
            showWaitingState();
            setStatusText(getString(R.string.connecting_device));

        } else if (DeviceConnection.DEVICE_DETECTED == deviceConnection) {

            setStatusText(getString(R.string.device_detected));

        } else if (DeviceConnection.DEVICE_NOT_FOUND == deviceConnection) {

            setStatusText(getString(R.string.device_not_found));

        } else if (DeviceConnection.DIS_CONNECTED == deviceConnection) {
            showReadyState();
            setStatusText(getString(R.string.device_disconnected));
        }
    }

    /**
     * progressMessageView is assigned in setupViews, so this must not be called before it.
     */
    public void setStatusText(String text) {
        progressMessageView.setText(text);
    }

    public void verifyCardAndShow() {
        // Stores the base activity's statusText in the default shared preferences under the
        // last-connected-device key each time a card is verified.
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedpreferences.edit().putString("mswipeLastConnectedDeviceClassName", statusText).commit();

        // For EMI sales with at least six digits, the card's first six digits must equal the
        // expected prefix, ignoring case. For example, expected "456789" against a card starting
        // "412345" opens the "invalid card" dialog and stops here.
        int length = cardData.getCreditCardNo().length();
        String firstSixDigits = length >= 2 ? cardData.getCreditCardNo().substring(0, 2) : cardData.getCreditCardNo();
        if (isEmiSale && length >= 6) {
            firstSixDigits = cardData.getCreditCardNo().substring(0, 6);
            if (!(cardFirstSixDigits.equalsIgnoreCase(firstSixDigits))) {
                Dialog alertDialog = MessageUtil.createDialog(this, "", "invalid card", MessageUtil.DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                RelativeLayout rl = (RelativeLayout) alertDialog.findViewById(R.id.customdlg_sdk_RLT_yes);
                // The dialog's yes button gets CardSchemeResultClickListener with the dialog
                // itself, and the card details are not shown.
                rl.setOnClickListener(new CardSchemeResultClickListener(this, alertDialog));
                alertDialog.show();
                return;
            }
        }
        // Reached by every non-EMI card, and by EMI cards whose number is shorter than six digits
        // or whose prefix matches.
        showCardDetails();
    }

    @Override
    public void onCardWaiting() {
        // progressAnim is assigned in showCardDetails; the 4-digit input path skips it.
        if (progressAnim == null)
            progressAnim = (CustomProgressSDKAnimView) findViewById(R.id.creditsale_details_LNL_progress);
        // The progress view is looked up here when showCardDetails has not bound it yet, so
        // start() is not called on null.
        progressAnim.start();

        // The sale type picks the service call. Each call strips commas from the amount with
        // removeChar, prefixes the mobile number with "+91" and gets a new ServiceResponseListener
        // for the reply.
        if (isCashSale) {
            // The cash sale sends the comma-stripped cash amount as well as the amount.
            MSServiceController.getSharedMSServiceController(this, SessionPrefs.isLoginRequired())
                    .processSaleWithCashOnline(
                            SessionPrefs.getReferenceId(),
                            SessionPrefs.getSessionToken(),
                            removeChar(amount, ','),
                            "0.00",
                            "+91" + mobileNumber,
                            receiptOption, mailId, notes,
                            false, false, invoiceNo,
                            removeChar(cashAmount, ','),
                            customData1, customData2, customData3, customData4, customData5, customData6, customData7, customData8, customData9, customData10, latitude, longitude, (new ServiceResponseListener()));
        } else if (isPreauthSale) {
            // The preauth call sends an empty string in the mail position instead of mailId.
            MSServiceController.getSharedMSServiceController(this, SessionPrefs.isLoginRequired())
                    .processPreauthSaleOnline(
                            SessionPrefs.getReferenceId(),
                            SessionPrefs.getSessionToken(),
                            removeChar(amount, ','),
                            "0.00",
                            "+91" + mobileNumber,
                            receiptOption, "", notes, false,
                            false, invoiceNo, customData1,
                            customData2, customData3, customData4,
                            customData5, customData6, customData7,
                            customData8, customData9, customData10,
                            latitude, longitude,
                            (new ServiceResponseListener()));
        } else if (isEmiSale) {
            // The EMI call also sends the tenure and bank code read from the intent.
            MSServiceController.getSharedMSServiceController(this, SessionPrefs.isLoginRequired())
                    .processEMISaleOnline(
                            SessionPrefs.getReferenceId(),
                            SessionPrefs.getSessionToken(),
                            removeChar(amount, ','),
                            "0.00", "+91" + mobileNumber,
                            receiptOption, mailId, notes, false,
                            false, invoiceNo, emiTenure,
                            emiBankCode, customData1, customData2,
                            customData3, customData4, customData5,
                            customData6, customData7, customData8,
                            customData9, customData10, latitude,
                            longitude,
                            (new ServiceResponseListener()));
        } else {
            // The plain card sale passes two 0.0 values after the invoice number.
            MSServiceController.getSharedMSServiceController(this, SessionPrefs.isLoginRequired())
                    .processCardSaleOnline(
                            SessionPrefs.getReferenceId(),
                            SessionPrefs.getSessionToken(),
                            removeChar(amount, ','),
                            "0.00", "+91" + mobileNumber,
                            receiptOption, mailId, notes, false,
                            false, invoiceNo, 0.0, 0.0,
                            customData1, customData2, customData3,
                            customData4, customData5, customData6,
                            customData7, customData8, customData9,
                            customData10, latitude, longitude,
                            (new ServiceResponseListener()));
        }
    }

    @Override
    public void onConnectionChanged(DeviceConnection connectionState) {
        // The status text is updated first. Every state handled below then clears processing, so a
        // later back press cancels at once.
        updateConnectionStatus(connectionState);
        if (connectionState == DeviceConnection.CONNECTING) {
            setProcessing(false);
        } else if (connectionState == DeviceConnection.NOT_CONNECTED) {
            // A lost connection cuts short a pending back-button or submit wait: cancel makes
            // onCancelled finish the activity immediately.
            if (taskState == TaskState.BACK_BUTTON || taskState == TaskState.ONLINE_SUBMIT) {
                if (waitTask != null && !waitTask.getStatus().equals(Status.FINISHED)) {
                    waitTask.cancel(true);
                }
            }
            setProcessing(false);
        } else if (connectionState == DeviceConnection.CONNECTED) {
            setProcessing(false);
        } else if (connectionState == DeviceConnection.DEVICE_NOT_FOUND) {
            if (taskState == TaskState.BACK_BUTTON || taskState == TaskState.ONLINE_SUBMIT) {
                if (waitTask != null && !waitTask.getStatus().equals(Status.FINISHED)) {
                    waitTask.cancel(true);
                }
            }
            setProcessing(false);
        } else if (connectionState == DeviceConnection.DIS_CONNECTED) {
            // A disconnect also shortens a STOP_CONNECTION wait, besides the back-button and
            // submit waits.
            if (taskState == TaskState.BACK_BUTTON || taskState == TaskState.ONLINE_SUBMIT || taskState == TaskState.STOP_CONNECTION) {
                if (waitTask != null && !waitTask.getStatus().equals(Status.FINISHED)) {
                    waitTask.cancel(true);
                }
            }
            setProcessing(false);
        }
    }

    @Override
    public void showStatus(String status) {
        // The screen is chosen by the device transaction state, and the status text is placed
        // according to that state.
        if (getTransactionState() == DeviceTransactionState.State_WaitingForCard) {
            // While waiting for a card, "wait" and "processing" messages go to the plain status
            // line. Other messages, except "enter pin", bring up the swipe/insert prompt.
            if (!status.equalsIgnoreCase(getString(R.string.wait))
                    && !status.equalsIgnoreCase(getString(R.string.processing))) {
                // An "enter pin" message in this state changes nothing.
                if (!status.equalsIgnoreCase(getString(R.string.enter_pin))) {
                    pinEntryActive = false;
                    setStatusText(status);
                    progressMessageView.setVisibility(View.GONE);
                    swipeOrInsertLayout.setVisibility(View.VISIBLE);
                    // Waiting for insert or tap shows the tap hint. Waiting for swipe or insert
                    // hides both hints. Any other check-card step shows the tap hint again.
                    if (deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_INSERT_OR_TAP) {

                        ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap)).setVisibility(View.VISIBLE);
                        findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_swipe)).setVisibility(View.GONE);
                        findViewById(R.id.creditsale_swiperview_VI_insert).setVisibility(View.GONE);
                    } else if (deviceController.getCheckCardProcess() == CheckCardProcess.CheckCardProcess_WAITING_FOR_SWIPE_OR_INSERT) {
                        ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap)).setVisibility(View.GONE);
                        findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_swipe)).setVisibility(View.GONE);
                        findViewById(R.id.creditsale_swiperview_VI_insert).setVisibility(View.GONE);
                    } else {
                        ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_tap)).setVisibility(View.VISIBLE);
                        findViewById(R.id.creditsale_swiperview_VI_tap).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.creditsale_swiperview_LIN_swipe)).setVisibility(View.GONE);
                        findViewById(R.id.creditsale_swiperview_VI_insert).setVisibility(View.GONE);
                    }
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.msuae_button_next_inactive);
                }
            } else {
                progressMessageView.setVisibility(View.VISIBLE);
                swipeOrInsertLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
                setStatusText(status);
            }
        } else if (getTransactionState() == DeviceTransactionState.State_Pin_Entry_Request) {
            // The PIN request state shows the PIN area and opens the device PIN pad. A bypass
            // message goes to the status text, and anything else resets the dots to idle.
            pinEntryActive = false;
            pinLayout.setVisibility(View.VISIBLE);
            swipeOrInsertLayout.setVisibility(View.GONE);

            progressMessageView.setVisibility(View.GONE);

            if (status.equalsIgnoreCase(getString(R.string.bypass))) {
                setStatusText(status);
            } else {
                resetPinDots();
            }
            showPinPad();
        } else if (getTransactionState() == DeviceTransactionState.State_Pin_Entry_Results) {
            // PIN results clear the asterisk count. A bypass message shows red dots through
            // showPinEntry, and anything else shows the message with active dots.
            swipeOrInsertLayout.setVisibility(View.GONE);
            progressMessageView.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
            pinEntryActive = false;

            pinDigitCount = 0;

            if (status.equalsIgnoreCase(getString(R.string.bypass))) {
                showPinEntry(status);
            } else {
                setPinEntryVisible(true, status);
            }
        } else if (getTransactionState() == DeviceTransactionState.State_ICC_SetAmount) {
            // The set-amount and check-card states show only the status line, with the prompt and
            // PIN area hidden.
            progressMessageView.setVisibility(View.VISIBLE);
            swipeOrInsertLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            setStatusText(status);
        } else if (getTransactionState() == DeviceTransactionState.State_CheckCard) {
            pinEntryActive = false;
            progressMessageView.setVisibility(View.VISIBLE);
            swipeOrInsertLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            setStatusText(status);
        } else if (getTransactionState() == DeviceTransactionState.State_CancelCheckCard) {
            // Cancelling the card check or returning to ready enables Next so the user can try
            // again.
            showReadyState();
            setStatusText(status);
        } else if (getTransactionState() == DeviceTransactionState.State_Ready) {
            showReadyState();
            setStatusText(status);
        } else if (getTransactionState() == DeviceTransactionState.State_Pin_Entry_Asterisk) {
            // Each asterisk event with a non-zero number adds one to pinDigitCount, whatever
            // number it carries. A zero or non-numeric status resets it to zero.
            progressMessageView.setVisibility(View.VISIBLE);

            int pinCount = 0;
            try {
                pinCount = Integer.parseInt(status);
            } catch (Exception ex) {
            }

            if (pinCount == 0) {
                pinDigitCount = 0;
            } else {
                pinDigitCount++;
            }

            if (pinDigitCount == 0) {

                setStatusText(getString(R.string.creditsale_swiperview_lable_enter_pin));

            } else {
                // one asterisk per entered digit, at most six
                String asterisk = "";
                String separtor = "";
                int i = 1;
                // For example, three events give "* * *". Past six digits the string stays at six
                // asterisks.
                while (i <= pinDigitCount && i <= 6) {
                    asterisk += (separtor + "*");
                    separtor = " ";
                    i++;
                }
                setStatusText(asterisk);
            }
        } else {
            // Any other state shows the message on the plain status line.
            progressMessageView.setVisibility(View.VISIBLE);
            swipeOrInsertLayout.setVisibility(View.GONE);
            pinLayout.setVisibility(View.GONE);
            setStatusText(status);
        }
    }


    @Override
    public void showMessage(String message) {
        // Every message resets the PIN count and enables Next through the ready state before the
        // text is chosen.
        pinDigitCount = 0;
        showReadyState();

        if (getTransactionState() == DeviceTransactionState.State_Pin_Entry_Results) {
            pinEntryActive = false;

            setStatusText(message);
        } else if (getTransactionState() == DeviceTransactionState.State_Ready) {

            // In the ready state, a device-busy message is prefixed with the status label and a
            // colon. Other messages are shown as they are.
            if (message.equalsIgnoreCase(getString(R.string.device_busy))) {
                setStatusText(getString(R.string.creditsaleswiperfragment_status) + ": " + message);

            } else {
                setStatusText(message);
            }
        } else {

            setStatusText(message);
        }
    }

    /**
     * With true, all four dots turn active and the label is shown. With false, the PIN area is
     * hidden and the progress text shown. Calls in this class pass true.
     */
    private void setPinEntryVisible(boolean visible, String enterPinLable) {

        if (visible) {
            pinIcon.setPressed(true);
            enterPinText.setText(enterPinLable);
            pinDot1.setImageResource(R.drawable.msuae_imagecircle_active);
            pinDot2.setImageResource(R.drawable.msuae_imagecircle_active);
            pinDot3.setImageResource(R.drawable.msuae_imagecircle_active);
            pinDot4.setImageResource(R.drawable.msuae_imagecircle_active);
        } else {
            pinLayout.setVisibility(View.GONE);
            swipeProgressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the active look of setPinEntryVisible, but with red dots, and it sets pinEntryActive.
     * showStatus uses it when PIN results report a bypass.
     */
    private void showPinEntry(String enterPinLable) {
        pinIcon.setPressed(true);
        enterPinText.setText(enterPinLable);
        pinDot1.setImageResource(R.drawable.msuae_imagecircle_active_red);
        pinDot2.setImageResource(R.drawable.msuae_imagecircle_active_red);
        pinDot3.setImageResource(R.drawable.msuae_imagecircle_active_red);
        pinDot4.setImageResource(R.drawable.msuae_imagecircle_active_red);

        pinEntryActive = true;
    }


}
