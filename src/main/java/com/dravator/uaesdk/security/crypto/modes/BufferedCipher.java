package com.dravator.uaesdk.security.crypto.modes;

import com.dravator.uaesdk.security.crypto.CipherTextException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * Block cipher with PKCS7 padding over Bouncy Castle, as util/StreamCipher drives it.
 */
public class BufferedCipher extends PaddedBufferedBlockCipher {

    public BufferedCipher(BlockCipher engine) {
        super(engine);
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws CipherTextException {
        try {
            return super.doFinal(out, outOff);
        } catch (InvalidCipherTextException e) {
            throw new CipherTextException(e.getMessage());
        }
    }
}
