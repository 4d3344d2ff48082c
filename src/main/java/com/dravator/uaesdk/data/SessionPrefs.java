/*
 * Reads and writes the SDK's persistent settings in AppConfig.prefs, the private SharedPreferences
 * file opened by AppConfig.initialize, so initialize must run first. Each setter commits its own
 * edit synchronously. User id, password, customer code and session token are stored encrypted with
 * MessageUtil and decrypted on read; every other value is plain text. setGateway and
 * configureGateway fill the endpoint and key entries, and clear() erases the whole file, including
 * those.
 */
package com.dravator.uaesdk.data;

import android.content.SharedPreferences;

import com.dravator.uaesdk.diagnostics.logging.DebugLog;
import com.dravator.uaesdk.util.MessageUtil;

public class SessionPrefs {
    /**
     * Preference key names, several of them opaque codes. They must stay unchanged, or values
     * saved under the old name are no longer found.
     */
    private static final String KEY_TERMINAL_ID = "MS00400000001";
    private static final String KEY_MERCHANT_ID = "MS00400000003";
    private static final String KEY_DEVICE_SERIAL = "MS00400000004";
    private static final String KEY_BANK_CODE = "MS00400000005";
    private static final String KEY_DEVICE_ID = "MS00400000002";
    private static final String KEY_TERMINAL_KEY = "MS00400000006";
    private static final String KEY_CUST_CODE = "CustCode";
    private static final String KEY_SESSION_TOKEN = "sessiontoken";
    private static final String KEY_BRANCH_CODE = "MS00400000008";
    private static final String KEY_URL_ENCRYPTION_KEY = "MS00400000009";
    private static final String KEY_AUXFIELD2 = "MS00400000010";
    private static final String KEY_AUXFIELD1 = "MS00400000011";
    private static final String KEY_SECONDARY_KEY = "MS00400000007";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PASSWORD = "userPassword";
    private static final String KEY_PRINT_SIGNATURE = "printsignature";
    private static final String KEY_LOGIN_REQUIRED = "MS00100000003";
    private static final String KEY_APP_KEY = "MS00100000001";
    private static final String KEY_VERSION = "MS00100000002";
    private static final String KEY_GATEWAY_URL = "MS00200000004";
    private static final String KEY_SALE_URL = "MS00200000002";
    private static final String KEY_VOID_URL = "MS00200000003";
    private static final String KEY_LOGIN_URL = "MS00200000001";
    private static final String KEY_IMEI = "imeino";
    private static final String KEY_REFERENCE_ID = "referenceid";
    private static final String KEY_IPG_URL = "MS00200000005";
    private static final String KEY_PIN_BYPASS = "pinbypass";
    private static final String KEY_PRINTER_SUPPORT = "printerSupport";
    private static final String KEY_CURRENCY_CODE = "currenyCode";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_INVOICE_NO = "invoiceNo";
    private static final String KEY_LAST_AMOUNT = "lastAmount";
    private static final String KEY_LAST_APPROVAL_CODE = "lastApprovalCode";
    private static final String KEY_LAST_RRN = "lastRrn";
    private static final String KEY_LAST_TRX_AMOUNT = "lastTrxAmount";
    private static final String KEY_LAST_CARD_DIGITS = "lastCardDigits";
    private static final String KEY_LAST_KSN = "lastKsn";

    /**
     * The encrypt call sits inside the try, so if it throws, nothing is written and the previous
     * stored value stays; the exception is dropped silently.
     */
    public static void setKeyUserId(String keyUserId) {
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        try {
            editor.putString(KEY_USER_ID, MessageUtil.encrypt(keyUserId)).commit();
        } catch (Exception ex) {
        }
    }

    public static void setKeyUserPassword(String keyUserPassword) {
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        try {
            editor.putString(KEY_USER_PASSWORD, MessageUtil.encrypt(keyUserPassword)).commit();
        } catch (Exception ex) {
        }
    }

    public static void setLoginRequired(boolean value) {
        AppConfig.prefs.edit().putBoolean(KEY_LOGIN_REQUIRED, value).commit();
    }

    /**
     * Returns true when the key was never written. setGateway stores its production argument here,
     * so choosing the test gateway leaves it false.
     */
    public static boolean isLoginRequired() {
        return AppConfig.prefs.getBoolean(KEY_LOGIN_REQUIRED, true);
    }

    /**
     * Kept across LoginSessionManager.resetSession, which reads it before clear() and writes it
     * back afterwards.
     */
    public static void setPrintSignature(boolean value) {
        AppConfig.prefs.edit().putBoolean(KEY_PRINT_SIGNATURE, value).commit();
    }

