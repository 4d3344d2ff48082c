// Stand-in for the card terminal's pay kernel library (sunmi.paylib), which no registry here
// serves: it hands out the reader, PIN pad, EMV kernel, system and security handles once
// "connected". No EMV cryptography; see com.sunmi.pay.hardware.aidlv2.* for what each handle does.
package sunmi.paylib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2;
import com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;
import com.sunmi.pay.hardware.aidlv2.security.SecurityOptV2;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;

public class SunmiPayKernel {
    private static SunmiPayKernel instance;

    public EMVOptV2 mEMVOptV2;
    public BasicOptV2 mBasicOptV2;
    public PinPadOptV2 mPinPadOptV2;
    public ReadCardOptV2 mReadCardOptV2;
    public SecurityOptV2 mSecurityOptV2;
    private ConnectCallback callback;

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public static SunmiPayKernel getInstance() {
        if (instance == null) {
            instance = new SunmiPayKernel();
        }
        return instance;
    }

    /** Connects: the handles are made and the callback hears it on the main thread. */
    public void initPaySDK(Context context, ConnectCallback connectCallback) {
        callback = connectCallback;
        mEMVOptV2 = new EMVOptV2();
        mBasicOptV2 = new BasicOptV2();
        mPinPadOptV2 = new PinPadOptV2();
        mReadCardOptV2 = new ReadCardOptV2();
        mSecurityOptV2 = new SecurityOptV2();
        new Handler(Looper.getMainLooper()).post(connectCallback::onConnectPaySDK);
    }

    public void destroyPaySDK() {
        mEMVOptV2 = null;
        mBasicOptV2 = null;
        mPinPadOptV2 = null;
        mReadCardOptV2 = null;
        mSecurityOptV2 = null;
        if (callback != null) {
            callback.onDisconnectPaySDK();
        }
    }
}
