/*
 * Parses the raw XML reply of a query by RTS identifier. The string constructor makes two
 * independent passes over the parsed document. The first searches the whole tree for exactly one
 * operacion element and copies its children into a new RedCLSTransactionData. The second looks at
 * the root's direct children for a single resultadoConsulta, which holds paging, merchant,
 * timestamp and signature fields, or a single Error element, which sets the base class's result
 * code and message. Failures are logged and leave fields at their defaults. All fields pass
 * through an Android Parcel after the base class's data in one fixed order.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

public class RedCLSRtsQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Holds the runtime class name and is used as the DebugLog tag.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Remains null unless exactly one operacion element is found and all of its children are
     * copied without an exception.
     */
    private RedCLSTransactionData transactionData = null;

    /**
     * The three counters start at -1 and keep that value when the reply lacks them or parsing
     * stops before they are read.
     */
    private int numOperations = -1;
    private int pageNumber = -1;
    private int totalPages = -1;
    private String merchant = null;
    private String timestamp = null;
    private String signature = null;

    protected RedCLSRtsQueryResponse(){
    }

    protected RedCLSRtsQueryResponse(final String xml) {
        // Stores the raw reply first, because it is read back below through getRawResponse().
        super(xml);

        try
        {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from the response
            try {
                // Features the parser does not support raise ParserConfigurationException, which
                // is caught so the builder is still created.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // The parser does not support these features
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            // getBytes() uses the platform default charset to encode the reply for the parser.
            ByteArrayInputStream bigByteArray = new ByteArrayInputStream(super.getRawResponse().getBytes());
            Document doc = builder.parse(bigByteArray);

            //Nodo raiz de la respuesta
            Element rais = doc.getDocumentElement();

            //Leemos todos los nodos que se llamen operacion
            NodeList oNodList = rais.getElementsByTagName("operacion");

            NodeList partNodeList;
            NodeList childonlist;
            Node child;

            // Filled first and published only after the loop, so a failure partway through never
            // leaves a half-filled object in transactionData.
            RedCLSTransactionData newTransaction = new RedCLSTransactionData();

            // Zero or several operacion elements, at any depth, leave transactionData null and
            // only log a message.
            if (oNodList.getLength() == 1) {

                childonlist = oNodList.item(0).getChildNodes();

                // Whitespace text nodes are named "#text", match no branch and are skipped; names
                // are compared ignoring case.
                for (int icont = 0; icont<childonlist.getLength(); icont++) {

                    child = childonlist.item(icont);
                    String nodeName = child.getNodeName();

                    if (nodeName.equalsIgnoreCase("tipoOper")) {
                        newTransaction.setType(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("tarjeta")) {
                        newTransaction.setCard(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("caducidad")) {
                        newTransaction.setExpiration(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("importe")) {
                        newTransaction.setAmount(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("moneda")) {
                        newTransaction.setCurrency(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("terminal")) {
                        newTransaction.setTerminal(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("pedido")) {
                        newTransaction.setOrder(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("identificadorRTS")) {
                        newTransaction.setIdentifierRts(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("fechaOperacion")) {
                        newTransaction.setOperationDate(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("tipoTasaAplicada")) {
                        newTransaction.setRateApplied(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("estado")) {
                        newTransaction.setState(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("resultado")) {
                        newTransaction.setResult(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("codigoRespuesta")) {
                        newTransaction.setResponseCode(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("numAutorizacion")) {
                        newTransaction.setAutorizationNumber(XmlMessageParser.getNodeText(child));
                    } else if (nodeName.equalsIgnoreCase("ARC")) {
                        newTransaction.setArc(XmlMessageParser.getNodeText(child));
                    }
                }
                // This line is skipped when a call in the loop throws, because control jumps
                // straight to the catch block.
                transactionData = newTransaction;
            } else {
                DebugLog.logLong(TAG, "No se ha encontrado el nodo \"operacion\" en la respuesta del servidor, el identificador RTS puede no ser correcto.");
            }

            // This second pass uses only the root's direct children, whitespace text included. It
            // therefore needs resultadoConsulta or Error to be the root's only child node,
            // whatever the first pass found.
            oNodList = rais.getChildNodes();
            if (oNodList.getLength() == 1
                    && oNodList.item(0).getNodeName().equalsIgnoreCase("resultadoConsulta")) {

                partNodeList = oNodList.item(0).getChildNodes();

                for (int cont = 0; cont < partNodeList.getLength(); cont++) {

                    child = partNodeList.item(cont);

                    if (child.getNodeName().equalsIgnoreCase("numoperaciones")) {
                        // Integer.parseInt throws NumberFormatException for text such as "" or
                        // "12a". That ends parsing in the catch block, leaving the remaining
                        // fields at their defaults, though transactionData is already set by then.
                        numOperations = Integer.parseInt(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("numpagina")) {
                        pageNumber = Integer.parseInt(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("totalpaginas")) {
                        totalPages = Integer.parseInt(XmlMessageParser.getNodeText(child));
                    } else if (child.getNodeName().equalsIgnoreCase("comercio")) {
                        merchant = XmlMessageParser.getNodeText(child);
                    } else if (child.getNodeName().equalsIgnoreCase("timestamp")) {
                        timestamp = XmlMessageParser.getNodeText(child);
                    } else if (child.getNodeName().equalsIgnoreCase("firma")) {
                        signature = XmlMessageParser.getNodeText(child);
                    }
                }
            } else if (oNodList.getLength() == 1
                    && oNodList.item(0).getNodeName().equalsIgnoreCase("Error")) {

                // Empty defaults below mean a missing codigo, mensaje or descripcion leaves that
                // part of the message empty.
                partNodeList = oNodList.item(0).getChildNodes();
                //Esto serán las etiquetas "Descripcion", "codigo" y "mensaje"
                String sCode = "";
                String sError = "";
                String sDesc = "";

                for (int cont = 0; cont < partNodeList.getLength(); cont++) {
                    child = partNodeList.item(cont);
                    if (child.getNodeName().equalsIgnoreCase("codigo")) {
                        sCode = XmlMessageParser.getNodeText(child);
                    } else if (child.getNodeName().equalsIgnoreCase("mensaje")) {
                        sError = XmlMessageParser.getNodeText(child);
                    } else if (child.getNodeName().equalsIgnoreCase("descripcion")) {
                        sDesc = XmlMessageParser.getNodeText(child);
                    }
                }

                // Only the exact, case-sensitive code "PAY022" gives 2002; any other code, empty
                // included, gives 1021.
                if ("PAY022".equals(sCode))
                    super.setResultCode(2002);
                else
                    super.setResultCode(1021);

                // For example, codigo "PAY022", mensaje "m" and descripcion "d" yield "PAY022 : m
                // : d".
                super.setMessage(sCode + " : " + sError + " : " + sDesc);
            } else {
                // Only logged: the result code, message and query fields keep their defaults.
                DebugLog.logLong(TAG, "Unexpected structure in XML");
            }
        }
        catch (Exception ex) {
            // Any failure is only logged, so the constructor always completes.
            DebugLog.logLong(TAG, "Exception in parse response: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns the stored instance, or null when no single operacion element was parsed.
     */
    public final RedCLSTransactionData getTransactionData(){
        return transactionData;
    }

    /**
     * Returns -1 when numoperaciones was absent or never parsed.
     */
    public final int getNumOperations(){
        return numOperations;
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
        // The base class data goes first and is read back first by super(in) in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);

        // A null transactionData is written as a null marker and read back as null. The order of
        // these writes must match the reads in the Parcel constructor.
        dest.writeParcelable(transactionData, flags);
        dest.writeInt(numOperations);
        dest.writeInt(pageNumber);
        dest.writeInt(totalPages);
        dest.writeString(merchant);
        dest.writeString(timestamp);
        dest.writeString(signature);
    }

    protected RedCLSRtsQueryResponse(Parcel in){
        super(in);

        // Reads the values in exactly the order writeToParcel wrote them; changing one side alone
        // misaligns every later field.
        transactionData = in.readParcelable(RedCLSTransactionData.class.getClassLoader());
        numOperations = in.readInt();
        pageNumber = in.readInt();
        totalPages = in.readInt();
        merchant = in.readString();
        timestamp = in.readString();
        signature = in.readString();
    }

    /**
     * Android unparcels this type through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<RedCLSRtsQueryResponse> CREATOR = new RtsQueryResponseCreator();
}
