// Stand-in for the terminal library's key store: one DUKPT key serial number (KSN) per key index,
// as if loaded at the factory, and no key material (the stand-ins do no cryptography).
package com.sunmi.pay.hardware.aidlv2.security;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class SecurityOptV2 {
    private static final Map<Integer, Integer> loads = new HashMap<>();

    /** Loads the key at keyIndex again, which gives it a new KSN; 0 is success. */
    public int saveKeyDukpt(int keyIndex) throws RemoteException {
        loads.merge(keyIndex, 1, Integer::sum);
        return 0;
    }

    public String getKsn(int keyIndex) throws RemoteException {
        return String.format("FFFF%02d%04X0000000000", keyIndex, loads.getOrDefault(keyIndex, 0));
    }
}
