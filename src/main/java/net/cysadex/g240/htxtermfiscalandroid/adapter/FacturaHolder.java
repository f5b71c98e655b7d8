package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Esta clase forma el interior de las entradas del listado de facturas.
 *
 */
final class FacturaHolder {

	/**
	 * Row views looked up once and kept as the row's tag for reuse.
	 */
	protected View indicadorLateral;
	protected TextView titulo;
	protected TextView fecha;
	protected TextView importe;
	protected TextView editable;
	protected TextView rectificada;

}
