/*
 * Shows a progress dialog, looks one operation up by its RTS id on a background thread and sends
 * the response to the caller's Handler as message 2006, then dismisses the dialog. The Handler
 * must cast obj to RedCLSRtsQueryResponse.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.ConsultingManager;
import es.lorlavan.paysys.Operative.Managers.QueryRequest;
import es.lorlavan.paysys.Operative.Managers.RedCLSRtsQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Looks one operation up by its RTS id and posts the response as message 2006.
 */
public class QueryRts extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	/**
	 * RTS id to look up. It is set on the request only, not checked here.
	 */
	private String rts = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public QueryRts(Context context, RedCLSTerminalData terminalData, String rts, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		this.rts = rts;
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
		QueryRequest request = new QueryRequest(terminalData);
		// The request is built from the terminal alone. The RTS id is what narrows it to one
		// operation.
		request.setRtsId(rts);
		RedCLSRtsQueryResponse response = ConsultingManager.queryRts(context, request);
		DebugLog.info(TAG, "RTS QUERY FINISHED: " + response.getResultCode());

		Message msg = new Message();
		msg.what = 2006;
		msg.obj = response;
		// The whole response is sent whatever its result code. The receiver must check it.
		handler.sendMessage(msg);
		return null;
	}

}
