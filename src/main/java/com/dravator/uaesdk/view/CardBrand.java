/*
 * Fixed set of nine card brand constants, the last being UNKNOWN.
 */
package com.dravator.uaesdk.view;

public enum CardBrand {

    VISA,
    MASTER,
    EXPRESS,
    DINERS,
    DISCOVER,
    JCB,
    MAESTRO,
    RUPAY,
    UNKNOWN

}
