/*
 * Binds the signature activity to the device controller service. On connect, the binder yields the
 * controller, which is stored on the activity and set up with a new response listener. On
 * disconnect, the stored controller is cleared to null.
 */
package com.dravator.uaesdk.view.cardsale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dravator.uaesdk.device.MSDeviceController;

class DeviceControllerServiceConnection implements ServiceConnection {
    final MSCardSaleSignatureActivity activity;

    DeviceControllerServiceConnection(MSCardSaleSignatureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // A failed cast to LocalBinder leaves deviceController unchanged. If initDeviceController
        // throws, the controller stays stored without the new listener. In both cases the
        // exception is caught here.
        try {
            MSDeviceController.LocalBinder binder = (MSDeviceController.LocalBinder)service;
            this.activity.deviceController = binder.getService();
            // A new DeviceResponseListener is registered only when a controller was actually
            // obtained.
            if (activity.deviceController != null)
                this.activity.deviceController.initDeviceController(this.activity.new DeviceResponseListener(), true, false, null);
        } catch (Exception exception) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.activity.deviceController = null;
    }
}
