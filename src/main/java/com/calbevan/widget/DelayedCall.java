/*
 * Waits five seconds, then asks the service to upload usage; an interrupt only shortens the wait.
 */
package com.calbevan.widget;

class DelayedCall implements Runnable {

    final AppKeyService service;

    DelayedCall(AppKeyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {}
        service.uploadUsage();
    }


}
