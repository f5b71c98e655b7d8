/*
 * Logs in with a user and password on a background thread and reports to a Handler with one of two
 * message codes. The progress dialog is optional: onPreExecute ignores any failure to show it, and
 * onPostExecute dismisses it only if it exists. On success, the terminals of every merchant in the
 * response are gathered into one list.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.data.LoginData;
import es.lorlavan.paysys.clientServicesSSM.EnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.LoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.Merchant;

import java.util.ArrayList;
import java.util.List;

public class Login extends AsyncTask<Void, Void, Void> {

	//Globals
	public final String TAG = getClass().getName();
	
	private Context context = null;
	private String user = null;
	private String pass = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;
	

	public Login(Context context, String user, String pass, Handler handler){
		
		setContext(context);
		setUser(user);
		setPass(pass);
		setHandler(handler);
		
	}
	
	@Override
	protected void onPreExecute(){
		
		super.onPreExecute();
		try{
			// ProgressDialog.show throws if the context cannot host a window; the exception is
			// swallowed and waiting stays null.
			waiting = ProgressDialog.show(getContext(), "In progress", "Waiting response...");
		}
		catch(Exception e){
		}

			
	}
	
	@Override
	protected void onPostExecute(Void result){
		
		super.onPostExecute(result);
		// The dialog may not have been shown
		if (waiting != null) {
			waiting.dismiss();
		}
		
	}

	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		List<Merchant> merchants = null;
		List listTerminals = null;

		LoginSsmResponse result = EnrollmentLibrary.login(new LoginData(getContext(),getUser(),getPass()));
		// Code 0 means success. Any other value sends message 1001 with no obj, so the handler
		// gets no detail of the failure.
		int code = result.getCode().intValue();
		
		if(code == 0){
			
			merchants = result.getMerchants();
		    listTerminals = new ArrayList();
		    
		    // Terminals are appended merchant by merchant in response order. For example,
		    // merchants with 2 and 3 terminals give one list of 5, sent as the obj of message
		    // 1000.
		    for(Merchant merchant: merchants){
		    	
		    	listTerminals.addAll(merchant.getTerminals());

		    }
		    
		    Message msg = new Message();
			msg.what = 1000;
			msg.obj = listTerminals;
			getHandler().sendMessage(msg);
			
		}
		else{
			
			Message msg = new Message();
			msg.what = 1001;
			getHandler().sendMessage(msg);
			
		}
	    
		return null;
	}

	
	//Host Methods
	
	protected Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected String getUser() {
		return user;
	}

	protected void setUser(String user) {
		this.user = user;
	}

	protected String getPass() {
		return pass;
	}

	protected void setPass(String pass) {
		this.pass = pass;
	}

	protected Handler getHandler() {
		return handler;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
