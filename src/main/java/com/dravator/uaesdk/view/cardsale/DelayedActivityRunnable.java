/*
 * Wraps the card sale activity's onCardWaiting in a Runnable, so that step can be posted or run
 * later.
 */
package com.dravator.uaesdk.view.cardsale;

class DelayedActivityRunnable implements Runnable {
    final MSCardSaleActivity activity;

    DelayedActivityRunnable(MSCardSaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.onCardWaiting();
    }
}
