package com.dravator.uaesdk.manager.services;

/**
 * Define available callbacks for interaction with printer service
 */
public class PrinterServiceListener
{
    public enum PrintResultCode
    {
        SUCCESS,
        NO_PAPER,
        WRONG_CMD,
        OVERHEAT
    }

    public enum PrinterState
    {
        CONNECTED,
        DISCONNECTED,
        WAITINGFORCONNECTION,
        PRINTING,
        UNKNOWN
    }

    public enum PrintEvent
    {
        CONNECTING,
        UNKNOWN,
        PRINTING_IN_PROGRESS
    }


    /**
     * Default does nothing; subclasses override only the callbacks they need.
     */
    public void onStateChanged(PrinterState state)
    {

    }
    public void onPrintEvent(PrintEvent printEvent)
    {

    }
    // Must be overridden by the subclass
    public void onPrintResult(PrintResultCode result)
    {
        // Throws so that a subclass that does not override this fails at its first print result.
        throw new NullPointerException();
    }
    // Must be overridden by the subclass
    public void onPrintComplete()
    {
        throw new NullPointerException();
    }
}
