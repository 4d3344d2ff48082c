/*
 * Pads toPad to size by adding appendStr once for each missing character, at the front when isLeft
 * is true; pad("7", "0", 3, true) gives "007", and input already at or over size comes back
 * unchanged.
 */
package com.dravator.uaesdk.util;

public class StringPadder {
    public static String pad(String toPad, String appendStr, int size, Boolean isLeft) {
        int spacesRequired = size - toPad.length();
        for(int i=0; i<spacesRequired; i++) {
            if (isLeft)
                toPad = appendStr + toPad;
            else
                toPad = toPad + appendStr;
        }
        return toPad;
    }
}
