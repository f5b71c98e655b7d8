/*
 * Shows the totals returned by a totals query: onCreate takes the RedCLSTotalsQueryResponse parcel
 * from the launching intent, looks up one TextView per figure in the layout and writes each value
 * as text. The figures come in four groups of the same shape, authorizations, refunds,
 * preauthorizations and confirmations, followed by the net total and the total discount.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsQueryResponse;

import net.cysadex.g240.htxtermfiscalandroid.R;

public class TotalsResumeActivity extends Activity{
	
	/**
	 * Must match the extra name used by the totals branch of TerminalOperationsActivity2, since
	 * the response is read only under this key.
	 */
	public final static String CONSULTATION_RESPONSE = "Consultation_response";
	
	/**
	 * The views are public fields filled once in onCreate and null until then.
	 */
	public TextView date = null;
	public TextView currency = null;
	public TextView currency_format = null;
	public TextView authorizations_authorized = null;
	public TextView authorizations_denied = null;
	public TextView authorizations_amount = null;
	public TextView authorizations_dto = null;
	public TextView refunds_authorized = null;
	public TextView refunds_denied = null;
	public TextView refunds_amount = null;
	public TextView refunds_dto = null;
	public TextView preauthorizations_authorized = null;
	public TextView preauthorizations_denied = null;
	public TextView preauthorizations_amount = null;
	public TextView preauthorizations_dto = null;
	public TextView confirmations_authorized = null;
	public TextView confirmations_denied = null;
	public TextView confirmations_amount = null;
	public TextView confirmations_dto = null;
	public TextView total_neto = null;
	public TextView total_dto = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the lookups below, or findViewById cannot find the
		// views.
		setContentView(R.layout.activity_totals_resume);
		
		Intent intent = getIntent();
		
		// The intent must carry the response; there is no fallback, and with a missing extra the
		// first getter call below fails.
		RedCLSTotalsQueryResponse response = (RedCLSTotalsQueryResponse) intent.getParcelableExtra(CONSULTATION_RESPONSE);
		
		
		// Each id must exist in activity_totals_resume, since findViewById returns null for an
		// absent id and setText on that field then fails.
		date = (TextView) findViewById(R.id.date);
		currency = (TextView) findViewById(R.id.currency);
		currency_format = (TextView) findViewById(R.id.currency_format);
		authorizations_authorized = (TextView) findViewById(R.id.authorizations_authorized);
		authorizations_denied = (TextView) findViewById(R.id.authorizations_denied);
		authorizations_amount = (TextView) findViewById(R.id.authorizations_amount);
		authorizations_dto = (TextView) findViewById(R.id.authorizations_dto);
		refunds_authorized = (TextView) findViewById(R.id.refunds_authorized);
		refunds_denied = (TextView) findViewById(R.id.refunds_denied);
		refunds_amount = (TextView) findViewById(R.id.refunds_amount);
		refunds_dto = (TextView) findViewById(R.id.refunds_dto);
		preauthorizations_authorized = (TextView) findViewById(R.id.preauthorizations_authorized);
		preauthorizations_denied = (TextView) findViewById(R.id.preauthorizations_denied);
		preauthorizations_amount = (TextView) findViewById(R.id.preauthorizations_amount);
		preauthorizations_dto = (TextView) findViewById(R.id.preauthorizations_dto);
		confirmations_authorized = (TextView) findViewById(R.id.confirmations_authorized);
		confirmations_denied = (TextView) findViewById(R.id.confirmations_denied);
		confirmations_amount = (TextView) findViewById(R.id.confirmations_amount);
		confirmations_dto = (TextView) findViewById(R.id.confirmations_dto);
		total_neto = (TextView) findViewById(R.id.total_neto);
		total_dto = (TextView) findViewById(R.id.total_dto);

		response.getAuthorizations().getAuthorizedCount();
		
		date.setText(response.getDate());
		currency.setText(response.getCurrency());
		currency_format.setText(response.getCurrencyFormat());
		// The authorization, refund, preauthorization and confirmation rows share one layout: the
		// counts are ints and the amounts are doubles.
		authorizations_authorized.setText(Integer.toString(response.getAuthorizations().getAuthorizedCount()));
		authorizations_denied.setText(Integer.toString(response.getAuthorizations().getDeniedCount()));
		// Double.toString gives Java's plain form with no currency formatting, so 12.5 shows as
		// "12.5" and 100 as "100.0".
		authorizations_amount.setText(Double.toString(response.getAuthorizations().getAuthorizedAmount()));
		authorizations_dto.setText(Double.toString(response.getAuthorizations().getAuthorizedDiscount()));
		refunds_authorized.setText(Integer.toString(response.getRefunds().getAuthorizedCount()));
		refunds_denied.setText(Integer.toString(response.getRefunds().getDeniedCount()));
		refunds_amount.setText(Double.toString(response.getRefunds().getAuthorizedAmount()));
		refunds_dto.setText(Double.toString(response.getRefunds().getAuthorizedDiscount()));
		preauthorizations_authorized.setText(Integer.toString(response.getPreAuthorizations().getAuthorizedCount()));
		preauthorizations_denied.setText(Integer.toString(response.getPreAuthorizations().getDeniedCount()));
		preauthorizations_amount.setText(Double.toString(response.getPreAuthorizations().getAuthorizedAmount()));
		preauthorizations_dto.setText(Double.toString(response.getPreAuthorizations().getAuthorizedDiscount()));
		confirmations_authorized.setText(Integer.toString(response.getConfirmations().getAuthorizedCount()));
		confirmations_denied.setText(Integer.toString(response.getConfirmations().getDeniedCount()));
		confirmations_amount.setText(Double.toString(response.getConfirmations().getAuthorizedAmount()));
		confirmations_dto.setText(Double.toString(response.getConfirmations().getAuthorizedDiscount()));
		// Net total and discount are shown as the response reports them; nothing here sums the
		// four groups.
		total_neto.setText(Double.toString(response.getTotalNet()));
		total_dto.setText(Double.toString(response.getTotalDiscount()));
		
	}
	
	/**
	 * Any menu item, such as the action bar home arrow, simply goes back to the previous screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	       
	        onBackPressed();
	        return true;
	}

}
