package com.dravator.uaesdk.device;

/**
 * Printer status from MSPrinterController, delivered on the main thread.
 */
public interface MSPrintControllerListener {

    void onPrinterResult(PrintResult result, String message);

    enum PrintResult {
        PRINT_CONNECTED, PRINT_DISCONNECTED, PRINT_PRINTING, PRINT_SUCCESS, PRINT_ERROR
    }
}
