/*
 * Dispatches messages by the int stored under "action" in the message Bundle, running on the
 * Looper the handler was built with. Most branches first move the controller's transaction state,
 * then report a check-card step or card result, but only if a listener is registered. Result
 * branches usually pass a Hashtable holding the controller's current cardData under "cardData".
 * The codes match those EmvListener passes to the controller's sendActionMessage, and codes with
 * no branch have no effect.
 */
package com.dravator.uaesdk.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravator.uaesdk.data.AppConfig;

import java.util.Hashtable;

class DeviceMessageHandler extends Handler {
    final MSDeviceController controller;

    DeviceMessageHandler(MSDeviceController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // A Bundle without an "action" key reads as 0 through getInt's default, matches no branch
        // and is ignored.
        Bundle data = msg.getData();
        int action = data.getInt("action");
        // 5000 returns before any branch, so like an unknown code it touches neither state nor
        // listener.
        if (action == 5000) {
            return;
        }
        if (action == 5001) {
            // 5001 only hands off to the controller's PIN entry scheduling; the listener is not
            // told anything here.
            controller.schedulePinEntry();
        } else if (action == 5002) {
            // The map is built when the message is handled, so the listener sees cardData as it is
            // at that moment, read back under the "cardData" key.
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null) {
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.PIN_ENTERED, resultsHashTable);
            }
        } else if (action == 5003) {
            // candidateNames was filled by EmvListener.onWaitAppSelect when more than one
            // application was offered, so the listener receives the names to choose from.
            if (controller.listener != null)
                controller.listener.onRequestDeviceCheckCardProcess(MSDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SELECT_APPLICATION, controller.candidateNames);
        } else if (action == 5008) {
            // The pending flag and the State_ICC_SetAmount state are set before the callback, so
            // they are already in place when the listener reacts to SET_AMOUNT.
            controller.setAmountPending =  true;
            controller.setTransactionState(DeviceTransactionState.State_ICC_SetAmount);
            if (controller.listener != null) {
                controller.listener.onRequestDeviceCheckCardProcess(MSDeviceControllerResponseListener.CheckCardProcess.CheckCardProcess_SET_AMOUNT, null);
            }
        } else if (action == 5004) {
            // For NOT_ICC the state returns to Ready, signature is required globally and fallback
            // is allowed on cardData before the listener is told, with no map.
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            AppConfig.setSignatureRequired(true);
            controller.cardData.setAllowFallBack(true);
            if (controller.listener != null) {
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.NOT_ICC, null);
            }
        } else if (action == 5007) {
            // NO_CARD resets to Ready and carries no data.
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            if (controller.listener != null) {
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.NO_CARD, null);
            }
        } else if (action == 5040) {
            // 5040 and 5041 differ only in the state set first, State_MAG_Online_Process versus
            // State_ICC_Online_Process; both report ON_REQUEST_ONLINEPROCESS with the card data.
            controller.setTransactionState(DeviceTransactionState.State_MAG_Online_Process);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, resultsHashTable);
        } else if (action == 5041) {
            controller.setTransactionState(DeviceTransactionState.State_ICC_Online_Process);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.ON_REQUEST_ONLINEPROCESS, resultsHashTable);
        } else if (action == 5020) {
            // The declined, failed, canceled-or-timeout, terminated and PIN-cancel branches (5020,
            // 5023, 5021, 5024, 5030) all reset to Ready before reporting, so the state is already
            // Ready when the listener runs.
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_DECLINED, resultsHashTable);
        } else if (action == 5023) {
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_FAILED, resultsHashTable);
        } else if (action == 5021) {
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_CANCELED_OR_TIMEOUT, resultsHashTable);
        } else if (action == 5024) {
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.TRANSACTION_TERMINATED, resultsHashTable);
        } else if (action == 5030) {
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            Hashtable resultsHashTable = new Hashtable<>();
            resultsHashTable.put("cardData", controller.cardData);
            if (controller.listener != null)
                controller.listener.onReturnDeviceOfflineCardTransactionResults(MSDeviceControllerResponseListener.CheckCardProcessResults.PIN_CANCEL, resultsHashTable);
        } else if (action == 6001) {
            // 6001 resets to Ready and only asks the listener to display the
            // REFER_TO_YOUR_PAYMENT_DEVICE status text; no card data is passed.
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            if (controller.listener != null)
                controller.listener.onRequestDisplayWispadStatusInfo(MSDeviceControllerResponseListener.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE);
        }
    }
}
