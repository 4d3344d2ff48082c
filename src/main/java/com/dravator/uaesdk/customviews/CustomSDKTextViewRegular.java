/*
 * TextView that applies AppConfig's regularFont in both constructors, so the regular typeface is
 * used whether the view is inflated from XML or created in code.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKTextViewRegular extends TextView {
	AppConfig appConfig = AppConfig.getInstance();
	
	public CustomSDKTextViewRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.regularFont);
	}

	public CustomSDKTextViewRegular(Context context) {
		super(context);
		setTypeface(appConfig.regularFont);
	}

}
