/*
 * Callbacks for the three outcomes of a card operation. Each receives the terminal data, plus
 * either the transaction data or, on error, the operation response.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.request;

import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

/**
 * Result of LorlavanApi.operativaConTarjeta, delivered on the UI thread.
 */
public interface LorlavanPaymentRequestListener {

    void onSignRequired(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData);

    void onTransactionDetail(RedCLSTerminalData terminalData, RedCLSTransactionData transactionData);

    /**
     * Gets no transaction data, only the response, from which the failure must be read.
     */
    void onTransactionError(RedCLSTerminalData terminalData, RedCLSOperativeWithCardResponse operativeResponse);
}
