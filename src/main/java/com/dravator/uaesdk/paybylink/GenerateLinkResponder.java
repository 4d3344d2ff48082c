/*
 * Runnable that PayByLinkGenerator.onResult posts to a main-looper Handler; when run, it passes
 * the finished PayByLinkResponseData to the generator's listener.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.PayByLinkResponseData;

class GenerateLinkResponder implements Runnable
	{
		final PayByLinkGenerator owner;
		final PayByLinkResponseData response;
		
		GenerateLinkResponder(PayByLinkGenerator owner, PayByLinkResponseData response)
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
