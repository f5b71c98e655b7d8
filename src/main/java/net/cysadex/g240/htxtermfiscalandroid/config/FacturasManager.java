package net.cysadex.g240.htxtermfiscalandroid.config;

import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

import org.joda.time.DateTime;

/**
 * Servicio para la gestión de facturas. Las facturas se crean, completan y persisten en
 * esta capa de la aplicación.
 * 
 *
 */
public class FacturasManager {

	/**
	 * Base de datos de facturas
	 */
	RuntimeExceptionDao<FacturaLocal,Integer> facturasDao;
	
	/**
	 * Numeración Oficial
	 */
	RemoteConfigManager numeracion;
	
	/**
	 * Configuración del taxista
	 */
	TaxistaManager configuracion;
	
	/**
	 * Formateador de datos
	 */
	LocaleFormatter formateador;
	
	/**
	 * Es la factura de la sesion actual.
	 */
	private FacturaLocal factura;
	

	/**
	 * Obtiene la factura de la sesion actual.
	 * @return factura de la sesion, o null
	 */
    public final FacturaLocal getFactura() {    	
        return factura;
    }

	/**
	 * Edita la factura de la sesion.
	 */
	public final void setFactura(FacturaLocal factura) {
		this.factura = factura;
	}
	
	/**
	 * Borra la factura de la sesion.
	 */
	public final void clearFactura() {
		this.factura = null;
	}

	/**
	 * Crea una nueva factura rectificativa a partir de una original. 
	 * @param original factura a rectificar
	 * @return la nueva factura rectificativa, sin persistir
	 */
    public final FacturaLocal crearRectificativa(FacturaLocal original) {
    	// Service rectifications and invoice rectifications are counted separately. If the last
    	// service rectification is 41, this one gets 42. Nothing here advances the counter, so two
    	// calls before saving give the same number.
    	int numero = original.esUnServicio() ? numeracion.getLastRectifiedServiceNumber()+1 : numeracion.getLastRectifiedInvoiceId()+1;
    	// Copies numitax, year, client, route, amounts, taxes and issue date. The original's id
    	// goes into recta, and the result is not persisted.
    	FacturaLocal rectificativa = new FacturaLocal(original.getNumitax(), original.getAno(), // Numitax+año
        											  original.esUnServicio() ? "C" : "3",     // rectificación sobre servicio o sobre factura
        											  numero,                                  // siguiente numero de rectificativa
        											  original.getId(),                        // recta -> este campo indica que la factura a rectificar es la original (la nueva es rectificativa)
        											  null,
        											  Short.valueOf((short) 0),
        											  original.getServicio(),                   // servicio
        											  original.getFacorig(),                    // facorig 
        											  original.getIdpago(),                     // tipo de pago 
        											  original.getIdtarif(),                    // id tarifa
        											  original.getPatron(),                     // patron
        											  original.getNifcli(),                     // nif cliente
        											  original.getNomcli(),                     // nombre cliente
        											  original.getDircli(),                     // direccion cliente
        											  original.getCaldsd(),                     // ruta desde
        											  original.getCalhst(),                     // ruta hasta  
        											  original.getImpbas(), 
        											  original.getImptot(),
        											  original.getImppea(),
        											  original.getImppropina(),
        											  original.getIva(),
        											  original.getIvapea(),
        											  original.getFecemi(),
        											  null,
        											  null,
        											  null,
        											  original.getIdrts(),
        											  original.getObserva());
    	
    	return rectificativa;
    }
	
	
	/**
	 * Obtiene una lista con todas las facturas, ordenadas por fecha de emision descendente.
	 * @return lista de facturas
	 * @throws DatabaseException
	 */
    public final List<FacturaLocal> getAllFacturas()  {
    	
    	try {
        	// Newest first, ordered by the "fecEmi" column. SQL errors are logged and rethrown as
        	// DatabaseException.
        	return facturasDao.queryBuilder().orderBy("fecEmi", false).query();												
    	}
    	catch (SQLException sqle) {
    		Log.e(FacturasManager.class.getSimpleName(), "obtenerTodasLasFacturas() - ERROR", sqle);
    		throw new DatabaseException("Error al recuperar todas las facturas locales", sqle);
		}
    }
	
	
	/**
	 * Busca una factura por identificador único.
	 * @param id identificador de la factura
	 * @return la factura, o null si no existe
	 */
    public final FacturaLocal findById(int id)  {
                    
		// Returns null when no row has this id. Database errors surface as RuntimeException
		// through RuntimeExceptionDao.
		return facturasDao.queryForId(id);
    	
    }
    
    /**
	 * Actualiza una factura existente en base de datos.
	 * @param factura factura a actualizar
	 */
    public final void updateFactura(FacturaLocal factura) {
			// Updates the row matching the invoice id. Database errors surface as
			// RuntimeException.
			facturasDao.update(factura);
			Log.i(FacturasManager.class.getSimpleName(), "Factura actualizada: "+factura.getId());
    }
    
