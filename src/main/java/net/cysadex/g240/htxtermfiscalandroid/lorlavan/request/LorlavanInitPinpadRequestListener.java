package net.cysadex.g240.htxtermfiscalandroid.lorlavan.request;

/**
 * Result of LorlavanApi.initPinpad, delivered on the UI thread.
 */
public interface LorlavanInitPinpadRequestListener {

    void onPinPadInit();

    void onPinPadInitError();
}
