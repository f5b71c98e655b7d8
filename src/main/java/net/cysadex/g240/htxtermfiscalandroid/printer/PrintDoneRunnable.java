/*
 * Reports a successful print to the host activity on the handler thread, passing the fragment and
 * the printed invoice.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

final class PrintDoneRunnable
        implements Runnable {
    PrintDoneRunnable(PrintTemplateTask task) {
        this.task = task;
    }

    public final void run() {
        task.fragment.listener.onPrintDone(task.fragment, task.factura);
    }

    private final PrintTemplateTask task;
}
