/*
 * Turns the raw XML reply of a card operation, held by the generic response base class, into a
 * RedCLSTransactionData. The string constructor parses the reply with a DOM parser and finds the
 * single ResultadoOperacion element anywhere in the tree. It copies the text of each recognised
 * child into the transaction data, and creates the nested DCC selection data only when a DCC
 * element appears. A parse failure is only logged, so the object is still built with whatever was
 * set before the failure. Objects can also be rebuilt from an Android Parcel through CREATOR, or
 * wrapped around a ProcessingException, and this class parses no XML in either case.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

public class RedCLSOperativeWithCardResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Holds the runtime class name, so any subclass logs to DebugLog under its own name rather
     * than this one.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Stays null until the string or Parcel constructor assigns it.
     */
    private RedCLSTransactionData transactionData = null;

    /**
     * Sets no fields here, so transactionData keeps its null initial value.
     */
    protected RedCLSOperativeWithCardResponse(){
    }

    /**
     * super(xml) must run first because the parse below reads the reply back through
     * getRawResponse().
     */
    protected RedCLSOperativeWithCardResponse(String xml) {
        super(xml);

        // Created before the try block, so getTransactionData() returns a non-null object even
        // when parsing throws, with the PIN flag false unless AutenticadoPorPin is read.
        transactionData = new RedCLSTransactionData ();
        transactionData.setPinAuthenticated(false);

        try
        {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the response
            try {
                // setFeature throws ParserConfigurationException when the parser does not know a
                // feature; catching it lets parsing go on with the parser's default behaviour.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support these features
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            // String.getBytes() with no argument encodes with the platform default charset, and
            // the parser then decodes those bytes.
            ByteArrayInputStream bigByteArray = new ByteArrayInputStream(super.getRawResponse().getBytes());
            Document doc = builder.parse(bigByteArray);

            // getElementsByTagName searches every descendant of the root, so the element may sit
            // at any depth. With zero or several matches, nothing is copied and transactionData
            // keeps its initial values.
            NodeList oNodList = doc.getDocumentElement().getElementsByTagName("ResultadoOperacion");

            if (oNodList.getLength() == 1){

                // The child list also holds text nodes such as whitespace. Their name is "#text",
                // which matches no branch below, so they are skipped.
                NodeList childs = oNodList.item(0).getChildNodes();

                // Children are handled in document order, and a repeated element calls its setter
                // again each time it appears.
                for (int icont = 0; icont<childs.getLength(); icont++)
                {

                    Node child = childs.item(icont);

                    // Element names are compared ignoring case, so "tipopago" and "TIPOPAGO" both
                    // match.
                    if (child.getNodeName().equalsIgnoreCase("TipoPago")) {
                        // A type of "PAGO", in any case, is stored as "Autorizacion". Any other
                        // text is stored unchanged, so "pago" becomes "Autorizacion" while "PAGOS"
                        // stays "PAGOS".
                        if (XmlMessageParser.getNodeText(child).equalsIgnoreCase("PAGO")){
                            transactionData.setType("Autorizacion");
                        } else {
                            transactionData.setType(XmlMessageParser.getNodeText(child));
                        }
                    } else if (child.getNodeName().equalsIgnoreCase("Importe")) {
                        transactionData.setAmount(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("Moneda")) {
                        transactionData.setCurrency(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("Tarjeta") ||
                            child.getNodeName().equalsIgnoreCase("TarjetaComercioRecibo")) {
                        // Both card element names feed the same setter, so when both are present
                        // it is called twice, in the order they appear.
                        transactionData.setCard(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("MarcaTarjeta")) {
                        transactionData.setCardType(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("PaisTarjeta")) {
                        transactionData.setCardCountry(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("Caducidad")) {
                        transactionData.setExpiration(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("Pedido")) {
                        transactionData.setOrder(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("IdentificadorRTS")) {
                        transactionData.setIdentifierRts(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("ReciboSoloCliente")) {
                        // Boolean.parseBoolean returns true only for "true" ignoring case. "1",
                        // "yes", empty text and null all give false.
                        transactionData.setReciboSoloCliente(Boolean.parseBoolean(XmlMessageParser.getNodeText(child)));
                    } else if (child.getNodeName().equalsIgnoreCase("Factura")) {
                        transactionData.setInvoice(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("FechaOperacion")) {
                        transactionData.setOperationDate(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("TitularTarjeta")) {
                        transactionData.setCardHolder(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("Estado")) {
                        transactionData.setState(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("Resultado")) {
                        transactionData.setResult(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("CodigoRespuesta")) {
                        transactionData.setAutorizationNumber(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("OperacionEMV")) {
                        transactionData.setEmvOperation(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("ResVerificacion")) {
                        transactionData.setResVerification(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("ContTrans")) {
                        transactionData.setContTrans(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("SecTarjeta")) {
                        transactionData.setSecTarjeta(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("IdApp")) {
                        transactionData.setIdApp(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("TaxFree")) {
                        // Same parsing rule as ReciboSoloCliente: only "true" in any case yields
                        // true.
                        transactionData.setTaxfree(Boolean.parseBoolean(XmlMessageParser.getNodeText(child)));
                    } else if (child.getNodeName().equalsIgnoreCase("EtiquetaApp")) {
                        transactionData.setLabelApp(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("AutenticadoPorPin")) {
                        // Here the raw element text goes to setPinAuthenticated, while the
                        // constructor's default above passes the boolean false.
                        transactionData.setPinAuthenticated(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("ARC")) {
                        transactionData.setArc(XmlMessageParser.getNodeText(child));
                    }
                    //DCC
                    else if (child.getNodeName().equalsIgnoreCase("ImporteOriginal")) {
                        // Every DCC branch goes through getDccSelectionData(), so the DCC object
                        // exists only if at least one of these elements is present. Each element
                        // is stored through the setter named on its line.
                        getDccSelectionData().setMerchantCode(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("MonedaOriginal")) {
                        getDccSelectionData().setTerminalId(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("ImporteDivisa")) {
                        getDccSelectionData().setExchangeRateText(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("CodigoDivisa")) {
                        getDccSelectionData().setDccAmount(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("NombreDivisa")) {
                        getDccSelectionData().setDccCurrency(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("SimboloDivisa")) {
                        getDccSelectionData().setMarkup(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("PorcentajeComision")) {
                        getDccSelectionData().setTransactionDate(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("TasaDivisaConComision")) {
                        getDccSelectionData().setReferenceCode(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("TasaDivisaSinComision")) {
                        getDccSelectionData().setOperationType(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("NombreEntTermAct")) {
                        getDccSelectionData().setIssuerName(XmlMessageParser.getNodeText(child));
                    }
                }
            }
        }
        catch (Exception ex) {
            // Catches parser setup, SAX and I/O failures as well as any runtime exception thrown
            // by the copying above. The constructor then completes normally, keeping the fields
            // set before the failure.
            DebugLog.logLong(TAG, "Exception in parse response: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Creates the DCC selection data on first use and then returns that same stored instance. It
     * needs transactionData to be non-null, which the string constructor ensures before parsing.
     */
    private RedCLSDccSelectionData getDccSelectionData() {
        if (transactionData.getDccSelectionData() == null) {
            transactionData.setDccSelectionData(new RedCLSDccSelectionData());
        }
        return transactionData.getDccSelectionData();
    }

    /**
     * Returns the stored instance itself, so changes a caller makes to it affect this response.
     */
    public final RedCLSTransactionData getTransactionData(){
        return transactionData;
    }

    @Override
    public String toString() {
        // transactionData may be null. It stays null after the no-argument and
        // ProcessingException constructors.
        return "RedCLSOperativeWithCardResponse{" +
                "TAG='" + TAG + '\'' +
                ", transactionData=" + transactionData +
                '}';
    }

    ///////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATION
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name followed by its data, or a null marker
        // when transactionData is null.
        dest.writeParcelable(transactionData, flags);
    }

    protected RedCLSOperativeWithCardResponse(Parcel in){
        super(in);
        // The class loader of RedCLSTransactionData lets the Parcel find that class. A null
        // written as a null marker is read back as null.
        transactionData = in.readParcelable(RedCLSTransactionData.class.getClassLoader());
    }

    /**
     * Only the base class receives the exception, so transactionData stays null.
     */
    protected RedCLSOperativeWithCardResponse(ProcessingException e) {
        super(e);
    }

    /**
     * Android unparcels this type by looking up a public static field with exactly this name.
     */
    public static final Parcelable.Creator<RedCLSOperativeWithCardResponse> CREATOR = new OperativeWithCardResponseCreator();
}
