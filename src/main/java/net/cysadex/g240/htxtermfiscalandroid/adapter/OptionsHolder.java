package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.widget.Button;

/**
 * Esta clase forma el interior de las entradas en el listado de opciones de un
 *  diálogo.
 *
 */
final class OptionsHolder {

    /**
     * The option button of a row, kept as the row's tag for reuse.
     */
    protected Button boton;

}
