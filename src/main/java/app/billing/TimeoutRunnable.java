/*
 * Watchdog: if the watched Future is still pending when run, it cancels it with interruption, logs
 * a warning and runs the optional timeout action.
 */
package app.billing;

import java.util.concurrent.Future;

import android.util.Log;

public final class TimeoutRunnable implements Runnable {
    public final Future future;
    public final Runnable timeoutAction;

    public TimeoutRunnable(final Future future, final Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        final Future future = this.future;
        final Runnable runnable = this.timeoutAction;
        // A task that has already finished or been cancelled is left alone, and the timeout action
        // is skipped.
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        future.cancel(true);
        Log.w("BillingClient", "Async task is taking too long, cancel it!");
        if (runnable != null) {
            runnable.run();
        }
    }
}
