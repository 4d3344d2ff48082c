/*
 * Runnable that asks the owning BaseDeviceActivity to bind its device service, printing the stack
 * trace of any exception instead of rethrowing it.
 */
package com.dravator.uaesdk.view.cardsale;

class BindDeviceServiceRunnable implements Runnable {

	final BaseDeviceActivity target;

	BindDeviceServiceRunnable(BaseDeviceActivity parent) {
		this.target = parent;
	}

	@Override
	public void run() {
		try {
			this.target.bindDeviceService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
