/*
 * Runs ConsultingManager.queryAmountRange for a terminal between two dates and two amounts,
 * optionally for one page, and posts the response to a Handler as message 2007. A progress dialog
 * is shown while the query runs. The two constructors differ only in the page: the shorter one
 * leaves it at 0, which makes doInBackground build a QueryRequest without a page argument.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.ConsultingManager;
import es.lorlavan.paysys.Operative.Managers.QueryRequest;
import es.lorlavan.paysys.support.DebugLog;

import java.util.Calendar;
import java.util.Date;

public class QueryAmountRange extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();
	
	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	private Date dateStart = null;
	private Date dateEnd = null;
	/**
	 * The bounds are passed to QueryRequest unchanged, so their meaning and any validation are
	 * left to ConsultingManager.
	 */
	private float minAmount = 0;
	private float maxAmount = 0;
	private Handler handler = null;
	/**
	 * 0 means no page was given; any other value, negative ones included, is sent as the page
	 * number.
	 */
	private int page = 0;
	private ProgressDialog waiting = null;
	
	public QueryAmountRange(Context context,RedCLSTerminalData terminalData, Calendar dateStart,
							Calendar dateEnd, float minAmount, float maxAmount, Handler handler ){
		
		setContext(context);
		setTerminalData(terminalData);
		// Calendar.getTime returns a new Date, so later changes to the caller's Calendar objects
		// do not reach this query. A null Calendar throws NullPointerException here.
		setDateStart(dateStart.getTime());
		setDateEnd(dateEnd.getTime());
		setMinAmount(minAmount);
		setMaxAmount(maxAmount);
		setHandler(handler);
		
	}
	
	public QueryAmountRange(Context context,RedCLSTerminalData terminalData, Calendar dateStart,
							Calendar dateEnd, float minAmount, float maxAmount, Handler handler, int page ){
		
		// Delegates to the shorter constructor and then sets the page, so passing 0 here behaves
		// exactly like the shorter form.
		this(context, terminalData, dateStart, dateEnd, minAmount, maxAmount, handler);
		setPage(page);
		
		
	}

	@Override
	protected void onPreExecute() {
		 
		super.onPreExecute();
		// The context must be able to host a dialog, such as an Activity.
		waiting = ProgressDialog.show(getContext(), "In progress", "Waiting response...");
		
	}
	
	@Override
	protected void onPostExecute(Void result){
		 
		super.onPostExecute(result);
		waiting.dismiss();
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		RedCLSDateQueryResponse response = null;
		
		// The shorter constructor leaves page at 0, so this branch sends the request without a
		// page. Passing page 3 takes the else branch and adds 3 to the request.
		if(page == 0){
			
			response = ConsultingManager.queryAmountRange(context, new QueryRequest(getTerminalData(),dateStart, dateEnd, minAmount, maxAmount));
			
		}
		else{
			
			response = ConsultingManager.queryAmountRange(context, new QueryRequest(getTerminalData(),dateStart, dateEnd, minAmount, maxAmount, page));
			
		}
		
		// Logs the raw response on code 0 and the message otherwise; the response is forwarded in both cases.
		if(response.getResultCode() == 0){
		
			DebugLog.info(TAG, response.getRawResponse());
			
		}
		else{
			
			DebugLog.info(TAG,response.getMessage());
		
		}
		
		Message msg = new Message();
		// The handler gets the RedCLSDateQueryResponse as obj whatever its result code, so it must
		// check getResultCode itself.
		msg.what = 2007;
		msg.obj = response;
		
		getHandler().sendMessage(msg);
		
		return null;
	}
	
	//Host Methods
	
	protected Context getContext() {
		return context;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected RedCLSTerminalData getTerminalData() {
		return terminalData;
	}

	protected void setTerminalData(RedCLSTerminalData terminalData) {
		this.terminalData = terminalData;
	}

	protected Date getDateStart() {
		return dateStart;
	}

	protected void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	protected Date getDateEnd() {
		return dateEnd;
	}

	protected void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	protected Handler getHandler() {
		return handler;
	}

	protected void setHandler(Handler handler) {
		this.handler = handler;
	}


	protected float getMinAmount() {
		return minAmount;
	}


	protected float getMaxAmount() {
		return maxAmount;
	}


	protected void setMinAmount(float minAmount) {
		this.minAmount = minAmount;
	}


	protected void setMaxAmount(float maxAmount) {
		this.maxAmount = maxAmount;
	}

	protected int getPage() {
		return page;
	}

	protected void setPage(int page) {
		this.page = page;
	}
	
}
