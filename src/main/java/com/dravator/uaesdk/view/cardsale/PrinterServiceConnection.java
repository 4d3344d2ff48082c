/*
 * Binds the signature activity to the printer service. On connect, the binder's service is stored
 * on the activity and given a new printer status listener. On disconnect, the stored reference is
 * set back to null.
 */
package com.dravator.uaesdk.view.cardsale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dravator.uaesdk.manager.services.MSPrinterService;

class PrinterServiceConnection implements ServiceConnection {
    final MSCardSaleSignatureActivity activity;

    PrinterServiceConnection(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // A failed cast leaves printerService unchanged, and the exception is caught.
        try {
            MSPrinterService.LocalBinder binder = (MSPrinterService.LocalBinder)service;
            this.activity.printerService = binder.getService();
            this.activity.printerService.setListener(this.activity.new PrinterStatusListener());
        } catch (Exception exception) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.printerService = null;
    }
}
