package com.dravator.uaesdk.network;

import android.content.Context;
import android.widget.Toast;

/**
 * Posted on the main looper when the TLS handshake fails, before the one retry.
 */
public class ToastRunnable implements Runnable {
    final BaseRequestTask task;
    final Context context;

    public ToastRunnable(BaseRequestTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, "Secure connection failed, retrying", Toast.LENGTH_SHORT).show();
    }
}
