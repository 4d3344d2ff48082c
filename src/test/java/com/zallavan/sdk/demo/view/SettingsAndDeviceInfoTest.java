/*
 * Checks two screens the menu opens. Settings clicks are checked against the demo app's
 * preferences and also the SDK's SessionPrefs, so a radio button or checkbox must write through to
 * the SDK on the click itself. The device info test binds the SDK device controller through
 * TestSupport before the screen starts. It then lets the main looper run until the terminal's
 * values are shown, reloads the keys and expects a new EMV KSN.
 */
package com.zallavan.sdk.demo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dravator.uaesdk.TestSupport;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.device.MSDeviceController;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.view.deviceinfo.DeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The settings screen and the device info screen, as the menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDeviceInfoTest {

    @Test
    public void settingsAreWrittenWhereTheSdkReadsThem() {
        Activity settings = Robolectric.setupActivity(SettingsView.class);
        // UAT clears the production flag and gives the SDK a login URL ending in "/Login/" with a
        // capital L; the checkbox turns printer support on.
        settings.findViewById(R.id.settings_RB_uat).performClick();
        settings.findViewById(R.id.settings_CHK_printer_support).performClick();

        assertFalse(AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction());
        assertTrue(SessionPrefs.getLoginUrl().endsWith("/Loginapi/api/Login/"));
        assertTrue(SessionPrefs.isPrinterSupport());

        // Live changes the URL ending to lower case "/login/" and makes login required, read
        // straight after the click.
        settings.findViewById(R.id.settings_RB_live).performClick();
        assertTrue(SessionPrefs.isLoginRequired());
        assertTrue(SessionPrefs.getLoginUrl().endsWith("/Loginapi/api/login/"));
    }

    @Test
    public void deviceInfoShowsTheTerminalsKeysAndReloadsThem() {
        // Bound first, so the screen has a controller to query as soon as it is created.
        TestSupport.bound(MSDeviceController.class);
        Activity info = Robolectric.setupActivity(DeviceInfoActivity.class);
        // Two seconds of looper time let the connection and the key, battery and firmware reads
        // post their results to the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(info.getString(R.string.device_connected), text(info, R.id.deviceinfo_TXT_progress_msg));
        String emvKsn = text(info, R.id.deviceinfo_TXT_emv_ksn);
        // Each KSN is shown as 14 characters, the EMV one starting with FFFF.
        assertEquals(14, emvKsn.length());
        assertTrue(emvKsn.startsWith("FFFF"));
        assertEquals(14, text(info, R.id.deviceinfo_TXT_track_ksn).length());
        assertEquals("100%", text(info, R.id.deviceinfo_TXT_battery_level));
        assertEquals("stand-in 1.0", text(info, R.id.deviceinfo_TXT_firmware));

        info.findViewById(R.id.deviceinfo_BTN_load_keys).performClick();
        // idle runs what the load keys click queued; afterwards the EMV KSN must differ from the
        // one read at start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(emvKsn, text(info, R.id.deviceinfo_TXT_emv_ksn));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
