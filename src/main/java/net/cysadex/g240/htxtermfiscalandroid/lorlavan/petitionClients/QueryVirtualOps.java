/*
 * Shows a progress dialog, runs the virtual-operations date query on a background thread and sends
 * the response to the caller's Handler as message 2003, then dismisses the dialog. The Calendars
 * are turned into Dates in the constructor. The receiver casts obj to
 * RedCLSDateVirtualQueryResponse.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.ConsultingManager;
import es.lorlavan.paysys.Operative.Managers.QueryRequest;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateVirtualQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.support.DebugLog;

import java.util.Calendar;
import java.util.Date;

/**
 * Queries the virtual (PayGold) operations between two dates and posts the response as message
 * 2003.
 */
public class QueryVirtualOps extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	private Date dateStart = null;
	private Date dateEnd = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public QueryVirtualOps(Context context, RedCLSTerminalData terminalData, Calendar dateStart,
			Calendar dateEnd, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		// getTime snapshots both bounds, so later edits to the Calendars leave this task
		// unchanged.
		this.dateStart = dateStart.getTime();
		this.dateEnd = dateEnd.getTime();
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
		// Unlike QueryOps, no page argument exists here, so the request always carries just the
		// terminal and the two dates.
		RedCLSDateVirtualQueryResponse response = ConsultingManager.queryVirtualDate(context,
				new QueryRequest(terminalData, dateStart, dateEnd));
		DebugLog.info(TAG, "VIRTUAL DATE QUERY FINISHED: " + response.getResultCode());

		Message msg = new Message();
		msg.what = 2003;
		msg.obj = response;
		// The whole response is sent whatever its result code. The Handler must check it.
		handler.sendMessage(msg);
		return null;
	}

}
