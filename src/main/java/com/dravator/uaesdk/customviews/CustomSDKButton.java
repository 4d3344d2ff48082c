/*
 * Button that applies AppConfig's regularFont in both constructors, so the regular typeface is
 * used whether the button is inflated from XML or built in code.
 */
package com.dravator.uaesdk.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravator.uaesdk.data.AppConfig;

public class CustomSDKButton extends Button {

	AppConfig appConfig = AppConfig.getInstance();
	
	public CustomSDKButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(appConfig.regularFont);
	}

	public CustomSDKButton(Context context) {
		super(context);
		setTypeface(appConfig.regularFont);
	}

}
