/*
 * Shows the outcome of one virtual payment. onCreate takes a RedCLSVirtualPaymentResponse from the
 * intent and reads its response code directly and every other field from its transaction data. It
 * writes them into nine text views, turning numeric values into text and the secure-payment flag
 * into one of two labels.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;

import net.cysadex.g240.htxtermfiscalandroid.R;

public class VirtualPaymentResumeActivity extends Activity {

	/**
	 * The key is matched as a string, so the sender must put the response under exactly this
	 * value.
	 */
	public static final String VIRTUAL_PAYMENT_RESPONSE = "7000";

	private TextView responseCode = null;
	private TextView amount = null;
	private TextView currency = null;
	private TextView order = null;
	private TextView merchant = null;
	private TextView terminal = null;
	private TextView authorisationCode = null;
	private TextView transactionType = null;
	private TextView securePaymnet = null;

	RedCLSVirtualPaymentResponse virtualPaymentResponse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virtual_payment_resume);

		// The extras and the response must be present, and getTransactionData() must return a
		// non-null object, because it is dereferenced for every field below.
		virtualPaymentResponse = getIntent().getExtras().getParcelable(
				VIRTUAL_PAYMENT_RESPONSE);

		responseCode = (TextView) this.findViewById(R.id.responseCode);
		amount = (TextView) this.findViewById(R.id.amount);
		currency = (TextView) this.findViewById(R.id.currency);
		order = (TextView) this.findViewById(R.id.order);
		merchant = (TextView) this.findViewById(R.id.merchant);
		terminal = (TextView) this.findViewById(R.id.terminal);
		authorisationCode = (TextView) this.findViewById(R.id.authorisationCode);
		transactionType = (TextView) this.findViewById(R.id.transactionType);
		securePaymnet = (TextView) this.findViewById(R.id.securePayment);

		responseCode.setText(virtualPaymentResponse.getResponseCode());
		// getAmount() is a double. Double.toString shows 12.5 as "12.5" and 10 as "10.0", with no fixed
		// number of decimals.
		amount.setText(Double.toString(virtualPaymentResponse.getTransactionData().getAmount()));
		// Integer.toString keeps setText from reading the int currency as a string resource id; a
		// currency of 5 shows as "5".
		currency.setText(Integer.toString(virtualPaymentResponse.getTransactionData().getCurrency()));
		order.setText(virtualPaymentResponse.getTransactionData().getOrder());
		merchant.setText(virtualPaymentResponse.getTransactionData().getMerchantCode());
		terminal.setText(virtualPaymentResponse.getTransactionData().getTerminal());
		authorisationCode.setText(virtualPaymentResponse.getTransactionData().getAuthorisationCode());
		// String.valueOf yields the text form of the type, so setText never looks it up as a
		// resource.
		transactionType.setText(String.valueOf(virtualPaymentResponse.getTransactionData().getTransactionType()));
		if (virtualPaymentResponse.getTransactionData().isSecurePayment()) {
			securePaymnet.setText("SECURE PAYMENT:TRUE");
		} else {
			securePaymnet.setText("SECURE PAYMENT:FALSE");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item acts as Back and is reported as handled.
		onBackPressed();
		return true;
	}

}
