// Stand-in for the terminal library's system information handle.
package com.sunmi.pay.hardware.aidlv2.system;

import android.os.RemoteException;

public class BasicOptV2 {
    public String getSysParam(String key) throws RemoteException {
        if ("FirmwareVersion".equals(key)) {
            return "stand-in 1.0";
        }
        return "BatteryLevel".equals(key) ? "100" : "";
    }
}
