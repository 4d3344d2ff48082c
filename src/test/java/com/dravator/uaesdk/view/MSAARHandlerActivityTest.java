/*
 * Drives the SDK's app-to-app entry activity the way a calling app would. Each test builds an
 * intent whose MIME type names the request, starts the handler, runs each child screen the handler
 * starts for a result, feeds that result back, and checks the handler's final result intent. A
 * gateway server started per test answers the network calls, and setUp resets static clocks and
 * flags so one test's state does not reach the next. The helpers share one order: later() moves
 * the debounce clocks back before each request or screen action, next() waits for a child or a
 * finish, child() runs a child and returns its result, and result() waits for the finish.
 */
package com.dravator.uaesdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravator.uaesdk.TestSupport.PASSWORD;
import static com.dravator.uaesdk.TestSupport.USER;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.manager.services.MSPrinterService;
import com.dravator.uaesdk.view.cardsale.MSCardSaleActivity;
import com.dravator.uaesdk.view.login.MSLoginActivity;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.peripheral.printer.InnerPrinterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.gateway.GatewayServer;

/** Each intent type of the SDK's app-to-app entry, sent as a calling app sends it, to its result. */
@RunWith(RobolectricTestRunner.class)
public class MSAARHandlerActivityTest {
    /**
     * Prefix of every request's MIME type. request("LogOut") sets the type to this prefix followed
     * by LogOut.
     */
    static final String TP = "utap.mswipe.sdk.";
    private GatewayServer gateway;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The SDK's static request gate and click debounce start clear in a new process.
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = 0;
        AppConfig.setPinEntered(false);
        MSLoginActivity.lastAttemptTime = 0;
        gateway = TestSupport.startGateway();
        // Static inputs for the card read and PIN entry, set before any sale screen is built.
        ReadCardOptV2.card = "swipe";
        PinPadOptV2.pin = "1234";
        TestSupport.bound(MSDeviceController.class);
        TestSupport.bound(MSPrinterService.class);
    }

    @After
    public void tearDown() {
        TestSupport.stopGateway(gateway);
    }

    static void await(BooleanSupplier done) {
        TestSupport.waitFor(Duration.ofMillis(100), done);
    }

    /** A person's next step comes seconds after the last request; the SDK drops a request within 2 s of the last one. */
    static void later() {
        // Moves both stamps back rather than zeroing them, so the gap stays relative. A last
        // request stamped at 10,000 ms becomes 8,000, so a new one at 10,500 counts as 2,500 ms
        // later and passes the 2 s gate.
        AppConfig.lastUpdateMillis -= 2000;
        MSLoginActivity.lastAttemptTime -= 2000;
    }

    static Intent request(String type, Object... extras) {
        // The explicit component picks the handler activity, and the MIME type carries the request
        // kind.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MSAARHandlerActivity.class).setType(TP + type);
        return put(intent, extras);
    }

    static Intent put(Intent intent, Object... extras) {
        // Extras are key/value pairs in order. Boolean values use the boolean overload and every
        // other value is cast to String, so an odd count throws ArrayIndexOutOfBoundsException and
        // any other value type throws ClassCastException. Example: ("Amount", "12.50",
        // "isPrinterSupported", true) gives one string extra and one boolean extra.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean)
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return intent;
    }

    static Activity start(Intent intent) {
        // Moves the clocks back first so the new request is not dropped as a repeat of the last
        // one.
        later();
        // setup() takes the activity through create, start and resume, so its start-up has run by
        // the time this returns.
        return Robolectric.buildActivity(MSAARHandlerActivity.class, intent).setup().get();
    }

    /** Waits for the activity to start a child for its result, or to finish; returns the child's intent or null. */
    static ShadowActivity.IntentForResult next(Activity activity) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the child's intent.
        // getNextStartedActivityForResult removes that entry from the shadow's queue, so each call
        // sees the next child. If the activity is finishing, the check short-circuits and
        // started[0] stays null.
        await(() -> activity.isFinishing() || (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Runs a screen from its intent with an action on it, until it finishes. */
    @SuppressWarnings("unchecked")
    static Activity screen(Intent intent, Consumer<Activity> action) throws Exception {
        // Needs an explicit component, because the screen class is loaded by that name; a null
        // component throws NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity screen = controller.get();
        // The clocks move back after setup but before the action, so the action's clicks count as
        // a fresh step.
        later();
        action.accept(screen);
        // Returns only once the screen is finishing, so the result code and intent read afterwards
        // are final.
        await(screen::isFinishing);
        return screen;
    }

    /** Runs the child screen that the handler started, with an action on it, and hands its result back. */
    static Activity child(Activity handler, Consumer<Activity> action) throws Exception {
        ShadowActivity.IntentForResult started = next(handler);
        // Fails here if the handler finished without starting a child.
        assertNotNull(started);
        Activity screen = screen(started.intent, action);
        // Robolectric neither runs a started child nor delivers its result. The child's code and
        // intent are therefore passed back to the handler's onActivityResult by hand.
        shadowOf(handler).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    static Intent result(Activity activity) {
        await(activity::isFinishing);
        return shadowOf(activity).getResultIntent();
    }

    String[] login() {
        Activity handler = start(request("LoginAction", "username", USER, "password", PASSWORD));
        Intent data = result(handler);
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        assertTrue(data.getBooleanExtra("status", false));
        // Returns Reference_Id and Session_Tokeniser, which later requests send back under the
        // refrenceId and sessionTokeniser keys.
        return new String[] {data.getStringExtra("Reference_Id"), data.getStringExtra("Session_Tokeniser")};
    }

    /** A request of the given type with the session of a fresh login. */
    Activity signedIn(String type, Object... extras) {
        String[] session = login();
        // Four slots hold the session pair, followed by the caller's extras. For example,
        // ("Amount", "20.00") gives a six-entry array that starts with the refrenceId key.
        Object[] all = new Object[extras.length + 4];
        System.arraycopy(new Object[] {"refrenceId", session[0], "sessionTokeniser", session[1]}, 0, all, 0, 4);
        System.arraycopy(extras, 0, all, 4, extras.length);
        return start(request(type, all));
    }

    Intent sale(String type, Object... extras) throws Exception {
        // The first child runs with no action. A second child runs only while the handler is still
        // open, and it then gets a signature and a submit, as a sale that asks for one needs.
        Activity handler = signedIn(type, extras);
        child(handler, screen -> {});
        if (!handler.isFinishing())
            child(handler, MSAARHandlerActivityTest::signAndSubmit);
        return result(handler);
    }

    /** MSCardSaleActivity started directly by a caller with its extras, to its result. */
    Intent cardScreen(Consumer<Activity> action, Object... extras) throws Exception {
        login();
        // Started directly, without the handler. The login() call above leaves a signed-in session
        // in place first.
        Activity screen = screen(put(new Intent(app, MSCardSaleActivity.class), extras), action);
        return shadowOf(screen).getResultIntent();
    }

    static void sign(Activity screen) {
        // The drawing view is the first child of the signature container. Down at (5,5), a move to
        // (40,30) and up there, all within 20 ms, make one stroke.
        View pad = ((ViewGroup) screen.findViewById(R.id.mssignaturereceipt_REL_signature)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    static void signAndSubmit(Activity screen) {
        sign(screen);
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        // Submitting opens a confirm dialog. The wait holds until that dialog is showing with its
        // yes button, and then the yes button is clicked.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_BTN_yes).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void loginActionReturnsTheSession() {
        String[] session = login();
        assertFalse(session[0].isEmpty());
        // The returned token must be the one the SDK stored, and the stored user id must be the
        // one that was sent.
        assertEquals(session[1], SessionPrefs.getSessionToken());
        assertEquals(USER, SessionPrefs.getKeyUserId());
    }

    @Test
    public void loginActionUiSignsInThroughTheLoginScreen() throws Exception {
        Activity handler = start(request("LoginActionUI", "username", USER, "password", PASSWORD));
        child(handler, screen -> {
            View signIn = screen.findViewById(R.id.login_BTN_signin);
            // Nothing is typed, so the button must already be enabled from the request's extras
            // alone.
            assertTrue(signIn.isEnabled());
            signIn.performClick();
        });
        Intent data = result(handler);
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        assertFalse(data.getStringExtra("Session_Tokeniser").isEmpty());
    }

    @Test
    public void logOutClearsTheStoredCredentials() throws Exception {
        login();
        Activity handler = start(request("LogOut"));
        child(handler, screen -> {});
        result(handler);
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        // After log-out the stored values are empty strings, not null.
        assertEquals("", SessionPrefs.getKeyUserId());
        assertEquals("", SessionPrefs.getSessionToken());
    }

    @Test
    public void cardSaleReadsTheCardGoesOnlineTakesTheSignatureAndPrints() throws Exception {
        // The printed list is static and shared across tests, so it is cleared to make index 0
        // this sale's paper.
        InnerPrinterManager.printed.clear();
        Intent data = sale("CardSaleAction", "Amount", "12.50", "isPrinterSupported", true);
        assertTrue(data.getBooleanExtra("status", false));
        assertEquals("transaction approved", data.getStringExtra("statusMessage"));
        assertFalse(data.getStringExtra("RRNo").isEmpty());
        assertFalse(data.getStringExtra("AuthCode").isEmpty());
        assertTrue("its type printed once", InnerPrinterManager.printed.get(0).contains("\nSALE\n"));
    }

    @Test
    public void preauthWithoutSignatureReturnsTheApproval() throws Exception {
        // No signature is asked for, so sale() runs a single child and the handler then finishes.
        Intent data = sale("PreauthAction", "Amount", "30.00", "isSignatureRequired", false);
        assertTrue(data.getBooleanExtra("status", false));
        assertFalse(data.getStringExtra("AuthCode").isEmpty());
    }

    @Test
    public void lastTransactionShowsTheSaleJustMade() throws Exception {
        String rrn = sale("CardSaleAction", "Amount", "15.00", "isSignatureRequired", false).getStringExtra("RRNo");
        Activity handler = signedIn("LastTrx");
        child(handler, screen -> {
            // The screen fills its fields after it opens, so the wait holds until the reference
            // number shows.
            await(() -> text(screen, R.id.lasttxstatus_TXT_rrno).length() > 0);
            assertEquals(rrn, text(screen, R.id.lasttxstatus_TXT_rrno));
            screen.findViewById(R.id.lasttxstatus_BTN_done).performClick();
        });
        assertTrue(result(handler).getBooleanExtra("status", false));
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
    }

    @Test
    public void voidSaleFindsTheSaleAndVoidsIt() throws Exception {
        String rrn = sale("CardSaleAction", "Amount", "20.00", "isSignatureRequired", false).getStringExtra("RRNo");
        // The amount and last four digits describe the sale just made. The first child runs
        // unaided and the second shows the found sale's details.
        Activity handler = signedIn("VoidSaleAction", "Amount", "20.00", "Last4digits", "0010");
        child(handler, screen -> {});
        child(handler, screen -> {
            assertEquals(rrn, text(screen, R.id.voidsaletxtdetails_LBL_RRNo));
            screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
        });
        Intent data = result(handler);
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        assertTrue(data.getBooleanExtra("status", false));
        assertEquals(rrn, data.getStringExtra("rrNo"));
    }

    @Test
    public void changePasswordReturnsANewSession() throws Exception {
        Activity handler = signedIn("ChangePassword", "orignalPassword", PASSWORD, "newPassword", "word02");
        child(handler, screen -> {});
        Intent data = result(handler);
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        assertTrue(data.getBooleanExtra("status", false));
        assertFalse(data.getStringExtra("sessionTokeniser").isEmpty());
    }

    @Test
    public void cpocNeedsThePaymentAppThenRegistersInstallsAndCompletesTheSale() throws Exception {
        Activity handler = signedIn("CPoC", "amount", "25.00");
        // Without the payment app installed, the handler cancels and finishes at once without
        // starting a child.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        assertTrue(handler.isFinishing());

        PackageInfo paymentApp = new PackageInfo();
        paymentApp.packageName = "app.openmpos.mswipe.spoc";
        // Registering the package with the shadow package manager makes the app appear installed
        // for the second try.
        shadowOf(app.getPackageManager()).installPackage(paymentApp);
        handler = signedIn("CPoC", "amount", "25.00");
        // The first child asks to register and the second to run the transaction, in that order.
        assertEquals("register", child(handler, screen -> {}).getIntent().getStringExtra("action"));
        assertEquals("transaction", child(handler, screen -> {}).getIntent().getStringExtra("action"));
        Intent data = result(handler);
        assertEquals(Activity.RESULT_OK, shadowOf(handler).getResultCode());
        assertEquals("Approved", data.getStringExtra("statusMessage"));
        assertFalse(data.getStringExtra("AuthCode").isEmpty());
        assertFalse(SessionPrefs.getAuxField1().isEmpty());
    }

    @Test
    public void cpocChargesAWholeAmountInFull() throws Exception {
        PackageInfo paymentApp = new PackageInfo();
        paymentApp.packageName = "app.openmpos.mswipe.spoc";
        shadowOf(app.getPackageManager()).installPackage(paymentApp);
        // The amount "12" has no decimals, yet the last transaction screen must still show the
        // full amount as AED 12.00.
        Activity handler = signedIn("CPoC", "amount", "12");
        child(handler, screen -> {});
        child(handler, screen -> {});
        assertEquals("Approved", result(handler).getStringExtra("statusMessage"));
        child(signedIn("LastTrx"), screen -> {
            await(() -> text(screen, R.id.lasttxstatus_TXT_totalamount).length() > 0);
            assertEquals("AED 12.00", text(screen, R.id.lasttxstatus_TXT_totalamount));
            screen.findViewById(R.id.lasttxstatus_BTN_done).performClick();
        });
    }

    @Test
    public void emiAndSaleWithCashModesGoOnlineWhenTheCallerAsksForThem() throws Exception {
        Intent emi = cardScreen(screen -> {
            // The wait holds until the next button is shown. Only then is the agreement box ticked
            // and next clicked.
            await(() -> screen.findViewById(R.id.emi_BTN_next).isShown());
            ((CheckBox) screen.findViewById(R.id.emi_CHK_i_agree)).setChecked(true);
            screen.findViewById(R.id.emi_BTN_next).performClick();
        }, "amount", "1200.00", "isEmiSale", true, "cardFirstSixDigit", "476173", "emirate", "12", "emiamount", "1344.00",
                "emiperiod", "12", "emibankcode", "ENBD");
        assertTrue(emi.getStringExtra("statusMessage"), emi.getBooleanExtra("status", false));

        Intent cash = cardScreen(screen -> {}, "amount", "40.00", "isSaleWithCash", true, "cashAmount", "10.00");
        assertTrue(cash.getStringExtra("statusMessage"), cash.getBooleanExtra("status", false));
    }

    @Test
    public void declinedSaleReturnsTheGatewaysReason() throws Exception {
        // Goes straight to the screen rather than through the handler, which refuses amounts below
        // one as amountBelowOneIsRefused shows. The decline reason comes back in statusMessage.
        Intent data = cardScreen(screen -> {}, "amount", "0.00");
        assertFalse(data.getBooleanExtra("status", true));
        assertEquals("Invalid amount", data.getStringExtra("statusMessage"));
    }

    @Test
    public void missingSignatureIsAskedForWhenRequired() throws Exception {
        InnerPrinterManager.printed.clear();
        // No isSignatureRequired extra is given here, and the handler's second child is the
        // signature screen.
        Activity handler = signedIn("CardSaleAction", "Amount", "12.50");
        child(handler, screen -> {});
        ShadowActivity.IntentForResult started = next(handler);
        // Built by hand rather than through screen(), which would wait for a finish that never
        // comes in this test.
        Activity screen = Robolectric.buildActivity(com.dravator.uaesdk.view.cardsale.MSCardSaleSignatureActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.creditsale_BTN_submitsignature).performClick();
        // Drains the main looper so the dialog is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.creditsalesignatureactivity_please_sign_the_receipt_to_proceed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_sdk_TXT_Info)).getText().toString());
        assertFalse(screen.isFinishing());
        // The list was cleared at the start, so an empty list means this sale printed nothing.
        assertTrue(InnerPrinterManager.printed.isEmpty());
    }

    @Test
    public void amountBelowOneIsRefused() {
        // The session values are placeholders and no login is made. An amount of 0.99 is refused
        // with RESULT_CANCELED and an errMsg that mentions the minimum.
        Activity handler = start(request("CardSaleAction", "refrenceId", "r", "sessionTokeniser", "t", "Amount", "0.99"));
        Intent data = result(handler);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
        assertTrue(data.getStringExtra("errMsg").contains("at least"));
    }

    @Test
    public void credentialsFailingTheLengthChecksAreRefused() {
        // Each pair changes one field from the valid USER and PASSWORD: two other user ids and a
        // five-character password. Every pair must be refused.
        for (String[] c : new String[][] {{"97100001", PASSWORD}, {"0710000001", PASSWORD}, {USER, "pass1"}}) {
            Activity handler = start(request("LoginAction", "username", c[0], "password", c[1]));
            Intent data = result(handler);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(handler).getResultCode());
            assertFalse(data.getBooleanExtra("status", true));
        }
    }
}
