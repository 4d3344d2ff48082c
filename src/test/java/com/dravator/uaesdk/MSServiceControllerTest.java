/*
 * Runs the SDK's MSServiceController end to end under Robolectric against a GatewayServer started
 * for each test. The tests cover login, password change, card sale, voids with and without OTP,
 * preauth, history and summaries, pay-by-link, IPG banks and request spacing. Every call goes
 * through await, which clears the shared results list, starts the call, waits for the listener to
 * add a reply and checks that exactly one arrived. Tests that need a session call login first,
 * which keeps the reference id and token in fields for the calls that follow.
 */
package com.dravator.uaesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dravator.uaesdk.TestSupport.PASSWORD;
import static com.dravator.uaesdk.TestSupport.USER;

import android.os.Looper;

import com.dravator.uaesdk.auth.response.ChangePasswordService;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardHistoryDetailsResponseData;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.data.ChangePasswordResponseData;
import com.dravator.uaesdk.data.HistoryResponseData;
import com.dravator.uaesdk.data.IPGBankResponseData;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.OTPResponseData;
import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.PreAuthData;
import com.dravator.uaesdk.data.PreauthTransactionDetailsResponsedata;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.SummaryDetailsResponseData;
import com.dravator.uaesdk.data.TransactionDetailsResponseData;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.dravator.uaesdk.util.MessageUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.gateway.GatewayServer;

