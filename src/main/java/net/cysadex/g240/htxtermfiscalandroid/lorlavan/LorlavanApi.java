/*
 * Process-wide wrapper around the payment library that keeps three pieces of shared state: the
 * cached terminal list from login, and the pinpad manager and terminal set by connectWithDevice.
 * Call connectWithDevice first, then initPinpad, then operativaConTarjeta, because those last two
 * read the manager and terminal fields rather than taking them as arguments. queryRts and
 * refundTransaction take the terminal as an argument and do not need the Bluetooth link. Each
 * asynchronous method copies its inputs into final locals, makes the blocking library call in
 * doInBackground and turns the response code into one listener callback in onPostExecute.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.content.Context;
import android.os.AsyncTask;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.Operative.Managers.AmountInfo;
import es.lorlavan.paysys.Operative.Managers.ConsultingManager;
import es.lorlavan.paysys.Operative.Managers.PinPadOperativeManager;
import es.lorlavan.paysys.Operative.Managers.QueryRequest;
import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRtsQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RefundManager;
import es.lorlavan.paysys.Operative.Managers.RefundRequest;
import es.lorlavan.paysys.Operative.data.LoginData;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.clientServicesSSM.EnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.LoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.Merchant;

import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanInitPinpadRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanLoginRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanPaymentRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanRefundRequestListener;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.request.LorlavanTransactionQueryListener;

/**
 * The app's single entry point to the payment library for card payments: login, pinpad link over
 * Bluetooth, card operation, RTS query and refund. Library calls run off the UI thread; the
 * listeners are called back on the UI thread. The terminals of a login are kept until logOut.
 */
public class LorlavanApi {

    /**
     * Set on the first getInstance call and never reset, so all callers share the cached login and
     * the open link.
     */
    private static LorlavanApi instance = null;

    /**
     * Application context, not the caller's, so this long-lived object does not keep a passed
     * Activity reachable.
     */
    private final Context context;
    /**
     * Flattened terminals of the last successful login. Null means no login yet or logOut was
     * called.
     */
    private List<RedCLSTerminalData> terminals = null;
    /**
     * Link opened by connectWithDevice. Null before that and after closeConnections.
     */
    private PinPadOperativeManager pinpadManager = null;
    /**
     * Terminal given to the last connectWithDevice. closeConnections does not clear it.
     */
    private RedCLSTerminalData terminal = null;

    private LorlavanApi(Context context) {
        this.context = context.getApplicationContext();
        // SDK key, the same MainActivity sets
        VersionInfo.setLogTag("44d10e348a503632c570a7f144");
    }

    /**
     * Synchronized so two first calls racing on different threads cannot build two instances. Only
     * the first caller's context is used.
     */
    public static synchronized LorlavanApi getInstance(Context context) {
        if (instance == null) {
            instance = new LorlavanApi(context);
        }
        return instance;
    }

