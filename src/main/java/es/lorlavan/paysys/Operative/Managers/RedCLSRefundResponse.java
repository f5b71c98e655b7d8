/*
 * Parses the raw XML reply of a refund operation into twelve string fields that are exposed
 * through getters. The string constructor accepts exactly two shapes. In the first, the root has
 * one child, comunicacionContable, which wraps one resultadoComunicacion whose children hold the
 * data. In the second, the root has one Error child whose codigo and mensaje set the base class's
 * result code and message. Any other shape is logged and leaves every field null, and exceptions
 * are logged rather than thrown. All fields pass through an Android Parcel in one fixed order
 * after the base class's own data.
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

import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

public class RedCLSRefundResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    private final String TAG = this.getClass().getName();

    /**
     * Each of these fields stays null unless an element with the matching name is found.
     * Parcel.writeString and readString carry null through unchanged.
     */
    private String amount = null;
    private String currency = null;
    private String merchant = null;
    private String terminal = null;
    private String order = null;
    private String invoice = null;
    private String rtsIdentifier = null;
    private String cardBrand = null;
    private String baseOrder = null;
    private String operationDate = null;
    private String state = null;
    private String result = null;

    protected RedCLSRefundResponse(){
    }

    protected RedCLSRefundResponse(final String response) {

        // Must run before parsing, because the XML is read back through getRawResponse().
        super(response);

        try
        {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the response
            try {
                // Unsupported features raise ParserConfigurationException; it is caught so the
                // builder is still created.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support these features
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            // getBytes() encodes the string with the platform default charset before it is parsed.
            ByteArrayInputStream bigByteArray = new ByteArrayInputStream(super.getRawResponse().getBytes());
            Document doc = builder.parse(bigByteArray);

            // getChildNodes returns only direct children, and that includes whitespace text nodes.
            // A line break between the root tag and comunicacionContable therefore gives two
            // nodes, and the reply falls to the "Unexpected structure" branches.
            final NodeList commNodeList = doc.getDocumentElement().getChildNodes();

            NodeList partNodeList;
            NodeList childSubNodes;
            NodeList oNodList;
            Node child;

            // The wrapper element name is matched ignoring case, and it must be the root's only
            // child node.
            if (commNodeList.getLength() == 1
                    && commNodeList.item(0).getNodeName().equalsIgnoreCase("comunicacionContable")) {
                partNodeList = commNodeList.item(0).getChildNodes();

                // The same single-child rule applies one level down: resultadoComunicacion must be
                // the only node inside the wrapper.
                if (partNodeList.getLength() == 1
                        && partNodeList.item(0).getNodeName().equalsIgnoreCase("resultadoComunicacion")) {

                    childSubNodes = partNodeList.item(0).getChildNodes();

                    for (int cont = 0; cont < childSubNodes.getLength(); cont++) {

                        // oNodList is just another reference to childSubNodes and adds no
                        // filtering.
                        oNodList = childSubNodes;
                        child = oNodList.item(cont);

                        // Unknown names, including "#text" whitespace nodes, match no branch and
                        // are ignored. A repeated element overwrites the earlier value, so the
                        // last one wins.
                        if (child.getNodeName().equalsIgnoreCase("importe")) {
                            amount = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("moneda")) {
                            currency = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("comercio")) {
                            merchant = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("terminal")) {
                            terminal = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("pedido")) {
                            order = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("factura")) {
                            invoice = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("identificadorRTS")) {
                            rtsIdentifier = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("marcaTarjeta")) {
                            cardBrand = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("pedidoBase")) {
                            baseOrder = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("fechaOperacion")) {
                            operationDate = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("estado")) {
                            state = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("resultado")) {
                            result = XmlMessageParser.getNodeText(child);
                        }
                    }
                } else {
                    // Only logged, with no result code or message set, so every data field stays
                    // null.
                    DebugLog.logLong(TAG, "Unexpected structure in XML - No encountered:resultadoComunicacion");
                }
            } else {
                // The Error element is also matched ignoring case and must be the root's only
                // child node.
                if (commNodeList.getLength() == 1
                        && commNodeList.item(0).getNodeName().equalsIgnoreCase("Error")) {
                    childSubNodes = commNodeList.item(0).getChildNodes();
                    // Both start empty, so a missing codigo or mensaje leaves that part of the
                    // message empty.
                    String sCode = "";
                    String sError = "";

                    for (int cont = 0; cont < childSubNodes.getLength(); cont++) {
                        child = childSubNodes.item(cont);
                        if (child.getNodeName().equalsIgnoreCase("codigo")) {
                            sCode = XmlMessageParser.getNodeText(child);
                        } else if (child.getNodeName().equalsIgnoreCase("mensaje")) {
                            sError = XmlMessageParser.getNodeText(child);
                        }
                    }

                    // Only the exact, case-sensitive code "PAY022" maps to 2002. Every other code,
                    // including an empty or missing one, maps to 1021.
                    if ("PAY022".equals(sCode))
                        super.setResultCode(2002);
                    else
                        super.setResultCode(1021);

                    // Joins the parts with " : ". For example, codigo "PAY022" with mensaje "m"
                    // yields "PAY022 : m : m".
                    super.setMessage(sCode + " : " + sError + " : " + sError);
                } else {
                    DebugLog.logLong(TAG, "Unexpected structure in XML - No encountered:comunicacionContable");
                }
            }
        }
        catch (Exception ex) {
            // Parser, I/O and runtime failures end parsing here, and fields already assigned keep
            // their values.
            DebugLog.logLong(TAG, "Exception in parse response: " + ex.getLocalizedMessage());
        }
    }

    /**
     * This getter and those below return null for any element missing from the reply, and after a
     * failed parse.
     */
    public final String getAmount(){
        return amount;
    }

    public final String getCurrency(){
        return currency;
    }

    public final String getMerchant(){
        return merchant;
    }

    public final String getTerminal(){
        return terminal;
    }

    public final String getOrder(){
        return order;
    }

    public final String getInvoice(){
        return invoice;
    }

    public final String getRtsIdentifier(){ return rtsIdentifier; }

    public final String getCardBrand(){
        return cardBrand;
    }

    public final String getBaseOrder(){
        return baseOrder;
    }

    public final String getOperationDate(){
        return operationDate;
    }

    public final String getState(){
        return state;
    }

    public final String getResult(){
        return result;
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
        // The base class writes its data first; the Parcel constructor reads it back first with
        // super(in).
        super.writeToParcel(dest, flags);

        // This write order must match the read order in the Parcel constructor. Moving one line
        // shifts every later value into the wrong field.
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(merchant);
        dest.writeString(terminal);
        dest.writeString(order);
        dest.writeString(invoice);
        dest.writeString(rtsIdentifier);
        dest.writeString(cardBrand);
        dest.writeString(baseOrder);
        dest.writeString(operationDate);
        dest.writeString(state);
        dest.writeString(result);
    }

    protected RedCLSRefundResponse(Parcel in){
        // Reads the base class's data first, mirroring writeToParcel.
        super(in);

        // Reads the fields in exactly the order writeToParcel writes them.
        amount = in.readString();
        currency = in.readString();
        merchant = in.readString();
        terminal = in.readString();
        order = in.readString();
        invoice = in.readString();
        rtsIdentifier = in.readString();
        cardBrand = in.readString();
        baseOrder = in.readString();
        operationDate = in.readString();
        state = in.readString();
        result = in.readString();
    }

    /**
     * Android unparcels this type by looking up a public static field named CREATOR.
     */
    public static final Parcelable.Creator<RedCLSRefundResponse> CREATOR = new RefundResponseCreator();
}
