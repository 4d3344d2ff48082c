/*
 * Three-dot progress indicator: the constructor inflates the step layout and binds its three
 * views, start() runs a ticker thread that messages ProgressAnimHandler every 500 ms, and the
 * handler recolours the dots and advances step. running and animThread are shared between the
 * caller's thread and the ticker.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravator.uaesdk.R;

public class CustomProgressSDKAnimView extends LinearLayout {

	boolean running = false;
	int step  = 0;

	View stepOneView;
	View stepTwoView;
	View stepThreeView;

	private Handler handler = new ProgressAnimHandler(this);

	/**
	 * Volatile so a ticker sees when start() has replaced it and leaves its loop.
	 */
	private volatile AnimationThread animThread;

	public CustomProgressSDKAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View child = LayoutInflater.from(context).inflate(R.layout.msuae_creditsale_progress_animatin, null, false);
		bindStepViews(child);
		addView(child);
	}

	public void stop(){
		running = false;
	}

	private void bindStepViews(View view) {
		stepOneView = view.findViewById(R.id.prog_step1);
		stepTwoView = view.findViewById(R.id.prog_step2);
		stepThreeView = view.findViewById(R.id.prog_step3);
	}


	/**
	 * Every call starts a new ticker thread that replaces the previous one, which then exits. The
	 * ticker exits within about 500 ms once stop() clears running.
	 */
	public void start(){
		running = true;
		AnimationThread old = animThread;
		AnimationThread thrd = new AnimationThread();
		animThread = thrd;
		if (old != null) old.interrupt();
		thrd.start();
	}


	private class AnimationThread extends Thread{
		@Override
		public void run() {
			try{
				while (running && animThread == this) {
					// If stop() is called during this sleep, one more message is still sent before
					// the loop condition is checked again.
					Thread.sleep(500);
					// Send Message to Hanlder
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
