package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

import com.printer.a;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.IOException;

import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

/**
 * Ejecuta la cadena de montaje de pasos completo para la activación y facturacion de un Servicio.
 * 
 *
 */
public final class TransactionProcessor {
	
	Context appContext;
	
	FacturasManager facturasManager;
	RemoteConfigManager numeracion;
	
	LocaleFormatter formateador;
	a paymentClient;

	/**
	 * Inicializa el gestor de pasos.
	 */
	public TransactionProcessor(Context appContext, a paymentClient) {
		
		this.appContext = appContext;
		this.paymentClient = paymentClient;
		// These are the shared singletons, so the session invoice is the same one other users of
		// FacturasManagerSingleton see.
		this.facturasManager = FacturasManagerSingleton.getInstance(appContext);
		this.numeracion = SharedRemoteConfigManager.getInstance(appContext);
		this.formateador = SharedLocaleFormatter.getInstance(appContext);		
	}							  															  	
	
	
	/**
	 * Completa la activacion del servicio invocando a los distintos pasos de
	 * obtencion de datos hasta el proceso final de creacion de la factura.
	 * @param factura factura del servicio
	 * @throws IOException 
	 */
	public final void processTransaction(TaxistaLocal taxista, FacturaLocal factura, RedCLSTransactionData traInfo, RedCLSTerminalData tertraInfo) throws IOException {
    			
		Operacion op = new Operacion(this, taxista, factura, traInfo, tertraInfo);
		
	    // These four client calls run on every transaction, before the branch on traInfo.
	    op.processor.paymentClient.c();
	    op.processor.paymentClient.d();
	    op.processor.paymentClient.h();
	    op.processor.paymentClient.e();

	    // Without transaction data, there is a single final send and no preliminary attempt.
	    if (traInfo == null) {
	        enviarOperacion(op);
	        op.complete();
	    } else {
	        // Unless p() equals "1" with i() true, or u() is true, a preliminary pass runs with
	        // execute(false) and closeAttempt, followed by a 10 s pause.
	        if (!((org.apache.a.c.a.a((CharSequence) traInfo.p(), (CharSequence) "1") && traInfo.i().booleanValue())
	                || traInfo.u().booleanValue())) {
	            op.prepare();
	            op.connect();
	            op.validate();
	            op.readData();
	            op.buildMessage();
	            op.sendMessage();
	            op.checkResult();
	            op.execute(false);
	            op.closeAttempt();
	            // Espera antes de repetir el envio
	            try {
	                // An interruption is swallowed and clears the thread's interrupt status. The
	                // final send still runs.
	                Thread.sleep(10000L);
	            } catch (InterruptedException e) {}
	        }
	        enviarOperacion(op);
	        op.complete();
	    }
            	
	}
	
	
	/**
	 * This step order must be kept. It is the only path that calls execute(true) and closeSession,
	 * and it runs on every transaction.
	 */
	private static void enviarOperacion(Operacion op) throws IOException {
		
	    op.prepare();	    											  
	    op.connect();
	    op.validate();		
	    op.readData();						  	
	    op.buildMessage();
	    op.sendMessage();

	    op.checkResult();
	    
	    op.execute(true);
	    op.closeSession();
		
	}
	
}
