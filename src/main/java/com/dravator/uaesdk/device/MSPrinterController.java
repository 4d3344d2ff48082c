/*
 * Drives the built-in printer through a bound SunmiPrinterService. getInstance stores the context
 * and listener and returns one shared controller, and connect binds the service. The formatting
 * and print methods forward to printerService and only work once it is set; while it is null each
 * method just posts statusError. A print job runs initPrinter, which opens the printer buffer,
 * then the text, bitmap and style calls, then startPrint, which leaves the buffer and reports
 * through PrinterResultCallback. Status changes go out as messages holding a code and a text,
 * queued to a handler on the main looper.
 */
package com.dravator.uaesdk.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.dravator.uaesdk.device.printer.PrinterCommands;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

/**
 * <p>
 *     Handles interaction with the Sunmi printer
 * </p>
 */
public class MSPrinterController {

    /**
     * Static, so each getInstance call replaces the listener for the single shared controller.
     */
    static MSPrintControllerListener listener;
    /**
     * getInstance resets this on every call.
     */
    private static PrinterDeviceType deviceType = defaultDeviceType();

    /**
     * Each getInstance call replaces this. connect and disconnect bind and unbind with whatever
     * context is current at the time.
     */
    private static Context appContext;
    /**
     * Created on the first getInstance call and never cleared, so later calls reuse it with the
     * newest context and listener.
     */
    private static MSPrinterController instance;

    /**
     * Bundle keys under which sendStatusMessage stores the status code and its text.
     */
    final String actionKey = "action";
    final String messageKey = "message";
    /**
     * Status codes sent through messageHandler: 5000 connected through 5004 error.
     */
    final int statusConnected = 5000;
    final int statusDisconnected = 5001;
    final int statusPrinting = 5002;
    final int statusSuccess = 5003;
    final int statusError = 5004;

    /**
     * Because the handler is bound to the main looper, status messages posted from any thread are
     * handled on the main thread.
     */
    Handler messageHandler = new PrinterMessageHandler(this, Looper.getMainLooper());

    /*SUNMI*/
    SunmiPrinterService printerService;
    /**
     * One callback object is kept so that bind and unbind both use the same instance.
     */
    private InnerPrinterCallback printerCallback = new PrinterConnectionCallback(this);

    /**
     * Private; instances come only from getInstance.
     */
    private MSPrinterController(){
    }

    private static PrinterDeviceType defaultDeviceType(){
        return PrinterDeviceType.DEVICE_SUNMI;
    }

    /**
     * Every call overwrites the context, device type and listener, even when the instance already
     * exists. For example, a second call with a new listener redirects the shared static listener
     * for all later use.
     */
    public static MSPrinterController getInstance( Context context, MSPrintControllerListener printListener ){
        appContext = context;
        deviceType = defaultDeviceType();
        listener = printListener;
        if( instance == null ){
            instance = new MSPrinterController();
        }
        return instance;
    }

