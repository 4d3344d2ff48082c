/*
 * Holds one TLV entry as upper-cased tag and value strings, with a null tag or value stored as
 * empty, plus a length kept as text; the two-argument constructor takes that length from the byte
 * array DeviceKeyUtil.toBytes returns.
 */
package com.dravator.uaesdk.util;

import com.dravator.uaesdk.device.util.DeviceKeyUtil;

/**
 * A class for TLV field
 */
public class TlvField {
    public String tag;
    public String length;
    public String value;

    public TlvField() {
        // default constructor
    }

    public TlvField(String tag, int length, String value) {
        this.tag = (tag != null) ? tag.toUpperCase() : "";
        // Length is stored as decimal text, so 16 becomes "16" rather than hex "10".
        this.length = "" + length;
        this.value = (value != null) ? value.toUpperCase() : "";
    }

    public TlvField(String tag, String value) {
        this.tag = (tag != null) ? tag.toUpperCase() : "";
        this.value = (value != null) ? value.toUpperCase() : "";
        this.length = "" + DeviceKeyUtil.toBytes(value).length;
    }

    public String getValue() {
        return this.value;
    }
}
