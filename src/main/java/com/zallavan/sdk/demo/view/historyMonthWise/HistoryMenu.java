/*
 * Lists a merchant's transaction history, fetched through the SDK's service controller. onCreate
 * sets the title from the intent, puts today's date in the date field, creates an empty list
 * adapter and gets the shared controller, then calls initViews, which subclasses override to wire
 * their own buttons. Each button goes through action, which clears the list and runs its request;
 * the SDK answers on showResult, which fills the adapter. The reference id and session token are
 * read from the app preferences at each request, and dates are checked by date().
 */
package com.zallavan.sdk.demo.view.historyMonthWise;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravator.uaesdk.MSServiceController;
import com.dravator.uaesdk.data.CardHistoryDetailsResponseData;
import com.dravator.uaesdk.data.HistoryData;
import com.dravator.uaesdk.data.HistoryResponseData;
import com.dravator.uaesdk.data.MSDataStore;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.data.AppSharedPrefrences;
import com.zallavan.sdk.demo.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Transaction history (extra "OptionsType"): for the chosen sale type by day, by month or all
 * from a date, and the card history, each shown as a list.
 */
public class HistoryMenu extends Activity {

	/**
	 * Shared by this screen and its subclasses. date() switches it to strict parsing before each
	 * use, and format writes yyyy-MM-dd with English digits.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	protected ArrayAdapter<String> mResults = null;
	protected MSServiceController mController = null;
	String mTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demo_history_view);
		// A missing extra leaves the title empty rather than null, since mTitle is also used as
		// the dialog title.
		mTitle = getIntent().getStringExtra("OptionsType") == null ? "" : getIntent().getStringExtra("OptionsType");
		((TextView) findViewById(R.id.topbar_LBL_heading)).setText(mTitle);
		((EditText) findViewById(R.id.history_TXT_date)).setText(DATE_FORMAT.format(new Date()));
		// Must exist before initViews runs, because every click clears it and showResult adds to
		// it.
		mResults = new ArrayAdapter<>(this, R.layout.mswipe_simple_list_item);
		((ListView) findViewById(R.id.history_LST_results)).setAdapter(mResults);
		mController = MSServiceController.getSharedMSServiceController(this, AppSharedPrefrences.getAppSharedPrefrencesInstace().isGatewayProduction());
		initViews();
	}

	protected void initViews() {
		// The base screen has no end date; HistorySummaryView overrides initViews and so keeps its
		// end date field visible.
		findViewById(R.id.history_TXT_enddate).setVisibility(android.view.View.GONE);
		((Spinner) findViewById(R.id.history_SPN_saletype)).setAdapter(new ArrayAdapter<>(this,
				R.layout.mswipe_simple_list_item, MSServiceController.SaleType.values()));
		action(R.id.history_BTN_1, R.string.history_day, () -> {
			String date = date(R.id.history_TXT_date);
			if (date != null)
				mController.getDayHistoryDetails(refId(), token(), saleType(), date, this::showResult);
		});
		// The month request takes no date, so the date field is not checked here.
		action(R.id.history_BTN_2, R.string.history_month, () -> mController.getMonthHistoryDetails(refId(), token(), saleType(), this::showResult));
		action(R.id.history_BTN_3, R.string.history_all, () -> {
			String date = date(R.id.history_TXT_date);
			if (date != null)
				mController.getHistoryDetails(refId(), token(), saleType(), date, this::showResult);
		});
		action(R.id.history_BTN_4, R.string.history_card, () -> mController.getCardHistory(refId(), token(), this::showResult));
	}

	/**
	 * Sets the label and binds the click so that the previous rows are removed before the new
	 * request starts; the rows arrive later through the request's callback.
	 */
	protected void action(int buttonId, int label, Runnable request) {
		Button button = (Button) findViewById(buttonId);
		button.setText(label);
		button.setOnClickListener(v -> {
			mResults.clear();
			request.run();
		});
	}

	/**
	 * The spinner is filled with SaleType values, so its selected item casts to SaleType.
	 */
	MSServiceController.SaleType saleType() {
		return (MSServiceController.SaleType) ((Spinner) findViewById(R.id.history_SPN_saletype)).getSelectedItem();
	}

	protected String refId() {
		return AppSharedPrefrences.getAppSharedPrefrencesInstace().getReferenceId();
	}

	protected String token() {
		return AppSharedPrefrences.getAppSharedPrefrencesInstace().getSessionToken();
	}

	/**
	 * The date of a field as yyyy-MM-dd, or null (and the user told) when it is empty or not a date.
	 */
	protected String date(int fieldId) {
		String text = ((EditText) findViewById(fieldId)).getText().toString().trim();
		// With strict parsing, out-of-range parts such as month 13 or day 30 in February are
		// refused instead of rolled forward. The parse-then-format round trip also pads the
		// result, so 2-5 as month and day comes back as 02-05.
		DATE_FORMAT.setLenient(false);
		try {
			return DATE_FORMAT.format(DATE_FORMAT.parse(text));
		} catch (Exception e) {
			Constants.showDialog(this, mTitle, getString(R.string.history_invalid_date));
			return null;
		}
	}

	/**
	 * A refused request shows the SDK's reason; otherwise one row a record.
	 */
	protected void showResult(MSDataStore data) {
		// Any status that is not TRUE counts as a refusal and shows the SDK's reason.
		if (!Boolean.TRUE.equals(data.getResponseStatus())) {
			Constants.showDialog(this, mTitle, data.getResponseFailureReason());
			return;
		}
		ArrayList<String> rows = new ArrayList<>();
		if (data instanceof HistoryResponseData) {
			for (HistoryData h : ((HistoryResponseData) data).getHistoryData()) {
				// join drops empty values, so a row holds only the fields the record carries; a
				// count of 3 shows as "3 trx".
				rows.add(join(h.trxDate, h.monthAlias, h.cardLastFourDigits, h.TrxAmount, h.trxType, h.TrxStatus,
						h.trxCount.length() == 0 ? "" : h.trxCount + " trx", h.authNo, h.rrNo));
			}
		} else if (data instanceof CardHistoryDetailsResponseData) {
			// The SDK hands the records over as XML text: one row a <data> record, its values in order.
			for (String record : ((CardHistoryDetailsResponseData) data).getCardHistoryResultData().split("<data>"))
				if (record.contains("</data>"))
					rows.add(join(record.substring(0, record.indexOf("</data>")).split("(<[^>]*>)+")));
		}
		// The rows are added in one step after the loop; for any other response type the list
		// stays empty.
		mResults.addAll(rows);
	}

	/**
	 * Joins the non-empty values with two spaces: ("A", "", null, "B") gives "A  B". The
	 * pay-by-link screen also uses it for its result line.
	 */
	public static String join(String... values) {
		StringBuilder row = new StringBuilder();
		for (String value : values) {
			if (value != null && value.length() > 0)
				row.append(row.length() == 0 ? "" : "  ").append(value);
		}
		return row.toString();
	}
}
