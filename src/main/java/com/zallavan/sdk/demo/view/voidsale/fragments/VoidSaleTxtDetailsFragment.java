/*
 * Fills the shared details layout from the host's TransactionData and, on next, voids the sale in
 * one of two ways. Without OTP, the host's processCardSaleVoid runs at once with an empty OTP.
 * With OTP, the SDK is first asked to send one, and the nested listener prompts for it and passes
 * it on. A progress dialog covers only the OTP request, and taps on next closer than two seconds
 * apart are ignored.
 */
package com.zallavan.sdk.demo.view.voidsale.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.customviews.CustomProgressDialog;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.data.TransactionData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.voidsale.VoidSaleActivity;

/**
 * Shows the sale found for the void and, on next, voids it through the host's processCardSaleVoid.
 * In OTP mode the SDK first sends an OTP, which the user types in.
 */
public class VoidSaleTxtDetailsFragment extends Fragment {

	/**
	 * The host supplies the sale's data, the OTP mode flag and the void call itself.
	 */
	VoidSaleActivity mVoidsaleInputDetailsView = null;
	private CustomProgressDialog mProgressActivity;
	/**
	 * Time of the last accepted tap; the starting value of 0 lets the first tap through.
	 */
	private long lastRequestTime = 0;

	@Override
	public void onAttach(Activity activity) {
		mVoidsaleInputDetailsView = (VoidSaleActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voidsale_txtdetailsview, container, false);
		// Read once when the view is built, so later changes to the host's data show only after
		// the view is recreated.
		TransactionData data = mVoidsaleInputDetailsView.mTransactionData;
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_TxDateTime)).setText(data.mDate);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_last4digits)).setText(data.mLast4Digits);
		((TextView) view.findViewById(R.id.creditsale_LBL_Amtprefix)).setText(ApplicationData.mCurrency);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_AmtRs)).setText(data.mBaseAmount);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_AuthNo)).setText(data.mAuthCode);
		((TextView) view.findViewById(R.id.voidsaletxtdetails_LBL_RRNo)).setText(data.mRRNo);
		view.findViewById(R.id.voidsaletxtdetails_BTN_next).setOnClickListener(v -> {
			// Taps within two seconds of the last one are ignored, as on the amount screen.
			if (System.currentTimeMillis() - lastRequestTime < 2000)
				return;
			// Stamped before branching, so both paths share the same two-second window.
			lastRequestTime = System.currentTimeMillis();
			// Read at tap time, so the host's current mode decides the path.
			if (mVoidsaleInputDetailsView.mIsVoidWithOTp) {
				MSServiceController.getSharedMSServiceController(mVoidsaleInputDetailsView,
						AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction())
						.initiateVoidTransactionWithOTP(AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId(),
								AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken(), new OTPResponseListener());
				// Shown after the request starts; OTPResponseListener dismisses it when the reply
				// arrives.
				mProgressActivity = new CustomProgressDialog(mVoidsaleInputDetailsView, getString(R.string.void_sale));
				mProgressActivity.show();
			} else {
				// This path passes an empty OTP, the same value sent when a user confirms the OTP
				// prompt with nothing typed.
				mVoidsaleInputDetailsView.processCardSaleVoid("");
			}
		});
		return view;
	}

	/**
	 * Once the OTP is sent, asks for it and voids with it.
	 */
	class OTPResponseListener implements MSServiceControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore aMSDataStore) {
			if (mProgressActivity != null)
				mProgressActivity.dismiss();
			// A failed OTP request shows the SDK's reason and stops, and no prompt appears.
			if (!aMSDataStore.getResponseStatus()) {
				Constants.showDialog(mVoidsaleInputDetailsView, getString(R.string.void_sale), aMSDataStore.getResponseFailureReason());
				return;
			}
			// Built in code with no input type set, so it accepts any text.
			final EditText txtOtp = new EditText(mVoidsaleInputDetailsView);
			txtOtp.setHint("OTP");
			// OK passes the text trimmed, so " 123456 " arrives as "123456". Cancel only closes
			// the dialog, and no void is made.
			new AlertDialog.Builder(mVoidsaleInputDetailsView).setTitle(R.string.void_sale).setView(txtOtp)
					.setPositiveButton(android.R.string.ok, (dialog, which) ->
							mVoidsaleInputDetailsView.processCardSaleVoid(txtOtp.getText().toString().trim()))
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}
}
