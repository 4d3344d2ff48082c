/*
 * Runnable that calls dispatchTransactionAction on the activity held by the given
 * LoginResponseListener, so that call can be handed to anything that runs a Runnable.
 */
package com.dravator.uaesdk.view;

class DeferredCallRunnable
        implements Runnable
{
    final MSAARHandlerActivity.LoginResponseListener handler;

    DeferredCallRunnable(MSAARHandlerActivity.LoginResponseListener handler)
    {
        this.handler = handler;
    }

    public void run()
    {
        this.handler.activity.dispatchTransactionAction();
    }
}