    public static boolean isPrintSignature() {
        return AppConfig.prefs.getBoolean(KEY_PRINT_SIGNATURE, false);
    }

    public static void setCustCode(String keyCustCode) {
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        try {
            editor.putString(KEY_CUST_CODE, MessageUtil.encrypt(keyCustCode)).commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Stored in plain text, unlike the customer code that saveLoginResponse writes beside it.
     */
    public static void setReferenceId(String referenceId) {
        AppConfig.prefs.edit().putString(KEY_REFERENCE_ID, referenceId).commit();
    }

    /**
     * Returns what MessageUtil.decrypt yields for the stored text, or "" if decrypt throws. The
     * same pattern serves getKeyUserPassword, getKeyCustCode and getSessionToken.
     */
    public static String getKeyUserId() {
        String keyUserId = AppConfig.prefs.getString(KEY_USER_ID, "");
        try {
            keyUserId = MessageUtil.decrypt(keyUserId);
        } catch (Exception ex) {
            keyUserId = "";
        }
        return keyUserId;
    }

    public static String getKeyUserPassword() {
        String keyUserPassword = AppConfig.prefs.getString(KEY_USER_PASSWORD, "");
        try {
            keyUserPassword = MessageUtil.decrypt(keyUserPassword);
        } catch (Exception ex) {
            keyUserPassword = "";
        }
        return keyUserPassword;
    }

    public static String getKeyCustCode() {
        String custCode = AppConfig.prefs.getString(KEY_CUST_CODE, "");
        try {
            custCode = MessageUtil.decrypt(custCode);
        } catch (Exception ex) {
            custCode = "";
        }
        return custCode;
    }

    /**
     * Each plain-text getter here returns "" when its key is missing, except getVersion, whose
     * default is "VER4.0.0".
     */
    public static String getKeyImei() {
        return AppConfig.prefs.getString(KEY_IMEI, "");
    }

    public static String getReferenceId() {
        return AppConfig.prefs.getString(KEY_REFERENCE_ID, "");
    }

    public static String getVersion() {
        return AppConfig.prefs.getString(KEY_VERSION, "VER4.0.0");
    }

    public static String getAppKey() {
        return AppConfig.prefs.getString(KEY_APP_KEY, "");
    }

    public static String getLoginUrl() {
        return AppConfig.prefs.getString(KEY_LOGIN_URL, "");
    }

    public static String getGatewayUrl() {
        return AppConfig.prefs.getString(KEY_GATEWAY_URL, "");
    }

    public static String getSaleUrl() {
        return AppConfig.prefs.getString(KEY_SALE_URL, "");
    }

    public static String getVoidUrl() {
        return AppConfig.prefs.getString(KEY_VOID_URL, "");
    }

    public static String getIpgUrl() {
        return AppConfig.prefs.getString(KEY_IPG_URL, "");
    }

    // Stores the flag and, for the SDK build, the production or test gateway endpoints.
    public static void setGateway(boolean production) {
        // Committed separately, before the endpoint edit below.
        setLoginRequired(production);
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        // platform is the constant SDK, so this branch always runs and all five URLs plus the
        // encryption key are written.
        if (AppConfig.platform == AppConfig.Platform.SDK) {
            if (production) {
                DebugLog.log("gateway: PRODUCTION", true, true);
                editor.putString(KEY_GATEWAY_URL, "https://gateway-live.example/GWUtilites/api/WS1");
                editor.putString(KEY_LOGIN_URL, "https://gateway-live.example/Loginapi/api/login/");
                editor.putString(KEY_SALE_URL, "https://gateway-live.example/SaleAPI/");
                editor.putString(KEY_VOID_URL, "https://gateway-live.example/VoidApi/");
                editor.putString(KEY_IPG_URL, "https://gateway-live.example/IPG/IPGEpg/");
                editor.putString(KEY_URL_ENCRYPTION_KEY, "2xMHel8GJuufKzr33+9qOzWWYTW1jPSlT+LY2EifSx3Qa0/UrBsTu/w==7");
            } else {
                DebugLog.log("gateway: LABS", true, true);
                editor.putString(KEY_GATEWAY_URL, "https://gateway-test.example:8112/GWUtilites/api/WS1");
                editor.putString(KEY_LOGIN_URL, "https://gateway-test.example:8112/Loginapi/api/Login/");
                editor.putString(KEY_SALE_URL, "https://gateway-test.example:8112/Saleapi/");
                editor.putString(KEY_VOID_URL, "https://gateway-test.example:8112/VoidAPI/");
                editor.putString(KEY_IPG_URL, "https://gateway-test.example:8112/IPG/IPGEpg/");
                editor.putString(KEY_URL_ENCRYPTION_KEY, "3wNzUlTmIJ+hzSfXN0/aZCB2iuAq5HHc3Aome8zWId9PEuJeNvW2sSQ==9");
                // Only the test branch writes the version; in production, getVersion returns any
                // earlier value or its default.
                editor.putString(KEY_VERSION, "VER4.0.0");
            }
        }
        // Nothing in this editor is stored until this commit, so the endpoints and the key change
        // together.
        editor.commit();
    }

    /**
     * setGateway, then, when the system property uaesdk.gateway is set (e.g. http://127.0.0.1:8112),
     * replaces scheme, host and port of the five stored endpoints with it, keeping their paths.
     */
    public static void configureGateway(boolean production) {
        setGateway(production);
        // Reads a JVM system property; when it is absent or empty, the endpoints stored by
        // setGateway are left unchanged.
        String base = System.getProperty("uaesdk.gateway");
        if (base == null || base.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        for (String key : new String[]{KEY_GATEWAY_URL, KEY_LOGIN_URL, KEY_SALE_URL, KEY_VOID_URL, KEY_IPG_URL}) {
            // Reads the value that setGateway has just committed, so the loop sees the endpoint
            // for the chosen environment.
            String url = AppConfig.prefs.getString(key, "");
            editor.putString(key, base + url.substring(url.indexOf('/', url.indexOf("//") + 2)));
        }
        editor.commit();
    }

    /**
     * The invoice number and the last-transaction values through getLastKsn are unencrypted
     * strings that default to "".
     */
    public static String getInvoiceNo() {
        return AppConfig.prefs.getString(KEY_INVOICE_NO, "");
    }

    public static void setInvoiceNo(String value) {
        AppConfig.prefs.edit().putString(KEY_INVOICE_NO, value).commit();
    }

    public static String getLastAmount() {
        return AppConfig.prefs.getString(KEY_LAST_AMOUNT, "");
    }

    public static void setLastAmount(String value) {
        AppConfig.prefs.edit().putString(KEY_LAST_AMOUNT, value).commit();
    }

    public static String getLastApprovalCode() {
        return AppConfig.prefs.getString(KEY_LAST_APPROVAL_CODE, "");
    }

    public static void setLastApprovalCode(String value) {
        AppConfig.prefs.edit().putString(KEY_LAST_APPROVAL_CODE, value).commit();
    }

    public static String getLastRrn() {
        return AppConfig.prefs.getString(KEY_LAST_RRN, "");
    }

    public static void setLastRrn(String value) {
        AppConfig.prefs.edit().putString(KEY_LAST_RRN, value).commit();
    }

    public static String getLastTrxAmount() {
        return AppConfig.prefs.getString(KEY_LAST_TRX_AMOUNT, "");
    }

    public static void setLastTrxAmount(String value) {
        AppConfig.prefs.edit().putString(KEY_LAST_TRX_AMOUNT, value).commit();
    }

    public static String getLastCardDigits() {
        return AppConfig.prefs.getString(KEY_LAST_CARD_DIGITS, "");
    }

    public static void setLastCardDigits(String value) {
        AppConfig.prefs.edit().putString(KEY_LAST_CARD_DIGITS, value).commit();
    }

    public static String getLastKsn() {
        return AppConfig.prefs.getString(KEY_LAST_KSN, "");
    }

    public static void setLastKsn(String value) {
        AppConfig.prefs.edit().putString(KEY_LAST_KSN, value).commit();
    }

    public static void setImei(String value) {
        AppConfig.prefs.edit().putString(KEY_IMEI, value).commit();
    }

    /**
     * Defaults to false when unset; saveLoginResponse sets it from the login reply.
     */
    public static void setPinBypass(boolean value) {
        AppConfig.prefs.edit().putBoolean(KEY_PIN_BYPASS, value).commit();
    }

    public static boolean isPinBypass() {
        return AppConfig.prefs.getBoolean(KEY_PIN_BYPASS, false);
    }

    public static void setCurrencyCode(String value) {
        AppConfig.prefs.edit().putString(KEY_CURRENCY_CODE, value).commit();
    }

    /**
     * Returns "AED" only while the key is unset; LoginSessionManager.saveLoginResponse stores the
     * currency lowercased.
     */
    public static String getCurrencyCode() {
        return AppConfig.prefs.getString(KEY_CURRENCY_CODE, "AED");
    }

    public static void setTimeout(int value) {
        AppConfig.prefs.edit().putInt(KEY_TIMEOUT, value).commit();
    }

    public static void setPrinterSupport(boolean value) {
        AppConfig.prefs.edit().putBoolean(KEY_PRINTER_SUPPORT, value).commit();
    }

    /**
     * Defaults to false and is preserved across resetSession.
     */
    public static boolean isPrinterSupport() {
        return AppConfig.prefs.getBoolean(KEY_PRINTER_SUPPORT, false);
    }

    /**
     * Removes every key in the file, including the gateway URLs, the login flag and the encrypted
     * credentials. Values needed afterwards must be rewritten, as resetSession does for the
     * printer flags.
     */
    public static void clear() {
        AppConfig.prefs.edit().clear().commit();
    }

    /**
     * Whatever the parameter is called, each of these setters writes its own key: setMerchantKey
     * to KEY_MERCHANT_ID, setDeviceSerial to KEY_DEVICE_SERIAL, and so on.
     */
    public static void setMerchantKey(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_MERCHANT_ID, terminalId).commit();
    }

    public static String getMerchantKey() {
        return AppConfig.prefs.getString(KEY_MERCHANT_ID, "");
    }

    public static void setDeviceSerial(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_DEVICE_SERIAL, terminalId).commit();
    }

    public static String getDeviceSerial() {
        return AppConfig.prefs.getString(KEY_DEVICE_SERIAL, "");
    }

    public static void setTerminalKey(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_TERMINAL_KEY, terminalId).commit();
    }