    public void connect(){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                try {
                    // A false return or an InnerPrinterException reports statusError.
                    boolean connected = InnerPrinterManager.getInstance().bindService(appContext, printerCallback);
                    if( !connected ){
                        sendStatusMessage(statusError, "Device connection failed");
                    }
                }
                catch (InnerPrinterException e) {
                    e.printStackTrace();
                    sendStatusMessage(statusError, "Device connection failed");
                }
                break;
        }
    }

    public void disconnect(){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                try {
                    // Unbinds only while printerService is set; if no service was ever connected,
                    // disconnect posts nothing.
                    if( printerService != null ) {
                        InnerPrinterManager.getInstance().unBindService(appContext, printerCallback);
                        // Clearing the reference makes every later print call report statusError
                        // until a new connection sets it again.
                        printerService = null;
                        sendStatusMessage(statusDisconnected, "Device disconnected");
                    }
                }
                catch (InnerPrinterException e) {
                    // An unbind failure is only logged. printerService then stays set and no
                    // disconnect status is posted.
                    e.printStackTrace();
                }
                break;
        }
    }

    public void feedPaper(){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                // Every print operation reports statusError and does nothing while
                // printerService is null.
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // No callback is given, so the outcome of the feed is not reported; a
                    // RemoteException is only logged.
                    printerService.autoOutPaper(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void initPrinter(){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // Buffering starts here, so later text, bitmap and style commands queue until
                    // startPrint calls exitPrinterBufferWithCallback.
                    printerService.printerInit(null);
                    printerService.enterPrinterBuffer(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void printBitmap(Bitmap bitmap, int alige){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // An alige of 0 prints without changing the alignment. Any other value goes
                    // straight to setAlignment as a raw code first; setAlige uses 0 for left, 1
                    // for center and 2 for right.
                    if (alige == 0) {
                        printerService.printBitmap(bitmap, null);
                    } else {
                        printerService.setAlignment(alige, null);
                        printerService.printBitmap(bitmap, null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void printNewLine(){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // Sends a line of two spaces, which prints as one empty line.
                    printerService.printText("  \n", null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    public void printText(String text){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                // Every call ends its own line: printText("A") then printText("B") sends "A\n" and
                // "B\n", giving two lines. A null text prints the word null, because of string
                // concatenation.
                text += "\n";
                try {
                    printerService.printText(text, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public enum Align {
        LEFT, CENTER,  RIGHT
    }

    public void setAlige( Align alige ){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // Maps Align to the codes 0, 1 and 2. A null alige matches no branch and
                    // leaves the alignment unchanged.
                    if( alige == Align.LEFT) {
                        printerService.setAlignment(0, null);
                    }
                    else
                    if( alige == Align.CENTER ) {
                        printerService.setAlignment(1, null);
                    }
                    else
                    if( alige == Align.RIGHT ) {
                        printerService.setAlignment(2, null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    public void setBold( boolean bold ){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                int weight = 2; // Normal font weight
                if( bold ){
                    weight = 1; // Bold font weight
                }
                try {
                    // Sets style 1002 to the weight chosen above. Only a RemoteException here
                    // leads to the raw-command path, and a second failure is only logged.
                    printerService.setPrinterStyle(1002, weight);
                } catch (RemoteException e) {
                    // Fall back to raw printer commands
                    try {
                        if( bold ) {
                            printerService.sendRAWData(PrinterCommands.boldOn(), null);
                        }
                        else{
                            printerService.sendRAWData(PrinterCommands.boldOff(), null);
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }
    public void setFontSize(float size){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // The size is passed through unchanged, with no range check here.
                    printerService.setFontSize(size, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    public void setLineSpacing( int points ){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                try {
                    // Passes points unchanged as style 2003. Unlike setBold, there is no
                    // raw-command fallback if this throws.
                    printerService.setPrinterStyle(2003, points);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    public void startPrint(){
        switch( deviceType ){
            case DEVICE_SUNMI:
            default:
                if( printerService == null ){
                    sendStatusMessage(statusError, "Device not connection");
                    break;
                }

                // Printing is posted before the buffer is left, so the listener sees it even if
                // the next call throws.
                sendStatusMessage(statusPrinting, "Printing");
                try {
                    // Leaves the buffer opened by initPrinter, so the queued commands are printed.
                    // The final outcome arrives later in PrinterResultCallback, not from this
                    // call.
                    printerService.exitPrinterBufferWithCallback(true, new PrinterResultCallback( this ));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // 5004 becomes PRINT_ERROR, as a failed print does in PrinterResultCallback.
                    sendStatusMessage(statusError, "Printing failed");
                }
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    // Message handling
    //------------------------------------------------------------------------------------------

    final void sendStatusMessage( int status, String message ) {
        // A new Message carries the code under actionKey and the text under messageKey.
        // sendMessage only queues it, so the handler runs later even when the caller is already on
        // the main thread.
        Message msg = new Message();
        Bundle msgData = new Bundle();
        msgData.putInt(actionKey, status);
        msgData.putString(messageKey, message);
        msg.setData(msgData);
        messageHandler.sendMessage(msg);
    }

    /**
     * Only one device type exists, so every switch above runs its DEVICE_SUNMI/default branch.
     */
    private enum PrinterDeviceType {
        DEVICE_SUNMI
    }
}
