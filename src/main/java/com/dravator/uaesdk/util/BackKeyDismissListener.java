/*
 * Dialog key listener that closes the dialog when the back key is released; checking ACTION_UP and
 * isCanceled means only the release of an uncancelled press dismisses the dialog, and other keys
 * pass through.
 */
package com.dravator.uaesdk.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener{
    BackKeyDismissListener()
    {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
        {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
