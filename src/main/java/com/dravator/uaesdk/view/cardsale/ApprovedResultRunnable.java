package com.dravator.uaesdk.view.cardsale;

class ApprovedResultRunnable implements Runnable {
    final MSCardSaleActivity.ServiceResponseListener owner;

    ApprovedResultRunnable(MSCardSaleActivity.ServiceResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Calls setApprovedResult on the activity that owns the service listener.
        this.owner.owner.setApprovedResult();
    }
}
