/*
 * Runs the ShowMessageRunnable's wrapped work on the new thread that ShowMessageRunnable starts.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

final class RunAfterMessageRunnable
        implements Runnable {
    RunAfterMessageRunnable(ShowMessageRunnable task) {
        this.task = task;
    }

    public final void run() {
        task.runnable.run();
    }

    private final ShowMessageRunnable task;
}
