package com.dravator.uaesdk.network;

import android.content.Context;

import java.io.IOException;

/**
 * The pinned trust stores of BaseRequestTask: Base64 BKS stores (password "KEYSTORE_PASSWORD")
 * kept per host in the certi_auto table of data/CertificateStore.
 */
public class CertificateStore {

    public static String getEncodedCertificate(Context context, boolean none, String host) {
        return new com.dravator.uaesdk.data.CertificateStore(context).getCertificate(host);
    }

    /**
     * Checks that a store is kept for the host before the retry; no other source of certificates
     * is trusted.
     */
    public static void fetchCertificate(Context context, String host) throws IOException {
        String store = getEncodedCertificate(context, false, host);
        if (store == null || store.length() == 0) {
            throw new IOException("no pinned certificate for " + host);
        }
    }
}