    /**
	 * Guarda una nueva factura.
	 * @param nueva factura a crear
	 * @return identificador de la factura creada
	 */
    public final int createFactura(FacturaLocal nueva) {
    			facturasDao.create(nueva);    			
    			Log.i(FacturasManager.class.getSimpleName(), "Nueva factura creada: "+nueva.getId());
    	// The id is read after create, so it reflects any id set during the insert.
    	return nueva.getId();
    }
    
    /**
     * Obtiene la tabla de facturas anteriores en la cadena de rectificativas de una factura.
     * @param factura factura de partida
     * @return facturas anteriores indexadas por identificador
     */
    public final SparseArray<FacturaLocal> getHistorial(FacturaLocal factura) {
    	
    	// Capacity 5 is only the initial size; the array grows as needed.
    	SparseArray<FacturaLocal> historial = new SparseArray<FacturaLocal>(5);
    	
    	FacturaLocal original = factura;
    	
    	FacturaLocal rectificativa;
    	
    	// Follows recta links back to the first invoice that is not a rectification. The starting
    	// invoice is never added. For a chain C→B→A, starting at C gives {B, A}; a non-rectifying
    	// invoice gives an empty result. If a linked id has no row, findById returns null and the
    	// next line throws NullPointerException.
    	while (original.esRectificativa()) {
    		
    		 rectificativa = original;
    		 original = findById(rectificativa.getRecta());
    		 historial.put(original.getId(), original);
    	}
    	
    	return historial;    	
    }
	
