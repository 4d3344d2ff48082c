/*
 * Receives the pay kernel's EMV callbacks during a card transaction and turns each into controller
 * state changes, replies to the kernel through controller.emvOpt, or action codes sent with
 * sendActionMessage. The flow runs from card number confirmation and application selection,
 * through the PIN pad request and online processing, to onTransResult, which either finishes the
 * sale or reports an outcome code. It shares maskedPan, pinType, candidateNames, aidType,
 * onlineProcFailed and cardData with the controller, and reads and writes global flags in
 * AppConfig. Several steps are answered at once by calling an import* method with status 0.
 */
package com.dravator.uaesdk.device;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.dravator.uaesdk.data.AppConfig;
import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2;
import com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2;

import java.util.List;

class EmvListener extends EMVListenerV2.Stub {
    final MSDeviceController controller;

    EmvListener(MSDeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onCertVerify(int certStatus, String certMsg) throws RemoteException {
    }

    @Override
    public void onConfirmCardNo(String maskedPAN) throws RemoteException {
        // Stored first because onRequestShowPinPad tests it later, where a null or blank value
        // triggers readEncryptedTrack.
        controller.maskedPan = maskedPAN;
        try {
            // Any exception from the reply, including a null emvOpt, is swallowed so the callback
            // itself does not fail.
            controller.emvOpt.importCardNoStatus(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestShowPinPad(int i, int i1) throws RemoteException {
        // An i of 0 sets pinEnabled and clears pinBypass, and 1 does the reverse; any other value
        // leaves both flags as they were but is still stored as pinType.
        if (i == 0) {
            controller.pinEnabled = true;
            controller.pinBypass = false;
        } else if (i == 1) {
            controller.pinEnabled = false;
            controller.pinBypass = true;
        }
        // PinPadListener reuses pinType when it reports cancel or error status back to the kernel.
        controller.pinType = i;

        // A null or blank masked PAN leads to reading the encrypted track before PIN entry is
        // scheduled.
        if (controller.maskedPan == null) {
            controller.readEncryptedTrack();
        } else if (controller.maskedPan != null && controller.maskedPan.trim().length() == 0) {
            controller.readEncryptedTrack();
        }
        // schedulePinEntry runs on every path.
        controller.schedulePinEntry();
    }

    @Override
    public void onCardDataExchangeComplete() throws RemoteException {

    }

    @Override
    public void onRequestDataExchange(String cardNo) throws RemoteException {
        controller.emvOpt.importDataExchangeStatus(0);
    }

    @Override
    public void onRequestSignature() throws RemoteException {
        // Marks signature on this card and turns on automatic printing globally, then replies with
        // status 0, ignoring any failure.
        controller.cardData.setSignatureRequired(true);
        AppConfig.setAutoPrint(true);

        try {
            controller.emvOpt.importSignatureStatus(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTermRiskManagement() throws RemoteException {
        controller.emvOpt.importTermRiskManagementStatus(0);
    }

    @Override
    public void onOnlineProc() throws RemoteException {
        // Resets onlineProcFailed, clears signature and fallback, and records ICC_CARD on both
        // cardData and AppConfig, then calls parseEmvTags before deciding whether to go online.
        controller.setTransactionState(DeviceTransactionState.State_ICC_Card);
        controller.onlineProcFailed = false;
        AppConfig.setSignatureRequired(false);
        controller.cardData.setAllowFallBack(false);
        controller.cardData.setCardSchemeResults(MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD);
        AppConfig.setCardSchema(MSDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD);
        controller.parseEmvTags();

        // Online processing is requested only when a listener exists and an encrypted track was
        // read; OnlineProcessRunnable is posted to the main thread after 500 ms. Otherwise the
        // state returns to Ready and the kernel transaction is aborted.
        if (controller.listener != null && controller.encryptedTrack != null && controller.encryptedTrack.length() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new OnlineProcessRunnable(this), 500L);
        } else {
            controller.setTransactionState(DeviceTransactionState.State_Ready);
            if (controller.emvOpt != null) {
                try {
                    controller.emvOpt.abortTransactProcess();
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    @Override
    public void onWaitAppSelect(List<EMVCandidateV2> appNameList,
                                boolean 待定)
            throws RemoteException {
        controller.candidateNames = controller.candidateNames(appNameList);
        // With exactly one candidate the app is selected at once; otherwise the listener gets
        // SELECT_APPLICATION with the names and answers with selectApplication.
        if (controller.candidateNames.size() == 1) {
            //select first available app
            controller.emvOpt.importAppSelect(0);
        } else {
            controller.sendActionMessage(5003);
        }
    }

    @Override
    public void onAppFinalSelect(String tag9F06value) throws RemoteException {  // final AID selected
        // A null or empty AID skips type detection and the app import, but the online TLV tags and
        // the TLV config are still applied on every call.
        if (tag9F06value != null && tag9F06value.length() > 0) {
            controller.detectAidType(tag9F06value);
            try {
                controller.emvOpt.importAppSelect(controller.aidType);
            } catch (RemoteException ignored) {
            }
        }

        controller.setOnlineTlvTags();
        controller.applyTlvConfig();
    }

    @Override
    public void onDataStorageProc(String[] tags, String[] data)
            throws RemoteException {
    }

    @Override
    public void onConfirmationCodeVerified() throws RemoteException {
        controller.sendActionMessage(6001);
    }

    @Override
    public void onPreFirstGenAC() throws RemoteException {
        controller.emvOpt.importPreFirstGenACStatus(0);
    }

    @Override
    public void onTransResult(int costTime, String msg) throws RemoteException {
        String errorCode;
        // Results 0 and 5 count as normal completion: card tags are read and errorCode stays
        // empty. Any other value gives "E2" for -4002 or -50024 and "E1" otherwise; for example,
        // -4131 gives "E1".
        if (costTime != 0 && costTime != 5) {
            errorCode = costTime != -4002 && costTime != -50024 ? "E1" : "E2";
        } else {
            controller.readCardTags();
            errorCode = "";
        }

        boolean autoReversal = false;
        // Offline mode with a PIN after a failed online step: with tips on, printing "false", or
        // printing neither "true" nor "false", the flag is cleared and the sale finished. Only
        // printing "true" sends an auto-reversal broadcast with errorCode instead. autoReversal is
        // set in every case, which stops the final finish below.
        if (controller.onlineProcFailed && AppConfig.isOfflineMode() && AppConfig.isPinEntered()) {
            if (AppConfig.isTipEnabled()) {
                controller.onlineProcFailed = false;
                controller.finishSale(null, true);
            } else if (AppConfig.getPrintEnabled().equalsIgnoreCase("false")) {
                controller.onlineProcFailed = false;
                controller.finishSale(null, true);
            } else if (AppConfig.getPrintEnabled().equalsIgnoreCase("true")) {
                controller.sendAutoReversalBroadcast(errorCode);
            } else {
                controller.onlineProcFailed = false;
                controller.finishSale(null, true);
            }
            autoReversal = true;
        } else if (AppConfig.isOfflineMode()) {
            controller.finishSale(null, true);
        }


        // Without a PIN entered, the result value picks the action code that is sent. For example,
        // -4131 sends 5021, 2 sends 5020 and -50020 sends nothing, while an unlisted value such as
        // -1 goes to sendErrorMessage with 6001 and the raw value.
        if (!AppConfig.isPinEntered()) {
            if (costTime == -4002 || costTime == -4125 || costTime == -4100 || costTime == -4115 || costTime == 4) {
                controller.sendActionMessage(5024);

            } else if (costTime == -4131 || costTime == -4132 || costTime == -4107) {
                controller.sendActionMessage(5021);
            } else if (costTime == -60001 || costTime == -4000 || costTime == 2) {
                controller.sendActionMessage(5020);
            } else if (costTime == -4001 || costTime == -4003 || costTime == -4122) {
                controller.sendActionMessage(6001);

            } else if (costTime == -50020) {
                //  Do Nothing
            } else if (costTime == -50024) {
                controller.sendActionMessage(5021);
            } else {
                controller.sendErrorMessage(6001, costTime);  // generic failure
            }
        }
        // Without a PIN entered, offline mode is switched off once the outcome has been reported.
        if (!AppConfig.isPinEntered()) {
            AppConfig.setOfflineMode(false);
            AppConfig.setPinEntered(false);
        }
        // With online mode and a PIN entered, the sale is finished here; the offline paths above
        // have already handled their own finish or reversal.
        if (!autoReversal && !AppConfig.isOfflineMode() && AppConfig.isPinEntered()) {
            controller.finishSale(null, true);
        }
    }
}
