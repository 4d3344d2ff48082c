/*
 * Runnable that requestTransactionStatus posts to a main-looper Handler when validation or request
 * setup throws, passing the failure response to the task's listener.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class TransactionStatusErrorResponder implements Runnable
	{
		final TransactionStatusTask owner;
		final PayByLinkResponseData response;
		
		TransactionStatusErrorResponder(TransactionStatusTask owner, PayByLinkResponseData response)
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
