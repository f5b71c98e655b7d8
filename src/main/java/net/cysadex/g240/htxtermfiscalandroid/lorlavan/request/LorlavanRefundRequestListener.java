package net.cysadex.g240.htxtermfiscalandroid.lorlavan.request;

import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;

/**
 * Result of LorlavanApi.refundTransaction, delivered on the UI thread.
 */
public interface LorlavanRefundRequestListener {

    void onRefundOk(RedCLSRefundResponse refund);

    void onRefundKO(RedCLSRefundResponse refund);
}
