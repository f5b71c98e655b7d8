/*
 * Shows a progress dialog, asks the library for the daily totals of one terminal for the given
 * date on a background thread, and sends the response to the caller's Handler as message 2001
 * before dismissing the dialog. The receiver casts obj to RedCLSTotalsQueryResponse.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.ConsultingManager;
import es.lorlavan.paysys.Operative.Managers.QueryRequest;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsQueryResponse;
import es.lorlavan.paysys.support.DebugLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Queries the terminal's totals of one day and posts the response as message 2001.
 */
public class QueryTotals extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	private Date date = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public QueryTotals(Context context, RedCLSTerminalData terminalData, Calendar date, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		// Snapshot of the Calendar's moment. The request gets this single Date, and the library
		// decides which day it falls in.
		this.date = date.getTime();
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
		// Blocking network call, which is why it runs in doInBackground rather than on the UI
		// thread.
		RedCLSTotalsQueryResponse response = ConsultingManager.queryDailyTotals(context,
				new QueryRequest(terminalData, date));
		DebugLog.info(TAG, "TOTALS QUERY FINISHED: " + response.getResultCode());

		Message msg = new Message();
		msg.what = 2001;
		msg.obj = response;
		// Sent whatever the result code. The log line above records the code for reference.
		handler.sendMessage(msg);
		return null;
	}

}
