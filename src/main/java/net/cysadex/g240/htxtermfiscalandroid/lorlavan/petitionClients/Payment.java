/*
 * Runs a card payment for an amount and invoice through a PinPadOperativeManager off the UI
 * thread, then posts the response to a Handler as message 2004. Instead of a dialog, a
 * caller-supplied layout is made visible in onPreExecute and hidden in onPostExecute. Both
 * callbacks run on the UI thread, so that layout must belong to the screen being shown.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.AmountInfo;
import es.lorlavan.paysys.Operative.Managers.PinPadOperativeManager;
import es.lorlavan.paysys.support.DebugLog;

public class Payment extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();
	
	private Context context = null;
	private PinPadOperativeManager manager = null;
	/**
	 * The -1.0 default never survives, because the only constructor sets the amount.
	 */
	private double amount = -1.0;
	private String invoice = null;
	private Handler handler = null;
	private LinearLayout layoutWaiting;

	/**
	 * amount is a Double unboxed into setAmount(double), so passing null throws
	 * NullPointerException here.
	 */
	public Payment(Context context,PinPadOperativeManager manager, Double amount, String invoice, Handler handler, LinearLayout layoutWaiting){
		
		setContext(context);
		setManager(manager);
		setAmount(amount);
		setInvoice(invoice);
		setHandler(handler);
		
		this.layoutWaiting = layoutWaiting;
		
		
	}
	
	@Override
	protected void onPreExecute() {
		 
		super.onPreExecute();
		//Show waiting layout
		layoutWaiting.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	protected void onPostExecute(Void result){
		 
		super.onPostExecute(result);
		//Hide waiting layout
		layoutWaiting.setVisibility(View.GONE);
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// The amount and invoice are wrapped together with a third byte argument of 0 and handed
		// to operateWithCard. The response is logged raw on code 0 and by its code otherwise.
		AmountInfo amountInfo = new AmountInfo(getAmount(), getInvoice(),(byte)0);
		RedCLSOperativeWithCardResponse operativeResponse = null;
		operativeResponse = manager.operateWithCard(amountInfo);
		
		if(operativeResponse.getResultCode() == 0){

			DebugLog.info(TAG, operativeResponse.getRawResponse());
			
		}
		else{
			
			DebugLog.info(TAG, "PAYMENT ERROR: " + operativeResponse.getResultCode());
			
		}
		
		Message msg = new Message();
		msg.what = 2004;
		msg.obj = operativeResponse;
		
		// The response is sent whatever its code; the receiver must check getResultCode() for 0.
		getHandler().sendMessage(msg);
		
		return null;
		
	}
	
	
	
	//Host methods
	
	
	protected Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected double getAmount() {
		return amount;
	}

	protected void setAmount(double amount) {
		this.amount = amount;
	}

	protected String getInvoice() {
		return invoice;
	}

	protected void setInvoice(String invoice) {
		this.invoice = invoice;
	}


	protected PinPadOperativeManager getManager() {
		return manager;
	}


	protected void setManager(PinPadOperativeManager manager) {
		this.manager = manager;
	}


	protected Handler getHandler() {
		return handler;
	}


	protected void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
