package net.cysadex.g240.htxtermfiscalandroid.adapter;

/**
 * Este enumerador define el campo por el que se muestran y filtran las entradas
 * del listado de clientes: por NIF o por nombre.
 *
 */


public enum SearchField {

    /*
        Las opciones son NIF y NOMBRE
     */
    NIF,
    /**
     * Adding a constant requires new cases in every ClienteAdapter switch.
     */
    NOMBRE;

}
