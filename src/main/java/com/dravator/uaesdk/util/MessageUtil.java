/*
 * Static helpers with two pieces of shared state: the code-to-text table, filled once when the
 * class loads, and AppConfig.merchantName, which initialize fills with the device id. Every
 * encrypt and decrypt variant reads SessionPrefs.getEncryptionKey() on each call and builds a
 * fresh cipher, so a key stored later takes effect on the next call. The dialog builders return
 * their dialog unshown, except showAlert and showMessage, which show an info dialog at once. The
 * date and amount helpers return their input untouched when it cannot be parsed.
 */
package com.dravator.uaesdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.view.CardBrand;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The SDK's shared helpers: the wire codec, the message texts by code, the device id, and the
 * dialogs and formats of the SDK screens.
 * Codec: encode/decode are Base64 of the UTF-8 text. encrypt/decrypt run StreamCipher (Triple-DES,
 * PKCS7 padding) with the first 24 UTF-8 bytes of a key string, the ciphertext travelling as Base64.
 */
public class MessageUtil {

    /**
     * Chooses the button wiring in createCustomDialog; any value other than the first two gets the
     * action-dialog wiring.
     */
    public enum DialogType {
        CUSTOM_DLG_TYPE_RETURN_DLG_INFO, CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION, CUSTOM_DLG_TYPE_RETURN_DLG_WITH_ACTIONS
    }

