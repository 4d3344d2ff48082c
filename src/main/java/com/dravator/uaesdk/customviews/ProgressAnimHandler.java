/*
 * Animates the three dots of CustomProgressSDKAnimView, one frame per ticker message: it paints
 * the dot at step blue and the other two light grey, then advances step, wrapping from 2 back to
 * 0.
 */
package com.dravator.uaesdk.customviews;

import android.os.Handler;
import android.os.Message;

import com.dravator.uaesdk.R;

class ProgressAnimHandler extends Handler {
    final CustomProgressSDKAnimView progressView;

    ProgressAnimHandler(final CustomProgressSDKAnimView progressView) {

        this.progressView = progressView;

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);


        // The message itself is ignored; step alone picks the frame.
        switch (progressView.step) {
            case 0:
                progressView.stepOneView.setBackgroundResource(R.drawable.msuae_roundcircleblue);
                progressView.stepTwoView.setBackgroundResource(R.drawable.msuae_roundcirclelightgrey);
                progressView.stepThreeView.setBackgroundResource(R.drawable.msuae_roundcirclelightgrey);
                break;
            case 1:
                progressView.stepOneView.setBackgroundResource(R.drawable.msuae_roundcirclelightgrey);
                progressView.stepTwoView.setBackgroundResource(R.drawable.msuae_roundcircleblue);
                progressView.stepThreeView.setBackgroundResource(R.drawable.msuae_roundcirclelightgrey);
                break;
            case 2:
                progressView.stepOneView.setBackgroundResource(R.drawable.msuae_roundcirclelightgrey);
                progressView.stepTwoView.setBackgroundResource(R.drawable.msuae_roundcirclelightgrey);
                progressView.stepThreeView.setBackgroundResource(R.drawable.msuae_roundcircleblue);
            // case 2 falls into default, which only breaks, so no dot is repainted twice.
            default:
                break;
        }
        // Trace: step 0 paints dot one and becomes 1, then 1 becomes 2, then 2 resets to 0, so a
        // full cycle spans three 500 ms ticks.
        if (progressView.step != 2) {
            progressView.step += 1;
        } else {
            progressView.step = 0;
        }
    }


}
