/*
 * Holds three public static ints that any code may read or reassign.
 */
package com.dravator.uaesdk.device;

public class DeviceModes {

    public static int pinKeyIndex = 1;
    public static int trackKeyIndex = 2;
    public static int valueThree  = 3;
    }
