package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcelable;

import es.lorlavan.paysys.support.TaxfreeProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Taxfree operation response.
 */
public class RedCLSTaxfreeResponse extends RedCLSGenericOperativeResponse implements Parcelable {
    /**
     * merchant key identification code
     */
    private String merchant;
    /**
     * terminal number
     */
    private String terminal;
    /**
     * operation invoice
     */
    private String invoice;
    /**
     * Id for RTS
     */
    private String rtsId;
    /**
     * operation date
     */
    private String operationDate;
    /**
     * operation time
     */
    private String operationTime;
    /**
     * taxable base amount
     */
    private String taxBase;
    /**
     * amount of the tax
     */
    private String tax;
    /**
     * operation amount
     */
    private String amount;
    /**
     * Add iva commission amount
     */
    private String vatCommission;
    /**
     * amount to return
     */
    private String refundAmount;
    /**
     * country of the card holder
     */
    private String holderCountry;
    /**
     * merchant name
     */
    private String merchantName;
    /**
     * merchant address
     */
    private String address;
    /**
     * merchant town
     */
    private String town;
    /**
     * merchant province
     */
    private String province;
    /**
     * merchant postal code
     */
    private String postalCode;
    /**
     * merchant cif
     */
    private String taxId;
    /**
     * message timestamp
     */
    private String timestamp;
    /**
     * message signature
     */
    private String signature;
    /**
     * Products list
     */
    private List<TaxfreeProduct> products = new ArrayList<TaxfreeProduct>();


    /**
     * Labels use the Spanish element names, not the field names. Product entries are joined in
     * list order with no separator, so an empty list prints nothing after PRODUCTOS=.
     */
    public String toString() {
        String productos = "";
        for (TaxfreeProduct product : products) {
            productos += product.toString();
        }
        // Null fields print as the text null inside the quotes, e.g. comercio='null'.
        return "RedCLSTaxfreeResponse{" +
                "comercio='" + merchant + '\'' +
                ", terminal='" + terminal + '\'' +
                ", factura='" + invoice + '\'' +
                ", identificadorRTS='" + rtsId + '\'' +
                ", fechaOperacion='" + operationDate + '\'' +
                ", horaOperacion='" + operationTime + '\'' +
                ", baseImponible='" + taxBase + '\'' +
                ", cuota='" + tax + '\'' +
                ", importe='" + amount + '\'' +
                ", comisionIva='" + vatCommission + '\'' +
                ", importeDevolver='" + refundAmount + '\'' +
                ", paisTitular='" + holderCountry + '\'' +
                ", nombre_comercio='" + merchantName + '\'' +
                ", direccion='" + address + '\'' +
                ", localidad='" + town + '\'' +
                ", provincia='" + province + '\'' +
                ", codPostal='" + postalCode + '\'' +
                ", cif='" + taxId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", firma='" + signature + '\'' +
                "PRODUCTOS= " + productos +
                '}';
    }
}
