/*
 * Drives a card terminal session from an Android screen: onCreate reads the terminal data from the
 * launching intent and opens the pinpad manager behind a progress dialog, and the connection-done
 * callback hides the dialog and starts the InitPinPad task on the UI thread. Background requests
 * report back by posting a Message to the shared handler, whose what field is one of the
 * DATA_FROM_ codes. A status of 0 from b() opens the matching result screen with term attached,
 * and anything else shows a toast. A card payment can detour through FirmaActivity and return
 * through onActivityResult to the transaction detail screen. The deferment callback blocks its
 * calling thread until a dialog on the UI thread sets selectedDeferment, and onDestroy closes the
 * manager and logs the outcome.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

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
import es.lorlavan.paysys.Operative.Managers.a;
import es.lorlavan.paysys.Operative.Managers.e;
import es.lorlavan.paysys.Operative.a.b;
import es.lorlavan.paysys.Operative.c;

import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.activities.FirmaActivity;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.InitPinPad;

@SuppressLint("HandlerLeak")
public class TerminalOperationsActivity2 extends Activity implements c {

	/**
	 * Logs carry the runtime class name, so a subclass would log under its own name.
	 */
	final String TAG = this.getClass().getName();
	// Written from the UI thread, read by the waiting payment thread
	volatile String selectedDeferment;
	
	/**
	 * Null until connectWithDevice builds it, and set back to null by onDestroy after the close
	 * call; initDevice hands it to InitPinPad.
	 */
	e pinpadManager = null;

	// Teporal para el dialogo
	private ProgressDialog waiting;

	/**
	 * Passed as the first configuration argument in connectWithDevice; nothing in this class
	 * changes it from 0.
	 */
	int physical_connection = 0;
	// TERMINAL CON LOS DATOS REALES
	RedCLSTerminalData term = null;
	
		
	// Identificadores de petición
	public static final int DATA_FROM_DATE_QUERY = 2000;
	public static final int DATA_FROM_TOTALS_QUERY = 2001;
	public static final int DATA_FROM_VIRTUAL_PAYMENT = 2002;
	public static final int DATA_FROM_DATE_VIRTUAL_QUERY = 2003;
	public static final int DATA_FROM_PAYMENT = 2004;
	public static final int DATA_FROM_INIT_PINPAD = 2005;
	public static final int DATA_FROM_RTS_QUERY = 2006;
	/**
	 * Handled by the same branch as DATA_FROM_DATE_QUERY, so the object sent with it must also be
	 * a RedCLSDateQueryResponse.
	 */
	public static final int DATA_FROM_AMOUNT_RANGE_QUERY = 2007;
	/**
	 * Not a handler message: it is the startActivityForResult request code for FirmaActivity and
	 * is matched again in onActivityResult.
	 */
	public static final int DATA_FROM_SIGNATURE = 2008;
	public static final int DATA_FROM_UPDATE_SESSION = 2009;

	/**
	 * Key under which the launching intent must carry the Parcelable terminal data; onCreate
	 * expects the extras bundle to exist.
	 */
	protected static final String TERMINAL_DATA = "TERMINAL_DATA";
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String message = null;
			Log.e(TAG, "handleMessage result");
			Intent intent = null;
			switch (msg.what) {			
			case DATA_FROM_DATE_QUERY:
			case DATA_FROM_AMOUNT_RANGE_QUERY:
				RedCLSDateQueryResponse consultationResponse = (RedCLSDateQueryResponse) msg.obj;
				// Se comprueba si se ha realizado de forma correcta
				if (consultationResponse.b() == 0) {
					intent = new Intent(TerminalOperationsActivity2.this, TransactionsListActivity.class);
					// The transaction list receives both the terminal data and the query response.
					intent.putExtra("Terminal_data", term);
					intent.putExtra("Consultation_response",consultationResponse);
					TerminalOperationsActivity2.this.startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "Date Query - KO",Toast.LENGTH_LONG).show();
				}
				break;
			case DATA_FROM_TOTALS_QUERY:
				RedCLSTotalsQueryResponse responseTotals = (RedCLSTotalsQueryResponse) msg.obj;
				if (responseTotals.b() == 0) {
					intent = new Intent(TerminalOperationsActivity2.this, TotalsResumeActivity.class);
					intent.putExtra("Consultation_response", responseTotals);
					TerminalOperationsActivity2.this.startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "Totals Query - KO",	Toast.LENGTH_LONG).show();
				}
				break;

			case DATA_FROM_VIRTUAL_PAYMENT:
				RedCLSVirtualPaymentResponse statusResponse = (RedCLSVirtualPaymentResponse) msg.obj;
				if (statusResponse.b() == 0) {
					intent = new Intent(TerminalOperationsActivity2.this, VirtualPaymentResumeActivity.class);
					intent.putExtra("7000", statusResponse);
					TerminalOperationsActivity2.this.startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "VirtualPayment KO",Toast.LENGTH_LONG).show();
				}
				break;
			
			case DATA_FROM_DATE_VIRTUAL_QUERY:
				RedCLSDateVirtualQueryResponse consultationVirtualResponse = (RedCLSDateVirtualQueryResponse) msg.obj;
				if (consultationVirtualResponse.b() == 0) {
					intent = new Intent(TerminalOperationsActivity2.this, VirtualTransactionsListActivity.class);
					intent.putExtra("Virtual_terminal_data", term);
					intent.putExtra("Virtual_consultation_response", consultationVirtualResponse);
					TerminalOperationsActivity2.this.startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),"Virtual Date Query - KO", Toast.LENGTH_LONG).show();
				}
				break;

			case DATA_FROM_PAYMENT:
				RedCLSOperativeWithCardResponse paymentResponse = (RedCLSOperativeWithCardResponse) msg.obj;
				if (paymentResponse.b() == 0) {
					// A non-null transaction whose m() is not "Denegada" (ignoring case) and whose
					// u() is false goes to the i() check below; any other case opens the detail
					// screen only when a() and its d() are non-null.
					if (paymentResponse.a() != null && paymentResponse.a().m() != null
							&& !paymentResponse.a().m().equalsIgnoreCase("Denegada") &&
							!paymentResponse.a().u()	)
					{
						// When i() is true the detail screen opens directly if d() is set; when
						// false, FirmaActivity is started for a result and onActivityResult opens
						// the detail screen with the transaction it returns.
						if (paymentResponse.a().i()) {
							if (paymentResponse.a().d() != null) {
								intent = new Intent(TerminalOperationsActivity2.this, TransactionDetailActivity.class);
								intent.putExtra("terminal_data", term);
								intent.putExtra("transaction_data", paymentResponse.a());
								TerminalOperationsActivity2.this.startActivity(intent);
							} else {
								Toast.makeText(getApplicationContext(), "Payment KO", Toast.LENGTH_LONG).show();
							}
						}else {
							intent = new Intent(TerminalOperationsActivity2.this, FirmaActivity.class);
							intent.putExtra("EXTRA_TERMINAL", term);
							intent.putExtra("EXTRA_TRANSACTION", paymentResponse.a());
							startActivityForResult(intent, DATA_FROM_SIGNATURE);
						}
					} else {
						if (paymentResponse.a() != null && paymentResponse.a().d() != null) {
							intent = new Intent(TerminalOperationsActivity2.this, TransactionDetailActivity.class);
							intent.putExtra("terminal_data", term);
							intent.putExtra("transaction_data", paymentResponse.a());
							TerminalOperationsActivity2.this.startActivity(intent);
						} else {
							Toast.makeText(getApplicationContext(), "Payment KO",Toast.LENGTH_LONG).show();
						}
					}
				} else if (paymentResponse.b() == 117) {					Toast.makeText(getApplicationContext(),"PAYMENT KO, PIN ONLINE INCORRECTO", Toast.LENGTH_LONG).show();
														}

				else if (paymentResponse.b() == 1024) {
					Toast.makeText(getApplicationContext(),"PAYMENT KO,TARJETA NO VÁLIDA",
							Toast.LENGTH_LONG).show();
				} else {
					// Any non-zero status other than 117 and 1024 ends here with the generic
					// message.
					Toast.makeText(getApplicationContext(), "Payment KO,", Toast.LENGTH_LONG).show();
				}
				break;
			
			case DATA_FROM_RTS_QUERY:
				RedCLSRtsQueryResponse rtsResponse = (RedCLSRtsQueryResponse) msg.obj;
				// Success needs status 0 and f() equal to 1; otherwise an f() other than 1 shows
				// RTS NOT FOUND whatever the status, so status 5 with f() 0 gives NOT FOUND and
				// only a non-zero status with f() 1 gives RTS QUERY KO.
				if (rtsResponse.b() == 0 && rtsResponse.f() == 1) {
					intent = new Intent(TerminalOperationsActivity2.this,
							TransactionDetailActivity.class);
					intent.putExtra("terminal_data", term);
					intent.putExtra("transaction_data",
							rtsResponse.a());
					TerminalOperationsActivity2.this.startActivity(intent);
				} else if (rtsResponse.f() != 1) {
					Toast.makeText(getApplicationContext(), "RTS NOT FOUND",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "RTS QUERY KO",
							Toast.LENGTH_LONG).show();
				}

				break;
		
			case DATA_FROM_INIT_PINPAD:

				RedCLSInitPinPadResponse InitpinpadResponse = (RedCLSInitPinPadResponse) msg.obj;

				// A failing status is appended to the message, so a status of 3 shows
				// "INITIALIZATION FINISHED: KO -> 3".
				if (InitpinpadResponse.b() == 0) {
					message = "INITIALIZATION FINISHED: OK";
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				} else {
					message = "INITIALIZATION FINISHED: KO -> "
							+ InitpinpadResponse.b();
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
				
				
				break;
				
			// No object is read for this code; any message carrying it shows the toast.
			case DATA_FROM_UPDATE_SESSION:
				Toast.makeText(TerminalOperationsActivity2.this, "Update Session ok", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Both flags turn true as soon as the connect or init call is issued, not when the device
	 * confirms it; onDestroy resets only isConected.
	 */
	private boolean isConected = false;
	private boolean isInit = false;
	
	/**
	 * Connects and initialises when no connect call has been made, only initialises when connected
	 * but not initialised, and otherwise does nothing.
	 */
	public void checkConectionState(){
		if (!isConected){
			connectWithDevice();
			initDevice();
		} else if (!isInit) {
			initDevice();
		} else if (isConected && isInit) {
			return;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal_operations);
		// Must come before connectWithDevice, because the manager is built with term.
		term = (RedCLSTerminalData) getIntent().getExtras().getParcelable(TERMINAL_DATA);
		
		// Initialisation is not started here; it follows from the connection-done callback.
		connectWithDevice();
	}
	
	public void connectWithDevice(){
		// The configuration is built from physical_connection and a fixed string, and the manager
		// from this activity, that configuration and term.
		b pinPadConfiguration = new b(
				this.physical_connection, "614009195");
		pinpadManager = new e(this, pinPadConfiguration,
				term);
		// If the window cannot show the progress dialog, the error is logged and connecting still
		// goes ahead.
		try {
			waiting = ProgressDialog.show(this.getContext(), "In progress",
					"Waiting PinPad...");
		} catch (WindowManager.BadTokenException ex) {
			Log.e("Cannot show dialog", "", ex);
		}
		// Conexion
		pinpadManager.a();
		isConected  = true;
	}
	
	public void initDevice(){
		// InitPinPad

		InitPinPad ipp = new InitPinPad(this, pinpadManager, handler);
		ipp.execute();
		// isInit is set once the task is started, whatever result it later reports.
		isInit = true;
	}

	/**
	 * Any menu item, such as the action bar home arrow, acts as back.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Skipped when no manager exists; otherwise the close response is logged at info level, or
		// at warning level when d() carries an extra message.
		if (pinpadManager != null) {
			RedCLSCloseConnectionPinPadResponse response = pinpadManager
					.b();
			if (response.d() == null) {
				Log.i(TAG, "CLOSE CONNECTIONS FINISHED: "
						+ response.b());
			} else {
				Log.w(TAG,
						"CLOSE CONNECTIONS FINISHED: "
								+ response.b()
								+ "Extra MSG: "
								+ response.d());
			}
			pinpadManager = null;
			this.isConected = false;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "activity result");
		switch (requestCode) {

		case DATA_FROM_SIGNATURE:
			// Only a returned intent holding an EXTRA_TRANSACTION parcel leads on to the detail
			// screen; a cancelled or empty return does nothing.
			if (data != null && data.getExtras() != null
					&& data.getExtras().getParcelable("EXTRA_TRANSACTION") != null) {
				Intent intent = new Intent(this, TransactionDetailActivity.class);
				intent.putExtra("terminal_data", term);
				intent.putExtra("transaction_data", (Parcelable) data.getExtras().getParcelable("EXTRA_TRANSACTION"));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void conexionPinPadRealizada() {
		// The dialog may be absent if showing it failed, hence both checks.
		if (waiting != null && waiting.isShowing()) {
			waiting.dismiss();
		}
		
		Toast.makeText(getApplicationContext(), "CONNECTION DONE!", Toast.LENGTH_LONG).show();
		Log.i(TAG, "CONNECTION DONE!");

		// initDevice is posted to the UI thread, so the InitPinPad task starts there whichever
		// thread made this callback.
		this.runOnUiThread(new Runnable() {
		    public void run() {
		    	initDevice();		
		    }
		});
		
	}

	@Override
	public void pinPadNoEncontrado() {
		// Only the dialog is closed and a log line written; isConected stays true, so
		// checkConectionState will not reconnect after this.
		if (waiting != null && waiting.isShowing()) {
			waiting.dismiss();
		}
		Log.i(TAG, "CONNECTION FAILED!");

	}

	@Override
	public void actualizacionEstadoOperacion(String state) {
		Log.i(TAG, "OPERATION STATE: " + state);

	}

	@Override
	public String seleccionMonedaPagoDCC(RedCLSDccSelectionData dccSelectionData) {
		// The DCC currency is chosen without asking the user: the value from b() of the selection
		// data is returned unchanged.
		return dccSelectionData.b();
	}

	@Override
	public String selectionDeferPayment(a deferPaymentData) {
        /* Building deferment dialog */
		final List<es.lorlavan.paysys.Operative.Managers.b> installments = deferPaymentData.a();
		List<String> installmentOptions = new ArrayList<String>();
        for(es.lorlavan.paysys.Operative.Managers.b installment:installments) {
                installmentOptions.add(installment.a());
        }
        final String[] items = installmentOptions.toArray(new String[installmentOptions.size()]);
        
        // Reset so the wait loop below holds until one of the listeners writes a value.
        selectedDeferment = null;
		runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialog.Builder builder = new AlertDialog.Builder(TerminalOperationsActivity2.this);
                builder.setTitle(R.string.selectDeferment)
                       .setItems(items, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                        	   selectedDeferment = installments.get(which).b();
                           }
                       })
                       .setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing the dialog with back or an outside touch, like the
							// negative button, yields "0".
							selectedDeferment = "0";				
						}
                       })
                       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectedDeferment = "0";
						}
                       });
                builder.create().show();
            }
		});
        // Spins on the calling thread until a listener sets the field; the listeners run on the UI
        // thread, so this method must be called from another thread or the dialog can never be
        // answered.
        while(selectedDeferment==null) {}
        return selectedDeferment;
	}
	
}
