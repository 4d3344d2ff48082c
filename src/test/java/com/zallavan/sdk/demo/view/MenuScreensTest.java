/*
 * Opens each menu screen by clicking its position in MenuView's list, then builds the activity
 * that the click started and drives that activity's fields and buttons. The tests check the dialog
 * text, the started intents or the results. Each test gets its own gateway from TestSupport in
 * setUp and stops it in tearDown, and most tests first log in through the menu's login screen with
 * loggedIn(). Activities that a screen starts for a result are built by hand and their result is
 * handed back with receiveResult, so the caller's result path runs without a real activity stack.
 * clearGates resets static state between steps.
 */
package com.zallavan.sdk.demo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.view.MSAARHandlerActivity;
import com.dravator.uaesdk.view.cardsale.MSCardSaleActivity;
import com.dravator.uaesdk.view.changepin.MSChangePinActivity;
import com.dravator.uaesdk.view.login.MSLoginActivity;
import com.mypinpad.openmpos.terminal.RootActivity;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.view.cardpaymentactivity.PaymentIntegrationTypeActivity;
import com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration.MswipeCardSaleView;
import com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration.MswipeSignatureActivity;
import com.zallavan.sdk.demo.view.login.LoginView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gateway.GatewayServer;

/** The screens the menu starts, each from its menu entry, against the stand-in gateway and terminal. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private GatewayServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = TestSupport.startGateway();
        // Non-production mode is set before each test, ahead of any screen.
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setGatewayProduction(false);
    }

    @After
    public void tearDown() {
        TestSupport.stopGateway(gateway);
    }

    private static void await(BooleanSupplier done) {
        // The latest dialog's message becomes the failure text, so a wait that times out shows
        // what the app reported.
        boolean held = TestSupport.idleUntil(Duration.ZERO, done);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(R.id.customdlg_TXT_Info);
        assertTrue(t == null ? "" : t.getText().toString(), held);
    }

    private static void clearGates() {
        // These statics stay set across activities in one JVM; zeroing them between steps keeps
        // one step's values out of the next.
        AppConfig.lastUpdateMillis = 0;
        AppConfig.initialized = false;
        MSLoginActivity.lastAttemptTime = 0;
    }

    /** Clicks a menu entry, answers "ok" to its dialog if it shows one, and returns the screen it starts. */
    private static Intent fromMenu(int position) {
        // A fresh MenuView for every call; position is the menu list's 0-based row, for example 1
        // for login and 3 for the SDK card sale.
        MenuView menu = Robolectric.setupActivity(MenuView.class);
        ((ListView) menu.findViewById(R.id.menuview_LST_options)).performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If the click showed a dialog, its yes button is clicked before the started intent is
        // read.
        if (dialog != null && dialog.isShowing())
            dialog.findViewById(R.id.customdlg_BTN_yes).performClick();
        // Null when the entry started nothing, as when the menu refuses before login.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks that the menu started the expected screen before building it from that same
        // intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserts that the latest dialog is still showing, not only that one was created.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.customdlg_TXT_Info)).getText().toString();
    }

    private static boolean messageShown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null ? null : (TextView) dialog.findViewById(R.id.customdlg_TXT_Info);
        // A check that does not assert, for use inside await; it matches a substring of the
        // message.
        return info != null && dialog.isShowing() && info.getText().toString().contains(text);
    }

    private static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus is set before the text, as when the user types into the field.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens History from the menu and lists all sales: the one sale there reads as expected. */
    private static Activity allHistory(String expected) {
        // Menu position 8 opens history; history_BTN_3 lists every sale, and the wait requires
        // exactly one row.
        Activity history = open(com.zallavan.sdk.demo.view.historyMonthWise.HistoryMenu.class, fromMenu(8));
        ListView rows = history.findViewById(R.id.history_LST_results);
        history.findViewById(R.id.history_BTN_3).performClick();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(rows.getAdapter().getItem(0).toString(), rows.getAdapter().getItem(0).toString().contains(expected));
        return history;
    }

    /**
     * Only submits the login; callers decide whether to wait for success or for a refusal.
     */
    private LoginView login(String password) throws Exception {
        clearGates();
        LoginView login = open(LoginView.class, fromMenu(1));
        type(login, R.id.login_TXT_merchantid, TestSupport.USER);
        type(login, R.id.login_TXT_merchantpassword, password);
        login.findViewById(R.id.login_BTN_signin).performClick();
        return login;
    }

    private void loggedIn() throws Exception {
        LoginView login = login(TestSupport.PASSWORD);
        // Success is taken to be the login screen finishing; gates are cleared afterwards so the
        // next screen starts fresh.
        await(login::isFinishing);
        clearGates();
    }

    @Test
    public void loginKeepsWhatTheOtherScreensRead() throws Exception {
        loggedIn();
        // The session values that the other screens read afterwards.
        assertTrue(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId().length() > 0);
        assertTrue(AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken().length() > 0);
        assertEquals("MPP0001", SessionPrefs.getAuxField2());
        assertEquals("aed", AppSharedPrefrences.getAppSharedPrefrencesInstace().getCurrencyCode());
        assertEquals("AED", ApplicationData.mCurrency);
    }

    @Test
    public void refusedLoginIsShownAndTheScreenStays() throws Exception {
        LoginView login = login("wrong1");
        await(() -> messageShown("Invalid user id or password"));
        assertFalse(login.isFinishing());
        // A refused login leaves no reference id behind.
        assertEquals("", AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId());
    }

    private void changePassword(Activity screen, String oldPassword, String newPassword, String expected) throws Exception {
        type(screen, R.id.changepassword_TXT_old, oldPassword);
        type(screen, R.id.changepassword_TXT_new, newPassword);
        type(screen, R.id.changepassword_TXT_confirm, newPassword);
        screen.findViewById(R.id.changepassword_BTN_submit).performClick();
        // The submit starts MSChangePinActivity for a result, carrying the new password; the test
        // runs that activity, waits for it to finish and hands its result back.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(newPassword, started.getStringExtra("newPassword"));
        MSChangePinActivity change = open(MSChangePinActivity.class, started);
        await(change::isFinishing);
        shadowOf(screen).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals(expected, shownMessage());
        clearGates();
    }

    @Test
    public void passwordChangeRunsThroughTheSdkScreenAndItsFailureIsShown() throws Exception {
        loggedIn();
        Activity screen = open(com.zallavan.sdk.demo.view.login.ChangePasswordView.class, fromMenu(10));
        type(screen, R.id.changepassword_TXT_old, TestSupport.PASSWORD);
        type(screen, R.id.changepassword_TXT_new, "abc");
        type(screen, R.id.changepassword_TXT_confirm, "abc");
        screen.findViewById(R.id.changepassword_BTN_submit).performClick();
        // "abc" is rejected for length before anything is sent, with 6 as the required length.
        assertEquals(String.format(screen.getString(R.string.loginactivity_length_of_the_password_should_be_characters), "6"), shownMessage());
        type(screen, R.id.changepassword_TXT_new, "abcdef");
        type(screen, R.id.changepassword_TXT_confirm, "abcdeg");
        screen.findViewById(R.id.changepassword_BTN_submit).performClick();
        assertEquals(screen.getString(R.string.changepassword_mismatch), shownMessage());

        // A wrong old password runs the whole exchange and shows the gateway's refusal.
        changePassword(screen, "wrong12", "pass12", "The old password is not correct");
        changePassword(screen, TestSupport.PASSWORD, "pass12", screen.getString(R.string.changepinactivity_password_changed_successfully));
        // After a successful change the reference id is empty, so the session has ended.
        assertEquals("", AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId());
    }

    @Test
    public void approvedSaleFromTheSdkScreenGoesToTheSignatureScreen() throws Exception {
        fromMenu(3);
        // Before login the menu shows this dialog and starts nothing.
        assertEquals("you have to login first.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_TXT_Info)).getText().toString());
        loggedIn();
        Activity screen = open(PaymentIntegrationTypeActivity.class, fromMenu(3));
        screen.findViewById(R.id.payment_BTN_sdk_screen).performClick();
        // An empty amount is refused with a message that includes the currency.
        assertEquals(String.format(screen.getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
                ApplicationData.mCurrency), shownMessage());

        type(screen, R.id.payment_TXT_amount, "25.00");
        screen.findViewById(R.id.payment_BTN_sdk_screen).performClick();
        Intent sale = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MSCardSaleActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("25.00", sale.getStringExtra("amount"));
        // This entry sends isPreauthSale as true; the signature title below reads "preauth sale".
        assertTrue(sale.getBooleanExtra("isPreauthSale", false));

        // A cancelled result shows its statusMessage; an OK result with response data goes on to
        // the signature screen.
        shadowOf(screen).receiveResult(sale, Activity.RESULT_CANCELED, new Intent().putExtra("statusMessage", "Declined by the issuer"));
        assertEquals("Declined by the issuer", shownMessage());
        CardSaleResponseData approved = new CardSaleResponseData();
        shadowOf(screen).receiveResult(sale, Activity.RESULT_OK, new Intent().putExtra("cardSaleResponseData", approved));
        Intent signature = shadowOf(screen).getNextStartedActivity();
        assertEquals(MswipeSignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals("preauth sale", signature.getStringExtra("Title"));
        assertTrue(signature.getSerializableExtra("cardSaleResponseData") instanceof CardSaleResponseData);
    }

    @Test
    public void cpocSaleShowsItsRefusalThenBooksTheTypedAmountWithThePaymentApp() throws Exception {
        loggedIn();
        Activity screen = open(com.zallavan.sdk.demo.view.cpoc.MswipeCPoCARRPaymentView.class, fromMenu(5));
        type(screen, R.id.payment_TXT_amount, "0.50");
        screen.findViewById(R.id.payment_BTN_sdk_screen).performClick();
        // 0.50 is below the minimum, and the message names 1.00.
        assertTrue(shownMessage().contains("1.00"));

        type(screen, R.id.payment_TXT_amount, "12");
        screen.findViewById(R.id.payment_BTN_sdk_screen).performClick();
        Intent handler = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MSAARHandlerActivity.MS_CPOC_ACTIVITY_INTENT_ACTION, handler.getType());
        // The typed "12" goes out as "12.00".
        assertEquals("12.00", handler.getStringExtra("amount"));
        assertEquals(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(), handler.getStringExtra("refrenceId"));
        // The first answer is a cancel saying the payment app is missing, and that message is
        // shown.
        shadowOf(screen).receiveResult(handler, Activity.RESULT_CANCELED,
                new Intent().putExtra("statusMessage", "Required application not found, please install to continue"));
        assertEquals("Required application not found, please install to continue", shownMessage());

        // With the payment app installed, the typed amount is the one the gateway books.
        PackageInfo paymentApp = new PackageInfo();
        paymentApp.packageName = "app.openmpos.mswipe.spoc";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paymentApp);
        // With the package installed, the handler is built directly from the same intent.
        Activity cpoc = Robolectric.buildActivity(MSAARHandlerActivity.class, handler).setup().get();
        for (String action : new String[] {"register", "transaction"}) {
            ShadowActivity.IntentForResult[] app = new ShadowActivity.IntentForResult[1];
            // Waits past any other start for one that carries an "action" extra; register comes
            // first, then transaction, and each reply comes from a RootActivity built from that
            // intent.
            await(() -> (app[0] = shadowOf(cpoc).getNextStartedActivityForResult()) != null && app[0].intent.hasExtra("action"));
            assertEquals(action, app[0].intent.getStringExtra("action"));
            Activity paid = Robolectric.buildActivity(RootActivity.class, app[0].intent).setup().get();
            clearGates();
            shadowOf(cpoc).receiveResult(app[0].intent, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        }
        // The handler finishes with RESULT_OK, and history then holds one sale of 12.00.
        await(cpoc::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cpoc).getResultCode());
        clearGates();
        allHistory("12.00");
    }

    @Test
    public void payByLinkGeneratesALinkThatIsPaidByItsAddressShowsItsStatusAndTheBankList() throws Exception {
        loggedIn();
        Activity screen = open(com.zallavan.sdk.demo.view.paybylink.PayByLinkActivity.class, fromMenu(7));
        type(screen, R.id.paybylink_TXT_amount, "40.00");
        screen.findViewById(R.id.paybylink_BTN_generate).performClick();
        // Generating without a customer contact is refused, and so is a status check without a
        // transaction id.
        assertEquals(screen.getString(R.string.paybylink_enter_customer), shownMessage());
        screen.findViewById(R.id.paybylink_BTN_status).performClick();
        assertEquals(String.format(screen.getString(R.string.paybylink_required), screen.getString(R.string.paybylink_trxid)), shownMessage());

        type(screen, R.id.paybylink_TXT_email, "customer@example.com");
        screen.findViewById(R.id.paybylink_BTN_generate).performClick();
        await(() -> text(screen, R.id.paybylink_TXT_trxid).startsWith("PBL"));
        String shown = text(screen, R.id.paybylink_TXT_result);
        // Opening the address shown in the result is what the next listing reports as "40.00
        // Paid".
        new java.net.URL(shown.substring(shown.indexOf("http"))).openStream().close();
        screen.findViewById(R.id.paybylink_BTN_list).performClick();
        await(() -> text(screen, R.id.paybylink_TXT_result).contains("40.00  Paid"));
        String id = text(screen, R.id.paybylink_TXT_trxid);
        screen.findViewById(R.id.paybylink_BTN_status).performClick();
        // The status line is the transaction id, two spaces, then a yyyy-MM-dd date.
        await(() -> text(screen, R.id.paybylink_TXT_result).matches(id + "  \\d{4}-\\d\\d-\\d\\d .*"));

        screen.findViewById(R.id.paybylink_BTN_banks).performClick();
        await(() -> text(screen, R.id.paybylink_TXT_result).contains("ENBD01  Emirates NBD"));
    }

    @Test
    public void historyShowsACardSaleRowAndRefusesABadDate() throws Exception {
        loggedIn();
        // Card data is set in AppConfig and the sale is sent straight through MSServiceController,
        // without a screen; responses are collected into sale.
        AppConfig.setCardSchema(MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_CARD);
        AppConfig.setMaskedPan("476173XXXXXX0010");
        List<MSDataStore> sale = new ArrayList<>();
        AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
        MSServiceController.getSharedMSServiceController(RuntimeEnvironment.getApplication(), false).processCardSaleOnline(prefs.getReferenceId(), prefs.getSessionToken(),
                "25.00", "0.00", "+971500000001", "", "", "", false, false, "", 0.0, 0.0, "", "", "", "", "", "", "", "", "", "", "", "", sale::add);
        // Waits until the one response has arrived and reports success.
        await(() -> !sale.isEmpty() && sale.get(0).getResponseStatus());
        clearGates();

        // The row reads the last four digits of the PAN, the amount, the sale type and the status.
        Activity history = allHistory("0010  25.00  Sale  Approved");
        clearGates();
        ((Spinner) history.findViewById(R.id.history_SPN_saletype)).setSelection(MSServiceController.SaleType.cash.ordinal());
        history.findViewById(R.id.history_BTN_2).performClick();
        await(() -> messageShown("No records found"));
        type(history, R.id.history_TXT_date, "");
        // With the date field empty, history_BTN_1 refuses the date.
        history.findViewById(R.id.history_BTN_1).performClick();
        assertEquals(history.getString(R.string.history_invalid_date), shownMessage());
    }

    @Test
    public void summaryShowsTheGatewaysAnswer() throws Exception {
        loggedIn();
        Activity summary = open(com.zallavan.sdk.demo.view.history.HistorySummaryView.class, fromMenu(9));
        // "31-12" is refused as a date, while an empty end date is accepted and the gateway
        // answers with no records.
        type(summary, R.id.history_TXT_enddate, "31-12");
        summary.findViewById(R.id.history_BTN_1).performClick();
        assertEquals(summary.getString(R.string.history_invalid_date), shownMessage());
        type(summary, R.id.history_TXT_enddate, "");
        summary.findViewById(R.id.history_BTN_1).performClick();
        await(() -> messageShown("No records found"));
    }

    @Test
    public void chipSaleOnTheDeviceScreenAsksTheAmountAndPinThenGoesToTheSignatureScreen() throws Exception {
        loggedIn();
        TestSupport.bound(MSDeviceController.class);
        Activity screen = open(PaymentIntegrationTypeActivity.class, fromMenu(2));
        type(screen, R.id.payment_TXT_amount, "16.00");
        screen.findViewById(R.id.payment_BTN_device).performClick();
        // The card and PIN are set after the click and before the sale screen is built, and both
        // stay set for the whole sale.
        ReadCardOptV2.card = "insert";
        com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2.pin = "1234";
        try {
            Activity sale = open(MswipeCardSaleView.class, shadowOf(screen).getNextStartedActivity());
            // Two seconds of looper time pass before waiting for the sale screen to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            await(sale::isFinishing);
            Intent signature = shadowOf(sale).getNextStartedActivity();
            assertEquals(MswipeSignatureActivity.class.getName(), signature.getComponent().getClassName());
            assertEquals("16.00", ((CardSaleResponseData) signature.getSerializableExtra("cardSaleResponseData")).getReceiptData().totalAmount);
        } finally {
            // Reset in finally so a failed assertion does not leave a card present for later
            // tests.
            ReadCardOptV2.card = null;
        }
    }

    @Test
    public void nfcDetectsATagAndReadsItsNdefRecord() throws Exception {
        TestSupport.bound(MSDeviceController.class);
        // This test does not log in before opening the NFC screen.
        Activity nfc = open(com.zallavan.sdk.demo.view.nfc.NFCCardActivity.class, fromMenu(11));
        nfc.findViewById(R.id.nfc_BTN_detect).performClick();
        // Right after the first click the device reads as not connected; after two seconds of
        // looper time it reads as connected.
        assertEquals(nfc.getString(R.string.device_not_connected), text(nfc, R.id.status_TXT_info));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(nfc.getString(R.string.device_connected), text(nfc, R.id.status_TXT_info));

        ReadCardOptV2.card = "tap";
        // The hex NDEF record the next read returns; the read result must start with the hex
        // string checked below.
        ReadCardOptV2.ndefRecord = "D1010A5402656E48656C6C6F";
        try {
            nfc.findViewById(R.id.nfc_BTN_detect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(nfc, R.id.status_TXT_info).contains(nfc.getString(R.string.nfc_card_detected)));
            assertTrue(text(nfc, R.id.status_TXT_info).contains(ReadCardOptV2.uid));
            assertFalse(text(nfc, R.id.status_TXT_info).contains("null"));
            nfc.findViewById(R.id.nfc_BTN_read).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(text(nfc, R.id.status_TXT_result).startsWith("48656C6C6F"));
        } finally {
            // Both static fields are cleared in finally so later tests start with no card.
            ReadCardOptV2.card = null;
            ReadCardOptV2.ndefRecord = null;
        }
    }
}
