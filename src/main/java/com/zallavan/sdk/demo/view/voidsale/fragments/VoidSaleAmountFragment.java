/*
 * Collects the amount, the card's last four digits and, in one mode, a STAN and invoice number for
 * a void sale, checks them, and asks the SDK service controller for the matching card sale. Inputs
 * are read from and written back to the host VoidSaleActivity's shared transaction data, so
 * onAttach must run before the views are built. One of three lookups is chosen from the activity's
 * mode flags. The response listener either copies the returned sale into that shared data and
 * moves the activity to the details screen, or shows the server's failure reason. A timestamp
 * limits how often taps on submit send a request.
 */
package com.zallavan.sdk.demo.view.voidsale.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.TransactionDetailsResponseData;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.customviews.CustomProgressDialog;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleActivity;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleEnum;

import java.util.Calendar;

/**
 * Screen state lives mostly in the host activity, so this fragment can be rebuilt and still show
 * the values entered earlier.
 */
public class VoidSaleAmountFragment extends Fragment {

    View viewamount;
    Context mContext;
    private CustomProgressDialog mProgressActivity;
    VoidSaleActivity mVoidsaleInputDetailsView = null;
    ApplicationData applicationData = null;
    private EditText mTxtVoidSaleAmt = null;
    private EditText mTxtLast4Digits = null;
    private EditText mTxtStanNum = null;
    private EditText mTxtInvoiceNum = null;
    private ImageButton mImageButtonSubmit = null;

    /**
     * Time in milliseconds of the last submit tap that passed validation. It starts at 0, so the
     * first tap always passes the two-second check.
     */
    private long lastRequestTime = 0;

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to VoidSaleActivity, so attaching this fragment to any other activity
        // throws ClassCastException.
        mContext = activity;
        mVoidsaleInputDetailsView = (VoidSaleActivity) mContext;
        applicationData = ApplicationData.getApplicationDataSharedInstance();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewamount = inflater.inflate(R.layout.voidsale_amountview, container,
                false);

        // initViews must run first: setVoidSaleData writes into the EditText fields that initViews
        // assigns.
        initViews(viewamount);

