/*
 * Dialog key listener that consumes the back key so it cannot close the dialog, and lets every
 * other key pass through.
 */
package com.dravator.uaesdk.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyConsumer implements DialogInterface.OnKeyListener{


        BackKeyConsumer()
        {

        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
}
