/*
 * Collects a handwritten signature for a card transaction, sends it to the payment library and
 * returns the outcome to the calling activity. onCreate reads the terminal and transaction from
 * the intent extras and wires three buttons around a DrawView canvas. Accepting runs savePicture,
 * which scales the canvas snapshot, writes it as a JPEG under the app's files directory and reads
 * it back as bytes. SignOperationPetition sends those bytes off the UI thread, then sets the
 * result and finishes. setReciboSoloCliente(true) is called only when the send returns result code
 * 0.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.SignatureManager;
import es.lorlavan.paysys.Operative.Managers.SignatureRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.utils.DrawView;

public class FirmaActivity extends Activity {
	
	//Globales 
	private final static String TAG = FirmaActivity.class.getName();
	
	/**
	 * EXTRA_TERMINAL and EXTRA_TRANSACTION are read in onCreate. EXTRA_TRANSACTION is written back
	 * in each result that carries extras, and EXTRA_SIGN_OPERATION returns the JPEG bytes after a
	 * send.
	 */
	public static final String EXTRA_TERMINAL = "EXTRA_TERMINAL";
	public static final String EXTRA_TRANSACTION = "EXTRA_TRANSACTION";
	public static final String EXTRA_SIGN_OPERATION = "EXTRA_SIGN_OPERATION";
	
	public final static int ANCHO_DESEADO_IMAGEN = 200;
	public final static int ALTO_DESEADO_IMAGEN = 200;
	
	RedCLSTerminalData terminal = null;
	RedCLSTransactionData ticket = null;
	
	private LinearLayout linearDraw = null;
	private Button botonAceptar = null;
	private Button botonLimpiar = null;
	private Button botonFirmaManual = null;
	DrawView drawView = null;
	
	LinearLayout layoutWaiting;
	private TextView textWaiting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras nothing is inflated, and the activity finishes at once with
		// RESULT_CANCELED and an empty intent.
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			this.terminal = (RedCLSTerminalData) bundle
					.getParcelable(EXTRA_TERMINAL);
			
			this.ticket = (RedCLSTransactionData) bundle
					.getParcelable(EXTRA_TRANSACTION);
			
				
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.lorlavan_firma_activity);
			
			// Instanciacion de elementos graficos
			linearDraw = (LinearLayout) findViewById(R.id.viewdraw);
			layoutWaiting = (LinearLayout) findViewById(R.id.layoutWaiting);
			textWaiting = (TextView) findViewById(R.id.waitingText);
			// The canvas is built in code and added to the viewdraw container; its drawing cache
			// is enabled because savePicture takes the signature from getDrawingCache.
			drawView = new DrawView(this);
			
			 // inserting the drawView into its view
			linearDraw.addView( drawView);
			drawView.setDrawingCacheEnabled(true);
			 
			// Accion Aceptar Firma
			botonAceptar = (Button) findViewById(R.id.botonaceptar);
			botonAceptar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(android.view.View v) {
					
					// savePicture returns an empty array when a file cannot be opened or written,
					// so length 0 signals an error; nothing is sent then, and the activity stays
					// open for another try.
					byte[] firmaOperacion = savePicture();
					if (firmaOperacion.length == 0) {
						Toast.makeText(getApplicationContext(), "No se ha podido guardar la firma", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Llamamos a la operacion de firma del ticket
					SignOperationPetition signWS = new SignOperationPetition(getApplicationContext(),ticket,firmaOperacion);
					signWS.execute();
					
				}
			});
			// Accion Limpiar Firma
			botonLimpiar = (Button) findViewById(R.id.botonlimpiar);
			botonLimpiar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(android.view.View v) {
					
					drawView.limpiarPantalla();
					
				}
			});
			
			// Accion Firma Manual
			botonFirmaManual = (Button) findViewById(R.id.botonFirmaManual);
			botonFirmaManual.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(android.view.View v) {
					
					// Manual signature behaves exactly like Back.
					onBackPressed();
				}
			});
			
		} 
		else {
			
			Toast.makeText(getApplicationContext(), "No se ha recuperado el ticket correctamente", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
			
		}	
	}
	
	/**
	 * Saves the scaled snapshot to the PaySys folder under the files directory, named by
	 * getTicketNumber with a .jpg suffix, and returns that file's bytes. The file stays on disk
	 * until a send succeeds.
	 */
	public byte[] savePicture() {
		
		Bitmap bitmap =  drawView.getDrawingCache(true);
		File imgFile;
		
		File dir = getFilesDir();
		String noMediaFileString = dir.getPath();
		File noMediaFile = new File(noMediaFileString + "/PaySys");

		if (!noMediaFile.exists()) {
			noMediaFile.mkdir();
		}
		// Grow width and height keeping the aspect ratio until one reaches 300
		float scale = (float) bitmap.getHeight() / bitmap.getWidth();
		float newLenght = 1;
		float newHeight = 1;
		// A 400x200 snapshot gives scale 0.5; after 299 steps the width is 300 and the height is
		// 150.5, so the bitmap becomes 300x150. A 200x400 snapshot gives scale 2 and stops after
		// 150 steps at 151x301.
		do{
			newLenght += 1;
			newHeight += 1 * scale;
			
		}while (newHeight < 300 && newLenght < 300);
		
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)newLenght, (int)newHeight, true);
		imgFile = new File(dir, "/PaySys/" + getTicketNumber() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(imgFile);
			// JPEG quality is 10 on the 0 to 100 scale, so the image is heavily compressed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 10, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {

			Log.e(TAG, e.getMessage());
			return new byte[0];
		} catch (IOException e) {

			Log.e(TAG, e.getLocalizedMessage());
			return new byte[0];
		}
		
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(imgFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return new byte[0];
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[1024];
		try {
			while ((nRead = stream.read(data)) != -1) {
			  buffer.write(data, 0, nRead);
			  Log.w(TAG, "read " + nRead + " bytes,");
			}
		} catch (IOException e) {

			Log.e(TAG, e.getLocalizedMessage());
			
		}

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return buffer.toByteArray();
	}
	
	/**
	 * Built from the ticket's invoice number (none: empty) with every "/" turned into "-". The
	 * same name is used to write and to delete the JPEG.
	 */
	final String getTicketNumber(){
		
		return (ticket.getInvoice() == null ? "" : ticket.getInvoice()).replace("/","-");
		
	}
	
	/**
	 * Returns the ticket with setReciboSoloCliente(false) and RESULT_CANCELED, so the caller can
	 * tell that no signature was sent.
	 */
	@Override
	public void onBackPressed(){
		
		Intent intent = new Intent();
		ticket.setReciboSoloCliente(false);
		intent.putExtra(EXTRA_TRANSACTION, ticket);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		
	}

	/**
	 * doInBackground stores the response in respuesta, and onPostExecute reads it afterwards on
	 * the UI thread.
	 */
	public class SignOperationPetition extends AsyncTask<Void, Void, Void> {

		private Context context = null;
		private RedCLSTransactionData ticket =  null;
		private RedCLSSignatureResponse respuesta = null;
		
		private byte[] firmaOperacion = null;
		
		public SignOperationPetition(Context context,RedCLSTransactionData ticket,byte[] firmaOperacion) {
			super();
			this.context = context;
			this.ticket = ticket;
			this.firmaOperacion = firmaOperacion;
			
		}

		@Override
		protected void onPreExecute() {
			FirmaActivity.this.layoutWaiting.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			respuesta = SignatureManager.sendSignature(new SignatureRequest(FirmaActivity.this.terminal, ticket, firmaOperacion));

			return null;
	    }
		
		@Override
	    protected void onPostExecute(Void result)
		{
			FirmaActivity.this.layoutWaiting.setVisibility(View.GONE);
			// On code 0 the saved JPEG is deleted and RESULT_OK is set with
			// setReciboSoloCliente(true). Any other code sets RESULT_CANCELED with
			// setReciboSoloCliente(false) and keeps the file. Both results carry the ticket and
			// the signature bytes, and the activity finishes either way.
			if (respuesta.getResultCode() == 0){
				
				File dir = FirmaActivity.this.getFilesDir();
				File noMediaFile = new File(dir, "/PaySys/" + FirmaActivity.this.getTicketNumber() + ".jpg");
				noMediaFile.delete();
				ticket.setReciboSoloCliente(true);
				Intent intent = new Intent();
				intent.putExtra(FirmaActivity.EXTRA_TRANSACTION, ticket);
				intent.putExtra(FirmaActivity.EXTRA_SIGN_OPERATION, firmaOperacion);
				FirmaActivity.this.setResult(Activity.RESULT_OK, intent);
							
			}
			else{
				
				Intent intent = new Intent();
				ticket.setReciboSoloCliente(false);
				intent.putExtra(FirmaActivity.EXTRA_TRANSACTION, ticket);
				intent.putExtra(FirmaActivity.EXTRA_SIGN_OPERATION, firmaOperacion);
				FirmaActivity.this.setResult(Activity.RESULT_CANCELED, intent);
				
			}
			
			FirmaActivity.this.finish();
			
		}
	}
}
