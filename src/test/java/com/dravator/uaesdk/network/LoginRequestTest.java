/*
 * Checks the login round trip against an HTTP server on the loopback address. It covers the
 * request's method, content type, path and encrypted body, and it checks that the encrypted reply
 * is parsed and handed to the listener. crypt mirrors the SDK's cipher, so the test can both build
 * encrypted replies and open the password part of the request. A second test skips the network and
 * feeds an encrypted reply straight into onResult.
 */
package com.dravator.uaesdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dravator.uaesdk.auth.response.LoginService;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LoginResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // Clears the gateway override so that later tests in the same JVM do not aim at this
        // server. The server itself is stopped with no delay.
        System.clearProperty("uaesdk.gateway");
        if (server != null)
            server.stop(0);
    }

    /**
     * Uses Triple DES in ECB mode with PKCS5 padding. The key is the UTF-8 bytes of the key
     * string, cut or zero-padded to 24 bytes by Arrays.copyOf. Encrypting returns Base64 text.
     * Decrypting takes raw ciphertext bytes, so callers Base64-decode first, and it returns UTF-8
     * text.
     */
    private static String crypt(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(data))
                : new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    @Test
    public void loginRequestIsPostedWithItsBodyAndTheReplyReachesTheParser() throws Exception {
        // This is an array so the handler lambda, which runs on the server's thread, can record
        // the method, content type, path and body for the asserts.
        String[] seen = new String[4];
        // Port 0 lets the system pick a free loopback port. That port is read back below to build
        // the gateway URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestHeaders().getFirst("Content-Type");
            seen[2] = exchange.getRequestURI().getPath();
            seen[3] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply;
            try {
                reply = crypt(Cipher.ENCRYPT_MODE, SessionPrefs.getEncryptionKey(),
                        "<zz><a>false</a><j>Invalid user id or password</j></zz>".getBytes(StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // If encryption fails, an empty body is sent so the exchange still completes.
                reply = new byte[0];
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The gateway URL goes in as a system property before the SDK is initialized and
        // configured.
        System.setProperty("uaesdk.gateway", "http://127.0.0.1:" + server.getAddress().getPort());
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().initialize(context);
        SessionPrefs.configureGateway(false);

        List<MSDataStore> results = new ArrayList<>();
        LoginService login = new LoginService(context, results::add);
        login.sendLoginRequest("merchant1", "secret1", "demo", false);
        // LoginService is joined as a thread for up to 10 s. Then the main looper is drained so
        // any listener call posted there runs before the asserts.
        login.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("POST", seen[0]);
        assertEquals("application/json", seen[1]);
        assertEquals("/Loginapi/api/Login/login", seen[2]);
        // The body is a quoted JSON string. Group 1 is the Base64 user id, group 2 the Base64
        // version and group 3 is not checked. Group 4 is Base64 ciphertext whose plaintext starts
        // with the password and AppConfig.merchantName.
        Matcher body = Pattern.compile("^\"<d act=wm24><a><b>(.*)</b><c>(.*)</c><d>(.*)</d></a><b><c>(.*)</c></b></d>\"$").matcher(seen[3]);
        assertTrue(seen[3], body.matches());
        assertEquals("merchant1", new String(Base64.getDecoder().decode(body.group(1)), StandardCharsets.UTF_8));
        assertEquals("VER4.0.0", new String(Base64.getDecoder().decode(body.group(2)), StandardCharsets.UTF_8));
        String inner = crypt(Cipher.DECRYPT_MODE, SessionPrefs.getEncryptionKey(), Base64.getDecoder().decode(body.group(4)));
        assertTrue(inner, inner.startsWith("<zz><a>secret1</a><b>" + AppConfig.merchantName + "</b>"));

        // Exactly one result is expected: the encrypted failure reply parsed into a
        // LoginResponseData that carries the reason text.
        assertEquals(1, results.size());
        LoginResponseData reply = (LoginResponseData) results.get(0);
        assertFalse(reply.getResponseStatus());
        assertEquals("Invalid user id or password", reply.getResponseFailureReason());
    }

    @Test
    public void aLoginWhoseLanguageIdIsPaddedStillReachesTheListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getInstance().initialize(context);
        List<MSDataStore> results = new ArrayList<>();
        // No server is involved here. onResult gets the encrypted reply directly, with empty
        // strings for its other two arguments.
        new LoginService(context, results::add).onResult(crypt(Cipher.ENCRYPT_MODE, SessionPrefs.getEncryptionKey(),
                "<zz><a>true</a><j>token1</j><bs> 2</bs></zz>".getBytes(StandardCharsets.UTF_8)), "", "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        LoginResponseData reply = (LoginResponseData) results.get(0);
        assertTrue(reply.getResponseFailureReason(), reply.getResponseStatus());
        // The language id arrives as " 2" with a leading space, and the test expects it to come
        // out as 2.
        assertEquals(2, reply.getLanguageId());
    }
}
