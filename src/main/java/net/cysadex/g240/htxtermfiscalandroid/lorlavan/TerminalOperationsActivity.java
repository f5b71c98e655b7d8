/*
 * Drives a payment terminal from one screen: it connects to a card pinpad over USB or Bluetooth,
 * initialises it, takes card payments, sends payment requests addressed by email or phone, and
 * runs date, totals, amount-range, RTS and virtual-operation queries. Button handlers read and
 * check the form fields, then start a petition client with the terminal data from the launching
 * intent and the shared handler. Each reply comes back to that handler as a message, and its code
 * picks the result screen or toast that follows. The pinpad path is connectWithDevice, then
 * initDevice, then a payment, and isConected and isInit record which of those steps were started.
 * The pinpad library calls back through the PaymentListener methods to report the connection
 * outcome and to ask for DCC and deferment choices, and a payment that needs a signature passes
 * through the signature screen before onActivityResult opens its detail.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import es.lorlavan.paysys.Operative.Managers.RedCLSCloseConnectionPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateVirtualQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRtsQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;
import es.lorlavan.paysys.Operative.Managers.DeferPaymentData;
import es.lorlavan.paysys.Operative.Managers.InstallmentCode;
import es.lorlavan.paysys.Operative.Managers.PinPadOperativeManager;
import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.activities.FirmaActivity;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.InitPinPad;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.Payment;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.QueryAmountRange;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.QueryOps;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.QueryRts;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.QueryTotals;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.QueryVirtualOps;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.SendLog;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.VirtualPayment;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.utils.TimeUtils;

/**
 * Implements PaymentListener so the PinPadOperativeManager built in connectWithDevice can call
 * back into this activity with the connection outcome, operation state text, and the DCC and
 * deferment answers it needs during a payment.
 */
@SuppressLint("HandlerLeak")
public class TerminalOperationsActivity extends Activity implements PaymentListener {

    /**
     * Class name used as the log tag here and by CheckedChangeListener, which reads it through its
     * activity reference.
     */
    final String TAG = this.getClass().getName();

    /**
     * Progress dialog opened by connectWithDevice and dismissed by either connection callback; it
     * stays null until the first connect.
     */
    private ProgressDialog waiting = null;

    /**
     * Replaced by each connectWithDevice call and set back to null in onDestroy; initDevice, the
     * pay button and the close button all use whichever instance is current.
     */
    PinPadOperativeManager pinpadManager = null;
    // 1 = USB, 0 = Bluetooth
    int physical_connection = 1;
    /**
     * Built lazily by getCheckedEnvironmentListener so both toggles share one instance.
     */
    CheckedChangeListener checkedEnvironmentListener = null;
    /**
     * Set by connectWithDevice once openConnection returns and cleared only in onDestroy; together
     * with isInit it decides whether the pay button starts a payment or calls checkConectionState.
     */
    boolean isConected = false;
    /**
     * Set true by initDevice right after the init request is started, not when its result arrives;
     * the DATA_FROM_INIT_PINPAD message only shows a toast and leaves this as it is.
     */
    boolean isInit = false;

    // Constants
    public static final int DATA_FROM_DATE_QUERY = 2000;
    /**
     * These codes are the Message.what values matched in handler, except DATA_FROM_SIGNATURE,
     * which is the request code for the signature screen; all ten values differ, so one code never
     * stands for two things.
     */
    public static final int DATA_FROM_TOTALS_QUERY = 2001;
    public static final int DATA_FROM_VIRTUAL_PAYMENT = 2002;
    public static final int DATA_FROM_DATE_VIRTUAL_QUERY = 2003;
    public static final int DATA_FROM_PAYMENT = 2004;
    public static final int DATA_FROM_INIT_PINPAD = 2005;
    public static final int DATA_FROM_RTS_QUERY = 2006;
    public static final int DATA_FROM_AMOUNT_RANGE_QUERY = 2007;
    public static final int DATA_FROM_SIGNATURE = 2008;
    public static final int DATA_FROM_UPDATE_SESSION = 2009;

    // Layout fields
    private Button consultingOpButton;
    private Button consultingTotalButton;
    private Button payButton;
    private Button initButton;
    private Button closeConnButton;
    private Button connectButton;
    private Button sendPaygold;

    private TextView fucTextView;
    private TextView terminalTextView;
    private TextView consultingFrom;
    private TextView consultingTo;
    private TextView consultingTotal;

    /**
     * Holds the chosen paired Bluetooth device name; clicking it opens the device picker, and
     * connectWithDevice reads its text as the pinpad name for PinPadConfiguration.
     */
    TextView pinpadNameTextView;
    TextView amountTextView;
    TextView amountPaygoldTextView;
    TextView emailPaygoldTextView;
    TextView phonePaygoldTextView;
    /**
     * Optional page number for the date query; empty text picks the QueryOps constructor without a
     * page.
     */
    EditText pageEditText;

    // Query Virtual fields
    private Button queryVirtualButton;
    TextView queryVirtualFrom;
    TextView queryVirtualTo;

    // Query Rts fields
    private Button queryRtsButton;
    /**
     * Its text goes unchanged to QueryRts; empty text is refused with an error on this field.
     */
    EditText queryRtsEditText;

