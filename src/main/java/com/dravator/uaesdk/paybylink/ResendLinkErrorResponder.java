/*
 * Runnable that resendLink posts to a main-looper Handler when validation or request setup fails,
 * handing the failure object to the task's listener.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class ResendLinkErrorResponder implements Runnable
	{
		final ResendPayByLinkTask owner;
		final PayByLinkResponseData response;
		
		ResendLinkErrorResponder(ResendPayByLinkTask owner, PayByLinkResponseData response)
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