	/**
	 * Devuelve la lista de cambios que existen entre la primera factura vs la segunda factura. 
	 * @param original factura original
	 * @param updated factura modificada
	 * @return lista de cambios
	 */
	public final List<CambioFacturaLocal> compareFacturas(FacturaLocal original, FacturaLocal updated) {
		
		Log.d(FacturasManager.class.getSimpleName(), "Comparando facturas...");
		
		String niftax = configuracion.getTaxista().getNiftax();
		
		List<CambioFacturaLocal> cambios = new ArrayList<CambioFacturaLocal>();
		// niftax and this date are read once, so every change from one comparison shares the same
		// author and timestamp.
		Date fecha = new DateTime().toDate();
		
		// The same rule applies to every field below. A change is recorded when the original is
		// non-null and differs, including when the updated value became null. It is also recorded
		// when the original is null and the updated value is not, with "" as the old value. Both
		// null means no change.
		if (original.getIdpago() != null && 
				!original.getIdpago().equals(updated.getIdpago())) {
			
			Log.d(FacturasManager.class.getSimpleName(), "Tipo pago actualizado");
			// The first argument is the stored field key. Keys do not always match getter names,
			// for example "idtarifa" and "nomcliente".
			cambios.add(new CambioFacturaLocal("idpago", String.valueOf(original.getIdpago()), String.valueOf(updated.getIdpago()), fecha, niftax, updated));
		}
		else if (original.getIdpago() == null && updated.getIdpago() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Tipo pago actualizado");
			cambios.add(new CambioFacturaLocal("idpago", "", String.valueOf(updated.getIdpago()), fecha, niftax, updated));				
		}
			
		if (original.getIdtarif() != null && 
				!original.getIdtarif().equals(updated.getIdtarif())) {
			
			Log.d(FacturasManager.class.getSimpleName(), "Tipo tarifa actualizada");
			cambios.add(new CambioFacturaLocal("idtarifa", String.valueOf(original.getIdtarif()), String.valueOf(updated.getIdtarif()), fecha, niftax, updated));
		}
		else if (original.getIdtarif() == null && updated.getIdtarif() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Tipo tarifa actualizada");
			cambios.add(new CambioFacturaLocal("idtarifa", "", String.valueOf(updated.getIdtarif()), fecha, niftax, updated));				
		}
		
		if (original.getNifcli() != null && 
				!original.getNifcli().equals(updated.getNifcli())) {
			
			Log.d(FacturasManager.class.getSimpleName(), "Nif cliente actualizado");
			cambios.add(new CambioFacturaLocal("nifcliente", original.getNifcli(), updated.getNifcli(), fecha, niftax, updated));
		}
		else if (original.getNifcli() == null && updated.getNifcli() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Nif cliente actualizado");
			cambios.add(new CambioFacturaLocal("nifcliente", "", updated.getNifcli(), fecha, niftax, updated));				
		}
		
		if (original.getNomcli() != null && 
				!original.getNomcli().equals(updated.getNomcli())) {
			Log.d(FacturasManager.class.getSimpleName(), "Nombre cliente actualizado");
			cambios.add(new CambioFacturaLocal("nomcliente", original.getNomcli(), updated.getNomcli(), fecha, niftax, updated));
		}
		else if (original.getNomcli() == null && updated.getNomcli() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Nombre cliente actualizado");
			cambios.add(new CambioFacturaLocal("nomcliente", "", updated.getNomcli(), fecha, niftax, updated));				
		}
			
		if (original.getCaldsd() != null && 
				!original.getCaldsd().equals(updated.getCaldsd())) {
			Log.d(FacturasManager.class.getSimpleName(), "Ruta desde actualizada");
			cambios.add(new CambioFacturaLocal("desde", original.getCaldsd(), updated.getCaldsd(), fecha, niftax, updated));
		}
		else if (original.getCaldsd() == null && updated.getCaldsd() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Ruta desde actualizada");
			cambios.add(new CambioFacturaLocal("desde", "", updated.getCaldsd(), fecha, niftax, updated));
		}
		
		if (original.getCalhst() != null && 
				!original.getCalhst().equals(updated.getCalhst())) {
			Log.d(FacturasManager.class.getSimpleName(), "Ruta hasta actualizada");
			cambios.add(new CambioFacturaLocal("hasta", original.getCalhst(), updated.getCalhst(), fecha, niftax, updated));
		}
		else if (original.getCalhst() == null && updated.getCalhst() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Ruta hasta actualizada");
			cambios.add(new CambioFacturaLocal("hasta", "", updated.getCalhst(), fecha, niftax, updated));
		}
		
		if (original.getObserva() != null &&
				 !original.getObserva().equals(updated.getObserva())) {
			Log.d(FacturasManager.class.getSimpleName(), "Observaciones actualizadas");
			cambios.add(new CambioFacturaLocal("observa", original.getObserva(), updated.getObserva(), fecha, niftax, updated));
		}				
		else if (original.getObserva() == null && updated.getObserva() != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Observaciones actualizadas");
			cambios.add(new CambioFacturaLocal("observa", "", updated.getObserva(), fecha, niftax, updated));
		}
		
		BigDecimal impbase = original.getImpbas();
		BigDecimal impbaseUpd = updated.getImpbas();
		// BigDecimal.equals also compares scale, so 10.0 against 10.00 is recorded as a change.
		if (impbase != null &&
				 !impbase.equals(impbaseUpd)) {
			Log.d(FacturasManager.class.getSimpleName(), "Importe base actualizado");			
			cambios.add(new CambioFacturaLocal("impbase", formateador.formatAmount(impbase), formateador.formatAmount(impbaseUpd), fecha, niftax, updated));
		}				
		else if (impbase == null && impbaseUpd != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Importe base actualizado");
			cambios.add(new CambioFacturaLocal("impbase", "", formateador.formatAmount(impbaseUpd), fecha, niftax, updated));				
		}
				
		BigDecimal imptot = original.getImptot();
		BigDecimal imptotUpd = updated.getImptot();
		if (imptot != null &&
				!imptot.equals(imptotUpd)) {			
			Log.d(FacturasManager.class.getSimpleName(), "Importe total actualizado");				
			cambios.add(new CambioFacturaLocal("imptotal", formateador.formatAmount(imptot), formateador.formatAmount(imptotUpd), fecha, niftax, updated));			
		}
		else if (imptot == null && imptotUpd != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Importe total actualizado");
			cambios.add(new CambioFacturaLocal("imptotal", "", formateador.formatAmount(imptotUpd), fecha, niftax, updated));				
		}
		
		BigDecimal iva = original.getIva();
		BigDecimal ivaUpd = updated.getIva();
		if (iva != null &&
				!iva.equals(ivaUpd)) {		
			Log.d(FacturasManager.class.getSimpleName(), "Iva actualizado");				
			cambios.add(new CambioFacturaLocal("iva", formateador.formatAmount(iva), formateador.formatAmount(ivaUpd), fecha, niftax, updated));
		}		
		else if (iva == null && ivaUpd != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Iva actualizado");			
			cambios.add(new CambioFacturaLocal("iva", "", formateador.formatAmount(ivaUpd), fecha, niftax, updated));				
		}
		
		BigDecimal importepeaje = original.getImppea();
		BigDecimal importepeajeUpd = updated.getImppea();
		if (importepeaje != null &&
				!importepeaje.equals(importepeajeUpd)) {		
			Log.d(FacturasManager.class.getSimpleName(), "Importe peaje actualizado");			
			cambios.add(new CambioFacturaLocal("imppeaje", formateador.formatAmount(importepeaje), formateador.formatAmount(importepeajeUpd), fecha, niftax, updated));
		}
		else if (importepeaje == null && importepeajeUpd != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Importe peaje actualizado");
			cambios.add(new CambioFacturaLocal("imppeaje", "", formateador.formatAmount(importepeajeUpd), fecha, niftax, updated));				
		}
		
       BigDecimal ivapeaje = original.getIvapea();
	   BigDecimal ivapeajeUpd = updated.getIvapea();
		if (ivapeaje != null &&
				!ivapeaje.equals(ivapeajeUpd)) {		
			Log.d(FacturasManager.class.getSimpleName(), "Iva peaje actualizado");			
			cambios.add(new CambioFacturaLocal("ivapeaje", formateador.formatAmount(ivapeaje), formateador.formatAmount(ivapeajeUpd), fecha, niftax, updated));
		}
		else if (ivapeaje == null && ivapeajeUpd != null) {
			Log.d(FacturasManager.class.getSimpleName(), "Iva peaje actualizado");
			cambios.add(new CambioFacturaLocal("ivapeaje", "", formateador.formatAmount(ivapeajeUpd), fecha, niftax, updated));				
		}
		
		return cambios;
	}

}
