package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.widget.TextView;

/**
 * Esta clase forma el interior de las entradas en el listado de clientes mostrados
 *  mediante NIF o nombre.
 *
 */
final class ClienteHolder {

    /**
     * The single text view of a row, kept as the row's tag.
     */
    protected TextView texto;

}
