package net.cysadex.g240.htxtermfiscalandroid.printer;

final class RetryConnectRunnable
        implements Runnable {
    RetryConnectRunnable(PrintDialogFragment fragment1) {
        fragment = fragment1;
    }

    public final void run() {
        // Forget the stored printer and let the user pick a device again
        fragment.preferences.edit().remove(DeviceListActivity.PREF_DEVICE_ADDRESS).commit();
        fragment.selectDevice();
        // Counted on each retry; ConnectRunnable gives up once this reaches 3.
        fragment.attempts++;
    }

    final PrintDialogFragment fragment;
}
