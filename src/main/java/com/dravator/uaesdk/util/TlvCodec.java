package com.dravator.uaesdk.util;

/**
 * Helpers to wrap/unwrap payloads with the record header "D101" + length + "5402656E".
 */
public class TlvCodec {

    /**
     * Wrap a raw payload (not starting with "D101") with the record header.
     * If the payload already starts with "D101" it is returned unchanged.
     * Returns an empty string on error.
     */
    public static String wrapPayload(String aData) {
        String result = "";
        try {
            // A null payload throws here and is caught, so the result is "".
            if (!aData.startsWith("D101")) {
                // length = (payloadHexLength / 2) + 3  (for 02 + 656E)
                int len = (aData.length() / 2) + 3;
                // Integer.toHexString gives lowercase digits: 20 payload characters give 13,
                // written "0d".
                String hexLen = Integer.toHexString(len);
                // ensure even length
                while (hexLen.length() % 2 != 0) {
                    hexLen = "0" + hexLen;
                }
                // One length byte allows at most 255, so payloads longer than 505 characters are
                // refused.
                if (hexLen.length() > 2) {
                    // length does not fit in a single byte
                    return "";
                }
                result = "D101" + hexLen + "5402656E" + aData;
            } else {
                result = aData;
            }
        } catch (Exception e) {
            Logger.log("MSWIPE_SDK", e, true, true);
        }
        return result;
    }

    /**
     * Unwrap the record and return the payload following "02656E",
     * right-padded with '0' to at least 32 characters.
     * Returns an empty string on error.
     */
    public static String unwrapPayload(String aData) {
        String result = "";
        try {
            // This is the first "54" after the first length digit, so a length byte of "54"
            // is not mistaken for the record type.
            int tlvBeginIndex = aData.indexOf("D101");
            int tlvEndIndex = aData.indexOf("54", tlvBeginIndex + 5);
            String tlvPayloadSizeStr = aData.substring(tlvBeginIndex + 4, tlvEndIndex);
            // the length must be valid hex, otherwise the data is rejected
            Integer.parseInt(tlvPayloadSizeStr, 16);
            int signatureBeginIndex = aData.indexOf("02656E");
            result = aData.substring(signatureBeginIndex + 6);
            // pad with '0' to at least 32 characters
            while (result.length() < 32) {
                result = result + "0";
            }
        } catch (Exception e) {
            Logger.log("MSWIPE_SDK", e, true, true);
        }
        return result;
    }
}
