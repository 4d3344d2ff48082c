/*
 * Reuses the history screen's layout, buttons and result list to show sales summaries. initViews
 * replaces the parent's buttons: it hides the sale type spinner and the fourth button, and wires
 * three buttons to card, link and QR summary requests. Each answer comes back to showResult, which
 * adds three total rows for a successful summary and passes every other answer to the parent's
 * handling.
 */
package com.zallavan.sdk.demo.view.history;

import android.view.View;

import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.data.SummaryDetailsResponseData;
import com.zallavan.sdk.demo.R;
import com.zallavan.sdk.demo.util.Constants;
import com.zallavan.sdk.demo.view.historyMonthWise.HistoryMenu;

/**
 * Summaries (extra "OptionsType"): card sales for a date or a date range, link and QR sales for a
 * date; the totals are shown as a list.
 */
public class HistorySummaryView extends HistoryMenu {

	@Override
	protected void initViews() {
		findViewById(R.id.history_SPN_saletype).setVisibility(View.GONE);
		findViewById(R.id.history_BTN_4).setVisibility(View.GONE);
		action(R.id.history_BTN_1, R.string.summary_card, () -> {
			String date = date(R.id.history_TXT_date);
			String endText = ((android.widget.EditText) findViewById(R.id.history_TXT_enddate)).getText().toString().trim();
			// An empty end field means a single-date summary. A filled end field is checked like
			// the start date, so a bad end date gives null and drops the request after the dialog.
			String end = endText.length() == 0 ? "" : date(R.id.history_TXT_enddate);
			if (date == null || end == null)
				return;
			// An empty end date calls the single-date overload; otherwise the range overload gets
			// both the start and the end.
			if (end.length() == 0)
				mController.getCardSummary(refId(), token(), date, this::showResult);
			else
				mController.getCardSummary(refId(), token(), date, end, this::showResult);
		});
		action(R.id.history_BTN_2, R.string.summary_link, () -> {
			String date = date(R.id.history_TXT_date);
			if (date != null)
				mController.getLinkSaleSummary(refId(), token(), date, this::showResult);
		});
		action(R.id.history_BTN_3, R.string.summary_qr, () -> {
			String date = date(R.id.history_TXT_date);
			if (date != null)
				mController.getQRSaleSummary(refId(), token(), date, this::showResult);
		});
	}

	@Override
	protected void showResult(MSDataStore data) {
		// Anything that is not a successful summary, refusals included, goes to
		// HistoryMenu.showResult, which shows the refusal reason or lists history records.
		if (!(data instanceof SummaryDetailsResponseData) || !Boolean.TRUE.equals(data.getResponseStatus())) {
			super.showResult(data);
			return;
		}
		SummaryDetailsResponseData summary = (SummaryDetailsResponseData) data;
		mResults.add(getString(R.string.summary_sales) + ": " + summary.getCardCount() + "  " + summary.getSaleAmount());
		mResults.add(getString(R.string.summary_voids) + ": " + summary.getVoidCount() + "  " + summary.getVoidAmount());
		mResults.add(getString(R.string.summary_total) + ": " + summary.getTotalSalesAndVoids() + "  " + summary.getTotalAmount());
	}
}
