/*
 * Handles the confirm click of an application-choice dialog. Each entry of the shared selections
 * list that reads "yes" (ignoring case) is passed by its index to the device controller, and the
 * dialog is then dismissed.
 */
package com.dravator.uaesdk.view.cardsale;

import android.app.Dialog;
import android.view.View;

import com.dravator.uaesdk.device.MSDeviceController;

import java.util.ArrayList;

class ApplicationSelectClickListener implements View.OnClickListener {
    final BaseDeviceActivity.DeviceResponseListener controller;
    final ArrayList selections;
    final Dialog dialog;

    ApplicationSelectClickListener(BaseDeviceActivity.DeviceResponseListener controller, ArrayList selections, Dialog dialog) {
        this.controller = controller;
        this.selections = selections;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String selectedIndex;
        // For selections ["no","yes","no"], only selectApplication(1) runs, because the index
        // passed is the entry's position in the list.
        for (int i = 0; i < this.selections.size(); ++i) {
            selectedIndex = (String)this.selections.get(i);
            if (!selectedIndex.equalsIgnoreCase("yes")) continue;
            MSDeviceController deviceController = this.controller.owner.deviceController;
            // A null controller skips only the call; the loop still finishes and the dialog is
            // still dismissed.
            if (deviceController == null) continue;
            deviceController.selectApplication(i);
        }
        this.dialog.dismiss();
    }
}
