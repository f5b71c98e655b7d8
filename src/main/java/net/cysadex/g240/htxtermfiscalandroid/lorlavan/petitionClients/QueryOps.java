/*
 * Shows a progress dialog in onPreExecute, runs the blocking date query in doInBackground, hands
 * the response to the caller's Handler from the background thread and dismisses the dialog in
 * onPostExecute. The caller's Handler must be ready for message 2000 and cast obj to
 * RedCLSDateQueryResponse. Both dates are turned into Date objects in the constructor, so later
 * changes to the Calendars do not affect a task that was already built.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.ConsultingManager;
import es.lorlavan.paysys.Operative.Managers.QueryRequest;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.support.DebugLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Queries the terminal's operations between two dates, optionally for one page, and posts the
 * response as message 2000.
 */
public class QueryOps extends AsyncTask<Void, Void, Void> {

	/**
	 * The runtime class name, used as the log tag.
	 */
	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	private Date dateStart = null;
	private Date dateEnd = null;
	/**
	 * Must be non-null. It receives the result on its own thread.
	 */
	private Handler handler = null;
	/**
	 * 0 means no page was given.
	 */
	private int page = 0;
	private ProgressDialog waiting = null;

	public QueryOps(Context context, RedCLSTerminalData terminalData, Calendar dateStart,
			Calendar dateEnd, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		// getTime copies the moment now. Editing the Calendar afterwards changes nothing here.
		this.dateStart = dateStart.getTime();
		this.dateEnd = dateEnd.getTime();
		this.handler = handler;
	}

	public QueryOps(Context context, RedCLSTerminalData terminalData, Calendar dateStart,
			Calendar dateEnd, Handler handler, int page) {
		// Reuses the five-argument constructor. Passing page 0 acts like giving no page.
		this(context, terminalData, dateStart, dateEnd, handler);
		this.page = page;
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
		RedCLSDateQueryResponse response = null;
		// With page 0 the request has no page. For example, page 3 builds
		// QueryRequest(terminalData, start, end, 3).
		if (page == 0) {
			response = ConsultingManager.queryDate(context, new QueryRequest(terminalData, dateStart, dateEnd));
		} else {
			response = ConsultingManager.queryDate(context, new QueryRequest(terminalData, dateStart, dateEnd, page));
		}
		DebugLog.info(TAG, "DATE QUERY FINISHED: " + response.getResultCode());

		Message msg = new Message();
		msg.what = 2000;
		msg.obj = response;
		// Sent before doInBackground returns, so the dialog is still showing when the message is
		// queued.
		handler.sendMessage(msg);
		return null;
	}

}
