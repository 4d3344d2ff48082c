/*
 * Debounces the void details screen's next button: a click reaches submitVoid only if at least two
 * seconds have passed since the last click, as read from a static timestamp in MSLoginActivity.
 */
package com.dravator.uaesdk.view.voidsale;

import android.view.View;

import com.dravator.uaesdk.view.login.MSLoginActivity;

class DetailsNextClickListener implements View.OnClickListener {

	final MSVoidSaleTxtDetailsActivity activity;

	DetailsNextClickListener(MSVoidSaleTxtDetailsActivity activity) {

		this.activity = activity;

	}

	// Ignores clicks within two seconds of the previous one.
	@Override
	public void onClick(View v) {

		if ((System.currentTimeMillis() - MSLoginActivity.lastAttemptTime) >= 2000) {
			activity.submitVoid();
		}
		// Stamped on every click, ignored ones included, so a steady burst of taps keeps pushing
		// the two-second window forward.
		MSLoginActivity.lastAttemptTime = System.currentTimeMillis();
	}
}
