// Stand-in for the terminal library's key store: one DUKPT key serial number (KSN) per key index,
// as if loaded at the factory, and no key material (the stand-ins do no cryptography).
package com.sunmi.pay.hardware.aidlv2.security;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class SecurityOptV2 {
    private static final Map<Integer, Long> counters = new HashMap<>();

    /** Reloads the key at keyIndex, which starts its KSN counter again; 0 is success. */
    public int saveKeyDukpt(int keyIndex) throws RemoteException {
        counters.put(keyIndex, 0L);
        return 0;
    }

    /** The KSN of the key at keyIndex; its counter goes up by one with each call. */
    public String getKsn(int keyIndex) throws RemoteException {
        long counter = counters.merge(keyIndex, 1L, Long::sum);
        return String.format("FFFF%02d00000000%06X", keyIndex, counter);
    }
}
