package com.zallavan.sdk.demo.data;

import com.dravator.uaesdk.data.SessionPrefs;

/**
 * The demo's settings and merchant session. They are kept in the SDK's SessionPrefs, so the demo
 * and the SDK screens see one session; ApplicationData initialises the store at start.
 */
public class AppSharedPrefrences {

	private static AppSharedPrefrences instance = null;

	public static AppSharedPrefrences getAppSharedPrefrencesInstace() {
		if (instance == null) {
			instance = new AppSharedPrefrences();
		}
		return instance;
	}

	/**
	 * The SDK keeps the gateway choice under its login-required flag, which setGateway writes.
	 */
	public boolean isGatewayProduction() {
		return SessionPrefs.isLoginRequired();
	}

	public void setGatewayProduction(boolean production) {
		SessionPrefs.configureGateway(production);
	}

	public boolean isPrinterSupportRequired() {
		return SessionPrefs.isPrinterSupport();
	}

	public void setPrinterSupportRequired(boolean required) {
		SessionPrefs.setPrinterSupport(required);
	}

	public String getReferenceId() {
		return SessionPrefs.getReferenceId();
	}

	public void setReferenceId(String referenceId) {
		SessionPrefs.setReferenceId(referenceId);
	}

	public String getSessionToken() {
		return SessionPrefs.getSessionToken();
	}

	public void setSessionToken(String sessionToken) {
		SessionPrefs.setSessionToken(sessionToken);
	}

	public boolean isPinBypassEnabled() {
		return SessionPrefs.isPinBypass();
	}

	public void setPinBypassEnabled(boolean enabled) {
		SessionPrefs.setPinBypass(enabled);
	}

	public String getCurrencyCode() {
		return SessionPrefs.getCurrencyCode();
	}

	public void setCurrencyCode(String currencyCode) {
		SessionPrefs.setCurrencyCode(currencyCode);
	}
}
