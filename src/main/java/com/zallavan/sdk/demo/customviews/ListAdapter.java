package com.zallavan.sdk.demo.customviews;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zallavan.sdk.demo.R;

import java.util.ArrayList;

/**
 * One text row per item, in list order, so a clicked position is the item's index.
 */
public class ListAdapter extends ArrayAdapter<String> {

	public ListAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.mswipe_simple_list_item, items);
	}
}
