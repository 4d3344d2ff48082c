/*
 * Runnable that hands a finished change-password result to the service's listener, after clearing
 * the shared AppConfig initialized flag and recording the current time as the last update.
 */
package com.dravator.uaesdk.auth.response;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.ChangePasswordResponseData;

class ChangePasswordDispatcher implements Runnable 
{
	final ChangePasswordService service;
	final ChangePasswordResponseData responseData;
    ChangePasswordDispatcher(ChangePasswordService service, ChangePasswordResponseData responseData) {
        this.service = service;
        this.responseData = responseData;
    }

	@Override
	public void run() {
		//Session set uninitialized here
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		// The AppConfig fields are written before the callback, so the listener already sees the
		// session marked uninitialized and the new timestamp.
		this.service.listener.onReponseData(this.responseData);
	}

}
