/*
 * Bound Android service that sits between a client and a shared printer controller. A client
 * binds, gets the service through LocalBinder and calls setListener, which schedules a connection
 * attempt. Controller results arrive in PrinterListener, which updates printerState and connecting
 * and forwards the results to the client listener. print wraps the receipt in a PrintJob and
 * starts a background task only when printerState is not PRINTING, so only one job prints at a
 * time. Unbinding disconnects the controller, and destroying the service drops the listener.
 */
package com.dravator.uaesdk.manager.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.ReceiptData;
import com.dravator.uaesdk.device.MSDeviceController;
import com.dravator.uaesdk.device.MSPrintControllerListener;
import com.dravator.uaesdk.device.MSPrinterController;
import com.dravator.uaesdk.manager.services.PrinterServiceListener.PrintEvent;
import com.dravator.uaesdk.manager.services.PrinterServiceListener.PrintResultCode;
import com.dravator.uaesdk.manager.services.PrinterServiceListener.PrinterState;
import com.dravator.uaesdk.util.PrintJob;

public class MSPrinterService extends Service {

    PrintJob printJob;

    /**
     * Static, so every instance of the service shares it; each onCreate replaces it with the
     * controller obtained for the application context and a new delegate.
     */
    static MSPrinterController printerController;
    private AppConfig receiptStore;

    private String logTag = "MswipePrinterService=>";
    private LocalBinder binder = new LocalBinder();
    private PrinterServiceListener listener;

    /**
     * True from the moment startConnection starts a connect until the controller reports connected
     * or disconnected; while it is true, setListener schedules no further connect.
     */
    private boolean connecting;

    /**
     * Gate for print(): it holds PRINTING from the time print starts a job until the controller
     * reports success, error, connect or disconnect.
     */
    public PrinterState printerState = PrinterState.UNKNOWN;

    // Only stage 1 sends the job to the printer
    int printStage = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder
    {
        public MSPrinterService getService(){
            return MSPrinterService.this;
        }
    }

    public MSPrinterService() {

    }


    @Override
    public void onCreate() {
        super.onCreate();

        receiptStore = AppConfig.getInstance();

        Context context = getApplicationContext();
        PrinterListener delegate = new PrinterListener();
        printerController = MSPrinterController.getInstance(context, delegate);
        Log.d(getPackageName(), "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
        Log.d(getPackageName(), "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Unbinding disconnects the shared printer controller before the default unbind handling
        // runs.
        if(printerController != null)
            printerController.disconnect();

        return super.onUnbind(intent);
    }

    private class PrintTask extends AsyncTask<String, String, String> {
        private PrintJob job;

        @Override
        protected String doInBackground(String... params) {
            if (printStage == 1) {
                job.print();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the calling thread inside execute(), so the job is captured
            // before print returns; a later print() that replaces printJob does not change the job
            // this task sends.
            job = printJob;
            job.setPrinterController(printerController);

        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

    class PrinterListener implements MSPrintControllerListener{
        @Override
        public void onPrinterResult(PrintResult result, String desc){
            if(result == PrintResult.PRINT_CONNECTED){
                connecting = false;
                notifyState(PrinterState.CONNECTED);
                printerState = PrinterState.CONNECTED;
            }
            else if(result == PrintResult.PRINT_DISCONNECTED){
                connecting = false;
                notifyState(PrinterState.DISCONNECTED);
                printerState = PrinterState.DISCONNECTED;
            }
            else if(result == PrintResult.PRINT_PRINTING) {
                // This state is only reported to the listener; print() has already set
                // printerState to PRINTING.
                notifyState(PrinterState.PRINTING);

            }
            else if(result == PrintResult.PRINT_SUCCESS) {

                // Success ends the job, which lets the next print() through; the listener must
                // override onPrintResult and onPrintComplete, because the base versions in
                // PrinterServiceListener throw.
                printerState = PrinterState.CONNECTED;

                if (listener != null)
                    listener.onPrintResult(PrintResultCode.SUCCESS);

                if (listener != null)
                    listener.onPrintComplete();
            }
            else if(result == PrintResult.PRINT_ERROR){
                // Every PRINT_ERROR is reported as WRONG_CMD; the job is over, so the next print()
                // may start.
                printerState = PrinterState.UNKNOWN;
                if (listener != null)
                    listener.onPrintResult(PrintResultCode.WRONG_CMD);
            }
        }
    }

    private class ConnectTask extends AsyncTask<String, Void, String> {

        /**
         * ConnectTask does no background work; it only defers startConnection to onPostExecute,
         * which AsyncTask runs on the main thread.
         */
        @Override
        protected void onPostExecute(String result){
            startConnection();

        }

        @Override
        protected String doInBackground(String... params){

            return "";

        }

    }

    private void connectIfNeeded() {
        if(!connecting)
            new ConnectTask().execute();
    }
    public void setListener(PrinterServiceListener listener)
    {
        this.listener = listener;
        connectIfNeeded();
    }

    private boolean startConnection(){

        // A connection starts only on this one device type; on any other type, connecting stays
        // false and the method returns false, so each setListener call schedules another attempt.
        if(MSDeviceController.getDeviceType() == MSDeviceController.DeviceType.WISEPOS_SUNMI) {
            if(printerController != null) {
                printerController.connect();
            }

            connecting=true;
            return true;
        }
        else{
            return false;
        }
    }

    private void notifyState(PrinterState state)
    {
        if(listener != null)
        listener.onStateChanged(state);
    }

    private void notifyEvent(PrintEvent event)
    {
        if(listener != null)
            listener.onPrintEvent(event);
    }

    public void print(Context context, ReceiptData printrec, Bitmap bitmap, boolean isPaper, boolean isFirstRec, boolean isCutPaper){

        printStage = 1;
        printJob = new PrintJob(context, printrec, bitmap, isPaper, isFirstRec, isCutPaper);
        // A job passed in while another is printing is stored in printJob but never sent; the
        // caller only gets a PRINTING_IN_PROGRESS event.
        if(printerState != PrinterState.PRINTING){

            //changing printer state to printing
            printerState = PrinterState.PRINTING;


            new PrintTask().execute("");

        }
        else{
            notifyEvent(PrintEvent.PRINTING_IN_PROGRESS);
        }

    }
}
