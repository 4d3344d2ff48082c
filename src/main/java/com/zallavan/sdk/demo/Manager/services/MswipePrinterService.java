/*
 * A bound service that drives a receipt printer through a static MSPrinterController and relays
 * printer events to a single MswipePrinterServiceListner. Clients bind, take the instance from
 * LocalBinder, and call setPrinterListner, which starts a connection, but only when
 * MSDeviceController reports WISEPOS_SUNMI. printSunmiCardSaleReceipt stores a PrintJob and,
 * unless printerState is PRINTING, runs it on an AsyncTask with the shared controller.
 * SunmiPrintControllerListenerr updates printerState and mDeviceConnecting from controller results
 * and forwards them to the listener, and unbinding disconnects the controller.
 */
package com.zallavan.sdk.demo.Manager.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSPrintControllerListener;
import com.dravator.uaesdk.device.MSPrinterController;
import com.dravator.uaesdk.util.PrintJob;

public class MswipePrinterService extends Service {

    /**
     * Static, so it outlives any single service instance; onCreate replaces it with a controller
     * wired to this instance's callback.
     */
    static MSPrinterController sharedPrinterController;
    private LocalBinder localBinder = new LocalBinder();
    private MswipePrinterServiceListner mPrinterListner;
    /**
     * Set when a connect is issued and cleared only on a CONNECTED or DISCONNECTED result; while
     * set, connectToDevice starts nothing.
     */
    private boolean mDeviceConnecting;
    /**
     * Gates printing: it is set to PRINTING when a job starts and leaves that state only through a
     * controller result.
     */
    public MswipePrinterServiceListner.PRINTER_STATE printerState = MswipePrinterServiceListner.PRINTER_STATE.UNKNOWN;
    /**
     * The most recent job; AsyncSunmiTaskRunner takes it in onPreExecute.
     */
    PrintJob mReceiptUtilitySunmi;
    /**
     * Only type 1 is printed by AsyncSunmiTaskRunner; printSunmiCardSaleReceipt always sets it to
     * 1.
     */
    int mPrintType = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPrinterController = MSPrinterController.getInstance(getApplicationContext(), new SunmiPrintControllerListenerr());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, printer events are no longer forwarded to the old listener.
        mPrinterListner = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The controller is disconnected here, and only connectToDevice reconnects, so a client
        // that binds again must call setPrinterListner to get a connection back.
        if (sharedPrinterController != null)
            sharedPrinterController.disconnect();
        return super.onUnbind(intent);
    }

    public void setPrinterListner(MswipePrinterServiceListner printerListner) {
        mPrinterListner = printerListner;
        // Setting or replacing the listener also triggers a connect, which is skipped while an
        // earlier connect is still pending.
        connectToDevice();
    }

    private void connectToDevice() {
        if (!mDeviceConnecting) {
            ConnectDeviceTask connecttask = new ConnectDeviceTask();
            // doInBackground does nothing, so the task only defers checkConnections to
            // onPostExecute on the main thread.
            connecttask.execute();
        }
    }

    private boolean checkConnections() {
        if (MSDeviceController.getDeviceType() == MSDeviceController.DeviceType.WISEPOS_SUNMI) {
            if (null != sharedPrinterController) {
                sharedPrinterController.connect();
            }
            // Stays true until the controller reports connected or disconnected, so repeat
            // setPrinterListner calls do not connect again meanwhile; on any other device type
            // nothing is attempted.
            mDeviceConnecting = true;
            return true;
        } else {
            return false;
        }
    }

    private void setPriterState(MswipePrinterServiceListner.PRINTER_STATE state) {
        if (mPrinterListner != null)
            mPrinterListner.onPrinterStateChanged(state);
    }

    private void setPrinterConnectionError(MswipePrinterServiceListner.PRINTER_CONNECTION_ERROR error) {
        if (mPrinterListner != null)
            mPrinterListner.onPrinterConnectionError(error);
    }

    public void printSunmiCardSaleReceipt(Context context, ReceiptData aReceiptDataModel, Bitmap aPartnerLogo,
                                          boolean isPrintSignatureRequired,
                                          boolean isCustomerCopy,
                                          boolean isDuplicatePrint) {
        mPrintType = 1;
        mReceiptUtilitySunmi = new PrintJob(context,
                aReceiptDataModel, aPartnerLogo, isPrintSignatureRequired, isCustomerCopy, isDuplicatePrint);

        // Only one print task runs at a time. printerState leaves PRINTING on PRINT_SUCCESS,
        // PRINT_ERROR, PRINT_CONNECTED or PRINT_DISCONNECTED.
        if (printerState != MswipePrinterServiceListner.PRINTER_STATE.PRINTING) {
            MswipePrinterServiceListner.PRINTER_STATE state = printerState;
            // Set before the task starts, so a second call made before the job reports back gets
            // PRINTING_IN_PROGRESS instead of a second print.
            printerState = MswipePrinterServiceListner.PRINTER_STATE.PRINTING;
            AsyncSunmiTaskRunner runner = new AsyncSunmiTaskRunner();
            // The argument is ignored; the job comes from mReceiptUtilitySunmi.
            runner.execute("");

        } else setPrinterConnectionError(MswipePrinterServiceListner.PRINTER_CONNECTION_ERROR.PRINTING_IN_PROGRESS);

    }

    /**
     * A class that represents a connection to the service. Clients access the service instance through the IBinder
     * that onBind returns.
     */

    public class LocalBinder extends Binder {
        public MswipePrinterService getService() {
            // Return this service instance so clients can call public
            // methods
            return MswipePrinterService.this;
        }
    }

    /**
     * Device connection task.
     */
    private class ConnectDeviceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            checkConnections();
        }
    }


    class SunmiPrintControllerListenerr implements MSPrintControllerListener {
        @Override
        public void onPrinterResult(PrintResult result, String message) {

            // Connect and disconnect results both notify the listener, store the state and clear
            // the connecting flag.
            if (result == PrintResult.PRINT_CONNECTED) {
                setPriterState(MswipePrinterServiceListner.PRINTER_STATE.CONNECTED);
                printerState = MswipePrinterServiceListner.PRINTER_STATE.CONNECTED;
                mDeviceConnecting = false;
            } else if (result == PrintResult.PRINT_DISCONNECTED) {
                setPriterState(MswipePrinterServiceListner.PRINTER_STATE.DISCONNECTED);
                printerState = MswipePrinterServiceListner.PRINTER_STATE.DISCONNECTED;
                mDeviceConnecting = false;
            } else if (result == PrintResult.PRINT_PRINTING) {
                // Only notifies the listener; printerState is already PRINTING from
                // printSunmiCardSaleReceipt.
                setPriterState(MswipePrinterServiceListner.PRINTER_STATE.PRINTING);
            } else if (result == PrintResult.PRINT_SUCCESS) {
                // Returning to CONNECTED lets the next print start; the listener gets SUCCESS and
                // then onPrinterOperationEnd, but no onPrinterStateChanged.
                printerState = MswipePrinterServiceListner.PRINTER_STATE.CONNECTED;
                if (mPrinterListner != null)
                    mPrinterListner.onReturnPrinterResult(MswipePrinterServiceListner.PrinterResult.SUCCESS);

                if (mPrinterListner != null)
                    mPrinterListner.onPrinterOperationEnd();
            } else if (result == PrintResult.PRINT_ERROR) {
                // The job is over, so the next print may start.
                printerState = MswipePrinterServiceListner.PRINTER_STATE.UNKNOWN;
                // Every PRINT_ERROR is reported as WRONG_CMD, whatever the message, and
                // onPrinterOperationEnd is not called.
                if (mPrinterListner != null)
                    mPrinterListner.onReturnPrinterResult(MswipePrinterServiceListner.PrinterResult.WRONG_CMD);
            }

        }
    }

    private class AsyncSunmiTaskRunner extends AsyncTask<String, String, String> {
        private PrintJob mJob;

        @Override
        protected String doInBackground(String... params) {
            // PrintJob.print runs on the background thread, with the controller already attached
            // in onPreExecute.
            if (mPrintType == 1)
                mJob.print();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so this task keeps its own job
            // even if a later call replaces mReceiptUtilitySunmi.
            mJob = mReceiptUtilitySunmi;
            mJob.setPrinterController(sharedPrinterController);
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }
}
