package com.dravator.uaesdk.util;

import android.app.Dialog;
import android.view.View;

/**
Dismisses the dialog when the view is clicked
*/
class DismissButtonListener implements View.OnClickListener
{
    final Dialog dialog;

    DismissButtonListener(Dialog what)
    {
        dialog = what;
    }

    @Override
    public void onClick(View arg0)
    {
        // Ignores which view was clicked; any view with this listener closes the dialog.
        dialog.dismiss();
    }
}
