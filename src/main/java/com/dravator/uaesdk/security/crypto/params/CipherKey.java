package com.dravator.uaesdk.security.crypto.params;

import org.bouncycastle.crypto.params.KeyParameter;

public class CipherKey extends KeyParameter {

    public CipherKey(byte[] key) {
        super(key);
    }
}
