/*
 * Runnable that TransactionStatusTask.onResult posts to the context's main looper, delivering the
 * parsed status response, success or failure, to the task's listener.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class TransactionStatusResponder implements Runnable
	{
		final TransactionStatusTask owner;
		final PayByLinkResponseData response;
		
		TransactionStatusResponder(TransactionStatusTask owner, PayByLinkResponseData response)
			{
				this.owner = owner;
				this.response = response;
			}
		
		@Override
		public void run()
			{
				owner.listener.onReponseData(response);
			}
	}
