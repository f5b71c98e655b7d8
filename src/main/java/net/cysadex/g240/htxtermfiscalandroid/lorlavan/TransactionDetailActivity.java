/*
 * Shows every field of one card transaction and lets the user ask for a refund or a signature for
 * it. onCreate reads the transaction and terminal records from the launching intent, fills fifteen
 * text views and wires the two buttons, so that each tap hands both records and the shared handler
 * to a new RefundTransaction or SendSignature. The handler reacts to messages whose what field is
 * DATA_FROM_REFUND or DATA_FROM_SIGNATURE. A result code of 0 opens the matching response screen,
 * and any other code shows a toast. The handler and both record fields are set before any button
 * can be pressed.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.RefundTransaction;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients.SendSignature;

public class TransactionDetailActivity extends Activity {
	/**
	 * Extra keys under which the caller must put the two Parcelable records;
	 * TransactionsListActivity uses these constants when it starts this screen.
	 */
	public static final String TERMINAL_DATA = "terminal_data";
	public static final String TRANSACTION_DATA = "transaction_data";

	/**
	 * Message codes the handler switches on; a message with either code must carry a
	 * RedCLSSignatureResponse or RedCLSRefundResponse respectively in obj, or the cast throws
	 * ClassCastException.
	 */
	public static final int DATA_FROM_SIGNATURE = 2000;
	public static final int DATA_FROM_REFUND = 2001;

	private TextView type = null;
	private TextView card = null;
	private TextView expiration = null;
	private TextView amount = null;
	private TextView currency = null;
	private TextView terminal = null;
	private TextView order = null;
	private TextView identifierRTS = null;
	private TextView operationDate = null;
	private TextView rateApplied = null;
	private TextView state = null;
	private TextView result = null;
	private TextView responseCode = null;
	private TextView autorizationNumber = null;
	private TextView isDcc = null;
	private Button refund = null;
	private Button signature = null;

	/**
	 * Both are filled in onCreate before the click listeners exist, so the listeners always see
	 * the records of the transaction on screen.
	 */
	RedCLSTransactionData transactionData = null;
	RedCLSTerminalData terminalData = null;

	/**
	 * Created while the activity is constructed, with no Looper argument, so it is tied to that
	 * thread, the main thread, and handleMessage may start activities and show toasts directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_FROM_SIGNATURE:
				RedCLSSignatureResponse signatureData = (RedCLSSignatureResponse) msg.obj;
				// Result code 0 opens SignatureResponseActivity with the whole response under
				// "signature_data"; any other code, say 5, shows the toast "KO:5" and stays on
				// this screen.
				if (signatureData.getResultCode() == 0) {
					Intent intent = new Intent(TransactionDetailActivity.this,
							SignatureResponseActivity.class);
					intent.putExtra("signature_data",
							signatureData);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							"KO:" + signatureData.getResultCode(),
							Toast.LENGTH_LONG).show();
				}
				break;
			case DATA_FROM_REFUND:
				RedCLSRefundResponse refundData = (RedCLSRefundResponse) msg.obj;
				// Same rule for refunds: 0 passes the response to RefundResponseActivity under
				// "refund_data", and any other value only shows "KO:" followed by the code.
				if (refundData.getResultCode() == 0) {
					Intent intent = new Intent(TransactionDetailActivity.this,
							RefundResponseActivity.class);
					intent.putExtra("refund_data",
							refundData);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							"KO:" + refundData.getResultCode(),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Messages with any other what value reach only this call, so they are ignored here.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_detail);
		
		// getExtras() must not be null and both records must be present; a missing record leaves
		// its field null and the setText calls below throw.
		transactionData = getIntent().getExtras().getParcelable(
				TransactionDetailActivity.TRANSACTION_DATA);
		terminalData = getIntent().getExtras().getParcelable(
				TransactionDetailActivity.TERMINAL_DATA);

		type = (TextView) this.findViewById(R.id.type);
		card = (TextView) this.findViewById(R.id.card);
		expiration = (TextView) this.findViewById(R.id.expiration);
		amount = (TextView) this.findViewById(R.id.amount);
		currency = (TextView) this.findViewById(R.id.currency);
		terminal = (TextView) this.findViewById(R.id.terminal);
		order = (TextView) this.findViewById(R.id.order);
		identifierRTS = (TextView) this.findViewById(R.id.identifierRTS);
		operationDate = (TextView) this.findViewById(R.id.operationDate);
		rateApplied = (TextView) this.findViewById(R.id.rateApplied);
		state = (TextView) this.findViewById(R.id.state);
		result = (TextView) this.findViewById(R.id.result);
		responseCode = (TextView) this.findViewById(R.id.responseCode);
		autorizationNumber = (TextView) this
				.findViewById(R.id.autorizationNumber);
		isDcc = (TextView) this.findViewById(R.id.idDccTransaction);
		refund = (Button) this.findViewById(R.id.refund);
		signature = (Button) this.findViewById(R.id.signature);

		type.setText(transactionData.getType());
		card.setText(transactionData.getCard());
		expiration.setText(transactionData.getExpiration());
		amount.setText(transactionData.getAmount());
		// getCurrency() is an int, and setText(int) would treat it as a string resource id, so it is turned
		// into text first.
		currency.setText(Integer.toString(transactionData.getCurrency()));
		terminal.setText(transactionData.getTerminal());
		order.setText(transactionData.getOrder());
		identifierRTS.setText(transactionData.getIdentifierRts());
		operationDate.setText(transactionData.getOperationDate());
		rateApplied.setText(transactionData.getRateApplied());
		state.setText(transactionData.getState());
		result.setText(transactionData.getResult());
		responseCode.setText(transactionData.getResponseCode());
		autorizationNumber.setText(transactionData.getAutorizationNumber());
		// The label depends only on whether DCC selection data is present, not on what that data
		// holds.
		if (transactionData.hasDccSelectionData()) {
			isDcc.setText("IS DCC");
		} else {
			isDcc.setText("NOT DCC");
		}

		refund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds and executes a new RefundTransaction; the button stays enabled,
				// so two taps start two requests.
				new RefundTransaction(TransactionDetailActivity.this,
						terminalData, transactionData, handler).execute();
			}
		});

		signature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for signatures, with the same two records and the same handler.
				new SendSignature(TransactionDetailActivity.this, terminalData,
						transactionData, handler).execute();
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item, including the action-bar home button, acts as Back, and returning true
	    // marks the selection handled.
	    onBackPressed();
	    return true;
	}

}
