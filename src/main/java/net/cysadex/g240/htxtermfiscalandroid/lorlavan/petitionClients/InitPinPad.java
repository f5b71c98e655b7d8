/*
 * Initialises the PIN pad through a supplied PinPadOperativeManager on a background thread while a
 * progress dialog is shown, then posts the library's response to a Handler. The dialog appears in
 * onPreExecute and is dismissed in onPostExecute, which runs after doInBackground has already sent
 * the message.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.PinPadOperativeManager;
import es.lorlavan.paysys.support.DebugLog;

public class InitPinPad extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();
	
	private Context context = null;
	private PinPadOperativeManager manager = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;
	
	public InitPinPad(Context context,PinPadOperativeManager manager, Handler handler){
		
		setContext(context);
		setManager(manager);
		setHandler(handler);
		
	}
	
	@Override
	protected void onPreExecute() {
		 
		super.onPreExecute();
		// The context must be able to host a dialog, such as an Activity, or show throws here.
		waiting = ProgressDialog.show(getContext(), "In progress", "Waiting response...");
		
	}
	
	@Override
	protected void onPostExecute(Void result){
		 
		super.onPostExecute(result);
		waiting.dismiss();
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		RedCLSInitPinPadResponse checkPinPadResponse = null;
		// initPinPad is called with an empty string. Its response must not be null, because
		// getResultCode is called on it straight away.
		checkPinPadResponse = manager.initPinPad("");
		
		// Both outcomes are only logged here. The response is forwarded either way, so the
		// receiver must check getResultCode() itself.
		if(checkPinPadResponse.getResultCode() == 0){
			
			DebugLog.info(TAG, "INITIALIZATION FINISHED: " + checkPinPadResponse.getRawResponse());
			
		}
		else{
			
			DebugLog.info(TAG, "INITIALIZATION ERROR FINISHED: " + checkPinPadResponse.getResultCode());
			
		}
		
		Message msg = new Message();
		// Message code 2005 tells the handler that obj holds a RedCLSInitPinPadResponse.
		msg.what = 2005;
		msg.obj = checkPinPadResponse;
		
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
