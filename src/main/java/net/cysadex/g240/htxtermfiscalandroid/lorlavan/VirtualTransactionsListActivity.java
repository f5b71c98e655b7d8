/*
 * Lists the transactions of a virtual date query for one terminal, with the same layout and header
 * as the card transaction list. onCreate reads the terminal record and a
 * RedCLSDateVirtualQueryResponse from the intent and backs the list with a
 * VirtualTranstionsListAdapter. No item click listener is set, so tapping a row opens nothing.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSDateVirtualQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import net.cysadex.g240.htxtermfiscalandroid.R;

public class VirtualTransactionsListActivity extends Activity {
	/**
	 * These keys carry a "Virtual_" prefix, so extras sent under TransactionsListActivity's keys
	 * are not found here.
	 */
	public static final String TERMINAL_DATA = "Virtual_terminal_data";
	public static final String CONSULTATION_RESPONSE = "Virtual_consultation_response";

	private TextView fucTextView = null;
	private TextView terminalTextView = null;
	private ListView transactionsList = null;
	RedCLSTerminalData terminalData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactions_list);

		// Both extras are required; if either is missing, the header or adapter setup below
		// throws.
		terminalData = getIntent().getParcelableExtra(TERMINAL_DATA);
		final RedCLSDateVirtualQueryResponse transactionsResponse = (RedCLSDateVirtualQueryResponse) getIntent()
				.getParcelableExtra(CONSULTATION_RESPONSE);

		fucTextView = (TextView) this.findViewById(R.id.fuc);
		terminalTextView = (TextView) this.findViewById(R.id.terminal);
		fucTextView.setText(terminalData.getFuc());
		terminalTextView.setText(terminalData.getTerminalId());

		transactionsList = (ListView) this.findViewById(R.id.transactionList);

		// The list's id fills the adapter's resource-id slot, and the rows come from the adapter's
		// own layout.
		VirtualTranstionsListAdapter adapter = new VirtualTranstionsListAdapter(
				this, transactionsList.getId(),
				transactionsResponse.getTransactions());

		transactionsList.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

}
