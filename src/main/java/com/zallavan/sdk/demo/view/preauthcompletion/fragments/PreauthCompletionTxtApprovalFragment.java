/*
 * Shows the approval screen at the end of a preauth completion. It has a next button that returns
 * control to the host activity and a print row that sends the receipt to a bound local printer
 * service. The fragment binds to the service in onStart and unbinds in onStop. When the connection
 * is made, it registers an inner listener whose callbacks keep the print row enabled, show dialogs
 * or toasts, and cancel the activity's EMV task in some states. A pending-print flag starts true,
 * so the first CONNECTED report prints the receipt without a tap. The listener is created in
 * onCreateView, which runs before onStart, so it exists by the time the service connects.
 */
package com.zallavan.sdk.demo.view.preauthcompletion.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.data.ReceiptData;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterServiceListner;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionActivity;

public class PreauthCompletionTxtApprovalFragment extends Fragment {

    Context mContext;
    String title = "";
    /**
     * Stays null until onServiceConnected delivers the binder, and is cleared again on disconnect,
     * so isBound alone does not show that the service can be used.
     */
    MswipePrinterService mPrinterConnectionService;
    RelativeLayout mRLTPrint = null;
    PreauthCompletionActivity mPreauthCompletionApprovalView = null;
    ApplicationData applicationData = null;
    /**
     * Set right after bindService is called, whatever that call returns.
     */
    boolean isBound = false;
    boolean isDeviceConnecting = false;
    boolean isonPrinterOperationEnd = false;
    /**
     * Supplied only through the one-argument constructor; with the empty constructor it stays
     * null.
     */
    ReceiptData mReceiptDataModel = null;

