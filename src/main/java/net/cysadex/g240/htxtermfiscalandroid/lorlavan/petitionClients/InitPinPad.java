package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.e;
import es.lorlavan.paysys.support.a;

/**
 * Initialises the pin pad through manager off the UI thread and reports the response as message
 * 2005.
 */
public class InitPinPad extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();
	
	private Context context = null;
	private e manager = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;
	
	public InitPinPad(Context context,e manager, Handler handler){
		
		setContext(context);
		setManager(manager);
		setHandler(handler);
		
	}
	
	@Override
	protected void onPreExecute() {
		 
		super.onPreExecute();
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
		checkPinPadResponse = manager.a("");
		
		// Both outcomes are only logged here. The response is forwarded either way, so the
		// receiver must check b() itself.
		if(checkPinPadResponse.b() == 0){
			
			a.b(TAG, "INITIALIZATION FINISHED: " + checkPinPadResponse.c());
			
		}
		else{
			
			a.b(TAG, "INITIALIZATION ERROR FINISHED: " + checkPinPadResponse.b());
			
		}
		
		Message msg = new Message();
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

	protected e getManager() {
		return manager;
	}

	protected void setManager(e manager) {
		this.manager = manager;
	}

	protected Handler getHandler() {
		return handler;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
