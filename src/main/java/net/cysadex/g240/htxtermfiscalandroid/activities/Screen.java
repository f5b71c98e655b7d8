/*
 * Lists the app's screens, each holding a fixed integer code; the codes skip 5 and 7, so they
 * cannot be used as ordinals.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

public enum Screen {
    HOME(0),
    MI_PERFIL(1),
    EMITIR_FACTURA(2),
    FACTURAS_SESION(3),
    DIALOG(4),
    VER_FACTURA(6),
    RECTIFICAR_FACTURA(8),
    FACTURA_MANUAL(9),
    SERVICIO_MANUAL(10),
    AVISOS(11);

    private int code;

    private Screen(int code) {
        this.code = code;
    }

}
