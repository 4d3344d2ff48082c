/*
 * Bridges pay kernel connect and disconnect events to the controller. On connect it copies the
 * kernel's EMV, basic, PIN pad, card reader and security handles into the controller, then calls
 * onConnectionReady. On disconnect it nulls all five before onDisconnectionReady, so each
 * notification sees the handles already updated.
 */
package com.dravator.uaesdk.device;

import sunmi.paylib.SunmiPayKernel;

class PaySdkConnectCallback implements SunmiPayKernel.ConnectCallback {
    final MSDeviceController controller;

    PaySdkConnectCallback(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onConnectPaySDK() {
        controller.emvOpt = controller.payKernel.mEMVOptV2;
        controller.basicOpt = controller.payKernel.mBasicOptV2;
        controller.pinPadOpt = controller.payKernel.mPinPadOptV2;
        controller.readCardOpt = controller.payKernel.mReadCardOptV2;
        controller.securityOpt = controller.payKernel.mSecurityOptV2;
        controller.onConnectionReady();
    }

    @Override
    public void onDisconnectPaySDK() {
        controller.emvOpt = null;
        controller.basicOpt = null;
        controller.pinPadOpt = null;
        controller.readCardOpt = null;
        controller.securityOpt = null;
        controller.onDisconnectionReady();
    }
}
