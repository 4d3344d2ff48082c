package com.dravator.uaesdk.security.crypto;

import org.bouncycastle.crypto.DataLengthException;

public class CipherDataException extends DataLengthException {

    public CipherDataException(String message) {
        super(message);
    }
}
