/*
 * Service connection callback for BaseDeviceActivity. When the binder arrives, it stores the
 * controller on the owner, sets bound, and then initialises the controller with the owner's
 * response listener, flagF and flagE. When the service drops, it clears bound and the controller,
 * so code checking either field sees no device.
 */
package com.dravator.uaesdk.view.cardsale;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dravator.uaesdk.device.MSDeviceController;

/**
 * Connects BaseDeviceActivity to the device controller and initialises it for swipe, insert or tap.
 */
class DeviceServiceConnection implements ServiceConnection {

    final BaseDeviceActivity owner;

    DeviceServiceConnection(BaseDeviceActivity parent) {
        this.owner = parent;
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder service) {
        try {
            // The cast expects MSDeviceController's LocalBinder. A failed cast, or any other
            // failure in this block, is caught and ignored, and bound then keeps its earlier
            // value.
            MSDeviceController.LocalBinder binder = (MSDeviceController.LocalBinder) service;
            owner.deviceController = binder.getService();
            owner.bound = true;
            if (owner.deviceController != null) {
                owner.deviceController.initDeviceController(
                        owner.responseListener,
                        owner.flagF,
                        owner.flagE,
                        MSDeviceController.DeviceCheckCardMode.SWIPE_OR_INSERT_OR_TAP
                );
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        owner.bound = false;
        owner.deviceController = null;
    }

}
