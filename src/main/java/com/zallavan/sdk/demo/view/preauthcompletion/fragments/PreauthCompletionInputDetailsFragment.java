/*
 * Collects the amount and the last four card digits for a preauth completion and stores them on
 * the host activity's transaction data. The fields start from what that data already holds. On
 * next, the amount and digits are checked, today's date is stamped, and the host is asked to look
 * up the matching preauths, with quick repeated taps held back.
 */
package com.zallavan.sdk.demo.view.preauthcompletion.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.util.MessageUtil;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionActivity;

import java.util.Calendar;

/**
 * The preauth's amount and last four card digits (the void's input screen without STAN and
 * invoice); next looks the preauths up through the host.
 */
public class PreauthCompletionInputDetailsFragment extends Fragment {

	PreauthCompletionActivity mPreauthCompletionView = null;
	private long lastRequestTime = 0;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a PreauthCompletionActivity; onCreateView reads its transaction data
		// through this reference.
		mPreauthCompletionView = (PreauthCompletionActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voidsale_amountview, container, false);
		final EditText txtAmount = (EditText) view.findViewById(R.id.voidsaleinputdetailsview_TXT_amount);
		final EditText txtLast4Digits = (EditText) view.findViewById(R.id.voidsaleinputdetailsview_TXT_last4digits);
		// A base amount of 0.00 leaves the field empty so the user types a new amount.
		if (!mPreauthCompletionView.mTransactionData.mBaseAmount.equalsIgnoreCase("0.00"))
			txtAmount.setText(mPreauthCompletionView.mTransactionData.mBaseAmount);
		txtLast4Digits.setText(mPreauthCompletionView.mTransactionData.mLast4Digits);

		view.findViewById(R.id.voidsaleinputdetailsview_BTN_next).setOnClickListener(v -> {
			String amount = MessageUtil.removeChar(txtAmount.getText().toString(), ',');
			double amountValue = 0.00;
			try {
				// Text that does not parse leaves the amount at 0.00, so it fails the minimum
				// check below instead of throwing.
				if (amount.length() > 0)
					amountValue = Double.parseDouble(amount);
			} catch (Exception e) {
			}
			// Amounts below 1, such as 0.50, are refused with a message that names the currency.
			if (amountValue < 1) {
				Constants.showDialog(mPreauthCompletionView, getString(R.string.preauth_completion), String.format(
						getString(R.string.voidsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed),
						ApplicationData.mCurrency));
				return;
			} else if (txtLast4Digits.getText().toString().trim().length() < 4) {
				Constants.showDialog(mPreauthCompletionView, getString(R.string.preauth_completion),
						getString(R.string.voidsaleamountfragment_invalid_last_4_digits));
				txtLast4Digits.requestFocus();
				return;
			}
			Calendar c = Calendar.getInstance();
			// Calendar months start at zero, hence the +1. The parts are not zero-padded, so the
			// fifth day of the third month gives year-3-5.
			mPreauthCompletionView.mTransactionData.mSelectedDate = c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
			// The amount is stored without commas, as it was parsed.
			mPreauthCompletionView.mTransactionData.mBaseAmount = amount;
			mPreauthCompletionView.mTransactionData.mLast4Digits = txtLast4Digits.getText().toString();
			// A second tap within two seconds sends no second lookup.
			if (System.currentTimeMillis() - lastRequestTime >= 2000)
				mPreauthCompletionView.getPreauthCompletionDetails();
			// The time is reset on every tap, whether or not a lookup was sent, so quick repeated
			// taps keep holding back the lookup until two seconds pass without a tap.
			lastRequestTime = System.currentTimeMillis();
		});
		return view;
	}
}