    MswipePrinterServiceListner printerListner;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // This is called when the connection with the service has been
                // established, giving us the service object we can use to
                // interact with the service. The service is local, so its
                // IBinder can be cast to the concrete binder class.
                MswipePrinterService.LocalBinder mLocalBinder = (MswipePrinterService.LocalBinder) service;
                // The listener is registered again on each connection, so the service gets the
                // current listener after every rebind.
                mPrinterConnectionService = mLocalBinder.getService();
                mPrinterConnectionService.setPrinterListner(printerListner);
            } catch (Exception e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mPrinterConnectionService = null;
        }
    };

    public PreauthCompletionTxtApprovalFragment() {
    }

    public PreauthCompletionTxtApprovalFragment(ReceiptData recieptdatamodel) {
        mReceiptDataModel = recieptdatamodel;
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        // The host must be a PreauthCompletionActivity; any other activity makes this cast throw
        // ClassCastException while attaching.
        mPreauthCompletionApprovalView = (PreauthCompletionActivity) mContext;
        applicationData = ApplicationData.getApplicationDataSharedInstance();

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.preauthcompletion_txtapprovalview, container, false);

        initViews(view);
        printerListner = new PrinterServiceListner();
        // Used as the title of every printer dialog shown by the listener.
        title = getString(R.string.preauth_completion);
        return view;
    }

    public void initViews(View view) {
        try {
            // Keeps the soft keyboard hidden when the screen opens; any failure here is swallowed
            // so view setup continues.
            mPreauthCompletionApprovalView.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
        }

        mPreauthCompletionApprovalView.setChangeTopbarColor();

        ImageButton btnTxNext = (ImageButton) view
                .findViewById(R.id.preauthcompletion_approvalview_BTN_next);
        btnTxNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPreauthCompletionApprovalView.doneWithCreditSale();

            }
        });

        mRLTPrint = (RelativeLayout) view.findViewById(R.id.preauthcompletion_approvalview_RLT_print);
        // The preference sets only the initial visibility. The service is bound whatever the
        // preference says, and each printer callback below makes the row visible again.
        if(AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrinterSupportRequired()) {
            mRLTPrint.setVisibility(View.VISIBLE);
        } else {
            mRLTPrint.setVisibility(View.GONE);
        }

        mRLTPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrintButtonclick();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding follows the visible lifetime: each onStart binds again, and each onStop releases
        // the connection.
        doBindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        doUnbindService();
    }

    void doBindService() {
        // The activity binds rather than the fragment, and BIND_AUTO_CREATE starts the service if
        // it is not already running.
        mPreauthCompletionApprovalView.bindService(new Intent(mPreauthCompletionApprovalView, MswipePrinterService.class), mConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
    }

    void doUnbindService() {
        // The guard avoids a second unbind of the same connection, which Android rejects with
        // IllegalArgumentException.
        if (isBound) {
            // Detach our existing connection.
            mPreauthCompletionApprovalView.unbindService(mConnection);
            isBound = false;
        }
    }

    /**
     * The receipt is queued when the screen opens, so the first CONNECTED prints it. Later the flag
     * is set by a print requested before the service is delivered, and cleared when the printer
     * reports CONNECTED.
     */
    boolean isPrintRequestInQue = true;

    public void printReceipt() {
        // Both checks are needed because bindService returns at once, while the service object
        // only arrives later in onServiceConnected.
        if (isBound && mPrinterConnectionService != null) {
            mPrinterConnectionService.printSunmiCardSaleReceipt(mPreauthCompletionApprovalView,
                    mReceiptDataModel, null, false, false, false);
        } else {
            // For example, a tap before the binder is delivered sets the flag and binds. On the
            // later CONNECTED report the flag is cleared and printReceipt runs again, now with the
            // service set, because the listener is only registered after the service field is
            // assigned.
            isPrintRequestInQue = true;
            doBindService();
        }
    }

    private void onPrintButtonclick() {
        printReceipt();
    }

    /**
     * Receives printer service events. Every branch that changes state makes the print row visible
     * and enabled again, so the user can retry after any outcome.
     */
    class PrinterServiceListner extends MswipePrinterServiceListner {
        @Override
        public void onRegisterd() {
            super.onRegisterd();

        }

        @Override
        public void onUnRegisterd() {
            super.onUnRegisterd();
        }

        @Override
        public void onPrinterStateChanged(PRINTER_STATE state) {
            super.onPrinterStateChanged(state);
            // While the service waits for the printer, an info dialog is shown whose only button
            // closes it.
            if (state == PRINTER_STATE.WAITINGFORCONNECTION) {
                mRLTPrint.setVisibility(View.VISIBLE);
                mRLTPrint.setEnabled(true);
                final Dialog dialog = Constants.showDialog(mPreauthCompletionApprovalView, title, getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting), Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                Button yes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (state == PRINTER_STATE.CONNECTED) {
                mRLTPrint.setVisibility(View.VISIBLE);
                mRLTPrint.setEnabled(true);
                // On connection, an EMV task that is still running is cancelled with interruption
                // if its type is backbutton or onlinesubmit. A task that is absent or already
                // finished is left alone.
                if ((mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")
                        || mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))
                        && mPreauthCompletionApprovalView.mEMVProcessTask != null && mPreauthCompletionApprovalView.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mPreauthCompletionApprovalView.mEMVProcessTask.cancel(true);
                }


                // Once connected, a print is issued only if one was queued (the receipt queued
                // at opening, or a request made before the service was delivered). The queued
                // flag is cleared first, so a reconnect does not print the receipt again.
                if (isPrintRequestInQue) {
                    isPrintRequestInQue = false;
                    onPrintButtonclick();
                }
            } else if (state == PRINTER_STATE.DISCONNECTED) {
                mRLTPrint.setVisibility(View.VISIBLE);
                mRLTPrint.setEnabled(true);
                isDeviceConnecting = false;
                // Disconnection cancels the running EMV task for the same two types and also for
                // stopbluetooth.
                if ((mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton") ||
                        (mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))
                        || (mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")))
                        && mPreauthCompletionApprovalView.mEMVProcessTask != null && mPreauthCompletionApprovalView.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mPreauthCompletionApprovalView.mEMVProcessTask.cancel(true);
                }

            } else if (state == PRINTER_STATE.PRINTING) {
                // Nothing to do while printing.
            }
        }

        @Override
        public void onPrinterConnectionError(PRINTER_CONNECTION_ERROR state) {
            super.onPrinterConnectionError(state);
            String msg = "";
            mRLTPrint.setVisibility(View.VISIBLE);
            mRLTPrint.setEnabled(true);
            isDeviceConnecting = false;
            // Only UNKNOWN and CONNECTING fill msg and lead to the dialog below.
            // PRINTING_IN_PROGRESS only shows a toast, and any other error leaves msg empty and
            // shows nothing.
            if (state == PRINTER_CONNECTION_ERROR.UNKNOWN)
                msg = getString(R.string.unable_to_connect_to_the_bluetooth_printer);
            else if (state == PRINTER_CONNECTION_ERROR.CONNECTING)
                msg = getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
            else if (state == PRINTER_CONNECTION_ERROR.PRINTING_IN_PROGRESS) {
                // The toast is posted to the main looper so it is shown on the UI thread whatever
                // thread delivers this callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mPreauthCompletionApprovalView, getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (msg.length() > 0)
                Constants.showDialog(mPreauthCompletionApprovalView, title, msg);
        }


        @Override
        public void onReturnPrinterResult(PrinterResult printerResult) {
            String msg = "";
            mRLTPrint.setVisibility(View.VISIBLE);
            mRLTPrint.setEnabled(true);

            // A result not listed here leaves msg empty, and the dialog below is still shown with
            // no text.
            if (printerResult == PrinterResult.SUCCESS)
                msg = getString(R.string.printer_command_success);
            else if (printerResult == PrinterResult.NO_PAPER)
                msg = getString(R.string.no_paper);
            else if (printerResult == PrinterResult.WRONG_CMD)
                msg = getString(R.string.wrong_printer_cmd);
            else if (printerResult == PrinterResult.OVERHEAT)
                msg = getString(R.string.printer_overheat);
            Constants.showDialog(mPreauthCompletionApprovalView, title, msg);
        }

        @Override
        public void onPrinterOperationEnd() {
            // Records that the service reported the end of a printer operation.
            isonPrinterOperationEnd = true;
        }

        @Override
        public void onBatteryLow(BatteryStatus batteryStatus) {
            String msg = "";
            if (batteryStatus == BatteryStatus.LOW)
                msg = getString(R.string.printer_battery_low);
            else if (batteryStatus == BatteryStatus.CRITICALLY_LOW)
                msg = getString(R.string.printer_battery_critically_low);

            // A failure while showing the dialog is printed to the log instead of thrown, so the
            // callback returns normally.
            try {
                Constants.showDialog(mPreauthCompletionApprovalView, title, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Error errorState) {
            String msg = "";

            // The EMV task is cancelled before the message is built, using the same type and
            // status rules as on connection.
            if ((mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")
                    || mPreauthCompletionApprovalView.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit"))
                    && mPreauthCompletionApprovalView.mEMVProcessTask != null
                    && mPreauthCompletionApprovalView.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                mPreauthCompletionApprovalView.mEMVProcessTask.cancel(true);
            }

            // An error value not listed leaves msg empty, and the dialog is still shown.
            if (errorState == Error.UNKNOWN)
                msg = getString(R.string.printer_unknown_error);
            else if (errorState == Error.CMD_NOT_AVAILABLE)
                msg = getString(R.string.printer_command_not_available);
            else if (errorState == Error.TIMEOUT)
                msg = getString(R.string.printer_device_no_response);
            else if (errorState == Error.DEVICE_BUSY)
                msg = getString(R.string.printer_device_busy);
            else if (errorState == Error.INPUT_OUT_OF_RANGE)
                msg = getString(R.string.printer_out_of_range);
            else if (errorState == Error.INPUT_INVALID)
                msg = getString(R.string.printer_input_invalid);
            else if (errorState == Error.CRC_ERROR)
                msg = getString(R.string.printer_crc_error);
            else if (errorState == Error.COMM_LINK_UNINITIALIZED)
                msg = getString(R.string.printer_comm_link_uninitialized);

            try {
                Constants.showDialog(mPreauthCompletionApprovalView, title, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The print row is re-enabled after the dialog, so a retry is possible after any
            // error.
            mRLTPrint.setVisibility(View.VISIBLE);
            mRLTPrint.setEnabled(true);
        }
    }

}
