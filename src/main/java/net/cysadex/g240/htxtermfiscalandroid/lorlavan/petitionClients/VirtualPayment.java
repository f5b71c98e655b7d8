/*
 * Sends a remote payment request for an amount and an order to a customer's e-mail address and
 * phone, from a background thread, with a progress dialog shown from onPreExecute until
 * onPostExecute. The constructor only stores the values. doInBackground builds the request from
 * them and posts the library's response to the handler.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;
import es.lorlavan.paysys.Operative.Managers.VirtualPaymentManager;
import es.lorlavan.paysys.Operative.Managers.VirtualPaymentRequest;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Sends a virtual (PayGold) payment request to the customer's e-mail and/or phone and posts the
 * response as message 2002.
 */
public class VirtualPayment extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	/**
	 * Kept as a float and passed to the request unchanged; no rounding to cents happens in this
	 * class.
	 */
	private float amount = 0;
	private String email = null;
	private String phone = null;
	private String order = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public VirtualPayment(Context context, RedCLSTerminalData terminalData, float amount, String email,
			String phone, String order, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		this.amount = amount;
		this.email = email;
		this.phone = phone;
		this.order = order;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waiting = ProgressDialog.show(context, "In progress", "Waiting response...");
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		waiting.dismiss();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The request starts from the terminal data and then takes the amount, order, e-mail and
		// phone set below, exactly as the caller gave them.
		VirtualPaymentRequest request = new VirtualPaymentRequest(terminalData);
		request.setAmount(amount);
		request.setOrder(order);
		request.setCustomerMail(email);
		request.setCustomerMobile(phone);
		RedCLSVirtualPaymentResponse response = VirtualPaymentManager.sendVirtualPayment(context, request);
		DebugLog.info(TAG, "VIRTUAL PAYMENT FINISHED: " + response.getResultCode());

		// Posted whatever the result code, so the handler has to read the response's result
		// itself.
		Message msg = new Message();
		msg.what = 2002;
		msg.obj = response;
		handler.sendMessage(msg);
		return null;
	}

}