    // Query Amounts
    private Button queryAmountsRangeButton;
    EditText minAmountEditText;
    EditText maxAmountEditText;
    /**
     * Optional page number for the amount-range query, parsed with Integer.parseInt when
     * non-empty.
     */
    EditText amountPage;
    TextView queryAmountsFrom;
    TextView queryAmountsTo;

    // Logs date
    TextView logDate;
    private Button logButton;

    // Pinpad selection
    ToggleButton toggleButton_bluetooth;
    ToggleButton toggleButton_usb;

    /**
     * Passed to each Payment along with the manager and handler.
     */
    LinearLayout layoutWaiting;

    // Selected DEFERMENT
    volatile String selectedDeferment = null;


    // Selected consulting dates
    int fromYear = -1;
    int fromMonth = -1;
    int fromDay = -1;

    /**
     * Each date triple here, the from-date above included, starts at -1 for not picked; the picker
     * callbacks store the day, the 1-based month and the year, and the query buttons accept a
     * triple only when all three are above 0.
     */
    int toYear = -1;
    int toMonth = -1;
    int toDay = -1;

    int totalYear = -1;
    int totalMonth = -1;
    int totalDay = -1;

    // Selected amount query
    int amountFromYear = -1;
    int amountFromMonth = -1;
    int amountFromDay = -1;

    int amountToYear = -1;
    int amountToMonth = -1;
    int amountToDay = -1;

    // Selected virtual query
    int virtualFromYear = -1;
    int virtualFromMonth = -1;
    int virtualFromDay = -1;

    int virtualToYear = -1;
    int virtualToMonth = -1;
    int virtualToDay = -1;

    // Seletected logs date
    int logYear = -1;
    int logMonth = -1;
    int logDay = -1;

    // Bundle status
    protected static final String TERMINAL_DATA = "TERMINAL_DATA";

    // Layout fields end

    // Terminal data
    RedCLSTerminalData term = null;

    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * no-argument Handler binds to that thread's Looper and handleMessage runs where starting
     * activities and showing toasts is allowed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each case casts msg.obj to the response type for its code, so a message must carry
            // the matching response class; a code with no case only reaches super.handleMessage.
            switch (msg.what) {
                case DATA_FROM_DATE_QUERY:
                // An amount-range reply is a RedCLSDateQueryResponse as well, so both queries
                // share the same list screen and failure toast.
                case DATA_FROM_AMOUNT_RANGE_QUERY:
                    RedCLSDateQueryResponse consultingResponse =
                            (RedCLSDateQueryResponse) msg.obj;
                    // Only a result code of 0 opens the list. Any other value just shows a toast.
                    if (consultingResponse.getResultCode() == 0) {
                        Intent intent = new Intent(TerminalOperationsActivity.this, TransactionsListActivity.class);
                        intent.putExtra("Terminal_data", term);
                        intent.putExtra("Consultation_response", consultingResponse);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Date Query - KO", Toast.LENGTH_LONG).show();
                    }
                    break;

                case DATA_FROM_TOTALS_QUERY:
                    RedCLSTotalsQueryResponse totalsResponse =
                            (RedCLSTotalsQueryResponse) msg.obj;
                    if (totalsResponse.getResultCode() == 0) {
                        Intent intent = new Intent(TerminalOperationsActivity.this, TotalsResumeActivity.class);
                        intent.putExtra("Consultation_response", totalsResponse);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Totals Query - KO", Toast.LENGTH_LONG).show();
                    }
                    break;

                case DATA_FROM_VIRTUAL_PAYMENT:
                    RedCLSVirtualPaymentResponse virtualPaymentResponse =
                            (RedCLSVirtualPaymentResponse) msg.obj;
                    if (virtualPaymentResponse.getResultCode() == 0) {
                        Intent intent = new Intent(TerminalOperationsActivity.this, VirtualPaymentResumeActivity.class);
                        // The response travels under the extra key "7000", so the resume screen
                        // must read it with that same key.
                        intent.putExtra("7000", virtualPaymentResponse);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "VirtualPayment KO", Toast.LENGTH_LONG).show();
                    }
                    break;

                case DATA_FROM_DATE_VIRTUAL_QUERY:
                    RedCLSDateVirtualQueryResponse virtualPaymentResponse2 =
                            (RedCLSDateVirtualQueryResponse) msg.obj;
                    if (virtualPaymentResponse2.getResultCode() == 0) {
                        Intent intent = new Intent(TerminalOperationsActivity.this, VirtualTransactionsListActivity.class);
                        // This list screen takes its extras under the Virtual_ keys, not the keys
                        // used by the date-query list.
                        intent.putExtra("Virtual_terminal_data", term);
                        intent.putExtra("Virtual_consultation_response", virtualPaymentResponse2);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Virtual Date Query - KO", Toast.LENGTH_LONG).show();
                    }
                    break;

