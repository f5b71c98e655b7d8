package net.cysadex.g240.htxtermfiscalandroid.lorlavan.request;

import es.lorlavan.paysys.Operative.Managers.RedCLSRtsQueryResponse;

/**
 * Result of LorlavanApi.queryRts, delivered on the UI thread.
 */
public interface LorlavanTransactionQueryListener {

    void onTransactionQueryOk(RedCLSRtsQueryResponse transaction);

    void onTransactionQueryKO();
}
