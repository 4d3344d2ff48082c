/*
 * Holds process-wide payment state in static fields of AppConfig. These cover the build constants
 * (platform, vendor, environment), the current transaction's card, amount and host reference
 * values, and the shared SharedPreferences handle that SessionPrefs reads and writes. A single
 * lazily created instance carries the Android Context and the loaded Typefaces. initialize must
 * run before any SessionPrefs call, because it sets the static prefs. It must also run before
 * loadFonts, which reads the instance's context. clearTransactionFields and resetAll wipe the
 * per-transaction statics between payments, and the other static accessors are plain field reads
 * and writes with no validation.
 */
package com.dravator.uaesdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.dravator.uaesdk.device.MSDeviceControllerResponseListener;

import java.util.Hashtable;

public class AppConfig {

    /**
     * These three are final constants, and platform is SDK, so the SDK branch in
     * SessionPrefs.setGateway is always taken.
     */
    public static final Platform platform = Platform.SDK;
    public static final Vendor vendor = Vendor.MSWIPE;
    public static final Environment environment = Environment.UAT;
    /**
     * initialize does not change this flag; it keeps whatever value other code assigns.
     */
    public static boolean initialized = false;
    private static AppConfig instance = null;
    /**
     * Static and shared by every AppConfig instance. It is null until initialize runs, and every
     * SessionPrefs accessor except getTerminalId dereferences it without a check.
     */
    public static SharedPreferences prefs;
    public static long lastUpdateMillis = 0;
    /**
     * Starts null, and neither reset method touches it, so readers must handle null.
     */
    public static Hashtable<String, String> cache = null;
    public static String lastPan = "";
    public static String merchantName = "";
    public static String transactionType = "";
    public static String transactionId = "";
    public static String responseMessage = "";
    public static String amount = "";
    public static String currencyCode = "";
    public static String cardHolderName = "";
    /**
     * Starts as ICC_CARD, and resetAll restores that value rather than clearing it.
     */
    public static MSDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchema = MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;
    public static String maskedPan = "";
    public static String expiry = "";
    public static String approvalCode = "";
    public static String authId = "";
    public static String receiptHeader = "";
    public static String customerName = "";
    /**
     * The Boolean wrappers here accept null through their setters; a caller that unboxes a null
     * result to boolean gets a NullPointerException.
     */
    public static Boolean emvCard = false;
    public static String lastError = "";
    public static Boolean signatureRequired = false;
    public static Boolean pinEntered = false;
    public static Boolean offlineMode = false;
    /**
     * Kept as the strings "true" or "false" rather than a boolean. It starts as "false", but
     * resetAll sets it to "true".
     */
    public static String printEnabled = "false";
    public static Boolean tipEnabled = false;
    public static Boolean autoPrint = true;
    public static Boolean cancelled = false;
    public static Boolean reversalPending = false;
    /**
     * Neither clearTransactionFields nor resetAll changes this value.
     */
    public static String defaultCurrency = "AED";
    public static String authCode = "";
    public static String batchNo = "";
    public static String stan = "";
    public static String invoiceNo = "";
    public static String rrn = "";
    public static String traceNo = "";
    public static String rrnSuffix = "";
    public static String tsi = "";
    public static String tvr = "";
    public static String emvCardValue = "";
    /**
     * Instance fields are set by initialize and loadFonts on whichever object they are called on.
     * Objects built through the public constructor keep their own copies, separate from the
     * getInstance object.
     */
    public Context context;
    public Typeface regularFont = null;
    public Typeface boldFont = null;
    public Typeface mediumFont = null;
    public Typeface lightFont = null;
    public Typeface lightItalicFont = null;
    public Typeface typeface = null;

    public AppConfig() {
    }

