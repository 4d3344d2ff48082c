/*
 * Runnable that ResendPayByLinkTask.onResult posts to the context's main looper, so the listener
 * receives the resend outcome on the main thread.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class ResendLinkResponder implements Runnable
	{
		final ResendPayByLinkTask owner;
		final PayByLinkResponseData response;
		
		ResendLinkResponder(ResendPayByLinkTask owner, PayByLinkResponseData response)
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
