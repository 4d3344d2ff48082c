package com.dravator.uaesdk.util;

import android.app.Dialog;
import android.view.View;

/**
Dismisses the dialog when the view is clicked
*/
class ConfirmationNoButtonListener implements View.OnClickListener
{
    final Dialog dialog;

    ConfirmationNoButtonListener(Dialog what)
    {
        dialog = what;
    }

    @Override
    public void onClick(View arg0)
    {
        // Ignores the clicked view; every view sharing this listener closes the same dialog.
        dialog.dismiss();
    }
}
