package com.dravator.uaesdk.listeners;

import com.dravator.uaesdk.data.MSDataStore;

/**
 * Receives the result of every MSServiceController request, on the main thread.
 */
public interface MSServiceControllerResponseListener {

    void onReponseData(MSDataStore data);
}
