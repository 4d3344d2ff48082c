package com.dravator.uaesdk.core.setup;

import android.content.Context;

import com.dravator.uaesdk.util.MessageUtil;

/**
 * First step of MSServiceController's start, before AppConfig is initialised: records the
 * device id that every request sends.
 */
public class SdkSetup {

    public static void initialize(Context context) {
        MessageUtil.initialize(context);
    }
}
