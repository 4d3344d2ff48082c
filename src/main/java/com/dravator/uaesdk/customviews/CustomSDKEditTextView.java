/*
 * EditText that uses AppConfig's regularFont for its input text, set in both constructors so XML
 * and code creation give the same typeface.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKEditTextView extends EditText {

	AppConfig appConfig = AppConfig.getInstance();
	
	public CustomSDKEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.regularFont);
	}
	
	public CustomSDKEditTextView(Context context) {
		super(context);
		setTypeface(appConfig.regularFont);
	}

}
