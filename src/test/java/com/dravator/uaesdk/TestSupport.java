package com.dravator.uaesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.device.DeviceConnection;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.gateway.GatewayServer;

/** What several tests share: the stand-in gateway and merchant, waits on the main looper, bound services, the terminal. */
public final class TestSupport {
    /** The stand-in gateway's first merchant (stubs/gateway/merchants.txt); the tests log in with it. */
    public static final String USER = "9710000001", PASSWORD = "pass01";

    private TestSupport() {
    }

    /** Starts the stand-in gateway and points the SDK's endpoints at it. */
    public static GatewayServer startGateway() throws Exception {
        GatewayServer gateway = GatewayServer.start();
        System.setProperty("uaesdk.gateway", gateway.baseUrl());
        return gateway;
    }

    public static void stopGateway(GatewayServer gateway) {
        System.clearProperty("uaesdk.gateway");
        gateway.stop();
    }

    /**
     * Runs the main looper, its clock moved on by step each round, while worker threads answer, until done holds or
     * 20 s pass; returns done's last answer (done is asked once per round, never again after it holds).
     */
    public static boolean idleUntil(Duration step, BooleanSupplier done) {
        for (int i = 0; i < 2000; i++) {
            if (done.getAsBoolean())
                return true;
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    public static void waitFor(Duration step, BooleanSupplier done) {
        assertTrue("timed out", idleUntil(step, done));
    }

    /** Waits with the main looper's clock standing. */
    public static void waitFor(BooleanSupplier done) {
        waitFor(Duration.ZERO, done);
    }

    /** Waits for the next result that reaches a listener collecting into results, and takes it. */
    public static <T> T next(List<T> results, Duration step) {
        waitFor(step, () -> !results.isEmpty());
        return results.remove(0);
    }

    /** Logs the stand-in merchant in through the SDK and asserts that it succeeds. */
    public static LoginResponseData login(MSServiceController service, List<MSDataStore> results, Duration step) {
        AppConfig.lastUpdateMillis = 0;
        service.authenticateMerchant(USER, PASSWORD, results::add);
        LoginResponseData login = (LoginResponseData) next(results, step);
        assertTrue(login.getResponseFailureReason(), login.getResponseStatus());
        return login;
    }

    /** Logs in as the demo's login screen does: on the demo's test gateway, keeping the session where the demo's screens read it. */
    public static MSServiceController demoLogin(List<MSDataStore> results, Duration step) {
        AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();
        prefs.setGatewayProduction(false);
        MSServiceController service = MSServiceController.getSharedMSServiceController(RuntimeEnvironment.getApplication(), false);
        LoginResponseData login = login(service, results, step);
        prefs.setReferenceId(login.getReferenceId());
        prefs.setSessionToken(login.getSessionTokeniser());
        return service;
    }

    /** Creates the service and hands its binder to the app's bindService calls for it, as the system would. */
    public static <T extends Service> T bound(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service.onBind(null));
        return service;
    }

    /** The terminal (its stand-in), connecting, with its steps answered by the given listener. */
    public static MSDeviceController terminal(Terminal answers) {
        answers.device = Robolectric.buildService(MSDeviceController.class).create().get();
        answers.device.initDeviceController(answers, true, false, null);
        return answers.device;
    }

    /** Answers the terminal's steps as the SDK's card sale screen does: the amount when asked, then the PIN pad. */
    public static class Terminal implements MSDeviceControllerResponseListener {
        protected MSDeviceController device;

        @Override
        public void onRequestDeviceCheckCardProcess(CheckCardProcess process, ArrayList<String> list) {
            if (process == CheckCardProcess.CheckCardProcess_SET_AMOUNT)
                device.setAmount("10.00", TransactionType.GOODS);
            else if (process == CheckCardProcess.CheckCardProcess_PIN_ENTRY_ICC_CARD || process == CheckCardProcess.CheckCardProcess_PIN_ENTRY_MAG_CARD)
                device.showPinPad(MSDeviceController.Orientation.POTRAIT, null);
        }

        @Override
        public void onReturnDeviceOfflineCardTransactionResults(CheckCardProcessResults result, Hashtable<String, Object> cardData) {
        }

        @Override
        public void onError(Error error, String message) {
        }

        @Override
        public void onRequestDisplayWispadStatusInfo(DisplayText displayText) {
        }

        @Override
        public void onReturnDeviceConnection(DeviceConnection deviceConnection) {
        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        }

        @Override
        public void onReturnNfcDataExchangeResult(boolean success, Hashtable<String, String> data) {
        }

        @Override
        public void onReturnNfcDetectCardResult(NfcDetectCardResult result, Hashtable<String, Object> data) {
        }
    }
}