    /**
     * Creates the object on the first call and returns that same object on later calls.
     */
    public static AppConfig getInstance() {
        if (null == instance) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static void setTransactionId(String transactionId) {
        AppConfig.transactionId = transactionId;
    }

    public static void setReceiptHeader(String receiptHeader) {
        AppConfig.receiptHeader = receiptHeader;
    }

    public static void setEmvCard(Boolean emvCard) {
        AppConfig.emvCard = emvCard;
    }

    public static void setSignatureRequired(Boolean signatureRequired) {
        AppConfig.signatureRequired = signatureRequired;
    }

    public static void setResponseMessage(String message) {
        AppConfig.responseMessage = message;
    }

    public static void setCardSchema(MSDeviceControllerResponseListener.CARDSCHEMERRESULTS cardSchema) {
        AppConfig.cardSchema = cardSchema;
    }

    public static void setMaskedPan(String maskedPan) {
        AppConfig.maskedPan = maskedPan;
    }

    public static void setExpiry(String expiry) {
        AppConfig.expiry = expiry;
    }

    public static void setAuthId(String authId) {
        AppConfig.authId = authId;
    }

    public static void setReversalPending(Boolean reversalPending) {
        AppConfig.reversalPending = reversalPending;
    }

    public static void setCancelled(Boolean cancelled) {
        AppConfig.cancelled = cancelled;
    }

    public static void setPinEntered(Boolean pinEntered) {
        AppConfig.pinEntered = pinEntered;
    }

    public static void setAutoPrint(Boolean autoPrint) {
        AppConfig.autoPrint = autoPrint;
    }

    public static void setOfflineMode(Boolean offlineMode) {
        AppConfig.offlineMode = offlineMode;
    }

    public static void setPrintEnabled(String printEnabled) {
        AppConfig.printEnabled = printEnabled;
    }

    public static String getTransactionId() {
        return transactionId;
    }

    public static String getMerchantName() {
        return merchantName;
    }

    public static String getAmount() {
        return amount;
    }

    public static String getCardHolderName() {
        return cardHolderName;
    }

    public static void setCardHolderName(String cardHolderName) {
        AppConfig.cardHolderName = cardHolderName;
    }

    public static String getMaskedPan() {
        return maskedPan;
    }

    public static String getExpiry() {
        return expiry;
    }

    public static String getApprovalCode() {
        return approvalCode;
    }

    public static String getReceiptHeader() {
        return receiptHeader;
    }

    public static Boolean isEmvCard() {
        return emvCard;
    }

    public static String getLastError() {
        return lastError;
    }

    public static Boolean isSignatureRequired() {
        return signatureRequired;
    }

    public static Boolean isTipEnabled() {
        return tipEnabled;
    }

    public static Boolean isPinEntered() {
        return pinEntered;
    }

    public static Boolean isOfflineMode() {
        return offlineMode;
    }

    public static Boolean isAutoPrint() {
        return autoPrint;
    }

    public static String getPrintEnabled() {
        return printEnabled;
    }

    public static String getResponseMessage() {
        return responseMessage;
    }

    public static String getAuthId() {
        return authId;
    }

    public static MSDeviceControllerResponseListener.CARDSCHEMERRESULTS getCardSchema() {
        return cardSchema;
    }

    public static void setCurrencyCode(String currencyCode) {
        AppConfig.currencyCode = currencyCode;
    }

    public static String getCurrencyCode() {
        return currencyCode;
    }

    public static void setAmount(String amount) {
        AppConfig.amount = amount;
    }

    public static Boolean isCancelled() {
        return cancelled;
    }

    public static void setApprovalCode(String approvalCode) {
        AppConfig.approvalCode = approvalCode;
    }

    public static void setInvoiceNo(String invoiceNo) {
        AppConfig.invoiceNo = invoiceNo;
    }

    public static void setTraceNo(String traceNo) {
        AppConfig.traceNo = traceNo;
    }

    public static String getTsi() {
        return tsi;
    }

    public static String getTvr() {
        return tvr;
    }

    public static String getEmvCardValue() {
        return emvCardValue;
    }

    public static String getRrn() {
        return rrn;
    }

    public static void setRrn(String rrn) {
        AppConfig.rrn = rrn;
    }

    /**
     * Clears only transactionType, authCode, batchNo, stan, invoiceNo, rrn and traceNo; card,
     * amount and response fields keep their values.
     */
    public static void clearTransactionFields() {
        transactionType = "";
        authCode = "";
        batchNo = "";
        stan = "";
        invoiceNo = "";
        rrn = "";
        traceNo = "";
    }

    /**
     * Clears the same seven fields as clearTransactionFields plus the card, amount and response
     * fields. It then restores cardSchema to ICC_CARD, printEnabled to "true" and autoPrint to
     * true. signatureRequired, pinEntered, offlineMode, cancelled, reversalPending, tipEnabled,
     * merchantName, customerName, lastPan, tsi, tvr and emvCardValue are left as they were.
     */
    public static void resetAll() {
        transactionType = "";
        authCode = "";
        batchNo = "";
        stan = "";
        invoiceNo = "";
        rrn = "";
        traceNo = "";

        transactionType = "";
        transactionId = "";
        responseMessage = "";
        amount = "";
        currencyCode = "";
        cardHolderName = "";
        cardSchema = MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD;
        maskedPan = "";
        expiry = "";
        approvalCode = "";
        authId = "";
        receiptHeader = "";
        emvCard = false;
        lastError = "";
        printEnabled = "true";
        autoPrint = true;
    }

    /**
     * Stores the context and opens the private preferences file into the static prefs. Calling it
     * again on any instance replaces the shared handle for every SessionPrefs user.
     */
    public void initialize(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("mswipeprefrences", Context.MODE_PRIVATE);
    }

    /**
     * Requires initialize first, because with context still null, context.getAssets() throws
     * NullPointerException. Loads five Roboto weights from the app's assets and makes the regular
     * weight the default typeface.
     */
    public void loadFonts() {
        this.regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Regular.ttf");
        this.boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Bold.ttf");
        this.mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Medium.ttf");
        this.lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-Light.ttf");
        this.lightItalicFont = Typeface.createFromAsset(context.getAssets(), "fonts/english/roboto/Roboto-LightItalic.ttf");
        this.typeface = this.regularFont;
    }

    public enum Vendor {
        MSWIPE, JET, MVENTRY, OTHER
    }

    public enum Environment {
        CHIP, UAT
    }

    /**
     * Platform.SDK is the value that SessionPrefs.setGateway compares against before it writes
     * endpoints.
     */
    public enum Platform {
        SDK, APP, APK_KIT
    }


}
