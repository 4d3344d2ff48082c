package com.dravator.uaesdk.data;

import java.io.Serializable;

/**
 * Result of an OTP request. Only the MSDataStore status fields are used.
 */
public class OTPResponseData extends MSDataStore implements Serializable {
}
