/*
 * Runnable that, when run, asks the held activity to set up billing through initBilling.
 */
package jp.co.zalrinia.crunchyrollsdk;

final class ActivityTaskRunner implements Runnable {
    final CrunchyrollManagerActivity activity;

    ActivityTaskRunner(CrunchyrollManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.initBilling();
    }
}
