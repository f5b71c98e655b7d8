/*
 * Takes the signature response that was parcelled into the launching intent and copies four of its
 * fields into activity_signature_response. Any options menu item acts as Back.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;

import net.cysadex.g240.htxtermfiscalandroid.R;

/**
 * Shows the answer to a signature sent from the transaction detail screen.
 */
public class SignatureResponseActivity extends Activity {

	/**
	 * Extra key the launching intent must use. The value must be a parcelable
	 * RedCLSSignatureResponse.
	 */
	public static final String SIGNATURE_DATA = "signature_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_response);

		// The intent must carry extras with this key, or the setText calls run on null.
		RedCLSSignatureResponse signatureResponse = getIntent().getExtras().getParcelable(
				SIGNATURE_DATA);

		((TextView) findViewById(R.id.responseCode)).setText(signatureResponse.getResponseCode());
		((TextView) findViewById(R.id.merchant)).setText(signatureResponse.getMerchantCode());
		((TextView) findViewById(R.id.terminal)).setText(signatureResponse.getTerminal());
		((TextView) findViewById(R.id.order)).setText(signatureResponse.getOperationNumber());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item, home/up included, goes back and reports the event as handled.
		onBackPressed();
		return true;
	}

}
