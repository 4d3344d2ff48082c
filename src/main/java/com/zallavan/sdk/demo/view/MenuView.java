/*
 * Builds the app's main menu: a list of thirteen labelled options whose taps each open another
 * activity, most of them only when a merchant reference id is stored in AppSharedPrefrences. The
 * click listener and promptMerchantRelogin share the intent field, so a branch must assign it
 * before calling promptMerchantRelogin, whose ok button starts that intent later. The relogin
 * dialog's no button clears the stored reference id and session token and deletes the app cache
 * directory through clearDeviceCache, deleteCache and deleteDir. onStart labels the heading Live
 * or UAT from the stored gateway flag, and initViews asks for runtime permissions before wiring
 * the list.
 */
package com.zallavan.sdk.demo.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.util.Logs;
import com.zallavan.sdk.demo.view.cardpaymentactivity.PaymentIntegrationTypeActivity;
import com.zallavan.sdk.demo.view.cpoc.MswipeCPoCARRPaymentView;
import com.zallavan.sdk.demo.view.deviceinfo.DeviceInfoActivity;
import com.zallavan.sdk.demo.view.history.HistorySummaryView;
import com.zallavan.sdk.demo.view.historyMonthWise.HistoryMenu;
import com.zallavan.sdk.demo.view.login.ChangePasswordView;
import com.zallavan.sdk.demo.view.login.LoginView;
import com.zallavan.sdk.demo.view.nfc.NFCCardActivity;
import com.zallavan.sdk.demo.view.paybylink.PayByLinkActivity;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionActivity;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuView extends Activity {
    // --------------------------- CLASS VARIABLES ---------------------------
    Intent intent = null;

    // --------------------------- LIFECYCLE METHODS ---------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_menu);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart rather than onCreate so the heading picks up a gateway change made in
        // SettingsView when the user comes back to this screen.
        if (AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction()) {
            TextView txt = (TextView) findViewById(R.id.topbar_LBL_heading);
            txt.setText(getString(R.string.app_name) + " - (Live) - V1.0.3 (4.0.1)");
        } else {
            TextView txt = (TextView) findViewById(R.id.topbar_LBL_heading);
            txt.setText(getString(R.string.app_name) + " - (UAT) - V1.0.3 (4.0.1)");
        }

    }

    // --------------------------- INIT METHODS ---------------------------
    private void initViews() {
        requestPermissions();
        final ListView lv = (ListView) findViewById(R.id.menuview_LST_options);
        // Each label's index is the position tested in the click listener below, so reordering or
        // inserting a label shifts every branch; for example "Void Trx" is index 6 and opens
        // VoidSaleActivity.
        final String[] values = new String[]{"Settings", "Login", "Card Sale Trx",
                "Preauth Sale Trx", "Preauth Completion", "CPoC Sale", "Void Trx", "Pay By Link", "History", "Summary","Change Password","NFC Operations","Device Info"};

        final MenuViewAdapter adapter = new MenuViewAdapter(this, values);


        // The divider fades from transparent at both ends to blue in the middle and is drawn one
        // pixel high.
        GradientDrawable gDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                Color.TRANSPARENT, Color.BLUE, Color.TRANSPARENT});

        lv.setDivider(gDrawable);
        lv.setDividerHeight(1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
// ListView Clicked item index
            if (position == 0) {
                intent = new Intent(MenuView.this, SettingsView.class);
                startActivity(intent);
            } else if (position == 1) {

                // When no merchant is stored, an info dialog's yes button opens LoginView
                // directly. When one is stored, the intent targets LoginView and the relogin
                // prompt appears: its ok starts nothing, because of the LoginView check there,
                // while no clears the session so the user can log in again.
                if (!isMerchantAuthenticated()) {

                    final Dialog dialog = Constants.showDialog(MenuView.this, "SDK List",
                            getString(R.string.loginactivity_disclaimer_message), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO, "ok", "no");
                    Button btnYes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                    btnYes.setOnClickListener(v -> {

                        dialog.dismiss();
                        intent = new Intent(MenuView.this, LoginView.class);
                        startActivity(intent);

                    });
                    dialog.show();

                } else {
                    intent = new Intent(MenuView.this, LoginView.class);
                    promptMerchantRelogin();
                }

            } else if (position == 2) {
                // Positions 2 to 4 need a stored merchant and then pass through the relogin
                // confirmation before their activity starts; otherwise only a login-first dialog
                // is shown.
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, PaymentIntegrationTypeActivity.class);
                    promptMerchantRelogin();
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            } else if (position == 3) {
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, PaymentIntegrationTypeActivity.class);
                    // Same target activity as card sale at position 2; this boolean extra is the
                    // only difference between the two entries.
                    intent.putExtra("preauthsale", true);
                    promptMerchantRelogin();
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            } else if (position == 4) {
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, PreauthCompletionActivity.class);
                    promptMerchantRelogin();
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }

            } else if (position == 5) {
                // Positions 5, 11 and 12 open without any merchant check.
                intent = new Intent(MenuView.this, MswipeCPoCARRPaymentView.class);
                startActivity(intent);
            } else if (position == 6) {
                // Positions 6 to 10 need a stored merchant but start at once, with no relogin
                // confirmation.
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, VoidSaleActivity.class);
                    startActivity(intent);
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            } else if (position == 7) {
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, PayByLinkActivity.class);
                    startActivity(intent);
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            } else if (position == 8) {
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, HistoryMenu.class);
                    intent.putExtra("OptionsType","History");
                    startActivity(intent);
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            } else if (position == 9) {
                if (isMerchantAuthenticated()) {
                    intent = new Intent(MenuView.this, HistorySummaryView.class);
                    intent.putExtra("OptionsType","Summary");
                    startActivity(intent);
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            }
            else if (position == 10) {
                if (isMerchantAuthenticated()) {
                    // A local intent is enough here because no dialog reads it later.
                    Intent i=new Intent(MenuView.this,ChangePasswordView.class);
                    startActivity(i);
                } else {
                    Constants.showDialog(MenuView.this, "SDK List", "you have to login first.");
                }
            }else if (position == 11) {

                Intent i=new Intent(MenuView.this,NFCCardActivity.class);
                startActivity(i);

            }
            else if (position == 12) {

                Intent i=new Intent(MenuView.this,DeviceInfoActivity.class);
                startActivity(i);

            }
        });

        Logs.v("MSWIPE_SDK", "rrd*************************", true, true);
    }

    /**
     * Returns true only when the stored reference id has at least one character; the session token
     * is not consulted.
     */
    public boolean isMerchantAuthenticated() {
        return AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId().length() != 0 && AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId().length() != 0;
    }

    // --------------------------- UI EVENT METHODS ---------------------------
    public void promptMerchantRelogin() {
        // Confirmation dialog: ok starts the pending intent, no logs the merchant out and leaves
        // the user on the menu.
        final Dialog dialog = Constants.showDialog(MenuView.this, "SDK List", "Merchant authenticated, please select \"ok\" to continue or \"no\" to relogin again.", Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION, "ok", "no");
        Button btnYes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            // getComponent is set here because every intent in this class is built with an
            // explicit activity class.
            if (!intent.getComponent().getClassName().equals(LoginView.class.getName())) {

                startActivity(intent);
            }
        });
        Button btnNo = (Button) dialog.findViewById(R.id.customdlg_BTN_no);
        btnNo.setOnClickListener(v -> {
            // After this, isMerchantAuthenticated returns false, so the next tap on a gated option
            // shows the login-first dialog.
            clearDeviceCache();
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setReferenceId("");
            AppSharedPrefrences.getAppSharedPrefrencesInstace().setSessionToken("");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Empties the stored reference id and session token, then removes the app cache directory with
     * its contents.
     */
    public void clearDeviceCache() {
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setReferenceId("");
        AppSharedPrefrences.getAppSharedPrefrencesInstace().setSessionToken("");
        deleteCache(MenuView.this);
    }

    /**
     * Any exception is swallowed, so a failed deletion can leave part of the cache behind without
     * notice. deleteDir also deletes the cache directory itself, not only its contents.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Recurses depth first so children are removed before their directory, since File.delete fails
     * on a non-empty directory. A file is deleted; the first entry that cannot be deleted stops the
     * walk with false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // File.list returns null when the directory cannot be read; requireNonNull then
            // throws, and deleteCache catches it.
            for (int i = 0; i < Objects.requireNonNull(children).length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else return dir != null && dir.isFile() && dir.delete();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    // --------------------------- DATA BINDING METHODS ---------------------------

    /**
     * This class provides adapter class for menuview listView
     */
    public static class MenuViewAdapter extends BaseAdapter {
        String[] listData;
        Context context;

        public MenuViewAdapter(Context context, String[] listData) {
            this.listData = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            return listData.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click listener relies on position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when scrolled; the label is reset on every call so a recycled row
            // shows the label for its new position.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.view_menulstitem, null);
            }
            final TextView txtItem = (TextView) convertView.findViewById(R.id.menuview_lsttext);
            txtItem.setText(listData[position]);
            return convertView;
        }
    }

    // --------------------------- HELPER METHODS ---------------------------
    private void requestPermissions() {
        // Runtime permission prompts exist only from Android 6.0 (API 23); older versions grant
        // these at install time.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                List<String> listPermissionsNeeded = new ArrayList<>();

                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                // The results return to onRequestPermissionsResult with request code 1001.
                requestPermissions(listPermissionsNeeded.toArray(new String[0]), 1001);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {


            for (int i = 0; i < grantResults.length; i++) {
            }


        } catch (Exception e) {
            // no handle
        }
    }


}
