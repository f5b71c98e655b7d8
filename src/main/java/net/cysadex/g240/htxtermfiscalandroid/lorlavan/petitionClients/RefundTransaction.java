/*
 * Shows a progress dialog, asks the library to refund the given transaction for the given terminal
 * on a background thread, and sends the response to the caller's Handler as message 2001, then
 * dismisses the dialog. The receiver casts obj to RedCLSRefundResponse. The pinpad link is not
 * used, only the context and the two data objects.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RefundManager;
import es.lorlavan.paysys.Operative.Managers.RefundRequest;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Refunds one card operation and posts the response as message 2001.
 */
public class RefundTransaction extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	/**
	 * The operation to refund, usually taken from an earlier card payment or RTS query response.
	 */
	private RedCLSTransactionData transactionData = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public RefundTransaction(Context context, RedCLSTerminalData terminalData,
			RedCLSTransactionData transactionData, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		this.transactionData = transactionData;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context must be able to show a dialog, such as an Activity.
		waiting = ProgressDialog.show(context, "In progress", "Waiting response...");
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		waiting.dismiss();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A blocking call, kept off the UI thread by running in doInBackground.
		RedCLSRefundResponse response = RefundManager.requestRefund(context,
				new RefundRequest(terminalData, transactionData));
		DebugLog.info(TAG, "REFUND FINISHED: " + response.getResultCode());

		Message msg = new Message();
		msg.what = 2001;
		msg.obj = response;
		// Sent whatever the result code. The receiving Handler decides between success and
		// failure.
		handler.sendMessage(msg);
		return null;
	}

}
