/*
 * Checks MessageUtil's Base64 codec and its encryption under the gateway key. Both must
 * round-trip, including a non-ASCII character, the ciphertext must decrypt with a plain JCE Triple
 * DES cipher, and malformed input must throw.
 */
package com.dravator.uaesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilTest {

    @Test
    public void codecRoundTripsWithTheGatewayKeyAndRefusesGarbage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().initialize(context);
        SessionPrefs.configureGateway(false);
        // The ä makes each round trip cover a multi-byte character.
        String inner = "<zz><a>pässword</a><b>device</b></zz>";

        assertEquals(inner, MessageUtil.decode(MessageUtil.encode(inner)));
        String sealed = MessageUtil.encrypt(inner, context);
        assertNotEquals(inner, sealed);
        assertEquals(inner, MessageUtil.decrypt(sealed, context));
        // The same cipher as DESede/ECB/PKCS5Padding keyed by the first 24 bytes of the stored key string.
        Cipher jce = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        jce.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(
                SessionPrefs.getEncryptionKey().getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        assertEquals(inner, new String(jce.doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8));

        // Plain text, a short Base64 value and truncated ciphertext must each throw. fail() throws
        // AssertionError, which is an Error rather than an Exception, so the catch (Exception)
        // below cannot swallow a missed failure.
        for (String garbage : new String[]{"false|login failed", "QUJDREVGR0g=", sealed.substring(0, 8)}) {
            try {
                MessageUtil.decrypt(garbage, context);
                fail("decrypted " + garbage);
            } catch (Exception expected) {
            }
        }
        try {
            MessageUtil.decode("not base64!");
            fail();
        } catch (Exception expected) {
        }
    }
}
