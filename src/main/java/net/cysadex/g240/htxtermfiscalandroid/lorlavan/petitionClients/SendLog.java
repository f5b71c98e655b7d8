/*
 * Asks the payment library to send the terminal's log for one day on a background thread, while a
 * modal progress dialog covers the screen. onPreExecute shows the dialog on the UI thread,
 * doInBackground makes the blocking call and posts the response to the caller's handler, and
 * onPostExecute dismisses the dialog.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.clientServicesSSM.EnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.GenericLibraryResponse;
import es.lorlavan.paysys.support.DebugLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Sends the library's log of the terminal for one day and posts the response as message 2010.
 */
public class SendLog extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	private Date date = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public SendLog(Context context, RedCLSTerminalData terminalData, Calendar date, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		// The Calendar is turned into a Date here, so changing the caller's Calendar after
		// construction does not change the day that is sent.
		this.date = date.getTime();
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
		GenericLibraryResponse response = EnrollmentLibrary.sendLog(context, terminalData, date);
		DebugLog.info(TAG, "SEND LOG FINISHED: " + response.getCode() + " " + response.getDescription());

		// The message is queued before onPostExecute runs, so the handler can receive it while the
		// dialog is still showing.
		Message msg = new Message();
		msg.what = 2010;
		msg.obj = response;
		handler.sendMessage(msg);
		return null;
	}

}
