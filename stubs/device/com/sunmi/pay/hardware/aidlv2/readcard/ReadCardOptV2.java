// Stand-in for the terminal library's card reader. It reports the card set in the static fields
// below (by a test or the runner): "swipe" (track data), "insert" (chip), "tap" (contactless card or
// NFC tag, with `uid`) or null for no card. The EMV kernel stand-in reads the chip's data from the
// same track fields.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class ReadCardOptV2 {
    /** Card type bits of checkCard. */
    public static final int MAGNETIC = 1, IC = 2, NFC = 4;

    /** The card presented at the next checkCard: "swipe", "insert", "tap" or null (none). */
    public static String card;
    public static String track1 = "%B4761739001010010^CARDHOLDER/TEST^25122011000000000000?";
    public static String track2 = "4761739001010010=25122011000000000000";
    /** UID of a tapped card or NFC tag (hex). */
    public static String uid = "04A1B2C3";
    /** The NDEF record (hex) an NFC tag holds, or null. */
    public static String ndefRecord;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CheckCardCallbackV2 pending;

    public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException {
        pending = callback;
        final String presented = card;
        handler.post(() -> {
            if (pending != callback) {
                return;
            }
            pending = null;
            try {
                if ("swipe".equals(presented) && (cardType & MAGNETIC) != 0) {
                    Bundle info = new Bundle();
                    info.putString("TRACK1", track1);
                    info.putString("TRACK2", track2);
                    info.putString("TRACK3", "");
                    callback.findMagCard(info);
                } else if ("insert".equals(presented) && (cardType & IC) != 0) {
                    callback.findICCard("3B6800000073C84013009000");
                } else if ("tap".equals(presented) && (cardType & NFC) != 0) {
                    callback.findRFCard(uid);
                } else {
                    callback.onError(-2800, "timeout, no card");
                }
            } catch (RemoteException ignored) {
            }
        });
    }

    public void cancelCheckCard() throws RemoteException {
        pending = null;
    }

    /** Reads the NDEF record of the tag on the reader; null when there is none. */
    public String readNdefRecord() throws RemoteException {
        return "tap".equals(card) ? ndefRecord : null;
    }
}
