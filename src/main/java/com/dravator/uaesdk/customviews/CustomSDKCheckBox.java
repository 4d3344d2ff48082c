/*
 * CheckBox that takes AppConfig's regularFont in both the XML and the code constructor, so its
 * label uses the same regular typeface either way.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKCheckBox extends CheckBox {
	
	AppConfig appConfig = AppConfig.getInstance();
	
	public CustomSDKCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.regularFont);
	}

	public CustomSDKCheckBox(Context context) {
		super(context);
		setTypeface(appConfig.regularFont);
	}

}
