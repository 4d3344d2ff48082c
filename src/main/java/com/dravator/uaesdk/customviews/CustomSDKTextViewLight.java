/*
 * TextView that applies AppConfig's lightFont from both the XML and the code constructor, giving
 * the same typeface as CustomSDKTextView.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKTextViewLight extends TextView {
	
	AppConfig appConfig = AppConfig.getInstance();
	
	public CustomSDKTextViewLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.lightFont);
	}

	public CustomSDKTextViewLight(Context context) {
		super(context);
		setTypeface(appConfig.lightFont);
	}

}
