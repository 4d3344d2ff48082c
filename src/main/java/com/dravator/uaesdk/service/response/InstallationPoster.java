/*
 * Delivers the failure SaleResponse built when startInstallation throws to the owner's listener,
 * once that catch block posts it to the main looper.
 */
package com.dravator.uaesdk.service.response;

import com.dravator.uaesdk.service.sale.response.SaleResponse;

class  InstallationPoster implements Runnable {
	final InstallationController owner;
	final SaleResponse response;
	
	InstallationPoster(InstallationController aOwner, SaleResponse aResponse) {
		this.owner = aOwner;
		this.response = aResponse;
	}
	
	@Override
	public void run() {
		owner.listener.onReponseData(response);
	}

}
