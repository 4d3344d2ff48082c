/*
 * Runs on the main looper after CardHistoryService posts it. It marks AppConfig uninitialized,
 * stamps lastUpdateMillis with the current time, then passes the result to the owning service's
 * listener.
 */
package com.dravator.uaesdk.transaction;

import com.dravator.uaesdk.data.AppConfig;
import com.dravator.uaesdk.data.CardHistoryDetailsResponseData;

class CardHistoryResponseRunnable implements java.lang.Runnable {
    CardHistoryResponseRunnable(CardHistoryService owner, CardHistoryDetailsResponseData resp) { this.owner = owner; data = resp; }
    final CardHistoryService owner; final CardHistoryDetailsResponseData data;
    @Override
    public void run() { AppConfig.initialized = false;
      AppConfig.lastUpdateMillis = System.currentTimeMillis();
      this.owner.listener.onReponseData( data );
    }
}
