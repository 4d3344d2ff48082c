package com.dravator.uaesdk.security.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class CipherTextException extends InvalidCipherTextException {

    public CipherTextException(String message) {
        super(message);
    }
}
