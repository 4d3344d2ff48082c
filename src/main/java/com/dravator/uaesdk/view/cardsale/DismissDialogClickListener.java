/*
 * Click handler that only dismisses the dialog it was built with; the stored owner is not used
 * when clicked.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

	final BaseDeviceActivity owner;
	final Dialog dialog;

	DismissDialogClickListener(BaseDeviceActivity parant, Dialog dialog) {
		this.owner = parant;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
