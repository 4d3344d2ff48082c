package com.zallavan.sdk.demo.view.preauthcompletion.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dravator.uaesdk.data.PreAuthData;
import com.zallavan.sdk.demo.customviews.ListAdapter;
import com.zallavan.sdk.demo.data.ApplicationData;
import com.zallavan.sdk.demo.view.preauthcompletion.PreauthCompletionActivity;

import java.util.ArrayList;

/**
 * The preauths found, one row each under their day's heading; a preauth's row opens its details by
 * its index in the host's list.
 */
public class PreauthCompletionListDataFragment extends Fragment {

	PreauthCompletionActivity mPreauthCompletionView = null;

	@Override
	public void onAttach(Activity activity) {
		mPreauthCompletionView = (PreauthCompletionActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> rows = new ArrayList<>();
		final ArrayList<PreAuthData> list = mPreauthCompletionView.getPreauthCompletionDataList();
		// Restored after a recreation, the host has no lookup list yet and opens the amount screen.
		if (list == null)
			return null;
		for (PreAuthData data : list) {
			// The SDK's list opens each day with a heading row (flag 0) holding only its date.
			if (data.getIsPreauthTrxGroupByDate() == 0)
				rows.add(data.getmSortedDate());
			else
				rows.add(data.trxDate + "   " + ApplicationData.mCurrency + " " + data.trxAmount
						+ "   xxxx " + data.cardLastFourDigits + "   " + data.authNo);
		}
		ListView listView = new ListView(mPreauthCompletionView);
		listView.setAdapter(new ListAdapter(mPreauthCompletionView, rows));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (list.get(position).getIsPreauthTrxGroupByDate() != 0)
				mPreauthCompletionView.showScreenTxtDetails(position);
		});
		return listView;
	}
}
