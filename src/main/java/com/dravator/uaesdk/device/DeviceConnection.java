package com.dravator.uaesdk.device;

/**
 * Connection states of the card terminal, reported through onReturnDeviceConnection.
 */
public enum DeviceConnection {
    CONNECTING, CONNECTED, DEVICE_DETECTED, DEVICE_NOT_FOUND, NOT_CONNECTED, DIS_CONNECTED
}
