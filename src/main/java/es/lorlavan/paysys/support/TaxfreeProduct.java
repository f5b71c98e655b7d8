/*
 * Holds one tax-free product line as four package-visible strings; toString prints them under
 * Spanish labels.
 */
package es.lorlavan.paysys.support;

public final class TaxfreeProduct {

    /**
     * Descripción del producto
     */
    String description;

    /**
     * Cantidad de productos
     */
    String quantity;

    /**
     * Tipo de IVA
     */
    String vatType;

    /**
     * Importe
     */
    String amount;

    @Override
    public final String toString() {
        // Null fields print as null inside the quotes.
        return "RedCLSTaxfreeProduct{" +
                "descripcion='" + description + '\'' +
                ", cantidad='" + quantity + '\'' +
                ", tipoIva='" + vatType + '\'' +
                ", importe='" + amount + '\'' +
                '}';
    }
}