        setVoidSaleData();
        return viewamount;
    }

    /**
     * Refills the inputs from the activity's data when the screen is shown again. An amount of
     * "0.00" counts as not yet entered. Each field is assumed non-null, because length() and
     * equalsIgnoreCase would throw on null.
     */
    private void setVoidSaleData() {
        if (!mVoidsaleInputDetailsView.mTransactionData.mBaseAmount
                .equalsIgnoreCase("0.00")) {
            mTxtVoidSaleAmt
                    .setText(mVoidsaleInputDetailsView.mTransactionData.mBaseAmount);
        }

        if (mVoidsaleInputDetailsView.mTransactionData.mLast4Digits.length() > 0) {
            mTxtLast4Digits
                    .setText(mVoidsaleInputDetailsView.mTransactionData.mLast4Digits);
        }

        if(mVoidsaleInputDetailsView.mtpStanNumber.length() > 0)
        {
            mTxtStanNum
                    .setText(mVoidsaleInputDetailsView.mtpStanNumber);
        }

        if(mVoidsaleInputDetailsView.mtpInvoiceNumber.length() > 0)
        {
            mTxtInvoiceNum
                    .setText(mVoidsaleInputDetailsView.mtpInvoiceNumber);
        }
    }

    public void initViews(View view) {
        // Stores today's date as year-month-day with no zero padding. Calendar.MONTH is
        // zero-based, so month index 2 becomes 3, and day 5 gives a string ending in "-3-5".
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        mVoidsaleInputDetailsView.mTransactionData.mSelectedDate = year + "-"
                + (month + 1) + "-" + day;

        mTxtVoidSaleAmt = (EditText) view
                .findViewById(R.id.voidsaleinputdetailsview_TXT_amount);

        mTxtLast4Digits = (EditText) view
                .findViewById(R.id.voidsaleinputdetailsview_TXT_last4digits);

        mTxtStanNum = (EditText) view
                .findViewById(R.id.voidsaleinputdetailsview_TXT_stan_no);

        mTxtInvoiceNum = (EditText) view
                .findViewById(R.id.voidsaleinputdetailsview_TXT_invoice_num);

        // STAN and invoice fields are made visible only in this mode. Otherwise they keep whatever
        // visibility the layout gives them.
        if(mVoidsaleInputDetailsView.mIsVoidWithInvoiceORStan)
        {
            mTxtStanNum.setVisibility(View.VISIBLE);
            mTxtInvoiceNum.setVisibility(View.VISIBLE);
        }

        mImageButtonSubmit = (ImageButton) view
                .findViewById(R.id.voidsaleinputdetailsview_BTN_next);

        mImageButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are stripped before parsing, so "1,250.50" becomes 1250.5. Text that
                // cannot be parsed is caught and leaves 0.00, which the check below rejects.
                double miAmountDisplay = 0.00;
                try {
                    if (mTxtVoidSaleAmt.getText().toString().length() > 0) {
                        miAmountDisplay = Double
                                .parseDouble(removeChar(mTxtVoidSaleAmt
                                        .getText().toString(), ','));
                    }
                } catch (Exception e) {
                }

                // Any amount under 1, such as "0.50", stops here with a dialog that names
                // ApplicationData.mCurrency.
                if (miAmountDisplay < 1) {

                    Constants.showDialog(
                            mVoidsaleInputDetailsView,
                            getString(R.string.void_sale),
                            String.format(
                                    getString(R.string.voidsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
                                    ApplicationData.mCurrency));
                    return;
                } else if (mTxtLast4Digits.getText().toString().trim().length() < 4) {
                    Constants
                            .showDialog(
                                    mVoidsaleInputDetailsView,
                                    getString(R.string.void_sale),
                                    getString(R.string.voidsaleamountfragment_invalid_last_4_digits));
                    mTxtLast4Digits.requestFocus();
                    return;
                }
                 // The request is refused only when both STAN and invoice are blank. Either one
                 // alone is enough.
                 if(mVoidsaleInputDetailsView.mIsVoidWithInvoiceORStan&&(mTxtStanNum.getText().toString().trim().length() == 0
                && mTxtInvoiceNum.getText().toString().trim().length() == 0))
                {
                    Constants
                            .showDialog(
                                    mVoidsaleInputDetailsView,
                                    getString(R.string.void_sale),
                                    getString(R.string.voidsaleamountfragment_enter_stan_id_and_invoice));
                    mTxtStanNum.requestFocus();
                    return;
                 }
                // The comma-free text is stored, not the parsed double, so "1,250.50" is sent as
                // "1250.50". Last four digits, STAN and invoice are stored untrimmed.
                mVoidsaleInputDetailsView.mTransactionData.mBaseAmount = removeChar(
                        mTxtVoidSaleAmt.getText().toString(), ',');
                mVoidsaleInputDetailsView.mTransactionData.mLast4Digits = mTxtLast4Digits
                        .getText().toString();

                mVoidsaleInputDetailsView.mtpStanNumber = mTxtStanNum
                        .getText().toString();

                mVoidsaleInputDetailsView.mtpInvoiceNumber = mTxtInvoiceNum
                        .getText().toString();

                try {
                    ApplicationData applicationData = VoidSaleAmountFragment.this.applicationData;
                    // The production-or-test choice comes from the preferences on every tap, so a
                    // change there applies to the next request.
                    MSServiceController msServiceController = MSServiceController
                            .getSharedMSServiceController(
                                    mVoidsaleInputDetailsView,
                                    AppSharedPrefrences
                                            .getAppSharedPrefrencesInstace()
                                            .isGatewayProduction());
                    // Skip the request if the last one was sent less than two seconds ago
                    if (System.currentTimeMillis() - lastRequestTime >= 2000) {
                        // The OTP flag is tested first. If both mode flags are set, the OTP lookup
                        // runs and the STAN and invoice are not sent.
                        if (mVoidsaleInputDetailsView.mIsVoidWithOTp) {
                            msServiceController
                                    .getCardSaleTrxDetailsForOTP(
                                            AppSharedPrefrences
                                                    .getAppSharedPrefrencesInstace()
                                                    .getReferenceId(),
                                            AppSharedPrefrences
                                                    .getAppSharedPrefrencesInstace()
                                                    .getSessionToken(),
                                            mVoidsaleInputDetailsView.mTransactionData.mSelectedDate,
                                            mVoidsaleInputDetailsView.mTransactionData.mBaseAmount,
                                            mVoidsaleInputDetailsView.mTransactionData.mLast4Digits,
                                            new MSServiceResponseListener());
                        }
                        else if(mVoidsaleInputDetailsView.mIsVoidWithInvoiceORStan)
                        {
                            // Only this lookup also sends the STAN and invoice number. All three
                            // lookups share the reference id, session token, date, amount and last
                            // four digits.
                            msServiceController
                                    .getCardSaleTrxDetailsForInvoiceID(
                                            AppSharedPrefrences
                                                    .getAppSharedPrefrencesInstace()
                                                    .getReferenceId(),
                                            AppSharedPrefrences
                                                    .getAppSharedPrefrencesInstace()
                                                    .getSessionToken(),
                                            mVoidsaleInputDetailsView.mTransactionData.mSelectedDate,
                                            mVoidsaleInputDetailsView.mTransactionData.mBaseAmount,
                                            mVoidsaleInputDetailsView.mTransactionData.mLast4Digits,mVoidsaleInputDetailsView.mtpStanNumber,mVoidsaleInputDetailsView.mtpInvoiceNumber,
                                            new MSServiceResponseListener());
                        }
                        else {
                            msServiceController
                                    .getCardSaleTrxDetails(
                                            AppSharedPrefrences
                                                    .getAppSharedPrefrencesInstace()
                                                    .getReferenceId(),
                                            AppSharedPrefrences
                                                    .getAppSharedPrefrencesInstace()
                                                    .getSessionToken(),
                                            mVoidsaleInputDetailsView.mTransactionData.mSelectedDate,
                                            mVoidsaleInputDetailsView.mTransactionData.mBaseAmount,
                                            mVoidsaleInputDetailsView.mTransactionData.mLast4Digits,
                                            new MSServiceResponseListener());
                        }
                        // The progress dialog is created only when a request went out.
                        // MSServiceResponseListener dismisses it when the response arrives.
                        mProgressActivity = new CustomProgressDialog(
                                mVoidsaleInputDetailsView,
                                getString(R.string.void_sale));
                        mProgressActivity.show();
                    }
                    // The time is recorded whether or not a request was sent, so each tap restarts
                    // the window. Taps at 0, 1500 and 3000 ms send only the first, because each
                    // later gap to the previous tap is under 2000 ms.
                    lastRequestTime = System.currentTimeMillis();
                } catch (Exception e) {
                    // Any exception from getting the controller or starting a lookup ends here
                    // with a generic failure dialog. If it came before the progress dialog was
                    // created, no progress dialog is left open.
                    Constants
                            .showDialog(
                            mVoidsaleInputDetailsView,
                                    getString(R.string.void_transaction),
                                    getString(R.string.voidsaleamountfragment_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
                }
            }
        });
    }

    /**
     * Builds a new string by copying every character except each occurrence of c. "1,000,000" with
     * ',' gives "1000000", an empty string gives an empty string, and a null s throws
     * NullPointerException.
     */
    public String removeChar(String s, char c) {
        String r = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c)
                r += s.charAt(i);
        }
        return r;
    }

    /**
     * Inner (non-static) class, so it reads the fragment's progress dialog and its host activity
     * when the response arrives.
     */
    class MSServiceResponseListener implements
            MSServiceControllerResponseListener {

        @Override
        public void onReponseData(MSDataStore aMSDataStore) {

            // The null check is there because the listener can run when no progress dialog has
            // been assigned.
            if (mProgressActivity != null)
                mProgressActivity.dismiss();

            // The cast assumes every lookup above reports a TransactionDetailsResponseData. Any
            // other MSDataStore would throw ClassCastException.
            TransactionDetailsResponseData transactionDetailsResponseData = (TransactionDetailsResponseData) aMSDataStore;
            if (transactionDetailsResponseData.getResponseStatus()) {

                // Server values replace the shared transaction data, including the amount and last
                // four digits the user typed, so the next screen shows the sale as recorded.
                mVoidsaleInputDetailsView.mTransactionData.mDate = transactionDetailsResponseData
                        .getTrxDate();
                mVoidsaleInputDetailsView.mTransactionData.mStandId = transactionDetailsResponseData
                        .getStanNo();
                mVoidsaleInputDetailsView.mTransactionData.mVoucherNo = transactionDetailsResponseData
                        .getVoucherNo();
                mVoidsaleInputDetailsView.mTransactionData.mLast4Digits = transactionDetailsResponseData
                        .getCardLastFourDigits();
                mVoidsaleInputDetailsView.mTransactionData.mBaseAmount = transactionDetailsResponseData
                        .getTrxAmount();
                mVoidsaleInputDetailsView.mTransactionData.mAuthCode = transactionDetailsResponseData
                        .getAuthNo();
                mVoidsaleInputDetailsView.mTransactionData.mRRNo = transactionDetailsResponseData
                        .getRRNo();

                mVoidsaleInputDetailsView.mTransactionData.mInvoiceNo = transactionDetailsResponseData
                        .getInvoiceNo();


                // Moves to the details screen, which works from the mTransactionData just filled
                // in.
                mVoidsaleInputDetailsView
                        .showScreen(VoidSaleEnum.VoidSaleScreens.VoidSaleScreens_TXT_DETAILS);
            } else {
                // On failure the user stays on this screen with the inputs kept, and the dialog
                // shows the server's failure reason.
                final Dialog dialog = Constants
                        .showDialog(
                        mVoidsaleInputDetailsView,
                                getString(R.string.void_sale),
                                transactionDetailsResponseData
                                        .getResponseFailureReason(),
                                Constants.CUSTOM_DLG_TYPE.CUSTOM_DLG_TYPE_RETURN_DLG_INFO);
                final Button yes = (Button) dialog
                        .findViewById(R.id.customdlg_BTN_yes);
                // The yes button only closes the dialog, leaving the fields ready to correct and
                // submit again.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }

    }

}
