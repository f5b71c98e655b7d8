/*
 * Takes the refund response that was parcelled into the launching intent and copies nine of its
 * string fields into text views of activity_refund_response. Any options menu item acts as Back.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;

import net.cysadex.g240.htxtermfiscalandroid.R;

/**
 * Shows the answer to a refund asked from the transaction detail screen.
 */
public class RefundResponseActivity extends Activity {

	/**
	 * Extra key the launching intent must use. Its value must be a parcelable
	 * RedCLSRefundResponse.
	 */
	public static final String REFUND_DATA = "refund_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_response);

		// Precondition: the intent carries extras holding this key. Otherwise getExtras or the
		// getters below are called on null.
		RedCLSRefundResponse refundResponse = getIntent().getExtras().getParcelable(REFUND_DATA);

		((TextView) findViewById(R.id.amount)).setText(refundResponse.getAmount());
		((TextView) findViewById(R.id.currency)).setText(refundResponse.getCurrency());
		((TextView) findViewById(R.id.merchant)).setText(refundResponse.getMerchant());
		((TextView) findViewById(R.id.terminal)).setText(refundResponse.getTerminal());
		((TextView) findViewById(R.id.order)).setText(refundResponse.getOrder());
		((TextView) findViewById(R.id.identifierRTS)).setText(refundResponse.getRtsIdentifier());
		((TextView) findViewById(R.id.operationDate)).setText(refundResponse.getOperationDate());
		((TextView) findViewById(R.id.state)).setText(refundResponse.getState());
		((TextView) findViewById(R.id.result)).setText(refundResponse.getResult());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including home/up, closes the screen, and true marks it as handled.
		onBackPressed();
		return true;
	}

}
