package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;

/**
 * Parcelable response of a virtual refund. The refund reply has the same RECIBIDO/CODIGO/OPERACION
 * shape as a virtual payment reply, so the fields and their parsing are those of
 * RedCLSVirtualPaymentResponse.
 */
public class RedCLSVirtualRefundResponse extends RedCLSVirtualPaymentResponse {

    /**
     * Read from parcel constructor, necessary for parcelable implementation
     */
    protected RedCLSVirtualRefundResponse(Parcel original) {
        super(original);
    }

    /**
     * Parcelable Creator implementation
     */
    public static final Creator<RedCLSVirtualRefundResponse> CREATOR = new VirtualRefundResponseCreator();
}