    /**
     * Written only by the static block below; afterwards getMessage only reads it.
     */
    private static final HashMap<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        // Codes 801 to 805 contain a %s placeholder that getMessage leaves unfilled, so callers
        // format it themselves; the other texts are complete.
        Object[][] texts = {
                {801, "No network connection (%s). Check the connection and try again."},
                {802, "The server refused the connection (%s). Try again later."},
                {803, "The connection to the server timed out (%s). Try again."},
                {804, "The server did not answer in time (%s). Check the transaction status before trying again."},
                {805, "The server could not be found (%s). Check the network settings."},
                {10001, "Request failed"},
                {10006, "The address does not lead to an HTTP server."},
                {20001, "SDK error"},
                {20002, "No response listener was given."},
                {20003, "The server reply could not be read."},
                {20004, "The request could not be built or sent."},
                {20005, "The server sent an invalid reply."},
                {20006, "Another request is in progress. Try again in a moment."},
                {20007, "No session token. Log in again."},
                {20008, "This sale was already processed (same amount, approval code and RRN)."},
                {20009, "Login failed"},
                {20010, "An unexpected error occurred while logging in."},
                {20012, "Card sale failed"},
                {20013, "This card needs a PIN, but none was entered."},
                {20014, "No merchant user id. Log in again."},
                {20015, "The transaction was reversed."},
                {20016, "The transaction was declined"},
                {20019, "Receipt failed"},
                {20020, "The receipt could not be submitted."},
                {20021, "The receipt was submitted."},
                {20022, "The server did not accept the receipt."},
                {20023, "The void failed."},
                {20024, "The pre-auth completion failed."},
                {20025, "The refund failed."},
                {20026, "The last transaction could not be read."},
                {20027, "Last transaction failed"},
                {20029, "The invoice could not be verified."},
                {20033, "The history could not be read."},
                {20035, "No records found."},
                {20037, "Network error"},
        };
        for (Object[] text : texts) {
            MESSAGES.put((Integer) text[0], (String) text[1]);
        }
    }

    /**
     * Texts come only from the in-memory table. An unknown code such as 123 gives "Error 123"
     * rather than null, so callers can show the result directly.
     */
    public static String getMessage(Context context, int code) {
        String text = MESSAGES.get(code);
        return text != null ? text : "Error " + code;
    }

    public static String getErrorMessage(Context context, int code) {
        return getMessage(context, code);
    }

    /**
     * Called before each request: records the device's id, which every request sends.
     */
    public static void initialize(Context context) {
        // Runs the lookup only while the id is missing or empty, so the calls made before each
        // request reuse the stored value.
        if (AppConfig.merchantName == null || AppConfig.merchantName.length() == 0) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id is stored as "", which leaves the check above true, so the next call tries
            // the lookup again.
            AppConfig.merchantName = id != null ? id : "";
        }
    }

    public static String encode(String value) {
        // NO_WRAP keeps the output on one line, with no line breaks.
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) throws Exception {
        // Trimming first lets surrounding whitespace or a trailing newline through, and
        // Base64.DEFAULT also accepts embedded line breaks; input that is not Base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(value.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String encodeBytes(byte[] data, int offset, int length) {
        return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
    }

    public static String encrypt(String value, Context context) throws Exception {
        // The context is not read; this behaves exactly like the one-argument encrypt.
        return encryptWithKey(value, SessionPrefs.getEncryptionKey());
    }

    public static String decrypt(String value, Context context) throws Exception {
        return decryptWithKey(value, SessionPrefs.getEncryptionKey());
    }

    public static String encrypt(String value) throws Exception {
        return encryptWithKey(value, SessionPrefs.getEncryptionKey());
    }

    public static String decrypt(String value) throws Exception {
        return decryptWithKey(value, SessionPrefs.getEncryptionKey());
    }

    public static String encryptWithKey(String value, String key) throws Exception {
        // A null value throws NullPointerException here, unlike decryptWithKey, which turns null
        // into "".
        return Base64.encodeToString(cipher(key).encrypt(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Throws on text that is not Base64 or not a ciphertext of this key; null and "" give "".
     */
    private static String decryptWithKey(String value, String key) throws Exception {
        if (value == null || value.length() == 0) {
            return "";
        }
        // Trims before decoding so a ciphertext copied with whitespace still decodes; the
        // decrypted bytes are read as UTF-8.
        return new String(cipher(key).decrypt(Base64.decode(value.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static StreamCipher cipher(String key) {
        // The key's UTF-8 bytes are cut or padded to exactly 24: a 30-byte key keeps its first 24
        // bytes, and a 16-byte key gets 8 zero bytes appended.
        return new StreamCipher(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24));
    }

    public static String removeChar(String value, char ch) {
        return value.replace(String.valueOf(ch), "");
    }

    /**
     * The value read with inFormat and written with outFormat; unchanged when it does not parse.
     */
    public static String formatDate(String value, String inFormat, String outFormat) {
        try {
            // Both formats use Locale.ENGLISH, so month and day names parse and print the same on
            // any device; a parse failure or a bad pattern falls to the catch and returns the
            // input.
            return new SimpleDateFormat(outFormat, Locale.ENGLISH).format(new SimpleDateFormat(inFormat, Locale.ENGLISH).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The date the given number of days from now, in the given format.
     */
    public static String getFormattedDate(int days, String format) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year boundaries, and a negative count moves into the
        // past: -1 on the first of January gives the last day of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(format, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * "1234.5" gives "1,234.50"; a value that is not a number is returned as it is.
     */
    public static String formatAmount(String amount) {
        try {
            // Commas are stripped before parsing, so already formatted input like "1,234.5" is
            // reformatted; the English symbols keep "." and "," as the separators whatever the
            // device locale.
            return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.parseDouble(removeChar(amount, ',')));
        } catch (Exception e) {
            return amount;
        }
    }

    public static CardBrand detectCardBrand(String cardNo, String first4Digits) {
        // The full number is used when it has at least four characters; otherwise the separately
        // given first four digits are used.
        String digits = cardNo != null && cardNo.length() >= 4 ? cardNo : first4Digits;
        if (digits == null || digits.length() < 4) return CardBrand.UNKNOWN;
        // Both prefixes are parsed up front, so a non-digit among the first four characters throws
        // NumberFormatException before any brand check runs.
        int two = Integer.parseInt(digits.substring(0, 2));
        int four = Integer.parseInt(digits.substring(0, 4));
        // The checks run in order and the first match wins; a leading 4 is Visa whatever follows.
        if (digits.startsWith("4")) return CardBrand.VISA;
        if (two == 34 || two == 37) return CardBrand.EXPRESS;
        // The second range catches prefixes the first misses: "2500" has two = 25, outside 51 to
        // 55, but four = 2500 falls within 2221 to 2720.
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return CardBrand.MASTER;
        if (two == 36 || two == 38 || (four >= 3000 && four <= 3059)) return CardBrand.DINERS;
        if (two == 35) return CardBrand.JCB;
        // This test comes before the RuPay and Maestro ones: "6011" has two = 60, which would
        // otherwise match RuPay, and "6500" has two = 65, which lies inside Maestro's 56 to 69.
        if (four == 6011 || two == 65) return CardBrand.DISCOVER;
        if (two == 60 || two == 81 || two == 82) return CardBrand.RUPAY;
        if (two == 50 || (two >= 56 && two <= 69)) return CardBrand.MAESTRO;
        return CardBrand.UNKNOWN;
    }

    public static void openAppInstallPage(String packageName, Activity activity) {
        // The market: link needs an app that handles it. When none does, startActivity throws and
        // the catch opens the same page over https instead. A failure of that fallback is not
        // caught and reaches the caller.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The SDK dialog (layout msuae_customdlg). An info dialog closes on yes or back; a confirmation
     * closes on no; a dialog with actions ignores back and closes on no, leaving yes to the caller.
     */
    public static Dialog createCustomDialog(Context context, String title, String message, DialogType type, String yesText, String noText) {
        // Each call inflates a new dialog; the texts and button labels are filled in before the
        // type decides which listeners are attached.
        Dialog dialog = new Dialog(context, R.style.UAEStyleCustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.msuae_customsdkdlg);
        dialog.getWindow().getAttributes().windowAnimations = R.style.UAEDialogAnimation;
        // Not cancelable, so back and outside touches do not close it by default; only the
        // listeners attached below or the caller's code can close it.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.customdlg_sdk_TXT_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.customdlg_sdk_TXT_Info)).setText(message);
        ((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_yes)).setText(yesText);
        ((Button) dialog.findViewById(R.id.customdlg_sdk_BTN_no)).setText(noText);
        View yes = dialog.findViewById(R.id.customdlg_sdk_RLT_yes);
        View no = dialog.findViewById(R.id.customdlg_sdk_RLT_no);
        if (type == DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO) {
            no.setVisibility(View.GONE);
            yes.setOnClickListener(new DismissButtonListener(dialog));
            dialog.setOnKeyListener(new BackKeyDismissListener());
        } else if (type == DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION) {
            // The yes button gets no listener here: the caller must attach one, or yes does
            // nothing.
            no.setOnClickListener(new ConfirmationNoButtonListener(dialog));
        } else {
            no.setOnClickListener(new ActionDialogNoButtonListener(dialog));
            dialog.setOnKeyListener(new BackKeyConsumer());
        }
        return dialog;
    }

    public static Dialog createDialog(Context context, String title, String message, DialogType type) {
        // The button texts come from the platform's own ok and cancel strings, so they follow the
        // device language.
        return createCustomDialog(context, title, message, type, context.getString(android.R.string.ok), context.getString(android.R.string.cancel));
    }

    public static Dialog createDefaultDialog(Context context, String title, String message, DialogType type) {
        return createDialog(context, title, message, type);
    }

    /**
     * The application choice dialog (layout msuae_application_cust_dialog); the caller fills its list.
     */
    public static Dialog createApplicationDialog(Context context, String title, String doneText, String message) {
        Dialog dialog = new Dialog(context, R.style.UAEstyleCustDlg);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.msuae_application_cust_dialog);
        // setCancelable(false) keeps back and outside touches from cancelling it by default.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.application_customdlg_TXT_Info)).setText(title);
        ((Button) dialog.findViewById(R.id.application_customdlg_BTN_yes)).setText(doneText);
        dialog.setOnKeyListener(new BackKeyConsumer());
        return dialog;
    }

    public static void showAlert(Activity activity, String title, String message) {
        // The dialog is shown at once and nothing is returned, so the caller cannot dismiss it
        // from code.
        createDialog(activity, title, message, DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO).show();
    }

    public static void showMessage(Activity activity, String title, String message) {
        showAlert(activity, title, message);
    }
}
