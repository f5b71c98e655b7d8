package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.widget.TextView;

/**
 * Esta clase forma el interior de las entradas del desplegable de cadenas.
 *
 */
final class StringHolder {

    /**
     * The single text view of a row, kept as the row's tag.
     */
    protected TextView texto;

}
