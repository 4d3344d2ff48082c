/*
 * Shows the approval screen for a voided card sale and lets the user either finish or print a void
 * receipt. The labels are filled from the transaction data held by the host VoidSaleActivity. From
 * onStart to onStop the fragment stays bound to MswipePrinterService, and once the service is
 * delivered it registers a PrinterServiceListner with it. A print call goes straight to the
 * service when it is available; otherwise it is queued and sent when the listener reports
 * CONNECTED. The listener's callbacks keep the print area shown and enabled and report printer
 * results and errors in dialogs. On some states they also cancel the activity's unfinished EMV
 * task.
 */
package com.zallavan.sdk.demo.view.voidsale.fragments;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.data.ReceiptData;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterService;
import com.zallavan.sdk.demo.Manager.services.MswipePrinterServiceListner;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleActivity;

/**
 * Works only inside VoidSaleActivity, since onAttach casts the host activity to it and initViews
 * reads that activity's transaction data.
 */
public class VoidSaleTxtApprovalFragment extends Fragment{
    Context mContext;
    VoidSaleActivity mVoidsaleInputDetailsView=null;
    ApplicationData applicationData = null;
    RelativeLayout mRLTPrint = null;
    MswipePrinterService mPrinterConnectionService;
    String title ="";
    boolean isBound = false;
    boolean isDeviceConnecting = false;
    boolean isonPrinterOperationEnd = false;
    /**
     * The no-argument constructor keeps this empty default, and the other constructor replaces it
     * with the caller's object. printReceipt writes saleType and isPinVarifed into whichever
     * object is held.
     */
    ReceiptData mReceiptDataModel = new ReceiptData();
    MswipePrinterServiceListner printerListner;


    /**
     * When Android re-creates a fragment it calls the no-argument constructor, so a receipt passed
     * here is present only in an instance built directly with this constructor.
     */
    public VoidSaleTxtApprovalFragment(ReceiptData recieptdatamodel){
        mReceiptDataModel = recieptdatamodel;
    }

