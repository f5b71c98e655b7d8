/*
 * Runs a card payment or a refund on a pinpad through LorlavanApi and returns the outcome to the
 * caller as the activity result. After login with stored payment credentials, the first terminal
 * is used. With a transaction id, that transaction is queried and then refunded. Without one,
 * Bluetooth must be on; the pinpad is then connected and initialised, and the card operation runs
 * for the given amount and invoice number. Each step starts from the previous step's callback and
 * updates the waiting text; each failure callback finishes the activity, and most also show a
 * toast. When a signature is required, it is taken in FirmaActivity before the result is returned.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.Managers.DeferPaymentData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRtsQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.support.DebugLog;

import java.math.BigDecimal;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.LorlavanApi;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.activities.FirmaActivity;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanInitPinpadRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanLoginRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanPaymentRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanRefundRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanTransactionQueryListener;

public class ProcesarPagoTarjetaActivity extends Activity implements PaymentListener,
        LorlavanInitPinpadRequestListener, LorlavanLoginRequestListener,
        LorlavanPaymentRequestListener, LorlavanRefundRequestListener,
        LorlavanTransactionQueryListener {

    private LinearLayout waitingLayout;
    private TextView waitingText;

    private Context context;
    private LorlavanApi lorlavanApi;

    /**
     * Set from EXTRA_TRANSACTION_ID. A non-empty value turns this activity into a refund of that
     * transaction.
     */
    private String transactionId;
    private BigDecimal amount;
    private String invoiceNumber;
    /**
     * First terminal returned at login, reused for the query, the refund and the payment result
     * intent.
     */
    private RedCLSTerminalData terminalData;
    private boolean hasTransactionId;

    /**
     * Stored payment credentials: the user and password for login, and the pinpad id for the
     * Bluetooth connection.
     */
    private DatosPagosDto paymentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lorlavan_procesar_pago_activity);

        LocalPrefsManager local = AppLocalPrefsManager.getInstance(this);
        if (local.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extras = getIntent().getExtras();
        transactionId = (String) extras.get("EXTRA_TRANSACTION_ID");
        // A missing or empty id, such as "", leaves hasTransactionId false, which selects the
        // payment path.
        if (!TextUtils.isEmpty(transactionId)) {
            hasTransactionId = true;
        }

        // The amount and invoice number are used only on the payment path, in onPinPadInit.
        amount = (BigDecimal) extras.get("EXTRA_TRANSACTION_IMPORTE");
        invoiceNumber = (String) extras.get("EXTRA_TRANSACTION_NUM_FACTURA");

        waitingLayout = (LinearLayout) findViewById(R.id.layoutWaiting);
        waitingText = (TextView) findViewById(R.id.waitingText);

        context = this;
        lorlavanApi = LorlavanApi.getInstance(context);

        // The waiting layout stays visible for the whole flow; only its text changes at each step.
        waitingLayout.setVisibility(View.VISIBLE);
        waitingText.setText(getString(R.string.buscando_dispositivos));

        paymentData = local.loadDatosPago();

        if (paymentData != null) {
            // The login result arrives in onLoginOk or onLoginKO.
            lorlavanApi.login(paymentData.getUsuario(), paymentData.getPasswd(),
                    this);
        } else {
            Toast.makeText(context, "No ha sido posible obtener los datos de pago",
                    Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2008, used for FirmaActivity in onSignRequired, sets a result, but the
        // activity finishes after any returned request.
        switch (requestCode) {

        case 2008:

            // The signed transaction comes back as EXTRA_TRANSACTION. It is returned with the
            // login terminal under the same keys onTransactionDetail uses; without it the payment
            // is cancelled.
            if (data != null && data.getExtras() != null
                    && data.getExtras().getParcelable("EXTRA_TRANSACTION") != null) {

                RedCLSTransactionData transactionData = (RedCLSTransactionData) data.getExtras().getParcelable(
                        "EXTRA_TRANSACTION");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("transaction_data", transactionData);
                returnIntent.putExtra("terminal_data", terminalData);

                setResult(RESULT_OK, returnIntent);
            } else {
                setResult(RESULT_CANCELED);
                DebugLog.logLong("ProcesarPagoTarjetaActivity", "No data from signature, cancelar pago");

            }

            break;

        default:
            break;

        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the api connections however the activity ends.
        lorlavanApi.closeConnections();
        super.onDestroy();
    }

    @Override
    public void onLoginOk(List<RedCLSTerminalData> terminalsList) {
        DebugLog.info("ProcesarPagoTarjetaActivity", "onLoginOk()");

        // A null or empty terminal list ends the flow; only the first terminal is used.
        if (terminalsList != null && terminalsList.size() > 0) {
            terminalData = terminalsList.get(0);
            if (hasTransactionId) {
                // On the refund path the stored transaction is queried first, and the answer
                // arrives in onTransactionQueryOk or onTransactionQueryKO.
                lorlavanApi.queryRts(transactionId, terminalData, this);
            } else {
                boolean isBTAvailable = false;
                // getDefaultAdapter returns null on devices without Bluetooth, which is treated
                // the same as Bluetooth switched off.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    isBTAvailable = true;
                }

                if (isBTAvailable) {
                    waitingText.setText(getString(R.string.recibiendo_datos_terminal));
                    // The connection outcome arrives in conexionPinPadRealizada or
                    // pinPadNoEncontrado.
                    lorlavanApi.connectWithDevice(paymentData.getPinpadid(), terminalsList.get(0),
                            this);
                } else {
                    // finish runs before the toast; the toast still shows because it is not tied
                    // to this activity's window.
                    finish();
                    Toast.makeText(context, getString(R.string.error_bluetooth_desactivado),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(context, getString(R.string.error_no_terminales_lorlavan),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onLoginKO() {
        DebugLog.info("ProcesarPagoTarjetaActivity", "onLoginKO()");

        finish();
        Toast.makeText(context, getString(R.string.error_conexion_lorlavan),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getContext() {
        // Returns this activity, stored in onCreate.
        return context;
    }

    @Override
    public void pinPadNoEncontrado() {
        DebugLog.info("ProcesarPagoTarjetaActivity", "pinPadNoEncontrado()");
        finish();
        Toast.makeText(context, getString(R.string.error_terminal_no_encontrado),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void conexionPinPadRealizada() {

        DebugLog.info("ProcesarPagoTarjetaActivity", "conexionPinPadRealizada() - inicio");
        waitingText.setText(getString(R.string.iniciando_terminal));
        // The initialisation result arrives in onPinPadInit or onPinPadInitError.
        lorlavanApi.initPinpad(this);
        DebugLog.info("ProcesarPagoTarjetaActivity", "conexionPinPadRealizada() - fin");
    }

    @Override
    public void actualizacionEstadoOperacion(String operationStatus) {
        // Status updates are only logged; the waiting text does not change.
        DebugLog.info("ProcesarPagoTarjetaActivity", "actualizacionEstadoOperacion() - "
                + operationStatus);
    }

    @Override
    public String seleccionMonedaPagoDCC(RedCLSDccSelectionData dccSelectionData) {
        DebugLog.info("ProcesarPagoTarjetaActivity", "seleccionMonedaPagoDCC()");
        // Returns null without choosing from the selection data.
        return null;
    }

    @Override
    public String selectionDeferPayment(DeferPaymentData data) {
        DebugLog.info("ProcesarPagoTarjetaActivity", "selectionDeferPayment()");
        return null;
    }

    @Override
    public void onPinPadInit() {
        DebugLog.info("ProcesarPagoTarjetaActivity", "onPinPadInit()");

        waitingText.setText(getString(R.string.esperando_respuesta_terminal));
        // The BigDecimal amount goes to the api as a double, so 12.50 becomes 12.5. The outcome
        // arrives in onSignRequired, onTransactionDetail or onTransactionError.
        lorlavanApi.operativaConTarjeta(amount.doubleValue(), invoiceNumber, this);
    }

    @Override
    public void onPinPadInitError() {
        DebugLog.info("ProcesarPagoTarjetaActivity", "onPinPadInitError()");
        Toast.makeText(context, getString(R.string.error_conexion_terminal),
                Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onSignRequired(RedCLSTerminalData terminalData,
            RedCLSTransactionData transactionData) {
        DebugLog.info("ProcesarPagoTarjetaActivity", "onSignRequired() - "
                + transactionData.toString());

        Intent firmaIntent = new Intent(this, FirmaActivity.class);
        firmaIntent.putExtra("EXTRA_TERMINAL", terminalData);
        firmaIntent.putExtra("EXTRA_TRANSACTION", transactionData);
        // The signature result returns to onActivityResult with request code 2008, which sets the
        // result and finishes.
        startActivityForResult(firmaIntent, 2008);

    }

    @Override
    public void onTransactionDetail(RedCLSTerminalData terminalData,
            RedCLSTransactionData transactionData) {

        // Any result other than "Denegada", compared ignoring case, counts as accepted and returns
        // RESULT_OK with transaction_data and terminal_data. A null or denied transaction finishes
        // with no result set, which the caller receives as RESULT_CANCELED.
        if (transactionData != null
                && !transactionData.getResult().equalsIgnoreCase("Denegada")) {

            DebugLog.info("ProcesarPagoTarjetaActivity",
                    "onTransactionDetail() - TransactionData: "
                            + transactionData.toString());

            DebugLog.info("ProcesarPagoTarjetaActivity",
                    "onTransactionDetail() - TerminalData: "
                            + terminalData);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("transaction_data", transactionData);
            returnIntent.putExtra("terminal_data", terminalData);

            setResult(RESULT_OK, returnIntent);
        } else {
            Toast.makeText(context, getString(R.string.operacion_denegada),
                    Toast.LENGTH_LONG).show();
        }

        finish();

    }

    @Override
    public void onTransactionError(RedCLSTerminalData terminalData,
            RedCLSOperativeWithCardResponse operativeResponse) {
        // The error response is not inspected; the activity finishes with no result set, so the
        // caller sees RESULT_CANCELED.
        finish();
        Toast.makeText(context, getString(R.string.operacion_cancelada),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTransactionQueryOk(RedCLSRtsQueryResponse transaction) {

        // Shows the amount of the queried transaction, not the EXTRA_TRANSACTION_IMPORTE value,
        // then refunds that transaction on the login terminal. The result arrives in onRefundOk or
        // onRefundKO.
        waitingText.setText(getString(R.string.anulando_operacion_importe) + " "
                + transaction.getTransactionData().getAmount());
        lorlavanApi.refundTransaction(transaction.getTransactionData(), terminalData, this);
    }

    @Override
    public void onTransactionQueryKO() {

        Toast.makeText(context, getString(R.string.error_consultar_operacion),
                Toast.LENGTH_LONG).show();

        finish();
    }

    @Override
    public void onRefundOk(RedCLSRefundResponse refund) {
        // A refund result carries only transaction_data, holding the refund response, and no
        // terminal_data, unlike a payment result. A null refund still shows the success toast but
        // returns RESULT_CANCELED.
        Toast.makeText(context, getString(R.string.operacion_anulada),
                Toast.LENGTH_LONG).show();

        if (refund != null) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("transaction_data", refund);

            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onRefundKO(RedCLSRefundResponse refund) {
        if (refund != null) {
            DebugLog.logLong("ProcesarPagoTarjetaActivity", "Result: " + refund.getRawResponse());
            DebugLog.logLong("ProcesarPagoTarjetaActivity", "Result: " + refund.getMessage());
            DebugLog.logLong("ProcesarPagoTarjetaActivity", "Result: " + refund.getStackTrace());
            DebugLog.logLong("ProcesarPagoTarjetaActivity", "Result: " + refund.getResultCode());

            // Only code 1021 returns RESULT_OK. Any other non-null refund shows an error and
            // finishes with no result set.
            if (refund.getResultCode() == 1021) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("transaction_data", refund);

                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Toast.makeText(context, getString(R.string.error_anulacion_operacion),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(context, getString(R.string.error_anulacion_operacion),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The back key does not close the activity; it ends when a callback or the signature result
     * calls finish.
     */
    @Override
    public void onBackPressed() {
    }

}
