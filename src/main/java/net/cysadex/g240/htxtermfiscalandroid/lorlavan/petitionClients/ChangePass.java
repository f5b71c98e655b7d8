/*
 * Changes a user's password off the UI thread and hands the outcome to a Handler. onPreExecute
 * shows a modal progress dialog. doInBackground calls EnrollmentLibrary.changePassword with the
 * context, user, current password and new password, and onPostExecute dismisses the dialog.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.data.ConnectionData;
import es.lorlavan.paysys.clientServicesSSM.EnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.TerminalIdResponse;

public class ChangePass extends AsyncTask<Void, Void, Void>  {

	public final String TAG = getClass().getName();
	
	private Context context = null;
	private String user = null;
	private String pass = null;
	private String newPass = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;
	
	public ChangePass(Context context, String user, String pass, String newPass, Handler handler){
		
		setContext(context);
		setUser(user);
		setPass(pass);
		setNewPass(newPass);
		setHandler(handler);
		
	}
	
	@Override
	protected void onPreExecute() {
		 super.onPreExecute();
		 // Runs on the UI thread before doInBackground; the context must be able to host a dialog,
		 // such as an Activity.
		 waiting = ProgressDialog.show(getContext(), "In progress", "Waiting response...");
	}
	
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		waiting.dismiss();
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		TerminalIdResponse terminalIdResponse = null;
		
		terminalIdResponse = EnrollmentLibrary.changePassword(new ConnectionData(getContext(), getUser(), getPass(), getNewPass()));
		
		// The TerminalIdResponse is posted as message 1002 without being checked, so the handler
		// receives success and failure alike and must inspect the response itself. The message is
		// handled on the handler's own thread.
		Message msg = new Message();
		msg.what = 1002;
		msg.obj = terminalIdResponse;
		
		getHandler().sendMessage(msg);
		
		return null;
	}

	
	// Host Methods
	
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


	public String getNewPass() {
		return newPass;
	}


	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}




	protected Handler getHandler() {
		return handler;
	}



	protected void setHandler(Handler handler) {
		this.handler = handler;
	}
	
}
