package com.zallavan.sdk.demo.view.voidsale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The void's input rules: refused before any request is sent. */
@RunWith(RobolectricTestRunner.class)
public class VoidSaleRulesTest {

    @Test
    public void amountBelowTheMinimumIsRefused() {
        assertEquals(String.format(rules().getString(R.string.voidsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
                ApplicationData.mCurrency), refusal("0.99", "0010"));
    }

    @Test
    public void lastFourDigitsTooShortAreRefused() {
        assertEquals(rules().getString(R.string.voidsaleamountfragment_invalid_last_4_digits), refusal("25.00", "10"));
    }

    private VoidSaleActivity activity;

    private VoidSaleActivity rules() {
        if (activity == null) {
            activity = Robolectric.setupActivity(VoidSaleActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private String refusal(String amount, String last4) {
        VoidSaleActivity screen = rules();
        ((EditText) screen.findViewById(R.id.voidsaleinputdetailsview_TXT_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.voidsaleinputdetailsview_TXT_last4digits)).setText(last4);
        screen.findViewById(R.id.voidsaleinputdetailsview_BTN_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(VoidSaleEnum.VoidSaleScreens.VoidSaleScreens_AMOUNT, screen.mVoidSaleScreens);
        return ((TextView) dialog.findViewById(R.id.customdlg_TXT_Info)).getText().toString();
    }
}
