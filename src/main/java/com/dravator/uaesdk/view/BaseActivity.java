/*
 * Base screen for the SDK's activities. On create it stores the shared AppConfig instance in the
 * public session field and sets the window title according to whether login is required. On start
 * it looks up the two top-bar layouts so subclasses can use them. Subclasses must set their
 * content view before onStart runs, or both lookups return null.
 */
package com.dravator.uaesdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.customviews.SDKProcessingDialog;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;

public class BaseActivity extends Activity {
    public AppConfig session = null;
    public boolean enabled = true;
    public boolean enableActivityAnimations = true;
    public LinearLayout topbarMenuLayout = null;
    public LinearLayout topbarCancelLayout = null;
    private LinearLayout topbarLayout = null;
    public boolean paused = false;
    private SDKProcessingDialog loadingDialog = null;
    private BroadcastReceiver receiver = null;
    public boolean finishing = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = AppConfig.getInstance();

        if (SessionPrefs.isLoginRequired())
            setTitle(getString(R.string.app_name_live));
        else
            setTitle(getString(R.string.app_name_labs));
    }

    protected void onStart() {
        topbarMenuLayout = ((LinearLayout) findViewById(R.id.topbar_LNR_topbar_menu));
        topbarCancelLayout = ((LinearLayout) findViewById(R.id.topbar_LNR_topbar_cancel));

        // The top-bar fields are filled before super.onStart, so they are already set while the
        // rest of the start sequence runs.
        super.onStart();
    }


}
