/*
 * When run, clears AppConfig.initialized, records the current time in AppConfig.lastUpdateMillis,
 * and then passes one OTPResponseData to the OtpCheckRequest's listener.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.OTPResponseData;

class OtpNotifier implements Runnable {
    final OtpCheckRequest owner;
    final OTPResponseData data;

    OtpNotifier(OtpCheckRequest owner, OTPResponseData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        AppConfig.initialized = false;
        AppConfig.lastUpdateMillis = System.currentTimeMillis();
        owner.listener.onReponseData(data);
    }
}
