/*
 * Runnable that hands a LoginResponseData to the LoginService's listener, first clearing the
 * AppConfig initialized flag and recording the current time as the last update.
 */
package com.dravator.uaesdk.auth.response;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.LoginResponseData;

class LoginDispatcher implements Runnable 
{
	final LoginService service;
	final LoginResponseData responseData;
    LoginDispatcher(LoginService service, LoginResponseData responseData) {
        this.service = service;
        this.responseData = responseData;
    }

	@Override
	public void run() {
		//Session set to uninitialized here
		AppConfig.initialized = false;
		AppConfig.lastUpdateMillis = System.currentTimeMillis();
		this.service.listener.onReponseData(this.responseData);
	}

}
