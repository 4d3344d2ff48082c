package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * Result of submitting a card sale's signature receipt. Only the MSDataStore status fields are used.
 */
public class CardSaleReceiptResponseData extends MSDataStore implements Serializable {
}