/** The public calls of MSServiceController against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class MSServiceControllerTest {
    /**
     * Started fresh in setUp and stopped in tearDown; tests also read back the OTPs it issued to
     * answer the SDK as a user would.
     */
    private GatewayServer gateway;
    private MSServiceController controller;
    /**
     * Replies in arrival order; await clears this list before each call.
     */
    private final List<MSDataStore> results = new ArrayList<>();
    /**
     * A method reference that adds each reply to results; the same listener object is passed to
     * every call.
     */
    private final MSServiceControllerResponseListener listener = results::add;
    /**
     * Set only by a successful login, so later calls keep using the last good session.
     */
    private String referenceId, token;

    @Before
    public void setUp() throws Exception {
        gateway = TestSupport.startGateway();
        controller = MSServiceController.getSharedMSServiceController(RuntimeEnvironment.getApplication(), false);
        // With this false, a request sent too soon after another gets no reply at all;
        // requestsWithinTwoSecondsAreDroppedOrRefused turns it on to get a refusal instead.
        controller.setMultipelRequestTrxRespose(false);
        AppConfig.initialized = false;
    }

    @After
    public void tearDown() {
        TestSupport.stopGateway(gateway);
    }

    /** Runs the call and waits for the one result that reaches the listener on the main looper. */
    private MSDataStore await(Runnable call) throws Exception {
        // Clearing first makes the size check count only this call's replies.
        results.clear();
        call.run();
        TestSupport.waitFor(() -> !results.isEmpty());
        // Fails if a second reply arrived while waiting, so each call must answer exactly once.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private LoginResponseData login(String password) throws Exception {
        // Zeroing lastUpdateMillis lets this login go out right after an earlier request; the
        // spacing test shows that a repeated login without this gets no reply.
        AppConfig.lastUpdateMillis = 0;
        LoginResponseData data = (LoginResponseData) await(() -> controller.authenticateMerchant(USER, password, listener));
        // A failed login leaves the earlier referenceId and token in place.
        if (data.getResponseStatus()) {
            referenceId = data.getReferenceId();
            token = data.getSessionTokeniser();
        }
        return data;
    }

    private static String today() {
        // Formats the current date as yyyy-MM-dd in the default time zone; the lookups and lists
        // below pass it as their date.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    @Test
    public void loginsAcceptTheRightPasswordAndRefuseAWrongOne() throws Exception {
        assertTrue(login(PASSWORD).getResponseStatus());
        // Each login variant follows the previous call at once, so the timestamp is zeroed before
        // each one.
        AppConfig.lastUpdateMillis = 0;
        assertTrue(await(() -> controller.authenticateMerchantForApps(USER, PASSWORD, listener, "demo")).getResponseStatus());
        AppConfig.lastUpdateMillis = 0;
        assertTrue(await(() -> controller.authenticateNonPinBasedMerchant(USER, PASSWORD, listener)).getResponseStatus());
        // Because this login fails, the session from the earlier success is kept.
        LoginResponseData wrong = login("wrong-password");
        assertFalse(wrong.getResponseStatus());
        assertEquals("Invalid user id or password", wrong.getResponseFailureReason());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        login(PASSWORD);
        ChangePasswordResponseData changed = (ChangePasswordResponseData) await(
                () -> controller.changePassword(referenceId, token, PASSWORD, "newpass99", listener));
        assertTrue(changed.getResponseFailureReason(), changed.getResponseStatus());
        // After the change, the old password is refused and only the new one logs in.
        assertFalse(login(PASSWORD).getResponseStatus());
        assertTrue(login("newpass99").getResponseStatus());
    }

    @Test
    public void aBareFailureMarkerFailsThePasswordChange() throws Exception {
        results.clear();
        // Feeds ChangePasswordService a bare "false" with empty other arguments and no gateway
        // call, so only this reply decides the outcome.
        new ChangePasswordService(RuntimeEnvironment.getApplication(), listener).onResult("false", "", "");
        // The result is posted to the main looper; idling it delivers the reply before the size
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertFalse(results.get(0).getResponseStatus());
        assertEquals("The server sent an invalid reply.", results.get(0).getResponseFailureReason());
    }

    /** A swiped card sale of 25.00 through the card sale path, as MSCardSaleActivity makes it. */
    private CardSaleResponseData sale() throws Exception {
        // The card scheme and masked PAN are set on AppConfig before the call; later lookups pass
        // "0010", the last four digits of this PAN.
        AppConfig.setCardSchema(MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_CARD);
        AppConfig.setMaskedPan("476173XXXXXX0010");
        AppConfig.lastUpdateMillis = 0;
        // A sale of 25.00 with 0.00 as the second amount; the other values are left empty, false
        // or zero.
        CardSaleResponseData sale = (CardSaleResponseData) await(() -> controller.processCardSaleOnline(referenceId, token,
                "25.00", "0.00", "+971500000001", "", "", "", false, false, "", 0.0, 0.0,
                "", "", "", "", "", "", "", "", "", "", "", "", listener));
        assertTrue(sale.getResponseFailureReason(), sale.getResponseStatus());
        return sale;
    }

    @Test
    public void saleDetailsAndVoidRefusedTheSecondTime() throws Exception {
        login(PASSWORD);
        CardSaleResponseData sale = sale();
        // The sale's own date string is reused for the lookup and both voids so they refer to this
        // sale.
        String date = sale.getDate();
        TransactionDetailsResponseData details = (TransactionDetailsResponseData) await(
                () -> controller.getCardSaleTrxDetails(referenceId, token, date, "25.00", "0010", listener));
        assertTrue(details.getResponseFailureReason(), details.getResponseStatus());
        AppConfig.lastUpdateMillis = 0;
        // The void reuses the STAN and voucher number the details lookup returned.
        VoidTransactionResponseData voided = (VoidTransactionResponseData) await(() -> controller.processVoidTransaction(
                referenceId, token, date, "25.00", "0010", details.getStanNo(), details.getVoucherNo(), listener));
        assertTrue(voided.getResponseFailureReason(), voided.getResponseStatus());
        AppConfig.lastUpdateMillis = 0;
        VoidTransactionResponseData again = (VoidTransactionResponseData) await(() -> controller.processVoidTransaction(
                referenceId, token, date, "25.00", "0010", details.getStanNo(), details.getVoucherNo(), listener));
        // The same void sent a second time, with the same STAN and voucher, must come back as a
        // failure.
        assertFalse(again.getResponseStatus());
    }

    @Test
    public void otpVoidRefusesAWrongOtpAndVoidsWithTheRightOne() throws Exception {
        login(PASSWORD);
        String date = sale().getDate();
        TransactionDetailsResponseData details = (TransactionDetailsResponseData) await(
                () -> controller.getCardSaleTrxDetailsForOTP(referenceId, token, date, "25.00", "0010", listener));
        assertTrue(details.getResponseFailureReason(), details.getResponseStatus());
        OTPResponseData otp = (OTPResponseData) await(() -> controller.initiateVoidTransactionWithOTP(referenceId, token, listener));
        assertTrue(otp.getResponseFailureReason(), otp.getResponseStatus());
        // The right OTP is read back from the gateway, and the wrong one is chosen to differ from
        // it: if the gateway issued 000000 the test sends 111111, otherwise 000000.
        String right = gateway.lastOtp(USER), wrong = right.equals("000000") ? "111111" : "000000";
        VoidTransactionResponseData refused = (VoidTransactionResponseData) await(() -> controller.processVoidTransactionWithOTP(
                referenceId, token, date, "25.00", "0010", details.getStanNo(), details.getVoucherNo(), "", wrong, listener));
        assertFalse(refused.getResponseStatus());
        // The refusal carries the gateway's text as its reason, and the right OTP still works
        // after it.
        assertEquals("Invalid OTP", refused.getResponseFailureReason());
        VoidTransactionResponseData voided = (VoidTransactionResponseData) await(() -> controller.processVoidTransactionWithOTP(
                referenceId, token, date, "25.00", "0010", details.getStanNo(), details.getVoucherNo(), "", right, listener));
        assertTrue(voided.getResponseFailureReason(), voided.getResponseStatus());
        assertEquals("VISA", voided.getCardType());
        // A void that cannot be built after its OTP (no order id given) is still answered.
        await(() -> controller.initiateVoidTransactionWithOTP(referenceId, token, listener));
        // A fresh OTP is requested and read, so only the null argument can cause the refusal
        // below.
        String next = gateway.lastOtp(USER);
        assertFalse(await(() -> controller.processVoidTransactionWithOTP(
                referenceId, token, date, "25.00", "0010", details.getStanNo(), details.getVoucherNo(), null, next, listener)).getResponseStatus());
    }

    /** The invoice-or-STAN form sends the STAN and the invoice number in slots of their own. */
    @Test
    public void saleDetailsAreFoundByStanAndInvoice() throws Exception {
        login(PASSWORD);
        CardSaleResponseData sale = sale();
        // Here the STAN and invoice number come straight from the sale reply instead of from an
        // earlier lookup.
        TransactionDetailsResponseData details = (TransactionDetailsResponseData) await(() -> controller.getCardSaleTrxDetailsForInvoiceID(
                referenceId, token, sale.getDate(), "25.00", "0010", sale.getStandId(), sale.getReceiptData().invoiceNo, listener));
        assertTrue(details.getResponseFailureReason(), details.getResponseStatus());
        // The lookup must return the same STAN that the sale reported.
        assertEquals(sale.getStandId(), details.getStanNo());
    }

    @Test
    public void preauthIsListedAndCompleted() throws Exception {
        login(PASSWORD);
        AppConfig.setCardSchema(MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.MAG_CARD);
        AppConfig.setMaskedPan("476173XXXXXX0010");
        AppConfig.lastUpdateMillis = 0;
        // A 40.00 preauth, using the card data set just above in the same way as sale().
        MSDataStore preauth = await(() -> controller.processPreauthSaleOnline(referenceId, token, "40.00", "0.00",
                "+971500000001", "", "", "", false, false, "", "", "", "", "", "", "", "", "", "", "", "", "", listener));
        assertTrue(preauth.getResponseFailureReason(), preauth.getResponseStatus());
        PreauthTransactionDetailsResponsedata list = (PreauthTransactionDetailsResponsedata) await(
                () -> controller.getPreauthSaleTrxDetails(referenceId, token, today(), "40.00", "0010", listener));
        assertTrue(list.getResponseFailureReason(), list.getResponseStatus());
        // The list opens each date with a group row; the sale follows it.
        PreAuthData found = list.getPreauthTxtResultData().get(list.getPreauthTxtResultData().size() - 1);
        assertEquals("0010", found.cardLastFourDigits);
        AppConfig.lastUpdateMillis = 0;
        // Completion goes through processPreauthVoidTransaction, as in the demo's details
        // fragment, with the found record's STAN and voucher and an empty last argument.
        MSDataStore completed = await(() -> controller.processPreauthVoidTransaction(referenceId, token, today(), "40.00",
                "0010", found.stanNo, found.voucherNo, "", listener));
        assertTrue(completed.getResponseFailureReason(), completed.getResponseStatus());
    }

    @Test
    public void historyAndSummariesReachTheListener() throws Exception {
        login(PASSWORD);
        sale();
        String today = today();
        // Day, month and full history for card sales must each succeed after the sale above.
        for (Runnable call : new Runnable[] {
                () -> controller.getDayHistoryDetails(referenceId, token, MSServiceController.SaleType.card, today, listener),
                () -> controller.getMonthHistoryDetails(referenceId, token, MSServiceController.SaleType.card, listener),
                () -> controller.getHistoryDetails(referenceId, token, MSServiceController.SaleType.card, today, listener)}) {
            HistoryResponseData history = (HistoryResponseData) await(call);
            assertTrue(history.getResponseFailureReason(), history.getResponseStatus());
        }
        // The card summary for one date, then the overload that takes two dates, both given today
        // here.
        for (Runnable call : new Runnable[] {
                () -> controller.getCardSummary(referenceId, token, today, listener),
                () -> controller.getCardSummary(referenceId, token, today, today, listener)}) {
            SummaryDetailsResponseData summary = (SummaryDetailsResponseData) await(call);
            assertTrue(summary.getResponseFailureReason(), summary.getResponseStatus());
        }
        // No link or QR sales were made: their summaries arrive as failures.
        assertFalse(await(() -> controller.getLinkSaleSummary(referenceId, token, today, listener)).getResponseStatus());
        assertFalse(await(() -> controller.getQRSaleSummary(referenceId, token, today, listener)).getResponseStatus());
        // Card history without the extra string argument, then with it set to an empty string.
        for (Runnable call : new Runnable[] {
                () -> controller.getCardHistory(referenceId, token, listener),
                () -> controller.getCardHistory(referenceId, token, "", listener)}) {
            CardHistoryDetailsResponseData cards = (CardHistoryDetailsResponseData) await(call);
            assertTrue(cards.getResponseFailureReason(), cards.getResponseStatus());
        }
    }

    @Test
    public void payByLinkIsGeneratedPaidByItsAddressListedCheckedSummedAndResent() throws Exception {
        login(PASSWORD);
        // The first link is for 25.00; note that generatePayByLink takes the token before the
        // reference id.
        PayByLinkResponseData logged = (PayByLinkResponseData) await(() -> controller.generatePayByLink("25.00", "AED",
                "Customer", "customer@example.com", "AE", "971500000001", "Street", "Dubai", "", token, referenceId, "", "", "", "", "", "",
                "", listener));
        assertTrue(logged.getResponseFailureReason(), logged.getResponseStatus());
        // The second link is for 30.00 under reference INV1; its invoice id drives the status
        // checks and the resend.
        PayByLinkResponseData link = (PayByLinkResponseData) await(() -> controller.generateIPGLink(referenceId, "merchant@example.com",
                "INV1", "30.00", "Invoice 1", "2030-01-01", "AED", "", "", "", "", "", "", "", "971500000001", "", "", listener));
        assertTrue(link.getResponseFailureReason(), link.getResponseStatus());
        String id = link.getInvoiceID();
        // Before any link is opened, the status check fails.
        assertFalse(await(() -> controller.checkPayByLinkStatus(referenceId, token, id, listener)).getResponseStatus());
        // The customer opens each link as a browser would; the logged link comes in the reply's message.
        String message = logged.getResponseSuccessMessage();
        // Each open must succeed or openStream throws and fails the test. The second address runs
        // from the first "http" in the message to its end, and substring throws if the message has
        // none.
        for (String address : new String[] {link.getSmsLink(), message.substring(message.indexOf("http"))})
            new java.net.URL(address).openStream().close();
        PayByLinkResponseData status = (PayByLinkResponseData) await(() -> controller.checkPayByLinkStatus(referenceId, token, id, listener));
        assertTrue(status.getResponseFailureReason(), status.getResponseStatus());
        assertEquals("INV1", status.getReferenceNo());
        // The last entry in the list is expected to be the 30.00 IPG link, now marked Paid.
        PayByLinkResponseData list = (PayByLinkResponseData) await(() -> controller.getPayByTrxList(today(), today(), "", listener));
        assertTrue(list.getResponseFailureReason(), list.getResponseStatus());
        assertEquals("30.00", list.getmTransHistoryData().get(list.getmTransHistoryData().size() - 1).getAmount());
        assertEquals("Paid", list.getmTransHistoryData().get(list.getmTransHistoryData().size() - 1).getTrxStatus());
        SummaryDetailsResponseData summary = (SummaryDetailsResponseData) await(() -> controller.getLinkSaleSummary(referenceId, token, today(), listener));
        assertTrue(summary.getResponseFailureReason(), summary.getResponseStatus());
        // 25.00 from the first link plus 30.00 from the second gives the 55.00 expected.
        assertEquals("55.00", summary.getSaleAmount());
        for (Runnable call : new Runnable[] {
                () -> controller.getDayHistoryDetails(referenceId, token, MSServiceController.SaleType.linksale, today(), listener),
                () -> controller.getMonthHistoryDetails(referenceId, token, MSServiceController.SaleType.linksale, listener),
                () -> controller.getHistoryDetails(referenceId, token, MSServiceController.SaleType.linksale, today(), listener)}) {
            HistoryResponseData history = (HistoryResponseData) await(call);
            assertTrue(history.getResponseFailureReason(), history.getResponseStatus());
        }
        // The resend uses the IPG link's invoice id and sends by email.
        MSDataStore resent = await(() -> controller.resendPayByLink(id, "LINKALIAS", "customer@example.com", "email", listener));
        assertTrue(resent.getResponseFailureReason(), resent.getResponseStatus());
    }

    /** A gateway that refuses each pay-by-link call without a message: every refusal reaches the listener as a failure. */
    @Test
    public void payByLinkRefusalsWithoutAMessageAreFailures() throws Exception {
        // Two canned replies, each saying the status is false with no message: the encrypted form
        // for the logging endpoint and the plain encoded form for every other path.
        String sealed = "{\"aa\":\"" + MessageUtil.encrypt("{\"status\":\"false\"}") + "\"}", plain = MessageUtil.encode("{\"Status\":false}");
        // Bound to loopback only, on port 0 so the system picks a free port.
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            // The path is lowercased, so the endpoint match ignores case.
            byte[] reply = (exchange.getRequestURI().getPath().toLowerCase().endsWith("logipgtransactionenc") ? sealed : plain)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        front.start();
        try {
            // The port is read from the running server, so the address matches the one the system
            // picked.
            System.setProperty("uaesdk.gateway", "http://127.0.0.1:" + front.getAddress().getPort());
            SessionPrefs.configureGateway(false);
            for (Runnable call : new Runnable[] {
                    () -> controller.generatePayByLink("25.00", "AED", "Customer", "customer@example.com", "AE", "971500000001", "Street",
                            "Dubai", "", "token", "1000000001", "", "", "", "", "", "", "", listener),
                    () -> controller.generateIPGLink("1000000001", "merchant@example.com", "INV1", "30.00", "Invoice 1", "2030-01-01", "AED",
                            "", "", "", "", "", "", "", "971500000001", "", "", listener),
                    () -> controller.getPayByTrxList(today(), today(), "", listener)}) {
                // Each of the three calls must reach the listener as a failure whose reason equals
                // the SDK's message 20005.
                MSDataStore refused = await(call);
                assertFalse(refused.getResponseStatus());
                assertEquals(MessageUtil.getMessage(RuntimeEnvironment.getApplication(), 20005), refused.getResponseFailureReason());
            }
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assertion fails.
            front.stop(0);
        }
    }

    @Test
    public void ipgBankListOtpAndDetails() throws Exception {
        login(PASSWORD);
        IPGBankResponseData banks = (IPGBankResponseData) await(() -> controller.getIPGBankList(referenceId, token, listener));
        assertTrue(banks.getResponseFailureReason(), banks.getResponseStatus());
        // The gateway is expected to list three banks.
        assertEquals(3, banks.getmIPGBankListData().size());
        OTPResponseData otp = (OTPResponseData) await(() -> controller.sendIPGBankOTP(referenceId, "TRX1", listener));
        assertTrue(otp.getResponseFailureReason(), otp.getResponseStatus());
        IPGBankResponseData details = (IPGBankResponseData) await(() -> controller.updateIPGBankDetails(referenceId, "TRX1",
                "ENBD01", gateway.lastBankOtp("TRX1"), "IPG", listener));
        assertTrue(details.getResponseFailureReason(), details.getResponseStatus());
        assertEquals("Emirates NBD", details.getmBankName());
        // An empty transaction id makes the OTP request fail.
        assertFalse(await(() -> controller.sendIPGBankOTP(referenceId, "", listener)).getResponseStatus());
    }

    @Test
    public void requestsWithinTwoSecondsAreDroppedOrRefused() throws Exception {
        login(PASSWORD);
        results.clear();
        // Sent right after login's call without zeroing lastUpdateMillis, so it falls inside the
        // two-second spacing.
        controller.authenticateMerchant(USER, PASSWORD, listener);
        // Gives the request time to be handled, then drains the main looper so that any reply
        // would have been delivered; none must have arrived.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        // With this flag on, a request sent too early is answered as a failure with error number
        // 105 instead of being dropped.
        controller.setMultipelRequestTrxRespose(true);
        MSDataStore refused = await(() -> controller.authenticateMerchant(USER, PASSWORD, listener));
        assertFalse(refused.getResponseStatus());
        assertEquals(105, refused.getErrorNo());
    }

    @Test
    public void anExpiredSessionIsRefused() throws Exception {
        login(PASSWORD);
        String oldToken = token;
        // A second login replaces the session, and the token from the first login must then be
        // refused for a card summary.
        login(PASSWORD);
        MSDataStore summary = await(() -> controller.getCardSummary(referenceId, oldToken, "2024-01-01", listener));
        assertFalse(summary.getResponseStatus());
    }
}
