/*
 * Lays out an invoice or service receipt on a 384 px wide printer through processor.paymentClient,
 * mixing text areas with header and footer images. Each section method builds lines that carry
 * inline tags such as {b}, {center}, {right} and {br}, then hands them to printLines (full-width
 * text) or printEntries (a key column and a right-aligned value column). Both helpers place their
 * area at row * 30 px and move the shared row counter down by the number of 30 px lines they used,
 * while advanceLine adds one blank row as a gap. resetRow flushes the stream and sets row back to
 * 0 before each image, so text printed after an image is placed from offset 0 again. Card data
 * comes either from fields stored on the invoice or from the live transaction and terminal objects
 * passed to the constructor.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

import org.apache.commons.lang3.StringUtils;

final class ReceiptWriter {

	/**
	 * Supplies the payment client, the Android context used for string resources, the invoice
	 * manager, the formatter and the VAT-rate source.
	 */
	final TransactionProcessor processor;
	/**
	 * Vertical position in 30 px text rows where the next text area starts; set to 0 by the
	 * constructor and by resetRow, and raised by printLines, printEntries and advanceLine.
	 */
	private int row;
	private TaxistaLocal taxista;
	private FacturaLocal factura;
	/**
	 * May be null; printCardReceipt then prints nothing when the invoice has no stored card amount
	 * either.
	 */
	private RedCLSTransactionData transactionData;
	/**
	 * May be null; the establishment, merchant and terminal fields of a live card receipt then
	 * print as empty lines.
	 */
	private RedCLSTerminalData terminalData;

	public ReceiptWriter( TransactionProcessor processor, TaxistaLocal taxista, FacturaLocal factura, RedCLSTransactionData transactionData, RedCLSTerminalData terminalData )
	{
		this.processor = processor;
		row = 0;
        this.taxista = taxista;
        this.factura = factura;
        this.transactionData = transactionData;
        this.terminalData = terminalData;
	}
	
	public final void startReceipt() throws IOException {
    	processor.paymentClient.initialize();
    	processor.paymentClient.flushPending();
    	processor.paymentClient.sendBlankCommand();
    	processor.paymentClient.sendEmptyCommand();
	}
	
	/**
	 * Picks one of four titles from esUnServicio and esRectificativa, where each rectifying title
	 * adds a second plain line, and then prints the header image at full width.
	 */
	public final void printHeader() throws IOException {
        processor.paymentClient.flushQueue();
        processor.paymentClient.flushOutput();

        List<String> lineas = new ArrayList<String>();

        if (this.factura.esUnServicio()) {
            if (this.factura.esRectificativa()) {
                lineas.add("{center}{b}ZERBITZU ZUZENTZAILEA{/b}");
                lineas.add("{center}SERVICIO RECTIFICATIVO");
            } else {
                lineas.add("{center}{b}ZERBITZUA - SERVICIO{/b}");
            };
        } else {
            if (this.factura.esRectificativa()) {
                lineas.add("{center}{b}" +processor.appContext.getString( R.string.faktura_zuzentzailea) + "{/b}");
                lineas.add("{center}" + processor.appContext.getString( R.string.factura_rectificativa));
            } else {
                lineas.add("{center}{b}" + processor.appContext.getString( R.string.faktura_factura) + "{/b}");
            }
        }

        // A non-null Fecimp adds an italic centred marker line under the title.
        if (this.factura.getFecimp() != null) {
            lineas.add("{center}{i}" + processor.appContext.getString( R.string.alebikoiztua_duplicado) + "{/i}");
        }

        // The empty string still takes one 30 px row in printLines, which leaves a gap before the
        // header image.
        lineas.add("");

        this.printLines(lineas);
        // Row goes back to 0 after the flush, so the text printed after the image is laid out from
        // offset 0 again and not below these title lines.
        this.resetRow();

        processor.paymentClient.flushPending();
        this.printImage(R.raw.header_factura);
        processor.paymentClient.initialize();

        processor.paymentClient.flushQueue();
        processor.paymentClient.flushOutput();
	}

    /**
     * The stream is flushed before row is cleared, so pending text is sent out while its offsets
     * were still counted from the old row.
     */
    private void resetRow() throws IOException {
        processor.paymentClient.flushStream();

		row = 0;
	}

	public final void printTaxistaData() throws IOException {
		String asociacion = StringUtils.upperCase(this.taxista.getAsociacion());
		String telefono = StringUtils.upperCase(this.taxista.getTfntax());
		// TextUtils.isEmpty also covers null, so a missing municipality becomes an empty line,
		// which printLines still counts as one row.
		String municipio = TextUtils.isEmpty(this.taxista.getMunic()) ? "" : StringUtils.upperCase(this.taxista.getMunic());
		String operador = TextUtils.isEmpty(this.taxista.getNombreCompleto()) ? "" : StringUtils.upperCase(this.taxista.getNombreCompleto());
        String nif = StringUtils.upperCase(this.taxista.getNiftax());
        String licencia = StringUtils.upperCase(this.taxista.getLicenc());

        List<String> taxistaLineas = new ArrayList<String>();
        taxistaLineas.add(asociacion + " - " + telefono);
        taxistaLineas.add(municipio);
        this.printLines(taxistaLineas);
        this.advanceLine();

        taxistaLineas = new ArrayList<String>();
        taxistaLineas.add("{b}" + processor.appContext.getString( R.string.taxilaria_taxista) + "{/b}");
        taxistaLineas.add(operador);
        this.printLines(taxistaLineas);

        // LinkedHashMap keeps insertion order, so NIF prints above the licence; two equal resource
        // strings would collapse into one entry.
        LinkedHashMap<String, String> taxistaEntradas = new LinkedHashMap<String, String>();
        taxistaEntradas.put(processor.appContext.getString( R.string.ifz_nif), nif);
        taxistaEntradas.put(processor.appContext.getString( R.string.lizentzia_licencia), licencia);
        this.printEntries(taxistaEntradas);
        this.advanceLine();
	}
	
	/**
	 * Prints the invoice or service number, the original invoice numbers for a rectifying
	 * document, date and time, tariff type and, for rectifying documents, the rectification date,
	 * with a blank row between the groups.
	 */
	public final void printInvoiceData() throws IOException {
		LinkedHashMap<String, String> datosFactura = new LinkedHashMap<String, String>(5);

        String etiquetaFactura;
        String numeroFactura;

        // The service variant underlines both the label and the number, while the invoice variant
        // takes its label from a string resource.
        if (this.factura.esUnServicio()) {
            etiquetaFactura = "{u}ZERBITZU ZK/N\u00ba SERVICIO:{/u}";
            numeroFactura = "{u}" + this.factura.getNumeroYSerieFacturaFormateado() + "{/u}";
        } else {
            etiquetaFactura = processor.appContext.getString( R.string.faktura_zk_n_factura);
            numeroFactura = this.factura.getNumeroYSerieFacturaFormateado();
        }

        datosFactura.put( etiquetaFactura, numeroFactura);

        Date fecha;

        fecha = this.factura.getFecemi();

        if (this.factura.esRectificativa()) {
            // The history is walked in SparseArray key order; when several entries have a null
            // Recta, the last one visited sets the date, and when none has, the document's own
            // issue date stays.
            SparseArray<FacturaLocal> facturasRectificadas = this.processor.facturasManager.getHistorial(this.factura);

            // The date shown is the issue date of the original (non-rectifying) invoice
            StringBuilder facturasRectificadasStr = new StringBuilder();

            for (int i = 0; i < facturasRectificadas.size(); i++) {
                FacturaLocal  facturaRectificada = facturasRectificadas.get(facturasRectificadas.keyAt(i));

                if (facturaRectificada.getRecta() == null)
                    fecha = facturaRectificada.getFecemi();

                // Each number ends with {br} so that printEntries splits them into one
                // right-aligned row each; String.split drops the trailing empty piece, so
                // "A-1{br}A-2{br}" gives exactly two rows.
                facturasRectificadasStr.append(facturaRectificada.getNumeroYSerieFacturaFormateado()).append("{br}");
            }

            if (this.factura.esUnServicio()) {
                // The label is split over two keys, the first with an empty value; "".split yields
                // one empty element, so that key still adds one row and keeps both label lines
                // aligned with their values.
                datosFactura.put("ZERBITZU ZUZENDUA ZK./", "");
                datosFactura.put("N\u00ba SERVICIO RECTIFICADO:", facturasRectificadasStr.toString());
            } else {
                datosFactura.put(processor.appContext.getString( R.string.faktura_zuzendua_zk) + "/", "");
                datosFactura.put(processor.appContext.getString( R.string.n_factura_rectificada), facturasRectificadasStr.toString());
            }
        }

        // A 288 px key column leaves 96 px, which is 8 characters at 12 px, for the number column.
        this.printEntries(datosFactura, 288); // 12 px per character

        this.advanceLine();

		LinkedHashMap<String, String> datosHoraFecha = new LinkedHashMap<String, String>(2);
		// Date and time both come from the same Date, which for a rectifying document is the
		// original invoice's issue date.
		datosHoraFecha.put(processor.appContext.getString( R.string.data_fecha), this.processor.formateador.formatDate(fecha));
		datosHoraFecha.put(processor.appContext.getString( R.string.ordua_hora), this.processor.formateador.formatTime(fecha));
		printEntries(datosHoraFecha);
		
		Integer idTipoTarifa = factura.getIdtarif();
		String tipoTarifa = "";
		
		// fromInt throws IllegalArgumentException for an unknown id; the error is logged and
		// tipoTarifa stays empty, as it also does for any enum value other than the two listed.
		try {
			FacturaLocal.TipoTarifa tt = FacturaLocal.TipoTarifa.fromInt(idTipoTarifa);
			
			switch (tt) {
				case URBANA:
					tipoTarifa = "HIRI BARNEKOA/URBANA";
					break;
				case INTERURBANA:
					tipoTarifa = "HIRI ARTEKOA/INTERURBANA";
					break;
			default:
				break;
			}
		} catch (IllegalArgumentException e) {
			Log.e("ImpresionManager", "Tipo de tarifa desconocido: " + idTipoTarifa, e);
		}

        LinkedHashMap<String, String> datosTarifa = new LinkedHashMap<String, String>(1);
        datosTarifa.put(processor.appContext.getString( R.string.tarifa_tarifa), tipoTarifa);
		// The value column is sized exactly to the text: "HIRI ARTEKOA/INTERURBANA" has 24
		// characters, so the key column gets (32 - 24) * 12 = 96 px and the value 288 px; with an
		// empty tariff the key column takes all 384 px.
		this.printEntries(datosTarifa, (32 - tipoTarifa.length()) * 12); // 12 px per character
		
		this.advanceLine();

        if (this.factura.esRectificativa()) {
            LinkedHashMap<String, String> datosFechaZuzenketa = new LinkedHashMap<String, String>(1);
            // The rectification date is this document's own issue date, while the date printed
            // above may come from the original invoice.
            Date fechaZuzenketa = this.factura.getFecemi();
            datosFechaZuzenketa.put(processor.appContext.getString( R.string.zuzenketa_data) + " /", "");
            datosFechaZuzenketa.put(processor.appContext.getString( R.string.fecha_rectificacion), this.processor.formateador.formatDate(fechaZuzenketa));
            this.printEntries(datosFechaZuzenketa);

            this.advanceLine();
        }
	}
	
	private void advanceLine() {
		this.row += 1;
	}
	
	/**
	 * Prints base and VAT lines, a 32-dash rule and a bold total; the VAT rate comes from
	 * numeracion and is appended to the VAT label through formatCents.
	 */
	public final void printAmounts() throws IOException {
		BigDecimal bez = this.processor.numeracion.getVatRate();
		String importeBase = this.processor.formateador.formatAmount(this.factura.getImpbas());
		String importeIVA = this.processor.formateador.formatAmount(this.factura.getIva());
		String importeTotal = this.processor.formateador.formatAmount(this.factura.getImptot());
		String bezStr = this.processor.formateador.formatCents(bez);

        LinkedHashMap<String, String> importesTabla = new LinkedHashMap<String, String>();
        importesTabla.put(processor.appContext.getString( R.string.zerga_oin_base_imp), importeBase + " \u20ac");
        importesTabla.put(processor.appContext.getString( R.string.bez_iva) + bezStr + ":", importeIVA + " \u20ac");
        this.printEntries(importesTabla);

        List<String> lineas = new ArrayList<String>();
        // 32 dashes fill exactly one printer line, so printLines counts this as one row.
        lineas.add(StringUtils.repeat("-", 32));
        this.printLines(lineas);

        LinkedHashMap<String, String> totalTabla = new LinkedHashMap<String, String>();
        totalTabla.put(processor.appContext.getString( R.string.guztira_total), "{b}" + importeTotal + " \u20ac{/b}");
        this.printEntries(totalTabla);
        this.advanceLine();
	}
	
	public final void printClient() throws IOException {
		String nifCliente = StringUtils.upperCase(this.factura.getNifcli());
		String nombreCliente = StringUtils.upperCase(this.factura.getNomcli());

        // The client block is printed only when both NIF and name pass isNotEmpty, while the route below
        // needs only one of origin or destination.
        if (StringUtils.isNotEmpty(nifCliente) && StringUtils.isNotEmpty(nombreCliente)) {
            List<String> lineasCliente = new ArrayList<String>();
            lineasCliente.add("{b}" + processor.appContext.getString( R.string.bezeroaren_ifz_nif_cliente) + "{/b}");
            lineasCliente.add(nifCliente);
            lineasCliente.add("{b}" + processor.appContext.getString( R.string.bezeroa_cliente) + "{/b}");
            lineasCliente.add(nombreCliente);

            this.printLines(lineasCliente);

            this.advanceLine();
        }
	}

    public final void printRoute() throws IOException {
        String origen = StringUtils.upperCase(this.factura.getCaldsd());
        String destino = StringUtils.upperCase(this.factura.getCalhst());

        // Unlike the client block, one non-empty side is enough, and both labels are printed even
        // when only one place is known.
        if (StringUtils.isNotEmpty(origen) || StringUtils.isNotEmpty(destino)) {
            List<String> lineasRuta = new ArrayList<String>();
            lineasRuta.add("{b}" + processor.appContext.getString( R.string.jatorria_origen) + "{/b}");
            lineasRuta.add(origen);
            lineasRuta.add("{b}" + processor.appContext.getString( R.string.helmuga_destino) + "{/b}");
            lineasRuta.add(destino);

            this.printLines(lineasRuta);

            this.advanceLine();
        }
    }
    
    /**
	 * Recibo con los datos del pago con tarjeta
	 *
	 */
	public final void printCardReceipt(boolean esCopiaCliente) throws IOException {
		// These three stay empty unless filled from the stored invoice fields or from
		// terminalData.
		String establecimientoOp = "";
		String comercioOp = "";
		String terminalOp = "";
		
		// A non-empty stored card amount selects the invoice's own saved card fields; otherwise
		// the live transactionData and terminalData are used.
		if (!TextUtils.isEmpty(factura.getOpTarjImporte())) {
			Log.d("ImpresionManager", "ImpresionManager.escribirReciboPagoTarjetaLocal()");
			
			establecimientoOp = StringUtils.defaultString(factura.getOpTarjEstablecimiento());
			
			comercioOp = StringUtils.defaultString(factura.getOpTarjComercio());
			
			terminalOp = StringUtils.defaultString(factura.getOpTarjTerminal());
			
			List<String> cardLines = new ArrayList<String>();
			
			String sep = StringUtils.repeat("-", 32);
			cardLines.add(sep);
			
			// The copy banner is the only part that depends on esCopiaCliente; the card fields are
			// the same in both copies.
			if( esCopiaCliente ) {
				cardLines.add("{center}{b}BEZEROARENTZAKO KOPIA{/b}");
				cardLines.add("{center}COPIA PARA EL CLIENTE");
			}else {
				cardLines.add("{center}{b}TAXILARIAREN KOPIA{/b}");
				cardLines.add("{center}COPIA PARA EL TAXISTA");
			}
			cardLines.add(sep);
			
			this.printLines(cardLines);
			this.advanceLine();
			
			cardLines.clear();
			
			cardLines.add("{b}DATA / FECHA:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjFecha()));
			cardLines.add("{b}ESTABLEZIMENDU/ ESTABLECIMIENTO:{/b}");
			cardLines.add(StringUtils.defaultString(establecimientoOp));
			cardLines.add("{b}TERMINALA/ TERMINAL:{/b}");
			cardLines.add(StringUtils.defaultString(terminalOp));
			cardLines.add("{b}OPERAZIO ZK. / N\u00ba OPERACI\u00d3N:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjOperacion()));
			cardLines.add("{b}BAIMEN ZK. / N\u00ba AUTORIZACI\u00d3N:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjAutorizacion()));
			cardLines.add("{b}MERKATARITZA / COMERCIO:{/b}");
			cardLines.add(StringUtils.defaultString(comercioOp));
			cardLines.add("{b}TXARTELA / TARJETA:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjTarjeta()));
			cardLines.add("{b}TITULARRA / TITULAR:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjTitular()));
			cardLines.add("{b}ARC:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjARC()));
			cardLines.add("{b}AID:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjAID()));
			cardLines.add("{b}AP. ETIKETA / ETIQUETA AP.:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjEtiqueta()));
			cardLines.add("{b}ERAGIKETA MOTA / TIPO OPERACI\u00d3N:{/b}");
			cardLines.add(StringUtils.defaultString(factura.getOpTarjTipoOperacion()));
			cardLines.add("{b}ZENBATEKOA/IMPORTE:{/b}");
			String importeOp = StringUtils.defaultString(factura.getOpTarjImporte());
			// " EUR" is added only to a non-empty amount, so a missing amount prints as a blank
			// row and not as a bare unit.
			if (StringUtils.isNotEmpty(importeOp)) {
				importeOp = importeOp + " EUR";
			}
			cardLines.add(importeOp);
			
			this.printLines(cardLines);
	        this.advanceLine();
	        
			// The PIN notice is printed as its own area after the gap row, with no further
			// advanceLine after it.
			if (factura.getOpTarjIsPinAuthenticated()) {
				List<String> sinFirmaLines = new ArrayList<String>();
				
				// Blank lines of 32 and 30 spaces each fit within one 32-character line, so each
				// counts as exactly one row.
				sinFirmaLines.add("                                ");
				sinFirmaLines.add("{center}{b}PIN ERAGIKETA{/b}");
				sinFirmaLines.add("{center}{b}SINADURA EZ DA BEHARREZKOA{/b}");
				sinFirmaLines.add("{center}OPERACI\u00d3N CON PIN");
				sinFirmaLines.add("{center}FIRMA NO NECESARIA");
				sinFirmaLines.add("                              ");
				
				this.printLines(sinFirmaLines);
			}
		}
		else {

			// Merchant name, FUC and terminal id come from the terminal, while every other field
			// comes from the transaction.
			if(terminalData != null) {
				establecimientoOp = StringUtils.defaultString(terminalData.getMerchantName());

				comercioOp = StringUtils.defaultString(terminalData.getFuc());

				terminalOp = StringUtils.defaultString(terminalData.getTerminalId());
			}
		
			// Without transaction data, no banner or card lines are printed, even when
			// terminalData was present.
			if( transactionData != null) {

				List<String> cardLines = new ArrayList<String>();
				
				String sep = StringUtils.repeat("-", 32);
				cardLines.add(sep);
				
				if( esCopiaCliente ) {
					cardLines.add("{center}{b}BEZEROARENTZAKO KOPIA{/b}");
					cardLines.add("{center}COPIA PARA EL CLIENTE");
				}else {
					cardLines.add("{center}{b}TAXILARIAREN KOPIA{/b}");
					cardLines.add("{center}COPIA PARA EL TAXISTA");
				}
				cardLines.add(sep);
				
				this.printLines(cardLines);
				this.advanceLine();
				
				cardLines.clear();
				
				cardLines.add("{b}DATA / FECHA:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getOperationDate()));
				cardLines.add("{b}ESTABLEZIMENDU/ ESTABLECIMIENTO:{/b}");
				cardLines.add(StringUtils.defaultString(establecimientoOp));
				cardLines.add("{b}TERMINALA/ TERMINAL:{/b}");
				cardLines.add(StringUtils.defaultString(terminalOp));
				cardLines.add("{b}OPERAZIO ZK. / N\u00ba OPERACI\u00d3N:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getOrder()));
				cardLines.add("{b}BAIMEN ZK. / N\u00ba AUTORIZACI\u00d3N:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getAutorizationNumber()));
				cardLines.add("{b}MERKATARITZA / COMERCIO:{/b}");
				cardLines.add(StringUtils.defaultString(comercioOp));
				cardLines.add("{b}TXARTELA / TARJETA:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getCard()));
				cardLines.add("{b}TITULARRA / TITULAR:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getCardHolder()));
				cardLines.add("{b}ARC:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getArc()));
				cardLines.add("{b}AID:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getIdApp()));
				cardLines.add("{b}AP. ETIKETA / ETIQUETA AP.:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getLabelApp()));
				cardLines.add("{b}ERAGIKETA MOTA / TIPO OPERACI\u00d3N:{/b}");
				cardLines.add(StringUtils.defaultString(transactionData.getType()));
				cardLines.add("{b}ZENBATEKOA/IMPORTE:{/b}");
				String importeOp = StringUtils.defaultString(transactionData.getAmount());
				if (StringUtils.isNotEmpty(importeOp)) {
					importeOp = importeOp + " EUR";
				}
				cardLines.add(importeOp);
				
				this.printLines(cardLines);
				this.advanceLine();
				
				if(transactionData.getPinAuthenticated()) {
					List<String> sinFirmaLines = new ArrayList<String>();
					
					sinFirmaLines.add("                                ");
					sinFirmaLines.add("{center}{b}PIN ERAGIKETA{/b}");
					sinFirmaLines.add("{center}{b}SINADURA EZ DA BEHARREZKOA{/b}");
					sinFirmaLines.add("{center}OPERACI\u00d3N CON PIN");
					sinFirmaLines.add("{center}FIRMA NO NECESARIA");
					sinFirmaLines.add("                              ");
					
					this.printLines(sinFirmaLines);
				}
			}
		}
		
	}
	
	/**
	 * Recibo de anulacion del pago con tarjeta
	 *
	 */
	public final void printCancellationReceipt()  throws IOException {
		// Prints a cancellation block from the card data saved on the invoice this document
		// rectifies, found through getRecta and findById; nothing is printed when there is no such
		// invoice or it has no stored card amount.
		Log.d("ImpresionManager", "ImpresionManager.escribirReciboAnulacionPagoTarjeta()");
		
		String establecimientoOp = "";
		String comercioOp = "";
		String terminalOp = "";
		
		Integer rectificadaId = factura.getRecta();
		FacturaLocal facturaRectificada = null;
		
		if(factura.getRecta() != null) {
			facturaRectificada = processor.facturasManager.findById(rectificadaId);
		}
		
		if (facturaRectificada != null && !TextUtils.isEmpty(facturaRectificada.getOpTarjImporte())) {			
			establecimientoOp = StringUtils.defaultString(facturaRectificada.getOpTarjEstablecimiento());
			
			comercioOp = StringUtils.defaultString(facturaRectificada.getOpTarjComercio());
			
			terminalOp = StringUtils.defaultString(facturaRectificada.getOpTarjTerminal());
			
			List<String> cardLines = new ArrayList<String>();
			
			// The leading empty line adds one blank row above the first separator.
			cardLines.add("");
			
			String sep = StringUtils.repeat("-", 32);
			cardLines.add(sep);
			
			cardLines.add("{center}{b}EZEZTAPENA{/b}");
			cardLines.add("{center}ANULACION");			
			cardLines.add(sep);
			
			this.printLines(cardLines);
			this.advanceLine();
			
			cardLines.clear();
			
			cardLines.add("{b}DATA / FECHA:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjFecha()));
			cardLines.add("{b}ESTABLEZIMENDU/ ESTABLECIMIENTO:{/b}");
			cardLines.add(StringUtils.defaultString(establecimientoOp));
			cardLines.add("{b}TERMINALA/ TERMINAL:{/b}");
			cardLines.add(StringUtils.defaultString(terminalOp));
			cardLines.add("{b}OPERAZIO ZK. / N\u00ba OPERACI\u00d3N:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjOperacion()));
			cardLines.add("{b}BAIMEN ZK. / N\u00ba AUTORIZACI\u00d3N:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjAutorizacion()));
			cardLines.add("{b}MERKATARITZA / COMERCIO:{/b}");
			cardLines.add(StringUtils.defaultString(comercioOp));
			cardLines.add("{b}TXARTELA / TARJETA:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjTarjeta()));
			cardLines.add("{b}TITULARRA / TITULAR:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjTitular()));
			cardLines.add("{b}ARC:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjARC()));
			cardLines.add("{b}AID:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjAID()));
			cardLines.add("{b}AP. ETIKETA / ETIQUETA AP.:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjEtiqueta()));
			cardLines.add("{b}ERAGIKETA MOTA / TIPO OPERACI\u00d3N:{/b}");
			cardLines.add(StringUtils.defaultString(facturaRectificada.getOpTarjTipoOperacion()));
			cardLines.add("{b}ZENBATEKOA/IMPORTE:{/b}");
			// The amount is shown negated by putting a minus sign in front, so "12,50" becomes
			// "-12,50 EUR"; since the string always starts with "-", the test below always passes.
			String importeOp = "-" + StringUtils.defaultString(facturaRectificada.getOpTarjImporte());
			if (StringUtils.isNotEmpty(importeOp)) {
				importeOp = importeOp + " EUR";
			}
			cardLines.add(importeOp);

			this.printLines(cardLines);
	        this.advanceLine();
	        
			// The PIN check uses the original invoice's saved flag, not the live transaction.
			if (facturaRectificada.getOpTarjIsPinAuthenticated()) {
				List<String> sinFirmaLines = new ArrayList<String>();
				
				sinFirmaLines.add("                                ");
				sinFirmaLines.add("{center}{b}PIN ERAGIKETA{/b}");
				sinFirmaLines.add("{center}{b}SINADURA EZ DA BEHARREZKOA{/b}");
				sinFirmaLines.add("{center}OPERACI\u00d3N CON PIN");
				sinFirmaLines.add("{center}FIRMA NO NECESARIA");
				sinFirmaLines.add("                              ");
				
				this.printLines(sinFirmaLines);
			}
		}
	}
	
	/**
	 * Cuadro de firma del cliente
	 *
	 */
	public final void printSignatureBox() throws IOException {
		
		// Twelve lines, each within 32 characters, so printLines counts 12 rows (360 px); the
		// trailing blank lines leave paper space below the box, and row is not advanced further.
		List<String> firmaTaxisText = new ArrayList<String>();
		
		firmaTaxisText.add("                                ");
		firmaTaxisText.add(" ---- Bezeroazen sinadura ----- ");
		firmaTaxisText.add("|                              |");
		firmaTaxisText.add("|                              |");
		firmaTaxisText.add("|                              |");
		firmaTaxisText.add(" ------- Firma cliente -------- ");
		firmaTaxisText.add("                                ");
		firmaTaxisText.add("                                ");
		
		firmaTaxisText.add("                                ");
		firmaTaxisText.add("                                ");
		firmaTaxisText.add("                                ");
		
		firmaTaxisText.add("                                ");
		
		this.printLines(firmaTaxisText);
	}
	
	public final void printFooter() throws IOException {

        List<String> pieLineas = new ArrayList<String>();

        // The closing label depends only on esUnServicio; a thank-you line follows in both cases.
        if (!this.factura.esUnServicio()) {
            pieLineas.add("{center}{b}" + processor.appContext.getString( R.string.kobratua_cobrado) + "{/b}");
            pieLineas.add("");
        } else {
            pieLineas.add("{center}{b}" + processor.appContext.getString( R.string.servicio_imprimido_zerbitzu_kobratuta) + "{/b}");
            pieLineas.add("");
        }

        pieLineas.add("{center}{b}" + processor.appContext.getString( R.string.eskerrik_asko)  + "{/b}");

        this.printLines(pieLineas);

        // As in printHeader, the stream is flushed and row cleared before the footer image is
        // sent.
        this.resetRow();

        processor.paymentClient.flushPending();
        this.printImage(R.raw.footer_compuesto);
	}

    /**
     * Prints the lines in a text area whose height matches the number of printed lines
     * (32 characters per line, 30 px per line); row is incremented by that number of lines.
     *
     * @param lines Lines of text to be printed.
     * @throws IOException
     */
    private void printLines(List<String> lines) throws IOException {
        // Each area starts with {reset}, so formatting from an earlier area does not carry into
        // this one.
        String content = "{reset}";

        int totalLines = 0;

        for (String line : lines) {
            content += line + "{br}";

            // Strip formating
            line = StringUtils.remove(line, "{b}");
            line = StringUtils.remove(line, "{/b}");
            line = StringUtils.remove(line, "{center}");
            line = StringUtils.remove(line, "{right}");
            line = StringUtils.remove(line, "{i}");
            line = StringUtils.remove(line, "{/i}");
            line = StringUtils.remove(line, "{u}");
            line = StringUtils.remove(line, "{/u}");
            line = StringUtils.remove(line, "{h}");
            line = StringUtils.remove(line, "{/h}");

            // StringUtils.length returns 0 for null, so a null line is counted like an empty one.
            int n = StringUtils.length((CharSequence) line);

            int nbLines;

            // Rows per line are the ceiling of n / 32, with an empty line still taking one row;
            // for example, 40 visible characters give 40 / 32 = 1 with remainder 8, so 2 rows.
            if (n == 0) {
                nbLines = 1;
            } else {
                nbLines = n / 32;

                if (n % 32 != 0)
                    nbLines += 1;
            }

            totalLines += nbLines;
        }

        // The area spans the full 384 px width, starts at row * 30 and is exactly tall enough for
        // the counted rows; for example, 5 rows at row 3 give y = 90 and height 150.
        processor.paymentClient.setPrintArea(0, row * 30, 384, totalLines * 30);
        processor.paymentClient.printText(content, "Cp1252");

        // The next area starts directly below this one.
        row += totalLines;
    }

    /**
     * Key-value entries printing. Keys are printed in bold in the left column,
     * values are printed right-aligned in the right column.
     * Values can be split in multiple lines (with {br} tag).
     *
     * @param keyValues map of keys/values
     * @throws IOException
     */
    private void printEntries(Map<String, String> keyValues) throws IOException {
        // The default key column is 252 px, which is 21 characters at 12 px, leaving 132 px (11
        // characters) for values.
        this.printEntries(keyValues, 252);
    }

    /**
     * Like printEntries(Map<String, String>), with the given width of the key column.
     *  @param keyValues map of keys/values
     * @param columnWidth pixel width of key column
     * @throws IOException
     */
    private void printEntries(Map<String, String> keyValues, int columnWidth) throws IOException {
        // Keys are stacked one per {br}, so the key column lines up with the values only while
        // each value takes one row; a value split into several rows pushes its extra rows beside
        // the following keys.
        String keysContent = "{reset}";
        String valuesContent = "{reset}";

        int totalLines = 0;

        Set<String> keys = keyValues.keySet();

        for (String key : keys) {
            String values = keyValues.get(key);

            keysContent += "{b}" + key + "{/b}{br}";

            // Only value rows are counted for the area height, so a key whose value is null is
            // written to the key column but adds no row.
            if (values != null) {
                String[] splitValues = values.split("\\{br\\}");

                // An empty array comes only from a value made of nothing but {br} tags; it still
                // takes one blank row.
                if (splitValues.length > 0) {
                    for (int i = 0; i < splitValues.length; i++) {
                        valuesContent += "{right}" + splitValues[i] + "{br}";
                        totalLines += 1;
                    }
                } else {
                    valuesContent += "{br}";
                    totalLines += 1;
                }
            }
        }

        // Both columns share the same top and height, side by side: the keys go from x 0 to
        // columnWidth and the values fill the rest up to 384 px.
        processor.paymentClient.setPrintArea(0, row * 30, columnWidth, totalLines * 30);
        processor.paymentClient.printText(keysContent, "Cp1252");
        processor.paymentClient.setPrintArea(columnWidth, row * 30, 384 - columnWidth, totalLines * 30);
        processor.paymentClient.printText(valuesContent, "Cp1252");

        row += totalLines;
    }

    /**
     * Draws the raw resource scaled to the printer width (384 px).
     *
     * @param res resource R.raw.resourceName
     * @throws IOException
     */
    private void printImage(int res) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false makes BitmapFactory decode at the resource's stored pixel size, without
        // density scaling, so the factor below is computed from the real width.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(processor.appContext.getResources(), res, options);

        int width = bitmap.getWidth();
        // The image is scaled to the full 384 px width while keeping its aspect ratio; for
        // example, a 192 x 100 bitmap becomes 384 x 200.
        float factor = 384f / width;
        int height = bitmap.getHeight();
        // The factor is capped so the scaled height cannot exceed Integer.MAX_VALUE when it is
        // cast to int.
        float maxHeightFactor = 2147483647f / height;

        if (factor > maxHeightFactor)
            factor = maxHeightFactor;

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (width * factor), (int) (height * factor), true);
        // The copy to ARGB_8888 makes getPixels return packed 32-bit ARGB values whatever the
        // decoded format was.
        scaled = scaled.copy(Bitmap.Config.ARGB_8888, true);

        // Pixels are read row by row with a stride equal to the width, which is the layout passed
        // to the client together with the width and height; row is left unchanged.
        int[] argbData = new int[scaled.getWidth() * scaled.getHeight()];
        scaled.getPixels(argbData, 0, scaled.getWidth(), 0, 0, scaled.getWidth(), scaled.getHeight());

        processor.paymentClient.printImage(argbData, scaled.getWidth(), scaled.getHeight());
    }

}
