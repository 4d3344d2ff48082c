/*
 * Click handler for the install prompt: it dismisses the dialog, sets the activity's
 * restartRequested flag, then opens the install page for the activity's targetPackageName.
 */
package com.dravator.uaesdk.view;

import android.app.Dialog;
import android.view.View;

import com.dravator.uaesdk.util.MessageUtil;

class InstallPromptClickListener implements View.OnClickListener {
    final MSAARHandlerActivity activity;
    final Dialog dialog;

    InstallPromptClickListener(MSAARHandlerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        this.dialog.dismiss();
        this.activity.restartRequested = true;
        MessageUtil.openAppInstallPage(this.activity.targetPackageName, this.activity);
    }
}
