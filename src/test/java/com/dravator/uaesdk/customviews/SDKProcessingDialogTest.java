/*
 * Shows an SDKProcessingDialog in a Robolectric activity and checks that its layout carries the
 * given title, the processing string, the animated progress view and a first step view.
 */
package com.dravator.uaesdk.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dravator.uaesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKProcessingDialogTest {

    @Test
    public void showsTitleAndProcessingTextThroughThePinnedLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKProcessingDialog dialog = new SDKProcessingDialog(activity, "Card sale");
        dialog.show();

        assertEquals("Card sale", ((TextView) dialog.findViewById(R.id.progess_dlg_TXT_title)).getText().toString());
        // Compared with the string resource rather than a literal, so the test follows whatever
        // text R.string.processing holds.
        assertEquals(activity.getString(R.string.processing),
                ((TextView) dialog.findViewById(R.id.progess_dlg_LBL_processing)).getText().toString());
        assertTrue(dialog.findViewById(R.id.progess_dlg_CPA_processing) instanceof CustomSDKProgressAnimView);
        // Only the presence of prog_step1 is checked, not its type.
        assertTrue(dialog.findViewById(R.id.prog_step1) != null);
        dialog.dismiss();
    }
}
