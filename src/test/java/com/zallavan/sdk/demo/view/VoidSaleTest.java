/*
 * Runs the void flow of the void sale screen end to end. Before each test a gateway server is
 * started, the demo logs in and a terminal is connected; each test then makes a card sale through
 * the SDK and searches for it on the screen by amount and last four digits. SDK callbacks are
 * collected in results and taken one at a time through next. The screen moves through fragments in
 * one container: search input, details with a next button, then approval. waitFor advances the
 * looper in STEP slices until a condition holds. Because the gateway, login and terminal are set
 * up anew per test, tests do not depend on each other's order.
 */
package com.zallavan.sdk.demo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.device.MSDeviceController;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleActivity;
import com.zallavan.sdk.demo.view.voidsale.fragments.VoidSaleTxtApprovalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gateway.GatewayServer;

/** Void from the screen the menu opens, against the stand-in gateway and terminal. */
@RunWith(RobolectricTestRunner.class)
public class VoidSaleTest {
    /**
     * One slice of looper time, shared by idle, waitFor, next and the login wait.
     */
    private static final Duration STEP = Duration.ofMillis(500);
    /**
     * Every SDK callback is appended here in arrival order for next to take.
     */
    private final List<MSDataStore> results = new ArrayList<>();
    private GatewayServer gateway;
    private MSServiceController service;
    private MSDeviceController device;

    @Before
    public void login() throws Exception {
        // Started before login so the login request has a gateway to reach.
        gateway = TestSupport.startGateway();
        service = TestSupport.demoLogin(results, STEP);
        // The pin pad answers with this PIN whenever a flow asks for one.
        PinPadOptV2.pin = "1234";
        // This controller is what sale uses to read a card before each sale.
        device = TestSupport.terminal(new TestSupport.Terminal());
        // Lets the terminal connection finish before any test reads a card.
        idle();
    }

    @After
    public void stop() {
        // Runs even after a failed test, so the gateway started in login is always stopped.
        TestSupport.stopGateway(gateway);
    }

    @Test
    public void saleIsFoundVoidedAndApproved() {
        // The sale is made first so the void search has something to find.
        CardSaleResponseData sale = sale("25.00");
        VoidSaleActivity screen = Robolectric.setupActivity(VoidSaleActivity.class);
        // Searches for a 25.00 sale whose card ends in 0010.
        enter(screen, "25.00", "0010");

        // The details fragment, recognised by its next button, appears only once the search has
        // found a match.
        waitFor(() -> screen.findViewById(R.id.voidsaletxtdetails_BTN_next) != null);
        // The auth code shown equals the sale's, proving this very sale was found.
        assertEquals(sale.getAuthCode(), text(screen, R.id.voidsaletxtdetails_LBL_AuthNo));
        screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();

        waitFor(() -> current(screen) instanceof VoidSaleTxtApprovalFragment);
        // The approval shows the amount with a leading " - ".
        assertEquals(" - 25.00", text(screen, R.id.voidsaletxtdetails_LBL_AmtRs));
    }

