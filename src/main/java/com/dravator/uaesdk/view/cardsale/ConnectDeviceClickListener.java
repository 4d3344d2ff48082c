/*
 * Click handler that tells the owner's device controller to connect, but only if one is currently
 * set, and then dismisses the given dialog in both cases.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import com.dravator.uaesdk.device.MSDeviceController;

class ConnectDeviceClickListener implements View.OnClickListener {

	final BaseDeviceActivity owner;
	final Dialog dialog;

	ConnectDeviceClickListener(BaseDeviceActivity parent, Dialog dialog) {
		this.owner = parent;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		MSDeviceController deviceController = owner.deviceController;
		if (deviceController != null) {
			deviceController.connect();
		}
		dialog.dismiss();

	}
}
