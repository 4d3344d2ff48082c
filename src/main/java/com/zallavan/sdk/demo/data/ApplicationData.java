package com.zallavan.sdk.demo.data;

import android.app.Application;
import android.graphics.Typeface;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.SessionPrefs;

/**
 * The demo's Application: it opens the SDK's settings store and holds the fonts and the currency
 * shown in the screens.
 */
public class ApplicationData extends Application {

	private static ApplicationData applicationData = null;
	/**
	 * The currency shown before amounts; read from the stored currency code at start.
	 */
	public static String mCurrency = AppConfig.defaultCurrency;
	public Typeface font = null;
	public Typeface fontMedium = null;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationData = this;
		AppConfig.getInstance().initialize(this);
		AppConfig.getInstance().loadFonts();
		font = AppConfig.getInstance().regularFont;
		fontMedium = AppConfig.getInstance().mediumFont;
		mCurrency = SessionPrefs.getCurrencyCode().toUpperCase();
	}

	public static ApplicationData getApplicationDataSharedInstance() {
		return applicationData;
	}
}
