// Stand-in for the terminal library's EMV kernel. transactProcess walks the steps of a chip (or
// contactless) transaction on the presented card (ReadCardOptV2's track data), calling the
// EMVListenerV2 step by step on the main thread and going on when the step is answered:
// application select, final select, card number, PIN, online processing, then the result, which
// approves (0) or declines (-4000) as the online result says. PIN cancel/error or an abort ends it.
// With cardRefusesApproval set, the card refuses an approved online result: the import returns
// -4000 and the transaction ends declined.
// No EMV cryptography: the card's tags are plain values from the track data.
package com.sunmi.pay.hardware.aidlv2.emv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.EMVCandidateV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMVOptV2 {
    private static final int APP_SELECT = 1, FINAL_SELECT = 2, CARD_NO = 3, PIN = 4, ONLINE = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> tlv = new HashMap<>();
    private EMVListenerV2 listener;
    /** Setting: the card refuses an approved online result (off by default). */
    public static boolean cardRefusesApproval;
    private int step;

    public int transactProcess(Bundle params, EMVListenerV2 emvListener) throws RemoteException {
        listener = emvListener;
        String track2 = ReadCardOptV2.track2;
        String pan = track2.substring(0, track2.indexOf('='));
        String expiry = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5);
        String[] track1 = ReadCardOptV2.track1.split("\\^");
        tlv.clear();
        tlv.put("5A", pan);
        tlv.put("57", track2.replace('=', 'D'));
        tlv.put("5F24", expiry + "31");
        tlv.put("5F20", track1.length > 1 ? hex(track1[1].trim()) : "");
        tlv.put("9F02", params.getString("amount", ""));
        tlv.put("95", "0000000000");
        tlv.put("9B", "E800");
        String aid = pan.startsWith("4") ? "A0000000031010" : pan.startsWith("3") ? "A00000002501" : "A0000000041010";
        String label = pan.startsWith("4") ? "VISA CREDIT" : pan.startsWith("3") ? "AMERICAN EXPRESS" : "MASTERCARD";
        tlv.put("4F", aid);
        tlv.put("50", hex(label));
        List<EMVCandidateV2> apps = new ArrayList<>();
        apps.add(new EMVCandidateV2(aid, label));
        step = APP_SELECT;
        handler.post(() -> call(() -> listener.onWaitAppSelect(apps, true)));
        return 0;
    }

    public int importAppSelect(int selectIndex) throws RemoteException {
        if (step == APP_SELECT) {
            next(FINAL_SELECT, () -> listener.onAppFinalSelect(tlv.get("4F")));
        } else if (step == FINAL_SELECT) {
            String pan = tlv.get("5A");
            next(CARD_NO, () -> listener.onConfirmCardNo(pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4)));
        }
        return 0;
    }

    public int importCardNoStatus(int status) {
        if (step == CARD_NO) {
            next(PIN, () -> listener.onRequestShowPinPad(0, 60));
        }
        return 0;
    }

    /** status 0 entered, 2 bypassed: go on; 1 canceled/timed out, 3 error: the transaction ends. */
    public int importPinInputStatus(int pinType, int status) {
        if (step == PIN) {
            if (status == 0 || status == 2) {
                next(ONLINE, () -> listener.onOnlineProc());
            } else {
                step = 0;
            }
        }
        return 0;
    }

    /** The online result: 0 approved, any other status declined. Returns -4000 when the card refuses an approval. */
    public int importOnlineProcStatus(int status, String issuerScript) {
        if (step != ONLINE)
            return 0;
        boolean approved = status == 0 && !cardRefusesApproval;
        next(0, () -> listener.onTransResult(approved ? 0 : -4000, approved ? "approved" : "declined"));
        return status == 0 && !approved ? -4000 : 0;
    }

    public int abortTransactProcess() throws RemoteException {
        step = 0;
        return 0;
    }

    public int importSignatureStatus(int status) {
        return 0;
    }

    public int importDataExchangeStatus(int status) {
        return 0;
    }

    public int importTermRiskManagementStatus(int status) {
        return 0;
    }

    public int importPreFirstGenACStatus(int status) {
        return 0;
    }

    /** The value (hex) of an EMV tag of the card or terminal; "" when unknown. */
    public String getTlv(String tag) {
        return tlv.containsKey(tag) ? tlv.get(tag) : "";
    }

    public int setTlv(String tag, String value) {
        tlv.put(tag, value);
        return 0;
    }

    private void next(int nextStep, Step call) {
        step = nextStep;
        handler.post(() -> call(call));
    }

    private void call(Step call) {
        try {
            call.run();
        } catch (RemoteException ignored) {
        }
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(String.format("%02X", (int) c));
        }
        return out.toString();
    }

    private interface Step {
        void run() throws RemoteException;
    }
}
