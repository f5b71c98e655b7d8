package es.lorlavan.paysys.Operative;

import android.content.Context;

import es.lorlavan.paysys.Operative.Managers.DeferPaymentData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;

/**
 * Provides some payment actions as get application context, update status payment, select different payment type...
 * 
 */
public interface PaymentListener {
    
    /**
     * This method will be called with an update of the operation status
     * 
     * @param status
     *            String with payment status
     */
    void actualizacionEstadoOperacion(String status);

    /**
     * This method will be called when the connection with the PinPad device has been made
     * 
     */
    void conexionPinPadRealizada();

    /**
     * This method will be called when the PinPad device has not been found
     * 
     */
    void pinPadNoEncontrado();

    /**
     * @return application context
     */
    Context getContext();
    
    /**
     * Callback to choose DCC currency
     *
     * @param currData
     *            data for DCC
     * @return DCC currency
     */
    String seleccionMonedaPagoDCC(RedCLSDccSelectionData currData);
    
    /**
     * Callback with the deferred-payment data. Its String result is handed back to the caller.
     */
    String selectionDeferPayment(DeferPaymentData deferData);
}