    @Test
    public void saleThatIsNotFoundIsReported() {
        VoidSaleActivity screen = Robolectric.setupActivity(VoidSaleActivity.class);
        // No 99.00 sale exists, so the search has nothing to match.
        enter(screen, "99.00", "0010");

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_TXT_Info) != null);
        assertEquals("No matching transaction found", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_TXT_Info)).getText().toString());
        // The input step stays in place so the user can search again.
        assertTrue(screen.findViewById(R.id.voidsaleinputdetailsview_BTN_next) != null);
    }

    @Test
    public void voidWithOtpTakesTheSentOtpAndPrintsItsReceipt() {
        // Printer support on and the printer service bound, so the approval prints a receipt.
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setPrinterSupportRequired(true);
        TestSupport.bound(MswipePrinterService.class);
        sale("30.00");
        // The isVoidWithOTp extra, spelled exactly so, switches the screen to the OTP path.
        VoidSaleActivity screen = Robolectric.buildActivity(VoidSaleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoidSaleActivity.class).putExtra("isVoidWithOTp", true)).setup().get();
        enter(screen, "30.00", "0010");
        waitFor(() -> screen.findViewById(R.id.voidsaletxtdetails_BTN_next) != null);
        AppConfig.lastUpdateMillis = 0;
        screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The OTP prompt is an alert whose view is one EditText; the OTP the gateway last sent for
        // the test user is typed into it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(gateway.lastOtp(TestSupport.USER));
        // The count before confirming, so the void receipt is the entry at that index.
        int printed = InnerPrinterManager.printed.size();
        AppConfig.lastUpdateMillis = 0;
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(screen) instanceof VoidSaleTxtApprovalFragment && InnerPrinterManager.printed.size() > printed);
        // The receipt text is the failure message, and it must contain the card's last four
        // digits.
        assertTrue(InnerPrinterManager.printed.get(printed), InnerPrinterManager.printed.get(printed).contains("0010"));
    }

    @Test
    public void voidAnsweredWhileTheScreenIsAwayIsShownOnReturn() {
        sale("27.00");
        ActivityController<VoidSaleActivity> away = Robolectric.buildActivity(VoidSaleActivity.class).setup();
        VoidSaleActivity screen = away.get();
        enter(screen, "27.00", "0010");
        waitFor(() -> screen.findViewById(R.id.voidsaletxtdetails_BTN_next) != null);
        AppConfig.lastUpdateMillis = 0;
        screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
        // Saving state and stopping puts the screen in the background before the void reply comes
        // back.
        away.pause().saveInstanceState(new Bundle()).stop();

        // The switch to approval has to happen while the screen is stopped with its state already
        // saved.
        waitFor(() -> current(screen) instanceof VoidSaleTxtApprovalFragment);
        away.restart().resume();
        // On return the approval shows the voided amount, here " - 27.00".
        assertEquals(" - 27.00", text(screen, R.id.voidsaletxtdetails_LBL_AmtRs));
        away.recreate(); // the approval fragment is made again from its saved state
    }

    @Test
    public void approvalPrintsOnceWhenItOpensAndACopyOnlyWhenAsked() {
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setPrinterSupportRequired(true);
        TestSupport.bound(MswipePrinterService.class);
        sale("28.00");
        ActivityController<VoidSaleActivity> away = Robolectric.buildActivity(VoidSaleActivity.class).setup();
        VoidSaleActivity screen = away.get();
        enter(screen, "28.00", "0010");
        waitFor(() -> screen.findViewById(R.id.voidsaletxtdetails_BTN_next) != null);
        // Receipts counted before the void; the approval must print one on opening, giving printed
        // + 1.
        int printed = InnerPrinterManager.printed.size();
        AppConfig.lastUpdateMillis = 0;
        screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
        waitFor(() -> InnerPrinterManager.printed.size() > printed);

        // Back on the screen, while the printer connects again, a copy is asked for: one more receipt.
        away.pause().stop();
        // Returning makes the printer connect again; the print tap asks for a copy, which must
        // bring the total to printed + 2.
        away.restart().resume();
        screen.findViewById(R.id.voidsaletxtdetails_approvalview_RLT_print).performClick();
        waitFor(() -> InnerPrinterManager.printed.size() > printed + 1);

        // Back once more, nothing asked for: the printer connects again and prints nothing.
        away.pause().stop();
        // Returned again with no print request, so the total must stay at printed + 2.
        away.restart().resume();
        long until = System.currentTimeMillis() + 2000;
        // Waits up to two seconds or until a third receipt appears; if printed was 3, exactly 5
        // must be counted.
        TestSupport.idleUntil(STEP, () -> InnerPrinterManager.printed.size() > printed + 2 || System.currentTimeMillis() > until);
        assertEquals(printed + 2, InnerPrinterManager.printed.size());
    }

    private CardSaleResponseData sale(String amount) {
        // The card reader returns a swiped card, and checkCard reads it so the sale below has card
        // data.
        ReadCardOptV2.card = "swipe";
        device.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
        idle();
        AppConfig.lastUpdateMillis = 0;
        String m = "+971500000000";
        // The invoice number is "INV" plus the amount; the outcome arrives through results::add
        // and is taken by next.
        service.processCardSaleOnline(getRef(), getToken(), amount, "0.00", m, "1", "", "", false, false, "INV" + amount,
                0.0, 0.0, "", "", "", "", "", "", "", "", "", "", "", "", results::add);
        CardSaleResponseData sale = (CardSaleResponseData) next();
        // The gateway's failure reason becomes the assertion message if the sale is declined.
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        return sale;
    }

    private static String getRef() {
        return AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId();
    }

    private static String getToken() {
        return AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken();
    }

    private static void enter(Activity screen, String amount, String last4) {
        // Running the looper first attaches the input fragment, so its fields and button can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.voidsaleinputdetailsview_TXT_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.voidsaleinputdetailsview_TXT_last4digits)).setText(last4);
        AppConfig.lastUpdateMillis = 0;
        screen.findViewById(R.id.voidsaleinputdetailsview_BTN_next).performClick();
    }

    private static Object current(androidx.fragment.app.FragmentActivity screen) {
        // The fragment now in the container, which tells which step of the flow is showing.
        return screen.getSupportFragmentManager().findFragmentById(R.id.voidsale_fragmentcontainer);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private MSDataStore next() {
        return TestSupport.next(results, STEP);
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls in STEP slices of looper time until done returns true.
        TestSupport.waitFor(STEP, done);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
    }
}
