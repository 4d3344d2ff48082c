/*
 * Drives complete card sales through MSServiceController: each test reads a card on an
 * MSDeviceController terminal, sends a sale request to the local GatewayServer, and checks the
 * response the listener collects into results. The @Before method logs in for every test and keeps
 * the reference id and session token that each request passes, and @After undoes the static
 * switches some tests set. Two tests put an HttpServer in front of the gateway and point the
 * uaesdk.gateway property at it, to hold a request back or to drop a connection. Results are
 * awaited with next(), which moves the main looper on by STEP between checks while the requests
 * run.
 */
package com.dravator.uaesdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.component.CardSaleReceiptView;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardSaleReceiptResponseData;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.LastTransactionResponseData;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.transaction.ReceiptResponseHandler;
import com.dravator.uaesdk.util.MessageUtil;
import com.sun.net.httpserver.HttpServer;
import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** Card sales through MSServiceController against the stand-in gateway, with the card read by the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleOnlineTest {
    /**
     * Half a second: how far idle() and each waiting round of next() move the main looper's clock.
     */
    private static final Duration STEP = Duration.ofMillis(500);
    /**
     * Filled by every listener() handed out, in arrival order; next() takes from the front, so a
     * list left non-empty means an extra result arrived.
     */
    private final List<MSDataStore> results = new ArrayList<>();
    private GatewayServer gateway;
    /**
     * Created only by the tests that need a front server; stop() shuts it down when it is set.
     */
    private HttpServer dropping;
    private Context context;
    private MSServiceController service;
    private MSDeviceController device;
    /**
     * Taken from the login response in login() and passed to every sale, receipt and
     * last-transaction request.
     */
    private String reference, token;

    @Before
    public void login() throws Exception {
        // The gateway starts first so that the login and every later request reach it through the
        // uaesdk.gateway property.
        gateway = TestSupport.startGateway();
        context = RuntimeEnvironment.getApplication();
        service = MSServiceController.getSharedMSServiceController(context, false);
        LoginResponseData login = TestSupport.login(service, results, STEP);
        reference = login.getReferenceId();
        token = login.getSessionTokeniser();
        // The PIN that PinPadOptV2 hands back at the PIN step; MSDeviceControllerTest shows that
        // null cancels that step instead.
        PinPadOptV2.pin = "1234";
        device = TestSupport.terminal(new TestSupport.Terminal());
        // One idle step lets the terminal's connection run before any test reads a card.
        idle();
    }

    @After
    public void stop() {
        // Static switches that some tests set are put back here so later tests start from their
        // defaults.
        EMVOptV2.cardRefusesApproval = false;
        service.setMultipelRequestTrxRespose(false);
        TestSupport.stopGateway(gateway);
        if (dropping != null) dropping.stop(0);
    }

    @Test
    public void swipedCardSaleIsApprovedWithTheGatewaysReceiptAndReleasesItsReceivers() {
        CardSaleResponseData sale = cardSale("swipe", "25.00");

        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals("25.00", sale.getTrxAmount());
        assertEquals("0010", sale.getLast4Digits());
        assertEquals("VISA", sale.getReceiptData().cardType);
        assertEquals("25.00", sale.getReceiptData().totalAmount);
        assertFalse(sale.getAuthCode().isEmpty());
        // A late terminal broadcast reaches no finished sale.
        context.sendBroadcast(new Intent("NOTIFICATION_sendMSResponseListener"));
        idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void chipCardSaleIsDeliveredWhenTheTerminalFinishes() {
        // A chip read, then a request written out in full rather than through submit(), with both
        // boolean flags true and a note.
        read("insert");
        service.processCardSaleOnline(reference, token, "30.00", "0.00", "+971500000000", "1", "", "", true, true, "INV30", 0.0, 0.0,
                "note", "", "", "", "", "", "", "", "", "", "", "", "", listener());
        CardSaleResponseData sale = (CardSaleResponseData) next();

        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        assertEquals("100000000000001", sale.getReceiptData().mId);
        assertEquals("the chip's TVR", "0000000000", sale.getTVR());
        assertFalse("the sale gate is open again", AppConfig.initialized);
        // Another looper step after delivery checks that the finished chip sale reports only once.
        idle();
        assertTrue("one result", results.isEmpty());
    }

    @Test
    public void preauthEmiAndCashSalesReachTheGatewayAsSuch() {
        String m = "+971500000000";
        // Each request below gets its own read first, and each call with one more string argument,
        // here "info", uses the longer argument list of the same method name.
        read("swipe");
        service.processPreauthSaleOnline(reference, token, "40.00", "0.00", m, "1", "", "", false, false, "INV40",
                "", "", "", "", "", "", "", "", "", "", "", "", listener());
        // Pre-auth receipts are checked by saleType, the EMI ones below by total amount, and the
        // cash ones by saleType and cashAmount.
        assertEquals("PreAuth", ((CardSaleResponseData) next()).getReceiptData().saleType);
        read("swipe");
        service.processPreauthSaleOnline(reference, token, "40.50", "0.00", m, "1", "", "", false, false, "INV40B",
                "info", "", "", "", "", "", "", "", "", "", "", "", "", listener());
        assertEquals("PreAuth", ((CardSaleResponseData) next()).getReceiptData().saleType);
        read("swipe");
        service.processEMISaleOnline(reference, token, "41.00", "0.00", m, "1", "", "", false, false, "INV41",
                "12", "ENBD01", "", "", "", "", "", "", "", "", "", "", "", "", listener());
        assertEquals("41.00", ((CardSaleResponseData) next()).getReceiptData().totalAmount);
        read("swipe");
        service.processEMISaleOnline(reference, token, "41.50", "0.00", m, "1", "", "", false, false, "INV41B",
                "12", "ENBD01", "info", "", "", "", "", "", "", "", "", "", "", "", "", listener());
        assertEquals("41.50", ((CardSaleResponseData) next()).getReceiptData().totalAmount);
        read("swipe");
        service.processEMITokenSaleOnline(reference, token, "41.75", "0.00", m, "1", "", "", false, false, "INV41C",
                "12", "ENBD01", "", "", "", "", "", "", "", "", "", "", "TOKEN1", "", "", listener());
        assertEquals("41.75", ((CardSaleResponseData) next()).getReceiptData().totalAmount);
        read("swipe");
        service.processSaleWithCashOnline(reference, token, "42.00", "0.00", m, "1", "", "", false, false, "INV42",
                "10.00", "", "", "", "", "", "", "", "", "", "", "", "", listener());
        CardSaleResponseData cash = (CardSaleResponseData) next();
        assertEquals("SaleWithCash", cash.getReceiptData().saleType);
        assertEquals("10.00", cash.getReceiptData().cashAmount);
        read("swipe");
        service.processSaleWithCashOnline(reference, token, "43.00", "0.00", m, "1", "", "", false, false, "INV43",
                "5.00", "info", "", "", "", "", "", "", "", "", "", "", "", "", listener());
        assertEquals("5.00", ((CardSaleResponseData) next()).getReceiptData().cashAmount);
    }

    @Test
    public void sameSaleSentAgainWhileItRunsIsRefused() throws Exception {
        // Invoices come from the amount, so both sales use INV50.00; the second still succeeds
        // because the first has already finished.
        assertTrue(cardSale("swipe", "50.00").getResponseStatus());
        assertTrue("a new read of the same card and amount", cardSale("swipe", "50.00").getResponseStatus());

        // The same read sent twice more while its answer is held back: both callers are told that a sale is in
        // progress (105).
        CountDownLatch held = new CountDownLatch(1);
        // Port 0 lets the system choose a free loopback port, which is read back for the property
        // below.
        dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dropping.createContext("/", exchange -> {
            try {
                // Holds each request until the latch is released below, at most 10 seconds, then
                // forwards it and replies with the gateway's answer.
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] reply = forward(exchange.getRequestURI().toString(), exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        dropping.start();
        System.setProperty("uaesdk.gateway", "http://127.0.0.1:" + dropping.getAddress().getPort());
        // Reapplied after the property changes, as the dropped-connection test also does, so the
        // requests below are expected to reach the front server.
        SessionPrefs.configureGateway(false);
        // Switched on for this test only; stop() switches it off again.
        service.setMultipelRequestTrxRespose(true);
        read("swipe");
        // One read, then three identical requests for 50.00 while the first is held.
        for (int i = 0; i < 3; i++)
            submit("50.00");

        // The two refusals come back first because the held request cannot be answered before the
        // latch opens.
        assertEquals(105, ((CardSaleResponseData) next()).getErrorNo());
        assertEquals("still refused while the first sale runs", 105, ((CardSaleResponseData) next()).getErrorNo());
        // Releasing the latch lets the held request through, and its approval is the third result.
        held.countDown();
        assertTrue(((CardSaleResponseData) next()).getResponseStatus());
    }

    @Test
    public void declinedSaleReportsTheGatewaysReason() {
        // A zero amount is refused by the gateway, and its reason string and error number are
        // passed through in the response.
        CardSaleResponseData sale = cardSale("swipe", "0.00");

        assertFalse(sale.getResponseStatus());
        assertEquals("Invalid amount", sale.getResponseFailureReason());
        assertEquals(100, sale.getErrorNo());
    }

    @Test
    public void signedReceiptIsUploadedForTheSale() {
        CardSaleResponseData sale = cardSale("swipe", "60.00");
        CardSaleReceiptView receipt = new CardSaleReceiptView(context, null);
        ViewGroup pad = receipt.findViewById(R.id.mssignaturereceipt_REL_signature);
        // A single touch-down at (1, 1) is dispatched to the first child of the signature area
        // before the receipt is uploaded with the sale.
        pad.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        service.processCardSaleReceipt(reference, token, sale, receipt, listener());

        CardSaleReceiptResponseData upload = (CardSaleReceiptResponseData) next();
        assertTrue(upload.getResponseFailureReason(), upload.getResponseStatus());
    }

    @Test
    public void lastTransactionIsTheSaleJustMade() throws Exception {
        cardSale("swipe", "70.00");
        // Requests the last transaction with the same reference and token; the 70.00 sale just
        // approved is expected back.
        new ReceiptResponseHandler(context, listener()).sendRequest(reference, token);

        LastTransactionResponseData last = (LastTransactionResponseData) next();
        assertTrue(last.getResponseFailureReason(), last.getResponseStatus());
        assertEquals("70.00", last.getTrxAmount());
        assertEquals("0010", last.getCardLastFourDigits());
    }

    @Test
    public void chipDeclinedAfterApprovalIsReversedAtTheGateway() {
        // Makes the chip refuse the online approval; stop() resets it.
        EMVOptV2.cardRefusesApproval = true;
        read("insert");
        service.processCardSaleOnline(reference, token, "80.00", "0.00", "+971500000000", "1", "", "", true, true, "INV80", 0.0, 0.0,
                "", "", "", "", "", "", "", "", "", "", "", "", listener());
        CardSaleResponseData sale = (CardSaleResponseData) next();

        assertFalse(sale.getResponseStatus());
        // The reason is looked up from MessageUtil with the same context, so the test does not
        // hard-code its text.
        assertEquals(MessageUtil.getMessage(context, 20015), sale.getResponseFailureReason());
        assertEquals(100, sale.getErrorNo());
    }

    @Test
    public void saleWhoseConnectionDropsIsVerifiedByItsInvoiceNumber() throws Exception {
        // A gateway front that drops the sale's connection (after the gateway records it, once recorded[0]) and passes everything else on.
        List<String> verified = new ArrayList<>();
        // A one-element array lets the handler lambda see the flag the test flips later.
        boolean[] recorded = {false};
        dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        dropping.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Sale requests are told apart by their path; every other request is forwarded and its
            // body recorded.
            boolean sale = exchange.getRequestURI().getPath().contains("Saleapi");
            // Before recorded[0] is set, a sale is never forwarded; afterwards it reaches the
            // gateway but the reply is still thrown away.
            byte[] reply = sale && !recorded[0] ? null : forward(exchange.getRequestURI().toString(), body);
            if (sale) {
                // Closing without sending headers leaves the client with no response at all.
                exchange.close();
                return;
            }
            // Every non-sale body is kept, so the counts below tell how many verification requests
            // were made.
            verified.add(new String(body, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        dropping.start();
        System.setProperty("uaesdk.gateway", "http://127.0.0.1:" + dropping.getAddress().getPort());
        SessionPrefs.configureGateway(false);

        // This sale never reaches the gateway, so the verification by invoice INV90.00 cannot find
        // it and the sale fails with error 701.
        CardSaleResponseData lost = cardSale("swipe", "90.00");
        assertFalse(lost.getResponseStatus());
        assertEquals(701, lost.getErrorNo());
        assertEquals(1, verified.size());
        assertTrue(verified.get(0), verified.get(0).contains("<VerifyTxnUsingRefNo xmlns=\"MSWIPEUTIL\"><RefNo>INV90.00</RefNo>"));

        // From now on sales are recorded before the connection drops, so the verification for
        // INV91.00 finds the sale and the SDK reports it approved.
        recorded[0] = true;
        CardSaleResponseData recovered = cardSale("swipe", "91.00");
        assertTrue(recovered.getResponseFailureReason(), recovered.getResponseStatus());
        assertEquals("91.00", recovered.getTrxAmount());
        assertEquals("0010", recovered.getLast4Digits());
        // Each dropped sale led to exactly one verification request, two in all.
        assertEquals(2, verified.size());
    }

    /**
     * Relays a request to the same URI on the gateway started in login() and returns its reply
     * body; writing to the output stream makes HttpURLConnection send a POST.
     */
    private byte[] forward(String uri, byte[] body) throws java.io.IOException {
        HttpURLConnection forward = (HttpURLConnection) new URL(gateway.baseUrl() + uri).openConnection();
        forward.setDoOutput(true);
        forward.getOutputStream().write(body);
        return forward.getInputStream().readAllBytes();
    }

    /**
     * Read, submit and wait, for a default card sale; e.g. cardSale("swipe", "25.00") sends
     * invoice INV25.00.
     */
    private CardSaleResponseData cardSale(String card, String amount) {
        read(card);
        submit(amount);
        return (CardSaleResponseData) next();
    }

    private void submit(String amount) {
        // The invoice number is built from the amount, which is what the dropped-connection test
        // looks for in its verification body.
        service.processCardSaleOnline(reference, token, amount, "0.00", "+971500000000", "1", "", "", false, false, "INV" + amount,
                0.0, 0.0, "", "", "", "", "", "", "", "", "", "", "", "", listener());
    }

    private com.dravator.uaesdk.listeners.MSServiceControllerResponseListener listener() {
        // Zeroed before each request, as TestSupport.login also does before logging in.
        AppConfig.lastUpdateMillis = 0;
        return results::add;
    }

    /** Reads a card on the terminal up to its online request, as the sale screen does. */
    private void read(String card) {
        // Sets the kind of card ReadCardOptV2 reports, "swipe" or "insert" in these tests.
        ReadCardOptV2.card = card;
        device.checkCard(MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT);
        idle();
    }

    private MSDataStore next() {
        // Takes the oldest result, waiting with the clock moved by STEP each round.
        return TestSupport.next(results, STEP);
    }

    private void idle() {
        // Moves the main looper 500 ms on and runs what falls due, without waiting for any worker
        // thread.
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
    }
}
