package com.zallavan.sdk.demo.Manager.services;

/**
 * Base class whose callbacks are empty, so subclasses override only what they need. The service
 * calls onPrinterStateChanged, onReturnPrinterResult and onPrinterOperationEnd, and reports only
 * SUCCESS (on PRINT_SUCCESS) and WRONG_CMD (on PRINT_ERROR).
 */
public class MswipePrinterServiceListner {
    /**
     * Represents printer connection error.
     */
    public enum PRINTER_CONNECTION_ERROR {
        /**
         * PRINTING_IN_PROGRESS is chosen when a print is requested while printerState is PRINTING.
         */
        CONNECTING,
        UNKNOWN,
        PRINTING_IN_PROGRESS
    }

    /**
     * Represents printer printer state.
     */
    public enum PRINTER_STATE {
        /**
         * The service starts at UNKNOWN and sets CONNECTED, DISCONNECTED and PRINTING.
         * WAITINGFORCONNECTION is never assigned there.
         */
        CONNECTED,
        DISCONNECTED,
        WAITINGFORCONNECTION,
        PRINTING,
        UNKNOWN
    }

    /**
     * Printer Error.
     */
    public enum Error {
        /**
         * Any other minor errors
         */
        UNKNOWN,

        /**
         * Command Not Available (Wrong command)Command processor is unable to support
         * this function in the current configuration
         */
        CMD_NOT_AVAILABLE,

        /**
         * Time Out
         */
        TIMEOUT,

        /**
         * Device Busy
         */
        DEVICE_BUSY,

        /**
         * Input out of range
         */
        INPUT_OUT_OF_RANGE,

        /**
         * This error is generated when a command sent to the printer includes an
         * invalid parameter.
         */
        INPUT_INVALID,
        /**
         * CRC Error
         */
        CRC_ERROR,
        /**
         * Comms Link Un-initialised
         */
        COMM_LINK_UNINITIALIZED,

        /**
         * Invalid Function in Current Mode
         */
        INVALID_FUNCTION_IN_CURRENT_MODE
    }


    /**
     * Printer Battery Status level.
     */
    public enum BatteryStatus {
        /**
         * LOW battery level
         */
        LOW,

        /**
         * CRITICALLY LOW battery level
         */
        CRITICALLY_LOW
    }
    /**
     * printer result will be in one of the following types.
     */
    public enum PrinterResult {
        /**
         * If Printer result success.
         */
        SUCCESS,
        /**
         * If the there is no paper.
         */
        NO_PAPER,
        /**
         * Error : Print command format wrong.
         */
        WRONG_CMD,

        OVERHEAT;
    }
    /**
     * Method to call when the device is registered.
     */
    public void onRegisterd() {

    }

    /**
     * Method to call when the device is unregistered.
     */
    public void onUnRegisterd() {

    }

    /**
     * Method to call when {@link Error} occurred.
     *
     * @param error
     */
    public void onError(Error error) {

    }

    /**
     * A callback return printer result
     */

    public void onReturnPrinterResult(PrinterResult printerResult) {

    }

    /**
     * A callback return printer operation end
     */

    public void onPrinterOperationEnd() {
    }

    /**
     * A callback return printer battery status as {@link BatteryStatus}
     *
     * @param batteryStatus As {@link BatteryStatus}
     */
    public void onBatteryLow(BatteryStatus batteryStatus) {
    }

    /**
     * Method to call when the printer state changed.
     */
    public void onPrinterStateChanged(PRINTER_STATE state) {

    }

    /**
     * Method to call when a printer connection error occurs.
     */
    public void onPrinterConnectionError(MswipePrinterServiceListner.PRINTER_CONNECTION_ERROR error) {

    }
}
