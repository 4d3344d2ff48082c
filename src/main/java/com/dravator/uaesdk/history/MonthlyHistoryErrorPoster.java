/*
 * Runnable that hands a prebuilt failure HistoryResponseData to the listener of a
 * MonthlyHistoryRequest. It is posted to the main looper when building the request throws.
 */
package com.dravator.uaesdk.history;

import com.dravator.uaesdk.data.HistoryResponseData;

class MonthlyHistoryErrorPoster implements Runnable {

	   final HistoryResponseData response;
	   final MonthlyHistoryRequest outer;

	   MonthlyHistoryErrorPoster(final MonthlyHistoryRequest outer, final HistoryResponseData response) {
	      this.outer= outer;
	      this.response = response;

	        }

	        @Override
	        public void run() {
	        	outer.listener.onReponseData(response);
	        }
	    }
