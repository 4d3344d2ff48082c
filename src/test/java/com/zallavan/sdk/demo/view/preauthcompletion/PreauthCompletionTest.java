/*
 * Creates preauths through the SDK against a gateway started per test, then finds them on the
 * completion screen by amount and last four digits. One match opens the details fragment directly;
 * two matches of the same amount open a list fragment to pick from. completeAndPrint completes the
 * preauth on show, waits for the approval fragment and a printed receipt, and expects back to
 * finish the screen. find sets the screen field that current, text and completeAndPrint read, so
 * it must run before them.
 */
package com.zallavan.sdk.demo.view.preauthcompletion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravator.uaesdk.TestSupport.waitFor;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionListDataFragment;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionTxtApprovalFragment;
import com.zallavan.sdk.demo.view.preauthcompletion.fragments.PreauthCompletionTxtDetailsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.gateway.GatewayServer;

/** Preauth completion from the screen the menu opens, against the stand-in gateway and printer. */
@RunWith(RobolectricTestRunner.class)
public class PreauthCompletionTest {
    private final List<MSDataStore> results = new ArrayList<>();
    private GatewayServer gateway;
    private MSServiceController service;
    /**
     * Set by find; holds the activity for one test.
     */
    private PreauthCompletionActivity screen;

    @Before
    public void login() throws Exception {
        gateway = TestSupport.startGateway();
        // Printer support is on for every test here, so each completion prints a receipt.
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setPrinterSupportRequired(true);
        // Duration.ZERO is passed as the slice for the login wait, as next also passes it.
        service = TestSupport.demoLogin(results, Duration.ZERO);
        // The printer service is bound once for both tests.
        TestSupport.bound(MswipePrinterService.class);
    }

    @After
    public void stop() {
        TestSupport.stopGateway(gateway);
    }

    @Test
    public void onePreauthIsShownCompletedAndPrinted() {
        CardSaleResponseData preauth = preauth("40.00");
        // Searches for 40.00 on a card ending in 0010; one match means the details fragment opens
        // directly.
        find("40.00");
        waitFor(() -> current() instanceof PreauthCompletionTxtDetailsFragment);
        // The details fragment uses the void sale view ids for its labels.
        assertEquals(preauth.getAuthCode(), text(R.id.voidsaletxtdetails_LBL_AuthNo));
        completeAndPrint();
    }

    @Test
    public void preauthChosenFromTheListIsCompleted() {
        preauth("41.00");
        // Two preauths of the same amount make the search return a list.
        CardSaleResponseData second = preauth("41.00");
        find("41.00");
        waitFor(() -> current() instanceof PreauthCompletionListDataFragment);
        // The list fragment's root view is the ListView itself.
        ListView list = (ListView) ((PreauthCompletionListDataFragment) current()).getView();
        // The day's heading row opens nothing; the rows under it open their preauth.
        list.performItemClick(null, 0, 0);
        // The heading tap is given looper time to act, then the list must still be showing.
        idle();
        assertTrue(current() instanceof PreauthCompletionListDataFragment);
        // Row 2 holds the second preauth, as the auth code check below confirms.
        list.performItemClick(null, 2, 2);
        waitFor(() -> current() instanceof PreauthCompletionTxtDetailsFragment);
        assertEquals(second.getAuthCode(), text(R.id.voidsaletxtdetails_LBL_AuthNo));
        completeAndPrint();
    }

    private void completeAndPrint() {
        int printed = InnerPrinterManager.printed.size();
        AppConfig.lastUpdateMillis = 0;
        screen.findViewById(R.id.voidsaletxtdetails_BTN_next).performClick();
        waitFor(() -> current() instanceof PreauthCompletionTxtApprovalFragment && InnerPrinterManager.printed.size() > printed);
        // The first receipt printed after the click is the completion receipt, which must show the
        // last four digits.
        String paper = InnerPrinterManager.printed.get(printed);
        assertTrue(paper, paper.contains("0010"));
        // Back from the approval step finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    private CardSaleResponseData preauth(String amount) {
        // Card scheme and masked PAN are set directly in AppConfig in place of a card read; the
        // PAN ends in 0010 to match the search.
        AppConfig.setCardSchema(CARDSCHEMERRESULTS.MAG_CARD);
        AppConfig.setMaskedPan("476173XXXXXX0010");
        AppConfig.lastUpdateMillis = 0;
        SessionPrefs.setLastAmount(""); // a new card read, not a resubmission of the last one
        AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
        service.processPreauthSaleOnline(prefs.getReferenceId(), prefs.getSessionToken(), amount, "0.00", "+971500000001", "", "", "",
                false, false, "", "", "", "", "", "", "", "", "", "", "", "", "", results::add);
        // The preauth outcome is taken from results; a decline fails with the gateway's reason.
        CardSaleResponseData preauth = (CardSaleResponseData) next();
        assertTrue(preauth.getResponseFailureReason(), preauth.getResponseStatus());
        return preauth;
    }

    private void find(String amount) {
        // A new screen per search, stored for the other helpers.
        screen = Robolectric.setupActivity(PreauthCompletionActivity.class);
        // Lets the input fragment attach before its fields are looked up.
        idle();
        ((EditText) screen.findViewById(R.id.voidsaleinputdetailsview_TXT_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.voidsaleinputdetailsview_TXT_last4digits)).setText("0010");
        screen.findViewById(R.id.voidsaleinputdetailsview_BTN_next).performClick();
    }

    private Object current() {
        // Which fragment is in the completion container tells which step is showing.
        return screen.getSupportFragmentManager().findFragmentById(R.id.preauthcompletion_fragmentcontainer);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private MSDataStore next() {
        // Waits for the next callback in results with a zero slice.
        return TestSupport.next(results, Duration.ZERO);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
