/*
 * Handles a broadcast that may carry an issuer script. It records on the controller whether a
 * script arrived and, on DEVICE_SUNMI, passes the outcome to sendOnlineProcessResult.
 */
package com.dravator.uaesdk.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IssuerScriptReceiver extends BroadcastReceiver {
    final MSDeviceController controller;

    IssuerScriptReceiver(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String issuerScript = intent.getStringExtra("issuerScript");
        // A missing extra sends -1 with an empty script. On other device types only the
        // onlineResultSent flag changes.
        if (issuerScript == null) {
            controller.onlineResultSent = false;
            if (controller.deviceType == MSDeviceController.MswipeDeviceType.DEVICE_SUNMI) {
                controller.sendOnlineProcessResult(-1, "");
            }
        } else {
            controller.onlineResultSent = true;
            if (controller.deviceType == MSDeviceController.MswipeDeviceType.DEVICE_SUNMI) {
                controller.sendOnlineProcessResult(0, issuerScript);

            }
        }
    }
}
