package com.mypinpad.openmpos.terminal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the external contactless-payment app that MSAARHandlerActivity starts for CPoC (its
 * packages app.openmpos.mswipe.spoc / app.openmpos.utap.mpin are another program). It answers the
 * two requests the handler sends: "register" with a registration payload, and "transaction". A
 * request it does not know, or a registration without payload, is refused.
 */
public class RootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("action");
        String data = getIntent().getStringExtra("data");
        boolean ok = "transaction".equals(action) || ("register".equals(action) && data != null && data.length() > 0);
        setResult(ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
