/*
 * Opens an RFCOMM Bluetooth connection to the printer at the given address and hands its streams
 * to the fragment. It runs on a worker thread started through ShowMessageRunnable, so the blocking
 * connect stays off the handler thread. If connecting or initialising the printer fails, it posts
 * a RetryConnectRunnable while attempts is below 3 and shows an error message after that.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import net.cysadex.g240.htxtermfiscalandroid.R;

final class ConnectRunnable
        implements Runnable {
    final PrintDialogFragment fragment;
    final String address;

    ConnectRunnable(PrintDialogFragment fragment1, String s) {
        fragment = fragment1;
        address = s;
    }

    public final void run() {
        BluetoothDevice device = fragment.bluetoothAdapter.getRemoteDevice(address);
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        // Discovery is stopped first because a discovery in progress slows down a connection
        // attempt.
        fragment.bluetoothAdapter.cancelDiscovery();
        InputStream is = null;
        OutputStream os;
        try {
            fragment.socket = device.createRfcommSocketToServiceRecord(uuid);
            fragment.socket.connect();
            is = fragment.socket.getInputStream();
            os = fragment.socket.getOutputStream();
        } catch (Exception e1) {
            // attempts starts at 1 and each retry increments it, so failures at 1 and 2 lead to a
            // new device choice and a failure at 3 shows the error.
            if (fragment.attempts < 3)
                fragment.handler.post(new RetryConnectRunnable(fragment));
            else {
                Log.e("ImprimirDialogFragment", "Error al conectar con el dispositivo bluetooth", e1);
                fragment.showErrorMessage(R.string.msg_failed_to_connect);
            }
            return;
        }
        try {
            fragment.initPrinter(is, os);
        } catch (IOException e1) {
            if (fragment.attempts < 3) {
                fragment.handler.post(new RetryConnectRunnable(fragment));
            } else {
                Log.e("ImprimirDialogFragment", "Error al inicializar la conexión con el dispositivo bluetooth. Es una impresora?", e1);
                fragment.showErrorMessage(R.string.msg_failed_to_init);
            }
        }
    }
}
