package com.zallavan.sdk.demo.customviews;

import android.content.Context;

import com.dravator.uaesdk.customviews.SDKProcessingDialog;

/**
 * The demo's "processing" dialog under a title: the SDK's processing dialog.
 */
public class CustomProgressDialog extends SDKProcessingDialog {

	public CustomProgressDialog(Context context, String title) {
		super(context, title);
	}
}
