/*
 * Looks up a card sale to void and returns its details to the caller as an activity result.
 * onCreate calls prepareAndSubmit, which shows a progress dialog and builds a TransactionData from
 * the "amount" and "last4digits" extras and today's date. requestTrxDetails then asks the shared
 * MSServiceController for the sale, and TransactionDetailsListener turns the reply into a
 * RESULT_OK intent carrying the sale fields, or a RESULT_CANCELED intent with the failure reason.
 * A thrown exception or the back key also ends the screen with RESULT_CANCELED.
 */
package com.dravator.uaesdk.view.voidsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.transaction.VoidTransactionProcessor;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.TransactionData;
import com.dravator.uaesdk.data.TransactionDetailsResponseData;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;

import java.util.Calendar;

public class MSVoidSaleActivity extends Activity {

	private ProgressDialog progressDialog = null;
	private VoidTransactionProcessor pendingTask = null;
	/**
	 * Filled by prepareAndSubmit before the request is sent; the listener reads it again to echo
	 * the request date back as "formatedDate".
	 */
	public TransactionData requestData;

	// Releases the pending task and finishes the activity.
	public void closeActivity() {
		clearPendingTask();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.msuae_layout_apkkit_dummy);
		prepareAndSubmit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Cancel results use the same status, statusMessage and errorMsg keys as failure
			// results, so the caller reads one set of extras for every outcome.
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra("statusMessage", getString(R.string.cancel));
			intent.putExtra("errorMsg", getString(R.string.cancel));
			setResult(RESULT_CANCELED, intent);
			closeActivity();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void clearPendingTask() {
		if (pendingTask != null) {
			pendingTask = null;
		}
	}

	private void requestTrxDetails() {

		try {
			// Any exception from getting the controller or issuing the request lands in the catch,
			// which closes the screen with the generic failure message.
			MSServiceController controller = MSServiceController
					.getSharedMSServiceController(
							MSVoidSaleActivity.this,
							SessionPrefs.isLoginRequired());
			
			controller.getCardSaleTrxDetails(SessionPrefs.getReferenceId(),
					SessionPrefs.getSessionToken(), requestData.trxDate,
					requestData.amount, requestData.cardLastFourDigits,
					new TransactionDetailsListener());
		} catch (Exception e) {
			// The dialog opened in prepareAndSubmit may still be showing, so it is dismissed
			// before leaving.
			if (progressDialog != null)
				progressDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("status", false);
			intent.putExtra(
					"statusMessage",
					getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));
			intent.putExtra(
					"errorMsg",
					getString(R.string.voidsaleactivity_the_void_sale_transaction_was_not_processed_successfully_please_try_again));

			setResult(RESULT_CANCELED, intent);
			closeActivity();
		}
	}

	class TransactionDetailsListener implements
			MSServiceControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore responseResult) {
			
			if (progressDialog != null)
				progressDialog.dismiss();

			// The cast assumes the controller answers this request with
			// TransactionDetailsResponseData; any other type would throw ClassCastException here.
			TransactionDetailsResponseData responseData = (TransactionDetailsResponseData) responseResult;

			if (responseData.getResponseStatus()) {

				Intent intent = new Intent();
				intent.putExtra("status", true);
				intent.putExtra("trxDate", responseData.getTrxDate());
				// Echoes the date string sent in the lookup, beside the server's trxDate, under
				// the keys MSVoidSaleTxtDetailsActivity reads; that screen later sends
				// formatedDate back when voiding.
				intent.putExtra("formatedDate", requestData.trxDate);
				intent.putExtra("stanId", responseData.getStanNo());
				intent.putExtra("voucherNo", responseData.getVoucherNo());
				intent.putExtra("cardNo", responseData.getCardLastFourDigits());
				intent.putExtra("trxAmnt", responseData.getTrxAmount());
				intent.putExtra("authCode", responseData.getAuthNo());
				intent.putExtra("rrNo", responseData.getRRNo());

				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("status", false);
				intent.putExtra("statusMessage",
						responseData.getResponseFailureReason());
				intent.putExtra("errorMsg",
						responseData.getResponseFailureReason());

				setResult(RESULT_CANCELED, intent);
				closeActivity();
			}
		}
	}

	private void prepareAndSubmit() {

		progressDialog = null;
		progressDialog = new ProgressDialog(MSVoidSaleActivity.this);
		progressDialog.show();

		requestData = new TransactionData();

		// Missing extras become empty strings, so the request never carries null for the amount or
		// card digits; totalAmount is copied from the same "amount" extra.
		requestData.amount = getIntent().getStringExtra("amount") == null ? ""
				: getIntent().getStringExtra("amount");
		requestData.totalAmount = getIntent().getStringExtra("amount") == null ? ""
				: getIntent().getStringExtra("amount");
		requestData.cardLastFourDigits = getIntent().getStringExtra("last4digits") != null ? getIntent()
				.getStringExtra("last4digits") : "";

		// Uses the device's current date in its default time zone; the lookup is therefore limited
		// to sales dated today.
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);

		// format date
		String strDate = y + "-" + (m + 1) + "-" + d;

		// Calendar months are zero-based, hence m + 1, and nothing is zero-padded: month index 2
		// and day 5 give a string ending "-3-5".
		requestData.trxDate = strDate;
		requestTrxDetails();
	}
}
