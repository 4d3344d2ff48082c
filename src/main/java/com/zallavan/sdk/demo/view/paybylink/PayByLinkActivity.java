/*
 * Drives the SDK's pay-by-link and merchant bank calls from one form. onCreate binds each button
 * to a check of its fields and then to request, which records a screen in mPayByLinkScreens before
 * calling the controller. Every answer comes back to showResult, which uses the response type and
 * the recorded screen to decide what to print. After a generate, showResult also copies the
 * invoice id into the transaction id field, so the status, resend and bank calls can reuse it. The
 * reference id and session token are read once in onCreate.
 */
package com.zallavan.sdk.demo.view.paybylink;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.IPGBankListData;
import com.dravator.uaesdk.data.IPGBankResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.PayByLinkResponseData;
import com.dravator.uaesdk.data.PayByLinkTrxData;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.historyMonthWise.HistoryMenu;
import com.zallavan.sdk.demo.view.paybylink.PayByLinkEnum.PayByLinkScreens;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pay by link: generate a payment link for an amount and a customer, its status, the list of
 * today's links, resend; and the merchant's bank for the links: the bank list, the bank OTP and the
 * bank update. The values no other code supplies (API key, OTP, bank code) are fields here.
 */
public class PayByLinkActivity extends Activity {

	/**
	 * Set by request before each call and read by showResult to tell a generate answer from the
	 * other link answers.
	 */
	protected PayByLinkScreens mPayByLinkScreens = PayByLinkScreens.PayByLink_Screen_Selection;
	private MSServiceController mController = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_paybylink_view);
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(R.string.paybylink_title);
		mController = MSServiceController.getSharedMSServiceController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction());
		final String refId = AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId();
		final String token = AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken();

		findViewById(R.id.paybylink_BTN_generate).setOnClickListener(v -> {
			// Commas are removed so that a grouped amount such as 1,250.50 parses as 1250.50.
			String amount = text(R.id.paybylink_TXT_amount).replace(",", "");
			// Empty text and a lone dot are caught before parseDouble, which would throw on them;
			// amounts under 1.00 are refused.
			if (amount.length() == 0 || amount.equals(".") || Double.parseDouble(amount) < 1.00) {
				show(String.format(getString(R.string.creitsaleamountfragment_you_need_to_enter_a_minimum_amount_of_at_least_inr_001_to_proceed), ApplicationData.mCurrency));
			} else if (text(R.id.paybylink_TXT_mobile).length() < 9 && text(R.id.paybylink_TXT_email).indexOf('@') < 1) {
				show(getString(R.string.paybylink_enter_customer));
			} else {
				// Generating marks the approved-transaction screen, so showResult prints the new
				// link and writes its invoice id into the transaction id field.
				request(PayByLinkScreens.PayByLink_Screen_Aproved_Transaction, () -> mController.generatePayByLink(amount, ApplicationData.mCurrency, "", text(R.id.paybylink_TXT_email), "", text(R.id.paybylink_TXT_mobile),
						"", "", "", token, refId, "", "", text(R.id.paybylink_TXT_apikey), "", "", "false", "sdk", this::showResult));
			}
		});
		findViewById(R.id.paybylink_BTN_status).setOnClickListener(v -> {
			if (required(R.id.paybylink_TXT_trxid))
				request(PayByLinkScreens.PayByLink_Screen_PaymentSatus, () -> mController.checkPayByLinkStatus(refId, token, text(R.id.paybylink_TXT_trxid), this::showResult));
		});
		findViewById(R.id.paybylink_BTN_list).setOnClickListener(v -> {
			// Lists only today's links, because today's date is both the start and the end of the
			// range.
			String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
			request(PayByLinkScreens.PayByLink_Screen_PaymentSatus, () -> mController.getPayByTrxList(today, today, refId, this::showResult));
		});
		findViewById(R.id.paybylink_BTN_resend).setOnClickListener(v -> {
			if (required(R.id.paybylink_TXT_trxid))
				request(PayByLinkScreens.PayByLink_Screen_PaymentSatus, () -> mController.resendPayByLink(text(R.id.paybylink_TXT_trxid), refId, text(R.id.paybylink_TXT_email),
						text(R.id.paybylink_TXT_email).length() > 0 ? "email" : "sms", this::showResult));
		});
		findViewById(R.id.paybylink_BTN_banks).setOnClickListener(v -> {
			request(PayByLinkScreens.PayByLinkScreens_BANK_Selection, () -> mController.getIPGBankList(refId, token, this::showResult));
		});
		findViewById(R.id.paybylink_BTN_bankotp).setOnClickListener(v -> {
			// The bank OTP takes its id from the transaction id field.
			if (required(R.id.paybylink_TXT_trxid))
				request(PayByLinkScreens.PayByLinkScreens_OTP, () -> mController.sendIPGBankOTP(refId, text(R.id.paybylink_TXT_trxid), this::showResult));
		});
		findViewById(R.id.paybylink_BTN_bankupdate).setOnClickListener(v -> {
			// The three fields are checked in order, and && stops at the first empty one, so only
			// one field is named to the user.
			if (required(R.id.paybylink_TXT_trxid) && required(R.id.paybylink_TXT_otp) && required(R.id.paybylink_TXT_bank))
				request(PayByLinkScreens.PayByLinkScreens_BANK_Details, () -> mController.updateIPGBankDetails(refId, text(R.id.paybylink_TXT_trxid), text(R.id.paybylink_TXT_bank),
						text(R.id.paybylink_TXT_otp), text(R.id.paybylink_TXT_bank), this::showResult));
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void show(String message) {
		Constants.showDialog(this, getString(R.string.paybylink_title), message);
	}

	/**
	 * An empty field is named to the user before any request.
	 */
	private boolean required(int id) {
		// The field's hint serves as its name in the message.
		if (text(id).length() > 0)
			return true;
		show(String.format(getString(R.string.paybylink_required), ((EditText) findViewById(id)).getHint()));
		return false;
	}

	/**
	 * A refused request shows the SDK's reason; otherwise the result goes to the result line.
	 */
	void showResult(MSDataStore data) {
		// Any status that is not TRUE counts as a refusal and shows the SDK's reason.
		if (!Boolean.TRUE.equals(data.getResponseStatus())) {
			show(data.getResponseFailureReason());
			return;
		}
		StringBuilder result = new StringBuilder();
		if (data instanceof IPGBankResponseData) {
			IPGBankResponseData banks = (IPGBankResponseData) data;
			// A bank list prints one "code  name" line for each bank; a bank name in the answer is
			// added after the list.
			if (banks.getmIPGBankListData() != null)
				for (IPGBankListData bank : banks.getmIPGBankListData())
					result.append(bank.getBankCode()).append("  ").append(bank.getBankName()).append('\n');
			if (banks.getmBankName() != null)
				result.append(banks.getmBankName());
		} else if (data instanceof PayByLinkResponseData) {
			PayByLinkResponseData link = (PayByLinkResponseData) data;
			// Only right after a generate is the invoice id written back to the field, replacing
			// any id already there.
			if (mPayByLinkScreens == PayByLinkScreens.PayByLink_Screen_Aproved_Transaction) {
				((EditText) findViewById(R.id.paybylink_TXT_trxid)).setText(link.getInvoiceID());
				// One generate path hands out the link as its SMS link, the other in its message.
				result.append(link.getInvoiceID()).append('\n').append(link.getSmsLink().isEmpty() ? link.getResponseSuccessMessage() : link.getSmsLink());
			} else if (link.getmTransHistoryData() != null && !link.getmTransHistoryData().isEmpty()) {
				// A list answer prints one "id  amount  status" line for each transaction.
				for (PayByLinkTrxData trx : link.getmTransHistoryData())
					result.append(trx.getTrxId()).append("  ").append(trx.getAmount()).append("  ").append(trx.getTrxStatus()).append('\n');
			} else {
				// Any other link answer prints its reference, date and message, and join drops the
				// empty ones.
				result.append(HistoryMenu.join(link.getReferenceNo(), link.getTrxDate(), link.getMessageContent()));
			}
		} else {
			// Other response types print their failure reason field as the result.
			result.append(data.getResponseFailureReason());
		}
		// A request whose success carries no data (resend, bank OTP) still says it was done.
		((TextView) findViewById(R.id.paybylink_TXT_result)).setText(result.toString().trim().isEmpty() ? getString(R.string.done) : result.toString().trim());
	}

	/**
	 * Each request moves the flow to the screen that shows its answer.
	 */
	void request(PayByLinkScreens screen, Runnable call) {
		// The screen is set before the call, so the answer is read against it whenever it arrives.
		mPayByLinkScreens = screen;
		call.run();
	}
}
