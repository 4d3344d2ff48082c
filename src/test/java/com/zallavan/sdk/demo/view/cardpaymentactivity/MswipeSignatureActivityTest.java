/*
 * Builds an approved card sale response by hand and hands it to the signature screen in its launch
 * intent. With printer support on and the printer service bound, the test expects a receipt
 * carrying the merchant name and last four digits, followed by a success dialog. saleIntent and
 * message are static and package-visible, so other tests in this package can build the same intent
 * and read the same dialog text.
 */
package com.zallavan.sdk.demo.view.cardpaymentactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravator.uaesdk.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.CardSaleResponseData;
import com.dravator.uaesdk.device.MSDeviceControllerResponseListener.CARDSCHEMERRESULTS;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.view.cardpaymentactivity.cardsaleactivityintegration.MswipeSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The signature and receipt screen after an approved card sale. */
@RunWith(RobolectricTestRunner.class)
public class MswipeSignatureActivityTest {

    @Test
    public void receiptPrintsOnceThePrinterConnects() {
        // Printer support and a bound printer service are both needed before the screen starts so
        // it prints on opening.
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setPrinterSupportRequired(true);
        TestSupport.bound(MswipePrinterService.class);
        // Receipts counted before the screen opens, so only new ones satisfy the wait.
        int printed = InnerPrinterManager.printed.size();

        MswipeSignatureActivity screen = Robolectric.buildActivity(MswipeSignatureActivity.class, saleIntent(false)).setup().get();
        // Waits for a new receipt and for a dialog, since the message is read only once both
        // exist.
        waitFor(() -> InnerPrinterManager.printed.size() > printed && ShadowDialog.getLatestDialog() != null);

        // The most recent receipt is taken as the one for this sale.
        String paper = InnerPrinterManager.printed.get(InnerPrinterManager.printed.size() - 1);
        // Merchant name and last four come from the receipt data set in saleIntent.
        assertTrue(paper, paper.contains("Corner Shop") && paper.contains("0010"));
        assertEquals(screen.getString(R.string.printer_command_success), message());
    }

    /**
     * An approved ICC sale of 12.50 on a card ending in 0010; the flag decides whether the screen
     * requires a signature. Putting the response in an extra requires it to be Serializable or
     * Parcelable.
     */
    static Intent saleIntent(boolean signatureRequired) {
        CardSaleResponseData sale = new CardSaleResponseData();
        sale.setResponseStatus(true);
        sale.setTrxAmount("12.50");
        sale.setLast4Digits("0010");
        sale.setSignatureRequired(signatureRequired);
        sale.setCardSchemeResults(CARDSCHEMERRESULTS.ICC_CARD);
        sale.getReceiptData().merchantName = "Corner Shop";
        sale.getReceiptData().cardNo = "476173******0010";
        return new Intent(RuntimeEnvironment.getApplication(), MswipeSignatureActivity.class)
                .putExtra("Title", "card sale").putExtra("cardSaleResponseData", sale);
    }

    static String message() {
        // android.R.id.message is the message text view of a standard AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }}
