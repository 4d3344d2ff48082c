/*
 * TextView in the regular font that, when inflated from XML, shows AppConfig's static
 * defaultCurrency in lower case; the code constructor sets only the typeface and no text.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKCurrencyTextView extends TextView {

	AppConfig appConfig = AppConfig.getInstance();
	
	public CustomSDKCurrencyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(AppConfig.defaultCurrency.toLowerCase());
		setTypeface(appConfig.regularFont);
	}

	public CustomSDKCurrencyTextView(Context context) {
		super(context);
		setTypeface(appConfig.regularFont);
	}

}
