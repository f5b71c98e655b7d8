/*
 * Resends a stored signature image for one transaction from a background thread, under a progress
 * dialog. doInBackground rebuilds the image path from the invoice number and reads the bytes. It
 * then sends them with the terminal and transaction data, deletes the image only when the result
 * code is 0, and posts the response to the handler.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.petitionClients;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.SignatureManager;
import es.lorlavan.paysys.Operative.Managers.SignatureRequest;
import es.lorlavan.paysys.support.DebugLog;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Sends again the signature of an operation: the JPEG that FirmaActivity keeps in files/PaySys
 * when its own send failed. Posts the response as message 2000.
 */
public class SendSignature extends AsyncTask<Void, Void, Void> {

	public final String TAG = getClass().getName();

	private Context context = null;
	private RedCLSTerminalData terminalData = null;
	private RedCLSTransactionData transactionData = null;
	private Handler handler = null;
	private ProgressDialog waiting = null;

	public SendSignature(Context context, RedCLSTerminalData terminalData,
			RedCLSTransactionData transactionData, Handler handler) {
		this.context = context;
		this.terminalData = terminalData;
		this.transactionData = transactionData;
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

	/**
	 * A null invoice gives the name ".jpg". Slashes become dashes, so invoice A/12 gives
	 * files/PaySys/A-12.jpg rather than a subfolder named A.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Same file name as FirmaActivity.savePicture
		File imgFile = new File(context.getFilesDir(), "/PaySys/"
				+ (transactionData.getInvoice() == null ? "" : transactionData.getInvoice()).replace("/", "-") + ".jpg");
		// Starts empty so that, when the file cannot be read, the request still goes out with a
		// zero-length signature instead of stopping here.
		byte[] signature = new byte[0];
		try {
			signature = FileUtils.readFileToByteArray(imgFile);
		} catch (IOException e) {
			DebugLog.logLong(TAG, "No signature file: " + imgFile);
		}
		RedCLSSignatureResponse response = SignatureManager.sendSignature(
				new SignatureRequest(terminalData, transactionData, signature));
		DebugLog.info(TAG, "SIGNATURE FINISHED: " + response.getResultCode());
		if (response.getResultCode() == 0) {
			// Result code 0 is the only case that deletes the image; any other code keeps it on
			// disk, so the signature can be sent again later.
			imgFile.delete();
		}

		// The response goes to the handler as message 2000 whatever its result code, so the
		// handler must check it.
		Message msg = new Message();
		msg.what = 2000;
		msg.obj = response;
		handler.sendMessage(msg);
		return null;
	}

}
