package com.dravator.uaesdk.security.crypto.engines;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple-DES block engine (8-byte blocks, 24-byte keys).
 */
public class BlockCipherEngine extends DESedeEngine {
}
