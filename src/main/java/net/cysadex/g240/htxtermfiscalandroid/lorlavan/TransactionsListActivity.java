/*
 * Lists the transactions of a date query for one terminal and opens the detail screen for the row
 * the user taps. onCreate reads the terminal record and the query response from the intent and
 * shows the terminal's FUC and id in the header. It then backs the list with a
 * TranstionsListAdapter over the response's transactions. A tap forwards the chosen transaction
 * and the same terminal record to TransactionDetailActivity.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import net.cysadex.g240.htxtermfiscalandroid.R;

public class TransactionsListActivity extends Activity {
	/**
	 * These keys differ from TransactionDetailActivity's ("Terminal_data" against
	 * "terminal_data"), so the terminal record is put again under the detail screen's own key when
	 * a row is opened.
	 */
	public static final String TERMINAL_DATA = "Terminal_data";
	public static final String CONSULTATION_RESPONSE = "Consultation_response";

	private TextView fucTextView = null;
	private TextView terminalTextView = null;
	private ListView transactionsList = null;
	RedCLSTerminalData terminalData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions_list);

		// Both extras must be present: a null terminal record or response makes the setText or
		// getTransactions call below throw.
		terminalData = getIntent().getParcelableExtra(TERMINAL_DATA);
		final RedCLSDateQueryResponse transactionsResponse = (RedCLSDateQueryResponse) getIntent()
				.getParcelableExtra(CONSULTATION_RESPONSE);

		fucTextView = (TextView) this.findViewById(R.id.fuc);
		terminalTextView = (TextView) this.findViewById(R.id.terminal);
		fucTextView.setText(terminalData.getFuc());
		terminalTextView.setText(terminalData.getTerminalId());

		transactionsList = (ListView) this.findViewById(R.id.transactionList);

		// The list view's own id fills the adapter's resource-id slot; the adapter inflates
		// list_transaction_item for every row itself.
		net.cysadex.g240.htxtermfiscalandroid.lorlavan.TranstionsListAdapter adapter = new net.cysadex.g240.htxtermfiscalandroid.lorlavan.TranstionsListAdapter(
				this, transactionsList.getId(),
				transactionsResponse.getTransactions());

		transactionsList.setAdapter(adapter);
		transactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast holds because the adapter's items are RedCLSTransactionData, and
				// position indexes the same list the adapter was built from.
				RedCLSTransactionData selectedTransaction = (RedCLSTransactionData) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(TransactionsListActivity.this,
						TransactionDetailActivity.class);
				intent.putExtra(TransactionDetailActivity.TRANSACTION_DATA,
						selectedTransaction);
				intent.putExtra(TransactionDetailActivity.TERMINAL_DATA,
						terminalData);
				startActivity(intent);
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // As on the detail screen, any menu item goes back.
	    onBackPressed();
	    return true;
	}

}
