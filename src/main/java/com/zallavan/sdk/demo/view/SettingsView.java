/*
 * Lets the user set printer support and the Live or UAT gateway. Each control loads its state from
 * AppSharedPrefrences and writes every change back at once. MenuView reads the gateway flag in
 * onStart, so its heading follows the choice when the user returns.
 */
package com.zallavan.sdk.demo.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;

public class SettingsView extends Activity {
    // --------------------------- CLASS VARIABLES ---------------------------
    CheckBox settings_CHK_printer_support = null;
    RadioGroup settings_RG_gatewayenv = null;

    ApplicationData applicationData = null;

    // --------------------------- LIFECYCLE METHODS ---------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be ApplicationData; its font is read in
        // initViews, so this must run first.
        applicationData = (ApplicationData) getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_view);
        initViews();
    }

    // --------------------------- INIT METHODS ---------------------------
    private void initViews() {
        TextView txtHeading = (TextView) findViewById(R.id.topbar_LBL_heading);
        txtHeading.setText("Device Settings");
        txtHeading.setTypeface(applicationData.font);
        settings_CHK_printer_support = (CheckBox) findViewById(R.id.settings_CHK_printer_support);
        settings_CHK_printer_support.setTypeface(applicationData.font);
        settings_RG_gatewayenv = (RadioGroup) findViewById(R.id.settings_RG_gatewayenv);
        // The starting selection is set before the listener is attached below, so loading the
        // saved value does not write it back.
        if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction()) {
            settings_RG_gatewayenv.check(R.id.settings_RB_live);
        } else {
            settings_RG_gatewayenv.check(R.id.settings_RB_uat);
        }
        if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrinterSupportRequired()) {
            settings_CHK_printer_support.setChecked(true);
        } else {
            settings_CHK_printer_support.setChecked(false);
        }

        // A click listener sees the new state, because isChecked already reflects the toggle when
        // onClick runs.
        settings_CHK_printer_support.setOnClickListener(view -> {
            if (settings_CHK_printer_support.isChecked()) {
                AppSharedPrefrences.getAppSharedPrefrencesInstace().setPrinterSupportRequired(true);
            } else {
                AppSharedPrefrences.getAppSharedPrefrencesInstace().setPrinterSupportRequired(false);
            }
        });

        settings_RG_gatewayenv.setOnCheckedChangeListener((radioGroup, i) -> {
            // Reads the group's checked id rather than the callback argument; any id other than
            // the two buttons leaves the stored flag unchanged.
            if (radioGroup.getCheckedRadioButtonId() == R.id.settings_RB_live) {
                AppSharedPrefrences.getAppSharedPrefrencesInstace().setGatewayProduction(true);
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.settings_RB_uat) {
                AppSharedPrefrences.getAppSharedPrefrencesInstace().setGatewayProduction(false);
            }
        });
    }
}
