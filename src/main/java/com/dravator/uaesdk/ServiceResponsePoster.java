package com.dravator.uaesdk;

import com.dravator.uaesdk.data.MSDataStore;
import com.dravator.uaesdk.listeners.MSServiceControllerResponseListener;

/**
 * Hands the response data that MSServiceController built to the caller's listener; posted on the
 * main looper. The controller has already reset the request gate before posting. A call made with
 * no listener (refused with code 101) has nobody to tell.
 */
class ServiceResponsePoster implements Runnable
{
	final MSServiceController controller;
	final MSServiceControllerResponseListener listener;
	final MSDataStore responseData;

	ServiceResponsePoster(MSServiceController controller, MSServiceControllerResponseListener listener, MSDataStore responseData) {
		this.controller = controller;
		this.listener = listener;
		this.responseData = responseData;
	}

	@Override
	public void run() {
		if (listener != null)
			listener.onReponseData(responseData);
	}
}
