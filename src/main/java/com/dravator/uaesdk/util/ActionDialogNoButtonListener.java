package com.dravator.uaesdk.util;

import android.app.Dialog;
import android.view.View;

/**
Dismisses the dialog when the view is clicked
*/
class ActionDialogNoButtonListener implements View.OnClickListener
{
    final Dialog dialog;

    ActionDialogNoButtonListener(Dialog what)
    {
        dialog = what;
    }

    @Override
    public void onClick(View arg0)
    {
        // The clicked view is unused; a click on any attached view closes the dialog.
        dialog.dismiss();
    }
}
