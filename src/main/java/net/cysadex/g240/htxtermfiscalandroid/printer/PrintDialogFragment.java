/*
 * Drives one invoice print over Bluetooth inside a cancelable progress dialog. onCreate either
 * reuses the saved printer address or launches device selection. connect and initPrinter then run
 * on worker threads started through ShowMessageRunnable, and their results come back as runnables
 * posted to handler. Once the printer is set up, PrintTemplateTask prints the invoice, and the
 * host activity, which must implement PrintStatusListener, is told of completion or cancellation.
 * The finished flag and the socket are shared with the worker threads and are torn down in
 * onDestroy.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.printer.Channel;
import com.printer.Printer;
import com.printer.PrinterListener;
import com.printer.PrinterStatus;
import com.printer.Transport;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManager;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public class PrintDialogFragment extends DialogFragment {
    BluetoothAdapter bluetoothAdapter;
    Context context;
    SharedPreferences preferences;
    BluetoothSocket socket;
    Printer connection;
    PrinterStatus printer;
    private Thread readerThread;
    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads post their
     * dialog and toast work through it.
     */
    final Handler handler;
    /**
     * Volatile because ReadEventLoop reads it on its own thread; cancel and onDestroy set it to
     * stop that loop.
     */
    volatile boolean finished;
    /**
     * A 1-based count of connection tries, shown in the connecting message and compared against
     * the limit 3 in ConnectRunnable.
     */
    int attempts = 1;

    FacturaLocal factura;
    TaxistaLocal taxista;
    RedCLSTerminalData terminalData;
    RedCLSTransactionData transactionData;
    PrintStatusListener listener;
    FacturasManager template;

    private final PrinterListener printerListener = new PrinterCallbackAdapter(this);

    public PrintDialogFragment() {
        this.finished = false;
        this.handler = new Handler();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = ((PrintStatusListener) activity);
        } catch (ClassCastException e1) {
            throw new ClassCastException(new StringBuilder(String.valueOf(activity.toString())).append(" must implement OnCambioEstadoImpresionListener").toString());
        }
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * DialogFragment sets itself as the dialog's cancel listener, replacing the CancelListener set
     * in onCreateDialog, so the cancel is handed on here.
     */
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        new CancelListener(this).onCancel(dialog);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // factura and taxista are required arguments; if either is missing, the fragment fails
        // fast with IllegalArgumentException before any connection starts.
        factura = (FacturaLocal) getArguments().getSerializable("factura");
        if (factura == null) {
            throw new IllegalArgumentException("El argumento 'factura' es null");
        }
        this.taxista = (TaxistaLocal) getArguments().getSerializable("taxista");
        if (this.taxista == null) {
            throw new IllegalArgumentException("El argumento 'taxista' es null");
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String address = preferences.getString(DeviceListActivity.PREF_DEVICE_ADDRESS, null);
        // A stored address that passes checkBluetoothAddress is reused directly; otherwise the
        // user picks a device.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            this.closeSocket();
            connect(address);
        } else {
            this.selectDevice();
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog pd = new ProgressDialog(context);
        // The back key cancels the dialog but a touch outside it does not, so a stray touch cannot
        // stop a print.
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setTitle(R.string.imprimir_factura);
        pd.setMessage(context.getString(R.string.iniciando_proceso));
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new CancelButtonListener(this));
        pd.setOnCancelListener(new CancelListener(this));
        return pd;
    }

    public void onDestroy() {
        super.onDestroy();
        // Set before the join so ReadEventLoop leaves its loop; the join then waits for its
        // current sleep and poll to end, and only then is the socket closed.
        this.finished = true;
        try {
            if (readerThread != null) {
                readerThread.join();
            }
        } catch (InterruptedException e1) {
        }
        closeSocket();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one selectDevice uses, and -1 is Activity.RESULT_OK; any other
        // result counts as a cancelled selection.
        if (requestCode == 0) {
            if (resultCode == -1) {
                String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                    connect(address);
                } else {
                    showErrorMessage(R.string.el_dispositivo_seleccionado_no_tiene_una_direccion_bluetooth_valida);
                }
            } else {
                showErrorMessage(R.string.seleccion_dispositivo_bluetooth_cancelada);
            }
        }
    }

    void showErrorMessage(int msgId) {
        handler.post(new ErrorMessageRunnable(this, msgId));
    }

    /**
     * Sets the dialog text on the handler thread, then runs the runnable on a fresh thread so its
     * blocking work stays off the handler thread.
     */
    private void showMessage(Runnable runnable, String message) {
        handler.post(new ShowMessageRunnable(this, message, runnable));
    }

    /**
     * Runs on ConnectRunnable's worker thread; an IOException propagates back there and feeds its
     * retry logic.
     */
    protected final void initPrinter(InputStream is, OutputStream os) throws IOException {
        final ReadAheadInputStream readAheadStream = new ReadAheadInputStream(is);
        final Transport transport = new Transport(readAheadStream, os);
        // When checkReady returns true, printer traffic goes through a channel whose events
        // ReadEventLoop polls; otherwise Printer uses the wrapped raw streams and no event thread
        // starts.
        if (transport.checkReady()) {
            final Channel channel = transport.createChannel();
            channel.setListener(printerListener);
            readerThread = new Thread(new ReadEventLoop(this, channel));
            readerThread.start();
            connection = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            connection = new Printer(readAheadStream, os);
        }
        // The status read here feeds the connected message, and printing starts only after
        // initialisation has succeeded.
        printer = connection.readStatus();
        handler.post(new ConnectedMessageRunnable(this));
        showMessage(new PrintTemplateTask(this, factura), context.getString(R.string.msg_imprimiendo_factura));
    }

    /**
     * Synchronized with closeSocket on this fragment; it closes any open socket before asking for
     * a new device and skips the launch when the fragment is not attached.
     */
    public synchronized final void selectDevice() {
        closeSocket();
        try {
            if (isAdded()) {
                startActivityForResult(new Intent(context, DeviceListActivity_.class), 0);
            }
        } catch (Exception e) {
            Log.e("ImprimirDialogFragment", "Error al iniciar la activdad DeviceListActivity", e);
        }
    }

    private void connect(final String address) {
        // attempts and the limit 3 are the format arguments of the connecting message; for
        // example, the first try passes 1 and 3.
        showMessage(new ConnectRunnable(this, address), context.getString(R.string.msg_connecting, attempts, 3));
    }

    private synchronized void closeSocket() {
        // The field is cleared before closing, so a second call finds null and does not close the
        // same socket again.
        BluetoothSocket tmp = socket;
        socket = null;
        if (tmp != null) {
            try {
                tmp.close();
            } catch (IOException e) {
                Log.e("ImprimirDialogFragment", "Error al cerrar la conexi\u00f3n bluetooth", e);
            }
        }
    }
}
