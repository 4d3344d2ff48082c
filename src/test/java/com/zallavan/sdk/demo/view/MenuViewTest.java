/*
 * Drives the launcher menu activity under Robolectric and checks it against the preferences
 * singleton that the menu reads for gateway mode, reference id and session token. Each test writes
 * those preferences before the menu is built. The tests then check which rows and heading appear,
 * and what a row click starts or shows. The helpers find views by resource id: open consumes the
 * permission request the menu starts with, click taps a row, and label and heading read displayed
 * text.
 */
package com.zallavan.sdk.demo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The launcher menu: its entries, its heading, the login gate and the relogin prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {
    /**
     * One shared instance, so every write here lands in the same preferences the menu reads when
     * it starts and restarts.
     */
    private final AppSharedPrefrences prefs = AppSharedPrefrences.getAppSharedPrefrencesInstace();

    @Test
    public void entriesAreListedUnderTheGatewayOfTheSettings() {
        // UAT is set before setup because the heading is built from it at start; the expected text
        // is the app name, the mode in parentheses and two version numbers.
        prefs.setGatewayProduction(false);
        ActivityController<MenuView> controller = Robolectric.buildActivity(MenuView.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.menuview_LST_options);
        // Thirteen rows, indexes 0 to 12: Settings first and Device Info last.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Settings", label(list, 0));
        assertEquals("Device Info", label(list, 12));
        assertEquals(controller.get().getString(R.string.app_name) + " - (UAT) - V1.0.3 (4.0.1)", heading(controller.get()));

        prefs.setGatewayProduction(true);
        // Stopping and restarting the same activity makes it build its heading again, so the
        // switched flag shows as Live without a new menu.
        controller.pause().stop().restart().start();
        assertTrue(heading(controller.get()).contains(" - (Live) - "));
    }

    @Test
    public void gatedEntriesAskForLoginFirst() {
        // An empty reference id is the logged-out case, so each gated row must show the login
        // notice instead of opening its screen.
        prefs.setReferenceId("");
        MenuView menu = open();
        // Rows 4 and 6 to 10 are checked as gated; row 5 and the rest are not exercised here.
        for (int position : new int[] {4, 6, 7, 8, 9, 10}) {
            click(menu, position);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("you have to login first.", ((TextView) dialog.findViewById(R.id.customdlg_TXT_Info)).getText().toString());
            // Yes on the notice only dismisses it: nothing is started, which the null from
            // getNextStartedActivity confirms.
            dialog.findViewById(R.id.customdlg_BTN_yes).performClick();
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
    }

    @Test
    public void reloginPromptOpensTheScreenOrLogsOut() throws Exception {
        prefs.setGatewayProduction(false);
        // With a reference id and a token present, row 4 shows a relogin prompt instead of the
        // login notice.
        prefs.setReferenceId("1234567890");
        prefs.setSessionToken("token");
        MenuView menu = open();
        click(menu, 4);
        // Yes keeps the session and starts the preauth completion screen for row 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.customdlg_BTN_yes).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(PreauthCompletionActivity.class.getName(), started.getComponent().getClassName());

        // A file put in the cache directory shows whether logging out also clears cached files.
        File cached = new File(menu.getCacheDir(), "receipt.tmp");
        assertTrue(cached.createNewFile());
        click(menu, 4);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // No logs out: the prompt closes, nothing starts, both credentials become empty and the
        // cache file is deleted.
        prompt.findViewById(R.id.customdlg_BTN_no).performClick();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("", prefs.getReferenceId());
        assertEquals("", prefs.getSessionToken());
        assertFalse(cached.exists());
    }

    /** The menu, past the permission request it starts with. */
    private static MenuView open() {
        MenuView menu = Robolectric.setupActivity(MenuView.class);
        // Taking the permission request here removes it from the started-activity queue, so later
        // checks see only what a click starts.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(menu).getNextStartedActivity().getAction());
        return menu;
    }

    /**
     * A tap on a row without a real row view; the id passed equals the position.
     */
    private static void click(MenuView menu, int position) {
        ((ListView) menu.findViewById(R.id.menuview_LST_options)).performItemClick(null, position, position);
    }

    private static String label(ListView list, int position) {
        // getView with no view to recycle builds a fresh row from the adapter, so its text view
        // holds the label the user would see.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.menuview_lsttext)).getText().toString();
    }

    private static String heading(MenuView menu) {
        return ((TextView) menu.findViewById(R.id.topbar_LBL_heading)).getText().toString();
    }
}
