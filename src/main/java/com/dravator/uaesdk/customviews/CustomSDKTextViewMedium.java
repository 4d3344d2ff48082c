/*
 * TextView that applies AppConfig's mediumFont in both constructors, so the medium typeface is
 * used whether the view is inflated from XML or built in code.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKTextViewMedium extends TextView {

	AppConfig appConfig = AppConfig.getInstance();

	public CustomSDKTextViewMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.mediumFont);
	}

	public CustomSDKTextViewMedium(Context context) {
		super(context);
		setTypeface(appConfig.mediumFont);
	}



}
