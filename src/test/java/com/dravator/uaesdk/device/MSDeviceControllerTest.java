/*
 * Runs card reads on an MSDeviceController whose listener logs, in order, every check-card step,
 * every result and every error into events, and compares whole sequences. Swipe and chip reads are
 * followed to the online request, whose CardData is kept; two more tests follow a declined online
 * result and a cancelled PIN.
 */
package com.dravator.uaesdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardData;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** A card sale on the terminal, answered the way the SDK's card sale screen answers it. */
@RunWith(RobolectricTestRunner.class)
public class MSDeviceControllerTest {
    /**
     * Step names, result names and error text in the order the controller reports them.
     */
    private final List<String> events = new ArrayList<>();
    private CardData onlineCard;
    private MSDeviceController controller;

    @Before
    public void connect() {
        // No card until a test chooses one, 1234 as the PIN by default, and the PIN-entered flag
        // cleared so no earlier run leaves it set.
        ReadCardOptV2.card = null;
        PinPadOptV2.pin = "1234";
        AppConfig.setPinEntered(false);
        controller = TestSupport.terminal(new Screen());
        idle();
        // Each test starts from a connected terminal.
        assertEquals(DeviceConnection.CONNECTED, controller.getDeviceConnectionState());
    }

    @Test
    public void swipedCardGoesOnlineWithItsTrackDataAfterThePin() {
        ReadCardOptV2.card = "swipe";
        controller.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
        idle();

        // A swiped card gets no SET_AMOUNT step before its PIN, unlike the chip read below.
        assertEquals(List.of("CheckCardProcess_WAITING_FOR_CARD", "CheckCardProcess_PIN_ENTRY_MAG_CARD", "PIN_ENTERED",
                "ON_REQUEST_ONLINEPROCESS"), events);
        assertEquals(CARDSCHEMERRESULTS.MAG_CARD, onlineCard.getCardSchemeResults());
        assertEquals("4761739001010010", onlineCard.getCreditCardNo());
        assertEquals("CARDHOLDER/TEST", onlineCard.getCardHolderName());
        assertEquals("2512", onlineCard.getExpiryDate());
        assertEquals(DeviceTransactionState.State_MAG_Online_Process, controller.getDeviceTransactionState());
    }

    @Test
    public void chipCardGoesOnlineThroughTheEmvKernel() {
        readChipToOnlineRequest();

        assertEquals(List.of("CheckCardProcess_WAITING_FOR_CARD", "CheckCardProcess_SET_AMOUNT", "CheckCardProcess_PIN_ENTRY_ICC_CARD",
                "PIN_ENTERED", "ON_REQUEST_ONLINEPROCESS"), events);
        assertEquals(CARDSCHEMERRESULTS.ICC_CARD, onlineCard.getCardSchemeResults());
        assertEquals("4761739001010010", onlineCard.getCreditCardNo());
        assertEquals("0010", onlineCard.getLast4Digits());
        assertEquals("CARDHOLDER/TEST", onlineCard.getCardHolderName());
        assertEquals(DeviceTransactionState.State_ICC_Online_Process, controller.getDeviceTransactionState());
    }

    @Test
    public void declinedOnlineResultDeclinesTheChipTransaction() {
        readChipToOnlineRequest();
        // The result broadcast carries no extras; the controller treats it as a decline and
        // returns to State_Ready.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("NOTIFICAION_sendOnlineProcessResultNotification"));
        idle();

        assertEquals("TRANSACTION_DECLINED", events.get(events.size() - 1));
        assertEquals(DeviceTransactionState.State_Ready, controller.getDeviceTransactionState());
    }

    @Test
    public void canceledPinEndsTheSaleBeforeGoingOnline() {
        // A null PIN makes the PIN step cancel.
        PinPadOptV2.pin = null;
        ReadCardOptV2.card = "insert";
        // The tap-enabled mode still takes the inserted card through the ICC PIN step.
        controller.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT_OR_TAP);
        idle();

        assertEquals("PIN_CANCEL", events.get(events.size() - 1));
        assertFalse(events.contains("ON_REQUEST_ONLINEPROCESS"));
        assertTrue(events.contains("CheckCardProcess_PIN_ENTRY_ICC_CARD"));
    }

    private void readChipToOnlineRequest() {
        ReadCardOptV2.card = "insert";
        controller.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
        idle();
    }

    private void idle() {
        // Two seconds of looper time per idle, enough in these tests for a read to reach its last
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Records each event, then lets TestSupport.Terminal answer the amount and PIN steps as
     * before.
     */
    private class Screen extends TestSupport.Terminal {
        @Override
        public void onReturnDeviceOfflineCardTransactionResults(CheckCardProcessResults result, Hashtable<String, Object> cardData) {
            events.add(result.name());
            if (result == CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS)
                onlineCard = (CardData) cardData.get("cardData");
        }

        @Override
        public void onRequestDeviceCheckCardProcess(CheckCardProcess process, ArrayList<String> list) {
            events.add(process.name());
            super.onRequestDeviceCheckCardProcess(process, list);
        }

        @Override
        public void onError(Error error, String message) {
            // Errors land in events too, so any error during a read breaks the sequence
            // assertions.
            events.add(error + " " + message);
        }
    }
}