                case DATA_FROM_PAYMENT:
                    RedCLSOperativeWithCardResponse paymentResponse =
                            (RedCLSOperativeWithCardResponse) msg.obj;
                    if (paymentResponse.getResultCode() == 0) {
                        // A declined result ("Denegada", compared ignoring case) or a PIN-verified
                        // card skips signing. It opens the detail screen only when the amount is
                        // non-null, and shows a toast otherwise.
                        if(paymentResponse.getTransactionData() == null || paymentResponse.getTransactionData().getResult() == null || paymentResponse.getTransactionData().getResult().equalsIgnoreCase("Denegada") || paymentResponse.getTransactionData().getPinAuthenticated()) {
                            // Example: a result of "DENEGADA" with an amount set opens the detail
                            // screen without signing, while null transaction data always ends in
                            // the toast because this check fails first.
                            if(paymentResponse.getTransactionData() != null && paymentResponse.getTransactionData().getAmount() != null){
                                Intent d = new Intent(TerminalOperationsActivity.this, TransactionDetailActivity.class);
                                d.putExtra("terminal_data", term);
                                d.putExtra("transaction_data", paymentResponse.getTransactionData());
                                startActivity(d);
                            }else{
                                Toast.makeText(getApplicationContext(), "Payment KO", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // When getReciboSoloCliente() is false the transaction goes to the
                            // signature screen. It is started for a result so onActivityResult can
                            // open the detail screen afterwards.
                            if (!paymentResponse.getTransactionData().getReciboSoloCliente()) {
                                Intent intent = new Intent(TerminalOperationsActivity.this, FirmaActivity.class);
                                intent.putExtra("EXTRA_TERMINAL", term);
                                intent.putExtra("EXTRA_TRANSACTION", paymentResponse.getTransactionData());
                                startActivityForResult(intent, DATA_FROM_SIGNATURE);
                            } else {
                                if(paymentResponse.getTransactionData().getAmount() != null){
                                    Intent d = new Intent(TerminalOperationsActivity.this, TransactionDetailActivity.class);
                                    d.putExtra("terminal_data", term);
                                    d.putExtra("transaction_data", paymentResponse.getTransactionData());
                                    startActivity(d);
                                }else{
                                    Toast.makeText(getApplicationContext(), "Payment KO", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else if (paymentResponse.getResultCode() == 117) {
                        Toast.makeText(getApplicationContext(), "PAYMENT KO, PIN ONLINE INCORRECTO", Toast.LENGTH_LONG).show();
                    } else if (paymentResponse.getResultCode() == 1024) {
                        Toast.makeText(getApplicationContext(), "PAYMENT KO,TARJETA NO V\u00c1LIDA", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Payment KO,", Toast.LENGTH_LONG).show();
                    }
                    break;

                case DATA_FROM_INIT_PINPAD:
                    RedCLSInitPinPadResponse initPinpadResponse =
                            (RedCLSInitPinPadResponse) msg.obj;

                    // The init result changes no state and enables nothing; it is only reported,
                    // with the code appended on failure.
                    if (initPinpadResponse.getResultCode() == 0) {
                        Toast.makeText(getApplicationContext(), "INITIALIZATION FINISHED: OK", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "INITIALIZATION FINISHED: KO -> " + initPinpadResponse.getResultCode(), Toast.LENGTH_LONG).show();
                    }
                    break;

                case DATA_FROM_RTS_QUERY:
                    RedCLSRtsQueryResponse queryRtsResponse =
                            (RedCLSRtsQueryResponse) msg.obj;
                    // A detail screen needs a result code of 0 and exactly one operation. Any
                    // other operation count reports "not found" whatever the code is. "RTS QUERY
                    // KO" is only reached with one operation and a nonzero code.
                    if (queryRtsResponse.getResultCode() == 0 && queryRtsResponse.getNumOperations() == 1) {
                        Intent d = new Intent(TerminalOperationsActivity.this, TransactionDetailActivity.class);
                        d.putExtra("terminal_data", term);
                        d.putExtra("transaction_data", queryRtsResponse.getTransactionData());
                        startActivity(d);
                    } else if (queryRtsResponse.getNumOperations() != 1) {
                        Toast.makeText(getApplicationContext(), "RTS NOT FOUND", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "RTS QUERY KO", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Last case, so no break is needed; like every other message it then reaches
                // super.handleMessage.
                case DATA_FROM_UPDATE_SESSION:
                    Toast.makeText(TerminalOperationsActivity.this, "Update Session ok", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds an order id from the current local time as twelve digits: day, month, two-digit year,
     * then hour from 00 to 23, minute and second. Two calls within the same second give the same
     * id, and each call makes its own SimpleDateFormat.
     */
    @SuppressLint("SimpleDateFormat")
    static String getNewOrder(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyHHmmss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Moves the pinpad on to whichever step the state shows as not started: with no connection it
     * connects and then starts init at once, without waiting for conexionPinPadRealizada, and with
     * a connection but no init it starts init only. The pay button calls it only when one of the
     * two values is false, so only the first two branches run from there, and the payment itself
     * is not started, so the amount has to be submitted again.
     */
    public void checkConectionState(){
        if (!isConected) {
            connectWithDevice();
            initDevice();
        }else if(!isInit){
            initDevice();
        }else if (isConected && isInit) {
            checkConectionState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_operations);

        // Layout fields path
        setFucTextView((TextView) findViewById(R.id.fuc));
        setTerminalTextView((TextView) findViewById(R.id.terminal));
        setConsultingFrom((TextView) findViewById(R.id.consultingFrom));
        setConsultingTo((TextView) findViewById(R.id.consultingTo));
        setConsultingTotal((TextView) findViewById(R.id.consultingDate));
        consultingOpButton = (Button) findViewById(R.id.consultingOperationsButton);
        consultingTotalButton = (Button) findViewById(R.id.consultingTotalDateButton);
        connectButton = (Button) findViewById(R.id.connectPinpad);
        initButton = (Button) findViewById(R.id.initialization);
        payButton = (Button) findViewById(R.id.makepayment);
        closeConnButton = (Button) findViewById(R.id.close);
        pinpadNameTextView = (TextView) findViewById(R.id.pinpad);
        layoutWaiting = findViewById(R.id.layoutWaiting);

        // The paired device names are read once here, in the adapter's iteration order, so devices
        // paired later appear only when the activity is created again.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        final List<String> pairedBluetoothDeviceName = new ArrayList<>();
        for (BluetoothDevice b : pairedDevices){
            pairedBluetoothDeviceName.add(b.getName());
        }

        pinpadNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(TerminalOperationsActivity.this);
                dialog.setContentView(R.layout.view_select_pinpad);
                dialog.setTitle(getResources().getString(R.string.pinpadSelect));
                ListView listView = (ListView) dialog.findViewById(R.id.pinpadList);
                // The adapter shows the same list that onItemClick indexes, so a clicked position
                // maps straight back to its device name.
                ArrayAdapter<String> a = new ArrayAdapter<>(TerminalOperationsActivity.this, android.R.layout.simple_list_item_1, (List<String>) pairedBluetoothDeviceName);
                listView.setAdapter(a);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the name is kept, in the text view; connectWithDevice reads it from
                        // there on the next connect.
                        pinpadNameTextView.setText(pairedBluetoothDeviceName.get(position));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });



        amountTextView = (TextView) findViewById(R.id.amount);
        pageEditText = (EditText) findViewById(R.id.pageInput);
        amountPaygoldTextView = (TextView) findViewById(R.id.amountPaygold);
        emailPaygoldTextView = (TextView) findViewById(R.id.emailPaygold);
        phonePaygoldTextView = (TextView) findViewById(R.id.phonePaygold);
        sendPaygold = (Button) findViewById(R.id.makepaymentPaygold);

        queryVirtualFrom = (TextView) findViewById(R.id.queryFrom);
        queryVirtualTo = (TextView) findViewById(R.id.queryTo);
        queryVirtualButton = (Button) findViewById(R.id.queryOperationsButton);

        queryRtsButton = (Button) findViewById(R.id.queryRtsButton);
        queryRtsEditText = (EditText) findViewById(R.id.rts);

        queryAmountsFrom = (TextView) findViewById(R.id.queryAmountsFrom);
        queryAmountsTo = (TextView) findViewById(R.id.queryAmountsTo);
        minAmountEditText = (EditText) findViewById(R.id.minAmount);
        maxAmountEditText = (EditText) findViewById(R.id.maxAmount);
        queryAmountsRangeButton = (Button) findViewById(R.id.queryAmountsRangeButton);
        amountPage = (EditText) findViewById(R.id.pageInputAmountRange);

        logDate = (TextView) findViewById(R.id.logsDate);
        logButton = (Button) findViewById(R.id.sendLogsButton);

        toggleButton_bluetooth = (ToggleButton) findViewById(R.id.toggleButtonBluetooth);
        toggleButton_usb = (ToggleButton) findViewById(R.id.toggleButtonUsb);
        toggleButton_bluetooth.setOnCheckedChangeListener(getCheckedEnvironmentListener());
        toggleButton_usb.setOnCheckedChangeListener(getCheckedEnvironmentListener());
        // Both toggles share one listener, installed before this call, so the initial USB
        // selection runs through it: physical_connection becomes 1 and Bluetooth is unchecked.
        toggleButton_usb.setChecked(true);

        // Needs initButton, payButton and closeConnButton already found above; they stay disabled
        // until conexionPinPadRealizada enables them.
        configurePinPadButtons(false);

        // Getting passed terminal data and setting texts
        Intent intent = getIntent();
        // The launching intent must carry extras holding a RedCLSTerminalData under TERMINAL_DATA;
        // term is then used by the queries, the remote payment and connectWithDevice.
        term = intent.getExtras().getParcelable(TERMINAL_DATA);
        getFucTextView().setText(term.getFuc());
        getTerminalTextView().setText(term.getTerminalId());
        // Layout fields path end

        // Layout fields listeners
        getConsultingFrom().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: picking day 7 of the third month hands month 2 to onDateSet, which
                // stores 3 and shows 7/3/ followed by the year; no zero padding is added.
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                setFromYear(year);
                                setFromMonth(month + 1); // because january = 0 asociated
                                setFromDay(day);
                                getConsultingFrom().setText(getFromDay() + "/" + getFromMonth() + "/" + getFromYear());
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        getConsultingTo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                setToYear(year);
                                setToMonth(month + 1); // because january = 0 asociated
                                setToDay(day);
                                getConsultingTo().setText(getToDay() + "/" + getToMonth() + "/" + getToYear());
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        // Picks the single day for the totals query; only this triple feeds QueryTotals.
        getConsultingTotal().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                setTotalYear(year);
                                setTotalMonth(month + 1); // because january = 0 asociated
                                setTotalDay(day);
                                getConsultingTotal().setText(getTotalDay() + "/" + getTotalMonth() + "/" + getTotalYear());
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        // The amount-range pickers write their fields directly instead of through setters, with
        // the same 1-based month.
        queryAmountsFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                amountFromYear = year;
                                amountFromMonth = month + 1; // because january = 0 asociated
                                amountFromDay = day;
                                queryAmountsFrom.setText(amountFromDay + "/" + amountFromMonth + "/" + amountFromYear);
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        queryAmountsTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                amountToYear = year;
                                amountToMonth = month + 1; // because january = 0 asociated
                                amountToDay = day;
                                queryAmountsTo.setText(amountToDay + "/" + amountToMonth + "/" + amountToYear);
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        queryRtsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (queryRtsEditText.getText().toString() != null
                        && !queryRtsEditText.getText().toString().equals("")) {
                    // The reply is expected in handler as DATA_FROM_RTS_QUERY, which opens the
                    // detail only for exactly one matching operation.
                    QueryRts q = new QueryRts(TerminalOperationsActivity.this, term, queryRtsEditText.getText().toString(), handler);
                    q.execute();
                } else {
                    queryRtsEditText.setError(getString(R.string.empty));
                }
            }
        });

        queryVirtualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The from-date is checked before the to-date, so one click marks at most one
                // missing field; with neither date picked, only the from field shows an error.
                if (!(virtualFromDay > 0 && virtualFromMonth > 0 && virtualFromYear > 0)) {
                    queryVirtualFrom.setError(getString(R.string.empty));
                } else if (!(virtualToDay > 0 && virtualToMonth > 0 && virtualToYear > 0)) {
                    queryVirtualTo.setError(getString(R.string.empty));
                } else {
                    // Calendar.set(year, month, day) changes only the date fields, so each bound
                    // keeps the time of day at which it was created; month - 1 turns the stored
                    // 1-based month back into Calendar's 0-based month.
                    Calendar virtualFrom = new GregorianCalendar();
                    virtualFrom.set(virtualFromYear, virtualFromMonth - 1, virtualFromDay);
                    Calendar virtualTo = new GregorianCalendar();
                    virtualTo.set(virtualToYear, virtualToMonth - 1, virtualToDay);
                    QueryVirtualOps o = new QueryVirtualOps(TerminalOperationsActivity.this, term, virtualFrom, virtualTo, handler);
                    o.execute();
                }
            }
        });

        queryAmountsRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order from-date, to-date, minimum, maximum, and stop at the
                // first failure, so only one error shows per click.
                if (!(amountFromDay > 0 && amountFromMonth > 0 && amountFromYear > 0)) {
                    queryAmountsFrom.setError(getString(R.string.empty));
                } else if (!(amountToDay > 0 && amountToMonth > 0 && amountToYear > 0)) {
                    queryAmountsTo.setError(getString(R.string.empty));
                } else {
                    Calendar f = new GregorianCalendar();
                    f.set(amountFromYear, amountFromMonth - 1, amountFromDay);

                    Calendar t = new GregorianCalendar();
                    t.set(amountToYear, amountToMonth - 1, amountToDay);

                    String minString = minAmountEditText.getText().toString();
                    String maxString = maxAmountEditText.getText().toString();

                    if (minString == null || minString.equals("")) {
                        minAmountEditText.setError(getString(R.string.empty));
                    } else if (maxString == null || maxString.equals("")) {
                        maxAmountEditText.setError(getString(R.string.empty));
                    } else {
                        QueryAmountRange q;
                        if (amountPage.getText().toString() != null && !amountPage.getText().toString().equals("")) {
                            // The page must parse as an int; Integer.parseInt throws
                            // NumberFormatException otherwise, and Float.parseFloat does the same
                            // for amounts that are not numbers.
                            int p = Integer.parseInt(amountPage.getText().toString());
                            // Example: a minimum of "10" and a maximum of "25.5" become 10.0f and
                            // 25.5f, and a page of "2" selects this paged constructor.
                            q = new QueryAmountRange(TerminalOperationsActivity.this, term, f, t, Float.parseFloat(minString), Float.parseFloat(maxString), handler, p);
                        } else {
                            q = new QueryAmountRange(TerminalOperationsActivity.this, term, f, t, Float.parseFloat(minString), Float.parseFloat(maxString), handler);
                        }
                        q.execute();
                    }
                }
            }
        });

        getConsultingOpButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(getFromDay() > 0 && getFromMonth() > 0 && getFromYear() > 0)) {
                    getConsultingFrom().setError(getString(R.string.empty));
                } else if (!(getToDay() > 0 && getToMonth() > 0 && getToYear() > 0)) {
                    getConsultingTo().setError(getString(R.string.empty));
                } else {
                    Calendar from = new GregorianCalendar();
                    from.set(getFromYear(), getFromMonth() - 1, getFromDay());
                    Calendar to = new GregorianCalendar();
                    to.set(getToYear(), getToMonth() - 1, getToDay());
                    QueryOps o;
                    // Empty text means no page; any other text is parsed with Integer.parseInt for
                    // the paged constructor.
                    String pageString = pageEditText.getText().toString();
                    if (pageString.equals("")) {
                        o = new QueryOps(TerminalOperationsActivity.this, term, from, to, handler);

                    } else {
                        o = new QueryOps(TerminalOperationsActivity.this, term, from, to, handler, Integer.parseInt(pageString));
                    }
                    o.execute();
                }
            }
        });

        getConsultingTotalButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs only one date, and as in the other queries the Calendar keeps the current
                // time of day.
                if(!(getTotalDay() > 0 && getTotalMonth() > 0 && getTotalYear() > 0)) {
                    getConsultingTotal().setError(getString(R.string.empty));
                }else{
                    Calendar date = new GregorianCalendar();
                    date.set(getTotalYear(), getTotalMonth() - 1, getTotalDay());
                    QueryTotals qt = new QueryTotals(TerminalOperationsActivity.this, term, date, handler);
                    qt.execute();
                }
            }
        });

        // These two pickers fill the virtual-query triples that queryVirtualButton checks before
        // calling QueryVirtualOps.
        queryVirtualFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                virtualFromYear = year;
                                virtualFromMonth = month + 1; // because january = 0 asociated
                                virtualFromDay = day;
                                queryVirtualFrom.setText(virtualFromDay + "/" + virtualFromMonth + "/" + virtualFromYear);
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        queryVirtualTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                virtualToYear = year;
                                virtualToMonth = month + 1; // because january = 0 asociated
                                virtualToDay = day;
                                queryVirtualTo.setText(virtualToDay + "/" + virtualToMonth + "/" + virtualToYear);
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        // Stores the date that logButton reads; no other handler uses this triple.
        logDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        TerminalOperationsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                logYear = year;
                                logMonth = month + 1; // because january = 0 asociated
                                logDay = day;
                                logDate.setText(logDay + "/" + logMonth + "/" + logYear);
                            }
                        },
                        TimeUtils.getCurrentYear(),
                        TimeUtils.getCurrentMonth() - 1, // because january = 0 asociated
                        TimeUtils.getCurrentDay()
                ).show();
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // USB needs no device name, so it only has to be selected; Bluetooth also needs a
                // device chosen in the picker, and with neither toggle checked the toast is shown.
                if ((toggleButton_bluetooth.isChecked() && !pinpadNameTextView.getText().toString().isEmpty()) || toggleButton_usb.isChecked()){
                    connectWithDevice();
                }else{
                    Toast.makeText(getApplicationContext(), "Pinpad ID vac\u00edo", Toast.LENGTH_LONG).show();
                }
            }
        });

        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDevice();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A payment starts only when both isConected and isInit are set; otherwise this
                // click only advances the connection steps. Payment gets pinpadManager rather than
                // term, the amount is parsed with Double.parseDouble, and handler is passed for
                // its reply.
                if (!amountTextView.getText().toString().isEmpty()) {
                    if (isConected && isInit) {
                        Payment p = new Payment(getContext(), pinpadManager, Double.parseDouble(amountTextView.getText().toString()), "", handler, layoutWaiting);
                        p.execute();
                    } else {
                        checkConectionState();
                    }
                } else {
                    amountTextView.setError("Can't be empty");
                }
            }
        });

        closeConnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons are turned off before the close, so init, pay and close stay off until
                // the next conexionPinPadRealizada; isConected and isInit keep their values here.
                configurePinPadButtons(false);
                RedCLSCloseConnectionPinPadResponse response = pinpadManager.closeConnection();
                // A null message means the close carried no extra message. A non-null one raises the
                // log level to a warning and includes the message.
                if (response.getMessage() == null) {
                    Log.i(TAG, "CLOSE CONNECTIONS FINISHED: " + response.getResultCode());
                } else {
                    Log.w(TAG, "CLOSE CONNECTIONS FINISHED: " + response.getResultCode() + "Extra MSG: " + response.getMessage());
                }
            }
        });

        sendPaygold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount must be non-empty and at least one of email and phone filled in; both
                // strings go to VirtualPayment even when one is empty, together with a new order
                // id from getNewOrder, and when both are empty each field gets the error.
                if (!amountPaygoldTextView.getText().toString().isEmpty()) {
                    if (!emailPaygoldTextView.getText().toString().isEmpty() || !phonePaygoldTextView.getText().toString().isEmpty()) {
                        VirtualPayment v = new VirtualPayment(TerminalOperationsActivity.this, term, Float.parseFloat(amountPaygoldTextView.getText().toString()),
                                emailPaygoldTextView.getText().toString(), phonePaygoldTextView.getText().toString(), getNewOrder(), handler);
                        v.execute();
                    } else {
                        emailPaygoldTextView.setError("One must have value");
                        phonePaygoldTextView.setError("One must have value");
                    }
                } else {
                    amountPaygoldTextView.setError("Can't be empty");
                }
            }
        });

        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.getInstance starts from now, so only year, month and day are replaced,
                // with the month turned back to Calendar's 0-based form.
                Calendar logDateCalendar = Calendar.getInstance();
                logDateCalendar.set(Calendar.YEAR, logYear);
                logDateCalendar.set(Calendar.MONTH, logMonth - 1);
                logDateCalendar.set(Calendar.DAY_OF_MONTH, logDay);

                SendLog l = new SendLog(TerminalOperationsActivity.this, term, logDateCalendar, handler);
                l.execute();
            }
        });

        Button updateSessionButton = (Button) findViewById(R.id.updateSesionButton);

        updateSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UpdateSession is left out: with only a context, the library can renew neither the
                // login's session cookie nor the session key, as both need the user's password,
                // which it does not keep (README).
            }
        });

    }



    /**
     * Returns one shared instance, creating it on the first call; onCreate calls it for both
     * toggles.
     */
    public CheckedChangeListener getCheckedEnvironmentListener() {
        if (checkedEnvironmentListener == null) {
            checkedEnvironmentListener = new CheckedChangeListener(this);
        }
        return checkedEnvironmentListener;
    }

    /**
     * Each call builds a new configuration and manager from the current physical_connection and
     * name text, so a change to the toggle or the name takes effect on the next connect. The
     * outcome comes through conexionPinPadRealizada or pinPadNoEncontrado, and both close the
     * dialog shown here.
     */
    public void connectWithDevice(){
        // 1. Obtain pinpad configuration
        PinPadConfiguration configuration = new PinPadConfiguration(physical_connection, pinpadNameTextView.getText().toString());

        // 2. Create operative manager entry point with configuration and terminal data
        pinpadManager = new PinPadOperativeManager(TerminalOperationsActivity.this,
                configuration, term);

        //3. Open connection to the pinpad
        try {
            waiting = ProgressDialog.show(getContext(), "In progress",
                    "Waiting PinPad...");
        } catch (WindowManager.BadTokenException ex){
            Log.e("Cannot show dialog", "", ex);
        }

        pinpadManager.openConnection();
        // Set as soon as openConnection returns. The pinpad buttons are enabled only by the
        // conexionPinPadRealizada callback.
        isConected=true;
    }

    /**
     * Uses whichever pinpadManager is current, so connectWithDevice must have run first; the init
     * result is reported through handler as DATA_FROM_INIT_PINPAD.
     */
    public void initDevice() {
        InitPinPad p = new InitPinPad(TerminalOperationsActivity.this, pinpadManager, handler);
        p.execute();
        isInit=true;
    }

    /**
     * Every menu item, the action bar's up button included, acts as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Closes the pinpad connection only if a manager was created, logs the close code the same way
     * the close button does, and drops the manager.
     */
    @Override
    protected void onDestroy() {
        if (pinpadManager != null) {
            RedCLSCloseConnectionPinPadResponse response = pinpadManager.closeConnection();
            if (response.getMessage() == null) {
                Log.i(TAG, "CLOSE CONNECTIONS FINISHED: " + response.getResultCode());
            } else {
                Log.w(TAG, "CLOSE CONNECTIONS FINISHED: " + response.getResultCode() + "Extra MSG: " + response.getMessage());
            }
            pinpadManager = null;
            isConected = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the signature request is handled, and resultCode is not read: the detail screen opens
     * whenever the returned intent carries an EXTRA_TRANSACTION parcel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case DATA_FROM_SIGNATURE:
                if(data != null && data.getExtras() != null && data.getExtras().getParcelable("EXTRA_TRANSACTION") != null) {
                    Intent intent = new Intent(TerminalOperationsActivity.this, TransactionDetailActivity.class);
                    intent.putExtra("terminal_data", term);
                    intent.putExtra("transaction_data", (Parcelable) data.getExtras().getParcelable("EXTRA_TRANSACTION"));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Turns on or off the three buttons that need a live connection; connectButton is never
     * changed here, so a new connection can always be started.
     */
    final void configurePinPadButtons(boolean enable){
        initButton.setEnabled(enable);
        payButton.setEnabled(enable);
        closeConnButton.setEnabled(enable);
    }

    /**
     * Required by PaymentListener, and also used for connectWithDevice's progress dialog and the
     * Payment started by the pay button.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Success callback: closes the progress dialog if it is still showing, then turns the pinpad
     * buttons on.
     */
    @Override
    public void conexionPinPadRealizada() {
        if (waiting.isShowing()) {
            waiting.dismiss();
        }
        configurePinPadButtons(true);
        Toast.makeText(getApplicationContext(), "CONNECTION DONE!", Toast.LENGTH_LONG).show();
        Log.i(TAG, "CONNECTION DONE!");
    }

    /**
     * Failure callback: closes the dialog and keeps the pinpad buttons off; the toast is posted
     * with runOnUiThread so it is shown on the UI thread whichever thread calls this.
     */
    @Override
    public void pinPadNoEncontrado() {
        if (waiting.isShowing()) {
            waiting.dismiss();
        }

        configurePinPadButtons(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "CONNECTION FAILED!", Toast.LENGTH_LONG).show();
            }
        });
        Log.i(TAG, "CONNECTION FAILED!");
    }

    /**
     * Only logs each state text; nothing on screen shows it.
     */
    @Override
    public void actualizacionEstadoOperacion(String texto) {
        Log.i(TAG, "OPERATION STATE: " + texto);
    }

    /**
     * Answers the DCC choice with the selection data's getTerminalId() value, without asking the
     * user.
     */
    @Override
    public String seleccionMonedaPagoDCC(RedCLSDccSelectionData redCLSDccSelectionData) {
        return redCLSDccSelectionData.getTerminalId();
    }

    public TextView getFucTextView() {
        return fucTextView;
    }

    public void setFucTextView(TextView fucTextView) {
        this.fucTextView = fucTextView;
    }

    public TextView getTerminalTextView() {
        return terminalTextView;
    }

    public void setTerminalTextView(TextView terminalTextView) {
        this.terminalTextView = terminalTextView;
    }

    public TextView getConsultingFrom() {
        return consultingFrom;
    }

    public void setConsultingFrom(TextView consultingFrom) {
        this.consultingFrom = consultingFrom;
    }

    public TextView getConsultingTo() {
        return consultingTo;
    }

    public void setConsultingTo(TextView consultingTo) {
        this.consultingTo = consultingTo;
    }

    public TextView getConsultingTotal() {
        return consultingTotal;
    }

    public void setConsultingTotal(TextView consultingTotal) {
        this.consultingTotal = consultingTotal;
    }

    /**
     * The private date setters are called only from the picker callbacks in onCreate, and the
     * getters by those callbacks and the two query buttons, so these values hold either -1 or a
     * picked value with a 1-based month.
     */
    final int getFromYear() {
        return fromYear;
    }

    private void setFromYear(int fromYear) {
        this.fromYear = fromYear;
    }

    final int getFromMonth() {
        return fromMonth;
    }

    private void setFromMonth(int fromMonth) {
        this.fromMonth = fromMonth;
    }

    final int getFromDay() {
        return fromDay;
    }

    private void setFromDay(int fromDay) {
        this.fromDay = fromDay;
    }

    final int getToYear() {
        return toYear;
    }

    private void setToYear(int toYear) {
        this.toYear = toYear;
    }

    final int getToMonth() {
        return toMonth;
    }

    private void setToMonth(int toMonth) {
        this.toMonth = toMonth;
    }

    final int getToDay() {
        return toDay;
    }

    private void setToDay(int toDay) {
        this.toDay = toDay;
    }

    final int getTotalYear() {
        return totalYear;
    }

    private void setTotalYear(int totalYear) {
        this.totalYear = totalYear;
    }

    final int getTotalMonth() {
        return totalMonth;
    }

    private void setTotalMonth(int totalMonth) {
        this.totalMonth = totalMonth;
    }

    final int getTotalDay() {
        return totalDay;
    }

    private void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    private Button getConsultingOpButton() {
        return consultingOpButton;
    }

    private void setConsultingOpButton(Button consultingOpButton) {
        this.consultingOpButton = consultingOpButton;
    }

    private Button getConsultingTotalButton() {
        return consultingTotalButton;
    }

    private void setConsultingTotalButton(Button consultingTotalButton) {
        this.consultingTotalButton = consultingTotalButton;
    }

    /**
     * Asks the user to choose a deferment option and returns the chosen option's getXml() value, or
     * "0" if the dialog is cancelled. The dialog is built on the UI thread through runOnUiThread. The
     * calling thread does not return until selectedDeferment has been set.
     */
    @Override
    public String selectionDeferPayment(DeferPaymentData deferPayment) {
        // Kept final so the click handler on the UI thread can map the clicked index back to its
        // InstallmentCode.
        final List<InstallmentCode> options = deferPayment.getInstallments();
        List<String> facilities_option_list = new ArrayList<>();
        for (InstallmentCode ic : options) {
            facilities_option_list.add(ic.getText());
        }
        // The labels come from each option's getText(), in list order. That order lets the dialog's
        // index be mapped straight back to the same option for its getXml() value.
        final String[] items = facilities_option_list.toArray(new String[facilities_option_list.size()]);
        // Cleared before the dialog is posted so an answer left over from an earlier call cannot
        // end this wait; the field is volatile, so this thread sees the value written on the UI
        // thread.
        selectedDeferment = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(TerminalOperationsActivity.this);
                builder.setTitle(R.string.selectDeferment)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            // Example: with three options, tapping the second label gives which =
                            // 1 and returns options.get(1).getXml().
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                selectedDeferment = options.get(which).getXml();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Reached by a back press or a touch outside the dialog; this and
                                // the cancel button both answer "0".
                                selectedDeferment = "0";
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedDeferment = "0";
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // The wait needs a caller on a thread other than the UI thread, since the dialog clicks
        // that end it are handled on the UI thread.
        while (selectedDeferment == null){
            // Wait until user select an option
        }
        return selectedDeferment;
    }

    /**
     * Keeps the two toggles mutually exclusive and records the choice in the activity's
     * physical_connection; it reaches the activity through a field instead of being an inner
     * class.
     */
    static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        final TerminalOperationsActivity activity;

        CheckedChangeListener(TerminalOperationsActivity activity){
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, so unchecking the selected toggle leaves physical_connection
            // unchanged and both toggles off. Trace: checking Bluetooth sets physical_connection
            // to 0, then setChecked(false) on USB calls back here with isChecked false and nothing
            // changes.
            if(isChecked) {
                if(!activity.toggleButton_bluetooth.equals(buttonView)){
                    activity.toggleButton_bluetooth.setChecked(false);
                }else{
                    activity.physical_connection = 0;
                    Log.i(activity.TAG, "Physical connection selected: BLUETOOTH");
                }
                if (!activity.toggleButton_usb.equals(buttonView)) {
                    activity.toggleButton_usb.setChecked(false);
                }else{
                    activity.physical_connection = 1;
                    Log.i(activity.TAG, "Physical connection selected: USB");
                }
            }
        }
    }
}
