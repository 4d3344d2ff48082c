package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * Result of an automatic reversal. Only the MSDataStore status fields are used.
 */
public class AutoReversalResponseData extends MSDataStore implements Serializable {
}
