/*
 * Shows one preauth record from the host activity's lookup list, picked by the index the fragment
 * was built with. On next it sends that record to the SDK's processPreauthVoidTransaction with the
 * session values from AppSharedPrefrences. A progress dialog covers the request, and the nested
 * listener closes it and either opens the host's approval screen with the receipt or shows the
 * failure reason. Taps on next closer than two seconds apart are ignored.
 */
package com.zallavan.sdk.demo.view.preauthcompletion.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.PreAuthData;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.customviews.CustomProgressDialog;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionActivity;

/**
 * One preauth's details (the record at the given index of the host's list); next completes it and
 * shows the approval.
 */
public class PreauthCompletionTxtDetailsFragment extends Fragment {

	/**
	 * Set in onAttach; supplies the lookup list, the selected date and the approval screen.
	 */
	PreauthCompletionActivity mPreauthCompletionView = null;
	/**
	 * Index into the host's getPreauthCompletionDataList(), fixed at construction.
	 */
	private final int mIndex;
	private CustomProgressDialog mProgressActivity;
	private long lastRequestTime = 0;

	public PreauthCompletionTxtDetailsFragment(int index) {
		mIndex = index;
	}

	/**
	 * The framework recreates fragments through a no-argument constructor; such an instance reads
	 * index 0 unless the list check in onCreateView returns first.
	 */
	public PreauthCompletionTxtDetailsFragment() {
		this(0);
	}

	/**
	 * A host of any other activity class fails this cast.
	 */
	@Override
	public void onAttach(Activity activity) {
		mPreauthCompletionView = (PreauthCompletionActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voidsale_txtdetailsview, container, false);
		// Restored after a recreation, the host has no lookup list yet and opens the amount screen.
		if (mPreauthCompletionView.getPreauthCompletionDataList() == null)
			return view;
		// get throws if the index is past the end of the list.
		final PreAuthData data = mPreauthCompletionView.getPreauthCompletionDataList().get(mIndex);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_TxDateTime)).setText(data.trxDate);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_last4digits)).setText(data.cardLastFourDigits);
		((TextView) view.findViewById(R.id.creditsale_LBL_Amtprefix)).setText(ApplicationData.mCurrency);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_AmtRs)).setText(data.trxAmount);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_AuthNo)).setText(data.authNo);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_RRNo)).setText(data.rrNo);
		view.findViewById(R.id.voidsaletxtdetails_BTN_next).setOnClickListener(v -> {
			// Drops a tap within 2000 ms of the last accepted one: a tap 1500 ms later returns
			// here, one 2500 ms later goes through. The first tap always passes because the field
			// starts at 0.
			if (System.currentTimeMillis() - lastRequestTime < 2000)
				return;
			// Stamped before the request, so the two-second window holds even when the request
			// fails.
			lastRequestTime = System.currentTimeMillis();
			// The void's order: lookup date, amount, last four, STAN, voucher, then the invoice.
			MSServiceController.getSharedMSServiceController(mPreauthCompletionView,
					AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction())
					.processPreauthVoidTransaction(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(),
							AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(),
							mPreauthCompletionView.mTransactionData.mSelectedDate, data.trxAmount, data.cardLastFourDigits,
							data.stanNo, data.voucherNo, data.merchantInvoce, new MSServiceResponseListener());
			// Kept in the field so the listener can dismiss this dialog.
			mProgressActivity = new CustomProgressDialog(mPreauthCompletionView, getString(R.string.preauth_completion));
			mProgressActivity.show();
		});
		return view;
	}

	class MSServiceResponseListener implements MSServiceControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore aMSDataStore) {
			if (mProgressActivity != null)
				mProgressActivity.dismiss();
			// The cast expects the preauth void to answer with VoidTransactionResponseData; any
			// other type throws here.
			VoidTransactionResponseData response = (VoidTransactionResponseData) aMSDataStore;
			// On failure the dialog shows the SDK's reason and the details screen stays, so the
			// user can tap next again.
			if (response.getResponseStatus()) {
				mPreauthCompletionView.showScreenApproval(response.getReceiptData());
			} else {
				Constants.showDialog(mPreauthCompletionView, getString(R.string.preauth_completion), response.getResponseFailureReason());
			}
		}
	}
}
