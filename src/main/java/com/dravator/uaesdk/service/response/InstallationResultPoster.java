/*
 * Delivers the SaleResponse that onResult built for an installation reply, with installationId on
 * success, to the owner's listener.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.service.sale.response.SaleResponse;

class InstallationResultPoster implements Runnable {

	final InstallationController owner;
	final SaleResponse response;
	
	InstallationResultPoster(InstallationController aOwner, SaleResponse aResponse) {
		this.owner = aOwner;
		this.response = aResponse;
	}
	
	@Override
	public void run() {
		owner.listener.onReponseData(response);
	}

}
