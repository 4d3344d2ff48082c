package com.zallavan.sdk.demo.util;

import com.dravator.uaesdk.diagnostics.logging.DebugLog;

/**
 * The demo's log: a message to the SDK's log file and/or the console.
 */
public class Logs {

	public static void v(String tag, String message, boolean toFile, boolean toConsole) {
		DebugLog.log(tag + ": " + message, toFile, toConsole);
	}
}
