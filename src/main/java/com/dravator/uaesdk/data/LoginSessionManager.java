/*
 * Wraps SessionPrefs for the login lifecycle: resetSession wipes the stored preferences except the
 * two printer settings, and saveLoginResponse copies the login reply into them.
 */
package com.dravator.uaesdk.data;

import android.content.Context;

public class LoginSessionManager {

    AppConfig config = null;
    Context context;

    public LoginSessionManager(Context context) {
        this.context = context;
        config = AppConfig.getInstance();
    }

    /**
     * Both printer flags are read before clear() and written back after it; reversing that order
     * would lose them.
     */
    public void resetSession() throws Exception {
        boolean printerSupport = SessionPrefs.isPrinterSupport();
        boolean printSignature = SessionPrefs.isPrintSignature();
        SessionPrefs.clear();
        SessionPrefs.setPrinterSupport(printerSupport);
        SessionPrefs.setPrintSignature(printSignature);
    }

    /**
     * Each setter commits on its own, so an exception partway through leaves the earlier values
     * already saved.
     */
    public void saveLoginResponse(LoginResponseData loginData) throws Exception {
        SessionPrefs.setReferenceId(loginData.getReferenceId());
        SessionPrefs.setSessionToken(loginData.getSessionTokeniser());
        SessionPrefs.setCustCode(loginData.getCustCode());
        SessionPrefs.setImei(loginData.getImeiNo());
        // The currency is stored lowercased, so after login SessionPrefs.getCurrencyCode returns,
        // for example, "aed" rather than its "AED" default.
        SessionPrefs.setCurrencyCode(loginData.getCurrency().toLowerCase());
        SessionPrefs.setPinBypass(loginData.isPinBypass());
    }
}
