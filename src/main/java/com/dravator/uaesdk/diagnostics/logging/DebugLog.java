package com.dravator.uaesdk.diagnostics.logging;

import com.dravator.uaesdk.util.Logger;

/**
 * Logs a plain message through util/Logger (to the log file and/or logcat).
 */
public class DebugLog {

    public static void log(String message, boolean asFile, boolean asConsole) {
        Logger.log("DebugLog", new Exception(message), asFile, asConsole);
    }
}
