// Stand-in for the terminal printer library's service binder. The printer behind it keeps the text
// of every receipt it prints (a bitmap as "[image WxH]") in `printed`, which a test can read, logs
// it, and reports success.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InnerPrinterManager {
    /** Every receipt printed, oldest first. */
    public static final List<String> printed = new ArrayList<>();
    private static final InnerPrinterManager instance = new InnerPrinterManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        handler.post(() -> callback.onConnected(new Printer()));
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        handler.post(callback::onDisconnected);
    }

    private static class Printer implements SunmiPrinterService {
        private final StringBuilder paper = new StringBuilder();

        public void printerInit(InnerResultCallback callback) {
            paper.setLength(0);
        }

        public void enterPrinterBuffer(boolean clean) {
            if (clean) {
                paper.setLength(0);
            }
        }

        public void exitPrinterBufferWithCallback(boolean commit, InnerResultCallback callback) throws RemoteException {
            if (commit) {
                synchronized (printed) {
                    printed.add(paper.toString());
                }
                Log.i("Printer", paper.toString());
            }
            paper.setLength(0);
            if (callback != null) {
                callback.onPrintResult(0, "");
            }
        }

        public void printText(String text, InnerResultCallback callback) {
            paper.append(text);
        }

        public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
            paper.append("[image ").append(bitmap == null ? 0 : bitmap.getWidth()).append('x')
                    .append(bitmap == null ? 0 : bitmap.getHeight()).append("]\n");
        }

        public void setAlignment(int alignment, InnerResultCallback callback) {
        }

        public void setFontSize(float fontSize, InnerResultCallback callback) {
        }

        public void setPrinterStyle(int key, int value) {
        }

        public void sendRAWData(byte[] data, InnerResultCallback callback) {
        }

        public void autoOutPaper(InnerResultCallback callback) {
        }
    }
}