    public static String getTerminalKey() {
        return AppConfig.prefs.getString(KEY_TERMINAL_KEY, "");
    }

    public static void setBankCode(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_BANK_CODE, terminalId).commit();
    }

    public static String getBankCode() {
        return AppConfig.prefs.getString(KEY_BANK_CODE, "");
    }

    public static void setDeviceId(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_DEVICE_ID, terminalId).commit();
    }

    public static String getDeviceId() {
        return AppConfig.prefs.getString(KEY_DEVICE_ID, "");
    }

    public static void setBranchCode(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_BRANCH_CODE, terminalId).commit();
    }

    public static String getBranchCode() {
        return AppConfig.prefs.getString(KEY_BRANCH_CODE, "");
    }

    public static void setTerminalId(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_TERMINAL_ID, terminalId).commit();
    }

    public static String getTerminalId() {
        // The only accessor here that checks for a null prefs. Before initialize it returns "0",
        // which is also its default when the key is unset.
        return AppConfig.prefs != null ? AppConfig.prefs.getString(KEY_TERMINAL_ID, "0") : "0";
    }

    /**
     * Returns the key string stored by setGateway, or "" before setGateway has run.
     */
    public static String getEncryptionKey() {
        return AppConfig.prefs.getString(KEY_URL_ENCRYPTION_KEY, "");
    }

    /**
     * Uses the same encrypt-inside-try pattern as setKeyUserId, so a failure leaves the old token
     * in place.
     */
    public static void setSessionToken(String sessiontoken) {
        SharedPreferences.Editor editor = AppConfig.prefs.edit();
        try {
            editor.putString(KEY_SESSION_TOKEN, MessageUtil.encrypt(sessiontoken)).commit();
        } catch (Exception ex) {
        }
    }

    public static String getSessionToken() {
        String sessiontoken = AppConfig.prefs.getString(KEY_SESSION_TOKEN, "");
        try {
            sessiontoken = MessageUtil.decrypt(sessiontoken);
        } catch (Exception ex) {
            sessiontoken = "";
        }
        return sessiontoken;
    }

    public static void setSecondaryKey(String terminalId) {
        AppConfig.prefs.edit().putString(KEY_SECONDARY_KEY, terminalId).commit();
    }

    public static String getSecondaryKey() {
        return AppConfig.prefs.getString(KEY_SECONDARY_KEY, "");
    }


    /**
     * The aux fields are plain strings defaulting to ""; the setters' parameter names do not
     * change which key is used.
     */
    public static String getAuxField1() {
        return AppConfig.prefs.getString(KEY_AUXFIELD1, "");
    }

    public static void setAuxField1(String installationId) {
        AppConfig.prefs.edit().putString(KEY_AUXFIELD1, installationId).commit();
    }


    public static String getAuxField2() {
        return AppConfig.prefs.getString(KEY_AUXFIELD2, "");
    }

    public static void setAuxField2(String mppMerchantId) {
        AppConfig.prefs.edit().putString(KEY_AUXFIELD2, mppMerchantId).commit();
    }

}
