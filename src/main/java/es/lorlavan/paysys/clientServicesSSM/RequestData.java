package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

/**
 * Clase Base para Requests a los Servicios Web.
 * 
 * Proporciona un m&eacute;todo getter y setter para el atributo 
 * de contexto, as&iacute; como un m&eacute;todo para crear 
 * la request en cada clase derivada.
 */
abstract class RequestData {
	
	private Context		context		= null;

	public abstract String toXml();
	
	protected final void setContext(final Context _context) {
		context = _context;
	}
	
	protected final Context getContext() {
		return context;
	}	
}