    public void login(final String user, final String pass, final LorlavanLoginRequestListener listener) {
        // On a cache hit the listener is called at once on the caller's thread, before login
        // returns, and user and pass are not used.
        if (terminals != null) {
            listener.onLoginOk(terminals);
            return;
        }
        new AsyncTask<Void, Void, List<RedCLSTerminalData>>() {
            @Override
            protected List<RedCLSTerminalData> doInBackground(Void... params) {
                LoginSsmResponse result = EnrollmentLibrary.login(new LoginData(context, user, pass));
                // A null code or any nonzero code counts as failure. Returning null makes
                // onPostExecute call onLoginKO.
                if (result.getCode() == null || result.getCode().intValue() != 0) {
                    return null;
                }
                List<RedCLSTerminalData> list = new ArrayList<RedCLSTerminalData>();
                // Terminals of every merchant go into one list in merchant order. For example,
                // merchants with 2 and 1 terminals give a list of 3. A login with no merchants
                // gives an empty list, which still counts as success.
                for (Merchant merchant : result.getMerchants()) {
                    list.addAll(merchant.getTerminals());
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<RedCLSTerminalData> list) {
                if (list != null) {
                    // The cache is written on the UI thread only when the task ends. A second
                    // login started before then still goes to the service.
                    terminals = list;
                    listener.onLoginOk(list);
                } else {
                    listener.onLoginKO();
                }
            }
        }.execute();
    }

    /**
     * Opens the Bluetooth link to the pinpad; the library answers through the PaymentListener.
     */
    public void connectWithDevice(String pinpadId, RedCLSTerminalData terminalData, PaymentListener listener) {
        // Any earlier link is closed first, so at most one manager is open.
        closeConnections();
        terminal = terminalData;
        pinpadManager = new PinPadOperativeManager(listener, new PinPadConfiguration(0, pinpadId), terminalData);
        pinpadManager.openConnection();
    }

    public void initPinpad(final LorlavanInitPinpadRequestListener listener) {
        // Captured when the call is made, so a later connectWithDevice or closeConnections does
        // not swap the manager this task uses.
        final PinPadOperativeManager manager = pinpadManager;
        new AsyncTask<Void, Void, RedCLSInitPinPadResponse>() {
            @Override
            protected RedCLSInitPinPadResponse doInBackground(Void... params) {
                return manager.initPinPad("");
            }

            @Override
            protected void onPostExecute(RedCLSInitPinPadResponse response) {
                // Result code 0 is success. Any other code goes to onPinPadInitError.
                if (response.getResultCode() == 0) {
                    listener.onPinPadInit();
                } else {
                    listener.onPinPadInitError();
                }
            }
        }.execute();
    }

    public void operativaConTarjeta(final double amount, final String invoice, final LorlavanPaymentRequestListener listener) {
        // Both are snapshotted together, so the callbacks report the terminal that was linked when
        // the payment started.
        final PinPadOperativeManager manager = pinpadManager;
        final RedCLSTerminalData terminalData = terminal;
        new AsyncTask<Void, Void, RedCLSOperativeWithCardResponse>() {
            @Override
            protected RedCLSOperativeWithCardResponse doInBackground(Void... params) {
                return manager.operateWithCard(new AmountInfo(amount, invoice, (byte) 0));
            }

            @Override
            protected void onPostExecute(RedCLSOperativeWithCardResponse response) {
                RedCLSTransactionData transactionData = response.getTransactionData();
                // An error is reported when the code is nonzero, when there is no transaction data
                // or when it has no result string. The listener gets the whole response to
                // inspect.
                if (response.getResultCode() != 0 || transactionData == null || transactionData.getResult() == null) {
                    listener.onTransactionError(terminalData, response);
                } else if (!transactionData.getResult().equalsIgnoreCase("Denegada")
                        && !Boolean.TRUE.equals(transactionData.getPinAuthenticated())
                        && !Boolean.TRUE.equals(transactionData.getReciboSoloCliente())) {
                    // Neither PIN nor customer-only receipt: the customer signs
                    listener.onSignRequired(terminalData, transactionData);
                } else {
                    // Reached for a result of "Denegada" in any case (for example "DENEGADA"), or
                    // when the PIN was authenticated or the receipt is customer-only. A null flag
                    // counts as false in the branch above.
                    listener.onTransactionDetail(terminalData, transactionData);
                }
            }
        }.execute();
    }

    public void queryRts(final String rtsId, final RedCLSTerminalData terminalData, final LorlavanTransactionQueryListener listener) {
        new AsyncTask<Void, Void, RedCLSRtsQueryResponse>() {
            @Override
            protected RedCLSRtsQueryResponse doInBackground(Void... params) {
                QueryRequest request = new QueryRequest(terminalData);
                request.setRtsId(rtsId);
                // Uses the stored application context. The query goes through the library
                // directly, not over the pinpad link.
                return ConsultingManager.queryRts(context, request);
            }

            @Override
            protected void onPostExecute(RedCLSRtsQueryResponse response) {
                // Exactly one matching operation is required. With code 0 but 0 or 2 operations,
                // onTransactionQueryKO is still called.
                if (response.getResultCode() == 0 && response.getNumOperations() == 1) {
                    listener.onTransactionQueryOk(response);
                } else {
                    listener.onTransactionQueryKO();
                }
            }
        }.execute();
    }

    public void refundTransaction(final RedCLSTransactionData transactionData, final RedCLSTerminalData terminalData,
            final LorlavanRefundRequestListener listener) {
        new AsyncTask<Void, Void, RedCLSRefundResponse>() {
            @Override
            protected RedCLSRefundResponse doInBackground(Void... params) {
                return RefundManager.requestRefund(context, new RefundRequest(terminalData, transactionData));
            }

            @Override
            protected void onPostExecute(RedCLSRefundResponse response) {
                // Code 0 goes to onRefundOk. Any other code passes the response to onRefundKO.
                if (response.getResultCode() == 0) {
                    listener.onRefundOk(response);
                } else {
                    listener.onRefundKO(response);
                }
            }
        }.execute();
    }

    /**
     * Does nothing when no link is open, so repeated calls are harmless. The terminal field is
     * kept.
     */
    public void closeConnections() {
        if (pinpadManager != null) {
            pinpadManager.closeConnection();
            pinpadManager = null;
        }
    }

    /**
     * Forgets the login, so the next login goes to the payment service again.
     */
    public void logOut() {
        // Leaves any pinpad link and terminal untouched.
        terminals = null;
    }
}
