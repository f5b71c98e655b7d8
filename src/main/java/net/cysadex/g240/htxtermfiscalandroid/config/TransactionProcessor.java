package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

import com.printer.Printer;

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
	Printer paymentClient;

	/**
	 * Inicializa el gestor de pasos.
	 */
	public TransactionProcessor(Context appContext, Printer paymentClient) {
		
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
    			
		ReceiptWriter op = new ReceiptWriter(this, taxista, factura, traInfo, tertraInfo);
		
	    // These four client calls run on every transaction, before the branch on traInfo.
	    op.processor.paymentClient.initialize();
	    op.processor.paymentClient.flushPending();
	    op.processor.paymentClient.flushOutput();
	    op.processor.paymentClient.sendBlankCommand();

	    // Without transaction data, there is a single final send and no preliminary attempt.
	    if (traInfo == null) {
	        enviarOperacion(op);
	        op.printFooter();
	    } else {
	        // Unless getCardType() equals "1" with getReciboSoloCliente() true, or getPinAuthenticated()
	        // is true, a preliminary pass runs with printCardReceipt(false) and printSignatureBox,
	        // followed by a 10 s pause.
	        if (!((org.apache.commons.lang3.StringUtils.equals((CharSequence) traInfo.getCardType(), (CharSequence) "1") && traInfo.getReciboSoloCliente().booleanValue())
	                || traInfo.getPinAuthenticated().booleanValue())) {
	            op.startReceipt();
	            op.printHeader();
	            op.printTaxistaData();
	            op.printInvoiceData();
	            op.printAmounts();
	            op.printClient();
	            op.printRoute();
	            op.printCardReceipt(false);
	            op.printSignatureBox();
	            // Espera antes de repetir el envio
	            try {
	                // An interruption is swallowed and clears the thread's interrupt status. The
	                // final send still runs.
	                Thread.sleep(10000L);
	            } catch (InterruptedException e) {}
	        }
	        enviarOperacion(op);
	        op.printFooter();
	    }
            	
	}
	
	
	/**
	 * This step order must be kept. It is the only path that calls printCardReceipt(true) and printCancellationReceipt,
	 * and it runs on every transaction.
	 */
	private static void enviarOperacion(ReceiptWriter op) throws IOException {
		
	    op.startReceipt();	    											  
	    op.printHeader();
	    op.printTaxistaData();		
	    op.printInvoiceData();						  	
	    op.printAmounts();
	    op.printClient();

	    op.printRoute();
	    
	    op.printCardReceipt(true);
	    op.printCancellationReceipt();
		
	}
	
}
