/*
 * Prints one fixed receipt through two printer services under Robolectric and checks both the
 * listener callbacks and the text on the most recent paper. Each test builds a service, attaches a
 * listener that appends callback names to results, waits for the CONNECTED state, sends the print,
 * then waits for the callback that ends the run. assertPrinted reads only the last entry of
 * InnerPrinterManager.printed, so it checks whatever was printed most recently.
 */
package com.dravator.uaesdk.manager.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravator.uaesdk.TestSupport.waitFor;

import com.dravator.uaesdk.data.ReceiptData;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterServiceListner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** One receipt printed end to end through each print service and the terminal printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintServicesTest {
    /**
     * JUnit 4 makes a new instance for each test, so this list starts empty every time. Callbacks
     * append in arrival order, which the exact-list asserts depend on.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void sdkPrinterServicePrintsAReceipt() {
        MSPrinterService service = Robolectric.buildService(MSPrinterService.class).create().get();
        service.setListener(new PrinterServiceListener() {
            @Override
            public void onPrintResult(PrintResultCode result) {
                results.add(result.name());
            }

            @Override
            public void onPrintComplete() {
                results.add("complete");
            }
        });
        waitFor(() -> service.printerState == PrinterServiceListener.PrinterState.CONNECTED);
        // This is the same receipt as the demo test but with different flags, and the expected
        // header is the merchant copy rather than the customer copy.
        service.print(service, receipt(), null, false, true, false);
        waitFor(() -> results.contains("complete"));

        assertEquals(List.of("SUCCESS", "complete"), results);
        assertPrinted("*** MERCHANT COPY ***");
    }

    @Test
    public void demoPrinterServicePrintsAReceipt() {
        MswipePrinterService service = Robolectric.buildService(MswipePrinterService.class).create().get();
        service.setPrinterListner(new MswipePrinterServiceListner() {
            @Override
            public void onReturnPrinterResult(PrinterResult printerResult) {
                results.add(printerResult.name());
            }

            @Override
            public void onPrinterOperationEnd() {
                results.add("complete");
            }
        });
        waitFor(() -> service.printerState == MswipePrinterServiceListner.PRINTER_STATE.CONNECTED);
        service.printSunmiCardSaleReceipt(service, receipt(), null, false, false, false);
        waitFor(() -> results.contains("complete"));

        assertEquals(List.of("SUCCESS", "complete"), results);
        assertPrinted("*** CUSTOMER COPY ***");
    }

    @Test
    public void demoPrinterServicePrintsTheFirstOfTwoQuickRequests() {
        MswipePrinterService service = Robolectric.buildService(MswipePrinterService.class).create().get();
        service.setPrinterListner(new MswipePrinterServiceListner() {
            @Override
            public void onReturnPrinterResult(PrinterResult printerResult) {
                results.add(printerResult.name());
            }

            @Override
            public void onPrinterConnectionError(PRINTER_CONNECTION_ERROR error) {
                results.add(error.name());
            }
        });
        waitFor(() -> service.printerState == MswipePrinterServiceListner.PRINTER_STATE.CONNECTED);
        ReceiptData second = receipt();
        second.merchantName = "Other Shop";
        service.printSunmiCardSaleReceipt(service, receipt(), null, false, false, false);
        // The second request is sent before the first has finished. It is expected to report
        // PRINTING_IN_PROGRESS, through whichever of the two callbacks delivers it, and then the
        // first request reports SUCCESS.
        service.printSunmiCardSaleReceipt(service, second, null, false, false, false);
        // This listener has no end-of-operation override, so the wait keys on SUCCESS instead of
        // "complete".
        waitFor(() -> results.contains("SUCCESS"));

        assertEquals(List.of("PRINTING_IN_PROGRESS", "SUCCESS"), results);
        // The last paper holds Corner Shop rather than Other Shop, so the second receipt never
        // reached the printer.
        assertPrinted("*** CUSTOMER COPY ***");
    }

    /**
     * Builds the fixed receipt whose merchant, masked card number and total assertPrinted looks
     * for. Currency AED with total 12.50 is expected to appear on paper as "TOTAL: AED 12.50".
     */
    private static ReceiptData receipt() {
        ReceiptData receipt = new ReceiptData();
        receipt.merchantName = "Corner Shop";
        receipt.currency = "AED";
        receipt.totalAmount = "12.50";
        receipt.cardNo = "476173******0010";
        return receipt;
    }

    private static void assertPrinted(String copy) {
        // Takes the most recent paper and throws IndexOutOfBoundsException if nothing has been
        // printed. The paper text becomes the failure message, so a mismatch shows what was
        // actually printed.
        String paper = InnerPrinterManager.printed.get(InnerPrinterManager.printed.size() - 1);
        assertTrue(paper, paper.contains("Corner Shop") && paper.contains("TOTAL: AED 12.50")
                && paper.contains("476173******0010") && paper.contains(copy));
    }}
