/*
 * Runnable that passes the HistoryResponseData built by onResult, whether parsed rows or a failure
 * reason, to the listener of its MonthlyHistoryRequest on the main looper.
 */
package com.dravator.uaesdk.history;

import com.dravator.uaesdk.data.HistoryResponseData;

class MonthlyHistoryResultPoster implements Runnable {

	   final HistoryResponseData response;
	   final MonthlyHistoryRequest outer;

	   MonthlyHistoryResultPoster(final MonthlyHistoryRequest outer, final HistoryResponseData response) {
	      this.outer= outer;
	      this.response = response;

	        }

	        @Override
	        public void run() {
	        	outer.listener.onReponseData(response);
	        }
	    }
