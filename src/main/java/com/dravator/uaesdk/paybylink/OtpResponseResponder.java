/*
 * Runnable holding an OTPResponseData and its owning OtpResponseHandler; when run, it hands the
 * response to that owner's listener through onReponseData.
 */
package com.dravator.uaesdk.paybylink;

import com.dravator.uaesdk.data.OTPResponseData;

class OtpResponseResponder implements Runnable
	{
		final OtpResponseHandler owner;
		final OTPResponseData response;
		
		OtpResponseResponder(OtpResponseHandler owner, OTPResponseData response)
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
