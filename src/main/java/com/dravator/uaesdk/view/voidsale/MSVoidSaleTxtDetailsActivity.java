/*
 * Shows a sale found for voiding and, on confirmation, submits the void and reports the outcome as
 * an activity result. onCreate gets the shared MSServiceController, then populateViews copies the
 * sale fields from the launching intent into fields and labels and attaches
 * DetailsNextClickListener to the next button. That listener calls submitVoid, which sends the
 * stored fields to processVoidTransaction with VoidTransactionListener as the callback. The
 * callback ends the screen with RESULT_OK, carrying the server's message and the sale fields, or
 * with RESULT_CANCELED and the failure reason. A thrown exception or the back key also cancels.
 */
package com.dravator.uaesdk.view.voidsale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.R;
import com.dravator.uaesdk.transaction.VoidTransactionProcessor;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.data.VoidTransactionResponseData;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;

public class MSVoidSaleTxtDetailsActivity extends Activity {

	AppConfig receiptData = null;

	/**
	 * Set from intent extras in populateViews; submitVoid sends them, and the success result
	 * echoes them. formatedDate is the date string used for the lookup, while trxDate is the
	 * server's date shown on screen.
	 */
	String formatedDate, trxDate, stanId, voucherNo, cardNo,
			trxAmount, authCode, rrNo;
	private VoidTransactionProcessor pendingTask = null;
	private ProgressDialog progressDialog = null;
	private MSServiceController serviceController = null;

	// Releases the pending task and finishes the activity.
	public void closeActivity() {
		clearPendingTask();
		finish();
	}

	public void populateViews() {
		((TextView) findViewById(R.id.topbar_LBL_heading))
				.setText(getResources().getString(R.string.void_sale));

		// Keys match the success intent built by MSVoidSaleActivity, including the "trxAmnt"
		// spelling. trxDate must be present, because populateViews calls toLowerCase on it.
		formatedDate = getIntent().getStringExtra("formatedDate");
		trxDate = getIntent().getStringExtra("trxDate");
		stanId = getIntent().getStringExtra("stanId");
		voucherNo = getIntent().getStringExtra("voucherNo");
		cardNo = getIntent().getStringExtra("cardNo");
		trxAmount = getIntent().getStringExtra("trxAmnt");
		authCode = getIntent().getStringExtra("authCode");
		rrNo = getIntent().getStringExtra("rrNo");

		((TextView) findViewById(R.id.voidsaletxtdetails_LBL_TxDateTime))
				.setText(trxDate.toLowerCase());

		((TextView) findViewById(R.id.voidsaletxtdetails_LBL_last4digits))
				.setText(cardNo);

		((TextView) findViewById(R.id.creditsale_LBL_Amtprefix))
		.setText(receiptData.defaultCurrency);

		((TextView) findViewById(R.id.voidsaletxtdetails_LBL_AmtRs))
				.setText(trxAmount);

		((TextView) findViewById(R.id.voidsaletxtdetails_LBL_AuthNo))
				.setText(authCode);

		((TextView) findViewById(R.id.voidsaletxtdetails_LBL_RRNo))
				.setText(rrNo);

		((ImageButton) findViewById(R.id.voidsaletxtdetails_BTN_next))
				.setOnClickListener(new DetailsNextClickListener(this));

	}

	/**
	 * Called on the UI thread by DetailsNextClickListener; the outcome arrives later through
	 * VoidTransactionListener. Returns true whether or not the call threw, and the caller ignores
	 * the value.
	 */
	public boolean submitVoid() {

		try {
			serviceController.processVoidTransaction(
					SessionPrefs.getReferenceId(),
					SessionPrefs.getSessionToken(), formatedDate,
					trxAmount, cardNo, stanId, voucherNo, "",new VoidTransactionListener());

		} catch (Exception e) {

			// Same failure shape as the back key and server failures: status false, with the
			// generic retry message in both text keys.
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

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msuae_voidsale_trx_detailsview);

		// Obtained before populateViews wires up the next button, since submitVoid uses this
		// controller as soon as a click gets through.
		serviceController = MSServiceController.getSharedMSServiceController(
						MSVoidSaleTxtDetailsActivity.this,
						SessionPrefs.isLoginRequired());
		
		populateViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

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

	class VoidTransactionListener implements MSServiceControllerResponseListener {
		@Override
		public void onReponseData(MSDataStore model) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Replies of any other type are ignored, so the screen stays open.
			if(model instanceof VoidTransactionResponseData){
				VoidTransactionResponseData responseData = (VoidTransactionResponseData)model;
				if (responseData.getResponseStatus()) {
					Intent intent = new Intent();
					intent.putExtra("status", true);
					intent.putExtra("statusMessage",
							responseData.getResponseSuccessMessage());
					intent.putExtra("errorMsg",
							responseData.getResponseSuccessMessage());
	
					// The success result returns the server's trxDate, not the formatedDate sent
					// in the request.
					intent.putExtra("trxDate", trxDate);
					intent.putExtra("stanId", stanId);
					intent.putExtra("voucherNo", voucherNo);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("trxAmnt", trxAmount);
					intent.putExtra("authCode", authCode);
					intent.putExtra("rrNo", rrNo);
	
					setResult(RESULT_OK, intent);
					closeActivity();
				} else {
					Intent intent = new Intent();
					// Any exception while building or setting the failure result is swallowed, in
					// which case the screen is not closed.
					try {
						intent.putExtra("status", false);
						intent.putExtra("statusMessage",
								responseData.getResponseFailureReason());
						intent.putExtra("errorMsg",
								responseData.getResponseFailureReason());
	
						setResult(RESULT_CANCELED, intent);
						closeActivity();
					} catch (Exception e) {
						// ignored
					}
				}
			}
			
		}
	}
}
