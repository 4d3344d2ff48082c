/*
 * Fetches and shows the most recent transaction. On creation it shows a progress dialog and sends
 * a receipt request with the stored reference id and session token. The inner listener dismisses
 * the dialog, then either finishes with RESULT_CANCELED and the server's failure reason or fills
 * the layout's text views from the response. Leaving by the back key or the done button returns
 * RESULT_OK with "status" true.
 */
package com.dravator.uaesdk.view.lasttransaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravator.uaesdk.R;
import com.dravator.uaesdk.transaction.ReceiptResponseHandler;
import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LastTransactionResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SessionPrefs;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;

public class MSLastTransactionActivity extends Activity {

	/**
	 * Starts as an empty response object and is replaced by the received response before
	 * populateDetails reads it.
	 */
	private LastTransactionResponseData lastTransaction = new LastTransactionResponseData();
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.msuae_lasttransaction_view);

		progressDialog = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.show();

		fetchLastTransaction();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reports success rather than cancellation, matching DoneClickListener, so callers
		// see the same result however the user leaves.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			Intent localIntent = new Intent();
			localIntent.putExtra("status", true);
			localIntent.putExtra("statusMessage", "");
			localIntent.putExtra("errMsg", "");
			setResult(RESULT_OK, localIntent);
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Behaviour, Design and Data Population for Last Transaction
	 */
	private void populateDetails() {

		// Every field is read and lowercased inside one try block. If any getter returns null,
		// toLowerCase throws: the stack trace is printed, and the remaining fields and the done
		// button listener stay unset.
		try {

			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.lasttxstatus_REL_content);
			// The content area is made visible only once a successful response has arrived.
			mainLayout.setVisibility(View.VISIBLE);

			TextView headingLabel = (TextView) findViewById(R.id.topbar_LBL_heading);
			headingLabel.setText(getResources().getString(
					R.string.lasttransactionactivity_last_tx));

			TextView txStatus = (TextView) findViewById(R.id.lasttxstatus_TXT_status);
			String status = lastTransaction.getTrxStatus().toLowerCase();
			txStatus.setText(status);

			// Status is green only for "approved", compared ignoring case; any other status,
			// including an empty one, shows red.
			if (status.equalsIgnoreCase("approved")) {
				txStatus.setTextColor(getResources().getColor(R.color.green));
			} else {
				txStatus.setTextColor(getResources().getColor(R.color.red));
			}

			TextView txTotalAmount = (TextView) findViewById(R.id.lasttxstatus_TXT_totalamount);

			// The amount is prefixed by AppConfig.defaultCurrency and a space; for example, a
			// currency "X" and an amount "100.00" display as "X 100.00".
			txTotalAmount.setText(AppConfig.defaultCurrency + " "
					+ lastTransaction.getTrxAmount());

			TextView txDate = (TextView) findViewById(R.id.lasttxstatus_TXT_date);
			txDate.setText(lastTransaction.getTrxDate().toLowerCase());

			TextView txType = (TextView) findViewById(R.id.lasttxstatus_TXT_type);
			txType.setText(lastTransaction.getTrxType().toLowerCase()
					.toLowerCase());

			TextView txCardHoldername = (TextView) findViewById(R.id.lasttxstatus_TXT_cardholder);
			txCardHoldername.setText(lastTransaction.getCardHolderName()
					.toLowerCase());

			TextView txLastFourDigits = (TextView) findViewById(R.id.lasttxstatus_TXT_last4digits);
			txLastFourDigits.setText(lastTransaction.getCardLastFourDigits()
					.toLowerCase());

			TextView txAuthorisingCode = (TextView) findViewById(R.id.lasttxstatus_TXT_authorisingcode);
			txAuthorisingCode.setText(lastTransaction.getAuthNo()
					.toLowerCase());

			TextView txRRNO = (TextView) findViewById(R.id.lasttxstatus_TXT_rrno);
			txRRNO.setText(lastTransaction.getRRNo().toLowerCase());

			TextView txStandId = (TextView) findViewById(R.id.lasttxstatus_TXT_standid);
			txStandId.setText(lastTransaction.getStanNo().toLowerCase());

			TextView txVoucher = (TextView) findViewById(R.id.lasttxstatus_TXT_voucher);
			txVoucher.setText(lastTransaction.getVoucherNo().toLowerCase());

			TextView txMsg = (TextView) findViewById(R.id.lasttxstatus_TXT_txmsg);
			txMsg.setText(lastTransaction.getTerminalMessage().toLowerCase());

			TextView txNotes = (TextView) findViewById(R.id.lasttxstatus_TXT_notes);
			txNotes.setText(lastTransaction.getTrxNotes().toLowerCase());

			ImageButton doneButton = (ImageButton) findViewById(R.id.lasttxstatus_BTN_done);

			// Done is wired only here, so the button does nothing until the details have been
			// populated.
			doneButton.setOnClickListener(new DoneClickListener(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fetchLastTransaction() {

		try {
			// The handler calls back LastTransactionResponseListener. If building or sending the
			// request throws, the activity ends with RESULT_CANCELED and a generic message.
			ReceiptResponseHandler reponseHandler = new ReceiptResponseHandler(
					this, new LastTransactionResponseListener());
			reponseHandler.sendRequest(SessionPrefs.getReferenceId(), SessionPrefs.getSessionToken());
		} catch (Exception e) {
			if (progressDialog != null)
				progressDialog.dismiss();

			Intent localIntent = new Intent();
			localIntent.putExtra("status", false);
			localIntent
					.putExtra(
							"statusMessage",
							(getString(R.string.lasttransactionactivity_unable_to_process_last_transaction)));
			localIntent
					.putExtra("errMsg", (getString(R.string.lasttransactionactivity_unable_to_process_last_transaction)));
			setResult(RESULT_CANCELED, localIntent);
			finish();
		}
	}

	class LastTransactionResponseListener implements
			MSServiceControllerResponseListener {

		@Override
		public void onReponseData(MSDataStore transactionData) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The cast assumes the handler delivers a LastTransactionResponseData; the field is
			// replaced here so populateDetails reads the new data.
			lastTransaction = (LastTransactionResponseData) transactionData;
			boolean status = lastTransaction.getResponseStatus();

			// On failure both message extras carry the failure reason and no details are shown.
			if (status == false) {
				Intent localIntent = new Intent();
				localIntent.putExtra("status", false);
				localIntent.putExtra("statusMessage",
						(lastTransaction.getResponseFailureReason()));
				localIntent.putExtra("errMsg", (lastTransaction.getResponseFailureReason()));
				setResult(RESULT_CANCELED, localIntent);
				finish();
			} else if (status == true) {
				populateDetails();
			}
		}

	}

}
