/*
 * Inflates each of ten SDK layouts in a Robolectric activity and checks that every view id listed
 * for it resolves to a view of the listed class. Each row of a table holds a layout id followed by
 * pairs of view id and expected class. One loop walks the rows and an inner loop walks the pairs.
 * A missing id and a view of the wrong type fail the same way, with the view's resource entry name
 * as the message, so a renamed or retyped view shows up here before a screen casts it at run time.
 */
package com.dravator.uaesdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravator.uaesdk.customviews.CustomProgressSDKAnimView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each SDK layout inflates through the given R's numbers with the views its screen casts. */
@RunWith(RobolectricTestRunner.class)
public class SdkLayoutsTest {

    @Test
    public void everyLayoutHoldsTheViewsItsScreenCasts() {
        // Row shape: index 0 is the layout resource, then each odd index holds a view id and the
        // next index its class, so every row has an odd length; the login row has 1 + 4 × 2 = 9
        // entries. Where View.class is given, as for creditsale_swiperview_VI_insert, any view
        // type passes and only the id's presence is checked.
        Object[][] layouts = {
                {R.layout.msuae_loginview, R.id.topbar_LBL_heading, TextView.class, R.id.login_TXT_merchantid, EditText.class,
                        R.id.login_TXT_merchantpassword, EditText.class, R.id.login_BTN_signin, ImageButton.class},
                {R.layout.msuae_creditsale_view, R.id.top_bar_REL_content, RelativeLayout.class,
                        R.id.topbar_LNR_topbar_cancel, LinearLayout.class, R.id.creditsale_swiperview_BTN_swipe, ImageButton.class,
                        R.id.creditsale_RLT_swipelayout, RelativeLayout.class, R.id.creditsale_RLT_carddetails, RelativeLayout.class,
                        R.id.creditsale_RLT_amexpinentry, LinearLayout.class, R.id.creditsale_RLT_emitermsconditions, RelativeLayout.class,
                        R.id.creditsale_details_LNL_progress, CustomProgressSDKAnimView.class,
                        R.id.creditsale_swiperview_EDT_swipe_progmsg, TextView.class, R.id.creditsale_details_IMG_card, ImageView.class,
                        R.id.creditsale_swiperview_layout_pin, LinearLayout.class, R.id.creditsale_swiperview_IMG_amex_pin4, ImageView.class,
                        R.id.creditsale_swiperview_LIN_tap, LinearLayout.class, R.id.creditsale_swiperview_VI_insert, View.class,
                        R.id.creditsale_amountview_LNR_saledetails, LinearLayout.class, R.id.final_transction_details, TextView.class,
                        R.id.emi_BTN_next, ImageButton.class, R.id.emi_CHK_i_agree, CheckBox.class},
                {R.layout.msuae_lasttransaction_view, R.id.lasttxstatus_REL_content, RelativeLayout.class,
                        R.id.lasttxstatus_TXT_notes, TextView.class, R.id.lasttxstatus_BTN_done, ImageButton.class},
                {R.layout.msuae_voidsale_trx_detailsview, R.id.creditsale_LBL_Amtprefix, TextView.class,
                        R.id.voidsaletxtdetails_LBL_RRNo, TextView.class, R.id.voidsaletxtdetails_BTN_next, ImageButton.class},
                {R.layout.msuae_customsdkdlg, R.id.customdlg_sdk_TXT_title, TextView.class, R.id.customdlg_sdk_TXT_Info, TextView.class,
                        R.id.customdlg_sdk_RLT_yes, RelativeLayout.class, R.id.customdlg_sdk_RLT_no, RelativeLayout.class,
                        R.id.customdlg_sdk_BTN_yes, Button.class, R.id.customdlg_sdk_BTN_no, Button.class},
                {R.layout.msuae_customdlg, R.id.customdlg_TXT_title, TextView.class, R.id.customdlg_TXT_Info, TextView.class,
                        R.id.customdlg_sdk_RLT_yes, RelativeLayout.class, R.id.customdlg_sdk_RLT_no, RelativeLayout.class,
                        R.id.customdlg_BTN_yes, Button.class, R.id.customdlg_BTN_no, Button.class},
                {R.layout.msuae_custom_input_dlg, R.id.customdlg_sdk_TXT_Info, EditText.class,
                        R.id.customdlg_BTN_yes, Button.class, R.id.customdlg_BTN_no, Button.class},
                {R.layout.msuae_application_cust_dialog, R.id.application_customdlg_LST_applications, ListView.class,
                        R.id.application_customdlg_RLT_yes, RelativeLayout.class},
                {R.layout.msuae_appcustomlstitem, R.id.appcustomlistitem_TXT_title, TextView.class,
                        R.id.appcustomlistitem_IMG_radiobutton, ImageView.class},
                {R.layout.msuae_dialog_processings, R.id.progess_dlg_CPA_processing, CustomProgressSDKAnimView.class,
                        R.id.progess_dlg_TXT_title, TextView.class},
        };
        // A set-up activity supplies a themed context and resources, used both for inflating and
        // for turning ids back into names.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] layout : layouts) {
            // Inflated with no parent, so the layout's own root is returned and findViewById
            // searches the whole tree.
            View root = LayoutInflater.from(activity).inflate((Integer) layout[0], null);
            // Steps two at a time from 1: i is a view id and i + 1 its expected class.
            for (int i = 1; i < layout.length; i += 2) {
                View view = root.findViewById((Integer) layout[i]);
                // isInstance is false for null, so an id absent from the layout fails here rather
                // than with a NullPointerException; the entry name, such as login_TXT_merchantid,
                // says which view.
                assertTrue(activity.getResources().getResourceEntryName((Integer) layout[i]),
                        ((Class<?>) layout[i + 1]).isInstance(view));
            }
        }
    }
}