    public VoidSaleTxtApprovalFragment(){
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is created here, before onStart binds, so onServiceConnected always has a
        // non-null listener to register.
        mContext=activity;
        mVoidsaleInputDetailsView= (VoidSaleActivity) mContext;
        applicationData = ApplicationData.getApplicationDataSharedInstance();
        printerListner = new PrinterServiceListner();
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.voidsale_transactionapprovalview, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view){
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        TextView lblTxDateTime = (TextView)view.findViewById(R.id.voidsaletxtdetails_LBL_TxDateTime);
        // Lower-cases the date text as it stands, so mDate must be non-null.
        lblTxDateTime.setText(mVoidsaleInputDetailsView.mTransactionData.mDate.toLowerCase());
        TextView lblTxAmtCurrency = (TextView)view.findViewById(R.id.creditsale_LBL_Amtprefix);
        lblTxAmtCurrency.setText(ApplicationData.mCurrency);
        TextView lblTxAmt = (TextView)view.findViewById(R.id.voidsaletxtdetails_LBL_AmtRs);

        // Prefixes the base amount to show it as a reversal; for example a base amount "250.00" is
        // shown as " - 250.00" after the currency label.
        lblTxAmt.setText(" - "+ mVoidsaleInputDetailsView.mTransactionData.mBaseAmount);


        LinearLayout lbllast4digits=(LinearLayout)view.findViewById(R.id.voidsaletxtdetails_LNR_lbllast4digits);
        // These three rows are forced visible whatever the layout default, so card digits, auth
        // code and RRN always show.
        lbllast4digits.setVisibility(View.VISIBLE);

        LinearLayout lblAuthNo=(LinearLayout)view.findViewById(R.id.voidsaletxtdetails_LNR_lblAuthNo);
        lblAuthNo.setVisibility(View.VISIBLE);

        LinearLayout lblRRno = (LinearLayout)view.findViewById(R.id.voidsaletxtdetails_LNR_lblRRNo);
        lblRRno.setVisibility(View.VISIBLE);

        TextView lblTxcardno = (TextView)view.findViewById(R.id.voidsaletxtdetails_LBL_last4digits);
        lblTxcardno.setText(mVoidsaleInputDetailsView.mTransactionData.mLast4Digits);
        TextView lblAuthNO = (TextView)view.findViewById(R.id.voidsaletxtdetails_LBL_AuthNo);
        lblAuthNO.setText(mVoidsaleInputDetailsView.mTransactionData.mAuthCode);
        TextView lblRRNO = (TextView)view.findViewById(R.id.voidsaletxtdetails_LBL_RRNo);
        lblRRNO.setText(mVoidsaleInputDetailsView.mTransactionData.mRRNo);

        ImageButton btnTxNext =(ImageButton)view.findViewById(R.id.voidsaletxtdetails_BTN_next);

        btnTxNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes "approved" to the activity, which takes over the flow from here; this
                // handler does not print or unbind.
                mVoidsaleInputDetailsView.doneWithCreditSale("approved");
            }
        });
        mRLTPrint = (RelativeLayout) view.findViewById(R.id.voidsaletxtdetails_approvalview_RLT_print);

        // The print area starts visible only when the preference asks for printer support. The
        // listener callbacks below set it visible again whenever the printer reports in.
        if(AppSharedPrefrences.getAppSharedPrefrencesInstace().isPrinterSupportRequired()){
            mRLTPrint.setVisibility(View.VISIBLE);
        }else{
            mRLTPrint.setVisibility(View.GONE);
        }
        // The click handler is set even when the area is hidden, so it works once a callback makes
        // the area visible.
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
        // Binding in onStart and unbinding in onStop ties the service connection to the visible
        // lifetime and rebinds after each restart.
        doBindService();
    }
    @Override
    public void onStop() {
        super.onStop();
        doUnbindService();
    }


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The binder is cast to the service's LocalBinder, so the service must run in this
                // process. Any exception here leaves mPrinterConnectionService unchanged and
                // registers no listener.
                MswipePrinterService.LocalBinder binder = (MswipePrinterService.LocalBinder) service;
                mPrinterConnectionService = binder.getService();
                mPrinterConnectionService.setPrinterListner(printerListner);
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference sends later printReceipt calls down the queued path until the
            // service is delivered again.
            mPrinterConnectionService = null;
        }
    };

    void doBindService() {
        mVoidsaleInputDetailsView.bindService(new Intent(mVoidsaleInputDetailsView, MswipePrinterService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, before onServiceConnected runs. That is why
        // printReceipt also checks the service reference.
        isBound = true;
    }
    void doUnbindService() {
        // The guard keeps onStop from unbinding a connection that is not registered; unbindService
        // throws IllegalArgumentException in that case.
        if (isBound) {
            mVoidsaleInputDetailsView.unbindService(mConnection);
            isBound = false;
        }
    }

    /**
     * The receipt is queued when the screen opens, so the first CONNECTED prints it.
     */
    boolean isPrintRequestInQue =true;

    /**
     * Prints only through a service bound in this fragment. When the service has not been delivered,
     * the print is marked as queued and, if no bind has been requested, a bind is started; the
     * CONNECTED printer state then issues the print.
     */
    public void printReceipt(){
        if(isBound && mPrinterConnectionService != null){
            // These fields are rewritten on every print, so a reprint sends the same void
            // labelling.
            mReceiptDataModel.saleType ="Void";
            mReceiptDataModel.isPinVarifed="false";
            // The activity is the context, the receipt model the data, with a null argument and
            // three false flags as given.
            mPrinterConnectionService.printSunmiCardSaleReceipt(mVoidsaleInputDetailsView,mReceiptDataModel,null,false,false,false);
        }else{
            isPrintRequestInQue = true;
            if(!isBound)
                doBindService();
        }
    }
    private void onPrintButtonclick() {
        printReceipt();
    }

    /**
     * The callbacks touch mRLTPrint and call getString, so they rely on initViews having run and
     * the fragment still being attached.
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
            // Waiting for a connection shows an info dialog whose yes button only dismisses it;
            // the print itself is still left to the CONNECTED state.
            if (state == PRINTER_STATE.WAITINGFORCONNECTION) {
                {
                    mRLTPrint.setVisibility(View.VISIBLE);
                    mRLTPrint.setEnabled(true);
                    String message =getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
                    final Dialog dialog = Constants.showDialog(mVoidsaleInputDetailsView,title, message, Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                    Button yes = (Button) dialog.findViewById(R.id.customdlg_BTN_yes);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            } else if (state == PRINTER_STATE.CONNECTED) {
                mRLTPrint.setVisibility(View.VISIBLE);
                mRLTPrint.setEnabled(true);

                // The activity's EMV task is cancelled, with interruption allowed, only when its
                // task type is "backbutton" or "onlinesubmit" and the task exists and has not
                // finished.
                if (mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")
                        || mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) {
                    if (mVoidsaleInputDetailsView.mEMVProcessTask != null
                            && mVoidsaleInputDetailsView.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mVoidsaleInputDetailsView.mEMVProcessTask.cancel(true);
                    }
                }
                // A receipt is sent only when a print is queued (the receipt queued at opening,
                // or a request made before the service was delivered), so a reconnect does not
                // print it again; the queued flag is cleared only here.
                if(isPrintRequestInQue){
                    isPrintRequestInQue = false;
                    onPrintButtonclick();
                }
            } else if (state == PRINTER_STATE.DISCONNECTED) {
                mRLTPrint.setVisibility(View.VISIBLE);
                mRLTPrint.setEnabled(true);
                // Clears the connecting flag so a later connection attempt starts fresh.
                isDeviceConnecting = false;
                // Unlike CONNECTED, a disconnect also cancels the task when its type is
                // "stopbluetooth".
                if (mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")
                        || mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")
                        || mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("stopbluetooth")) {
                    if (mVoidsaleInputDetailsView.mEMVProcessTask != null
                            && mVoidsaleInputDetailsView.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mVoidsaleInputDetailsView.mEMVProcessTask.cancel(true);
                    }
                }
            } else if (state == PRINTER_STATE.PRINTING) {
            }
        }

        @Override
        public void onPrinterConnectionError(PRINTER_CONNECTION_ERROR state) {
            super.onPrinterConnectionError(state);
            String message = "";
            mRLTPrint.setVisibility(View.VISIBLE);
            mRLTPrint.setEnabled(true);
            isDeviceConnecting = false;
            // UNKNOWN and CONNECTING each set a dialog message. PRINTING_IN_PROGRESS leaves the
            // message empty and shows a toast instead.
            if(state == PRINTER_CONNECTION_ERROR.UNKNOWN){
                message = getString(R.string.unable_to_connect_to_the_bluetooth_printer);
            }else if(state == PRINTER_CONNECTION_ERROR.CONNECTING){
                message = getString(R.string.connecting_to_printer_if_its_taking_longer_than_usual_please_restart_the_printer_and_try_reconnecting);
            }else if(state == PRINTER_CONNECTION_ERROR.PRINTING_IN_PROGRESS){
                // Posting to the main looper shows the toast from the UI thread, whichever thread
                // delivers this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mVoidsaleInputDetailsView, getString(R.string.printing_in_process), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A dialog appears only when a message was set, so PRINTING_IN_PROGRESS and any other
            // error value show no dialog.
            if(message.length()>0)
                Constants.showDialog(mVoidsaleInputDetailsView,title,message);
        }

        @Override
        public void onReturnPrinterResult(PrinterResult printerResult) {
            String message = "";
            mRLTPrint.setVisibility(View.VISIBLE);
            mRLTPrint.setEnabled(true);
            // Maps the four known results to messages. Any other result still opens a dialog, with
            // an empty message.
            if (printerResult == PrinterResult.SUCCESS) {
                message = getString(R.string.printer_command_success);
            } else if (printerResult == PrinterResult.NO_PAPER) {
                message = getString(R.string.no_paper);
            } else if (printerResult == PrinterResult.WRONG_CMD) {
                message = getString(R.string.wrong_printer_cmd);
            } else if (printerResult == PrinterResult.OVERHEAT) {
                message = getString(R.string.printer_overheat);
            }
            Constants.showDialog(mVoidsaleInputDetailsView,title,message);
        }

        @Override
        public void onPrinterOperationEnd() {
            // Records only that the printer operation finished; nothing here resets it.
            isonPrinterOperationEnd = true;
        }

        @Override
        public void onBatteryLow(BatteryStatus batteryStatus) {
            String message = "";
            // Only LOW and CRITICALLY_LOW get text. The try block prints any exception from
            // showing the dialog instead of letting it leave the callback.
            if (batteryStatus == BatteryStatus.LOW) {
                message = getString(R.string.printer_battery_low);
            } else if (batteryStatus == BatteryStatus.CRITICALLY_LOW) {
                message = getString(R.string.printer_battery_critically_low);
            }
            try {
                Constants.showDialog(mVoidsaleInputDetailsView,title,message);
            }catch (Exception ex){ex.printStackTrace();}
        }

        @Override
        public void onError(Error errorState) {
            String message = "";
            // Applies the same EMV task cancellation as the CONNECTED state before the error is
            // mapped to a message.
            if (mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("backbutton")
                    || mVoidsaleInputDetailsView.mstrEMVProcessTaskType.equalsIgnoreCase("onlinesubmit")) {
                if (mVoidsaleInputDetailsView.mEMVProcessTask != null
                        && mVoidsaleInputDetailsView.mEMVProcessTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mVoidsaleInputDetailsView.mEMVProcessTask.cancel(true);
                }
            }
            if (errorState == Error.UNKNOWN) {
                message = getString(R.string.printer_unknown_error);
            } else if (errorState == Error.CMD_NOT_AVAILABLE) {
                message = getString(R.string.printer_command_not_available);
            } else if (errorState == Error.TIMEOUT) {
                message = getString(R.string.printer_device_no_response);
            } else if (errorState == Error.DEVICE_BUSY) {
                message = getString(R.string.printer_device_busy);
            } else if (errorState == Error.INPUT_OUT_OF_RANGE) {
                message = getString(R.string.printer_out_of_range);
            } else if (errorState == Error.INPUT_INVALID) {
                message = getString(R.string.printer_input_invalid);
            } else if (errorState == Error.CRC_ERROR) {
                message = getString(R.string.printer_crc_error);
            } else if (errorState == Error.COMM_LINK_UNINITIALIZED) {
                message = getString(R.string.printer_comm_link_uninitialized);
            }

            // Errors outside the listed values still open a dialog, with an empty message.
            try{
                Constants.showDialog(mVoidsaleInputDetailsView,title,message);
            }catch (Exception ex){ex.printStackTrace();}
            // The print area is shown and enabled again after any error, so the user can retry the
            // print.
            mRLTPrint.setVisibility(View.VISIBLE);
            mRLTPrint.setEnabled(true);
        }
    }

}
