/*
 * TextView that applies AppConfig's boldFont in both constructors, so the bold typeface is used
 * whether the view is inflated from XML or created in code.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKBoldTextView extends TextView {

	AppConfig appConfig = AppConfig.getInstance();

	public CustomSDKBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.boldFont);
	}

	public CustomSDKBoldTextView(Context context) {
		super(context);
		setTypeface(appConfig.boldFont);
	}



}
