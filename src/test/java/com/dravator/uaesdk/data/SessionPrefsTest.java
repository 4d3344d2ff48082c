/*
 * Checks how SessionPrefs derives its endpoints from the gateway choice and the uaesdk.gateway
 * property, and what LoginSessionManager writes into it on login and clears on reset.
 */
package com.dravator.uaesdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionPrefsTest {

    @Before
    public void setUp() {
        // AppConfig is initialized with the application before any SessionPrefs call in either
        // test.
        AppConfig.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared so the property set in the first test cannot redirect endpoints in the next one.
        System.clearProperty("uaesdk.gateway");
    }

    @Test
    public void gatewaySettingRewritesTheStoredEndpointsAndIsOffWhenUnset() {
        // With false and no property, the fixed test endpoints are stored; the key read next is
        // kept for a later comparison.
        SessionPrefs.configureGateway(false);
        assertEquals("https://gateway-test.example:8112/Loginapi/api/Login/", SessionPrefs.getLoginUrl());
        assertEquals("https://gateway-test.example:8112/GWUtilites/api/WS1", SessionPrefs.getGatewayUrl());
        String testKey = SessionPrefs.getEncryptionKey();

        System.setProperty("uaesdk.gateway", "http://127.0.0.1:8112");
        SessionPrefs.configureGateway(true);
        assertEquals("http://127.0.0.1:8112/Loginapi/api/login/", SessionPrefs.getLoginUrl());
        assertEquals("http://127.0.0.1:8112/GWUtilites/api/WS1", SessionPrefs.getGatewayUrl());
        assertEquals("http://127.0.0.1:8112/SaleAPI/", SessionPrefs.getSaleUrl());
        assertEquals("http://127.0.0.1:8112/VoidApi/", SessionPrefs.getVoidUrl());
        assertEquals("http://127.0.0.1:8112/IPG/IPGEpg/", SessionPrefs.getIpgUrl());
        assertTrue(SessionPrefs.isLoginRequired());
        // The encryption key changes along with the endpoints.
        assertTrue(!SessionPrefs.getEncryptionKey().equals(testKey));
    }

    @Test
    public void loginSessionIsStoredAndItsResetKeepsOnlyThePrinterFlags() throws Exception {
        SessionPrefs.configureGateway(false);
        // Set before the login so the reset below can be shown to keep them.
        SessionPrefs.setPrinterSupport(true);
        SessionPrefs.setPrintSignature(true);
        LoginResponseData login = new LoginResponseData();
        login.setReferenceId("REF1");
        login.setSessionTokeniser("TOKEN1");
        login.setCustCode("CUST1");
        login.setImeiNo("DEV1");
        login.setCurrency("AED");
        login.setPinBypass(true);
        LoginSessionManager manager = new LoginSessionManager(RuntimeEnvironment.getApplication());
        manager.saveLoginResponse(login);

        assertEquals("REF1", SessionPrefs.getReferenceId());
        assertEquals("TOKEN1", SessionPrefs.getSessionToken());
        assertEquals("CUST1", SessionPrefs.getKeyCustCode());
        assertEquals("DEV1", SessionPrefs.getKeyImei());
        // The currency reads back lowercased: AED is saved, aed comes out.
        assertEquals("aed", SessionPrefs.getCurrencyCode());
        assertTrue(SessionPrefs.isPinBypass());

        // After the reset, strings read back empty, the login URL included, and pin bypass is off,
        // while both printer flags stay on.
        manager.resetSession();
        assertEquals("", SessionPrefs.getReferenceId());
        assertEquals("", SessionPrefs.getSessionToken());
        assertEquals("", SessionPrefs.getLoginUrl());
        assertTrue(!SessionPrefs.isPinBypass());
        assertTrue(SessionPrefs.isPrinterSupport());
        assertTrue(SessionPrefs.isPrintSignature());
    }
}
