package com.dravator.uaesdk.device;

/**
 * Steps of a card transaction on the terminal, read through getDeviceTransactionState.
 */
public enum DeviceTransactionState {
    State_Ready,
    State_WaitingForCard,
    State_CheckCard,
    State_CancelCheckCard,
    State_ICC_SetAmount,
    State_ICC_Card,
    State_ICC_Online_Process,
    State_MAG_Online_Process,
    State_Pin_Entry_Request,
    State_Pin_Entry_Results,
    State_Pin_Entry_Asterisk
}
