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

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

/**
 * Parcelable class holding the response and transaction data of a virtual payment operation
 */
public class RedCLSVirtualPaymentResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Tag used for logging, the name of this class
     */
    private final String logTag = this.getClass().getName();

    /**
     * Variable for store the response code received
     */
    private String responseCode = null;

    /**
     * Store the internal data of transaction in a VirtualTransactionData
     */
    private RedCLSVirtualTransactionData transactionData = null;

    /**
     * XML value of signature
     */
    private String signature = null;

    /**
     * transactionData stays null with this constructor.
     */
    protected RedCLSVirtualPaymentResponse() {
    }

    protected RedCLSVirtualPaymentResponse(String finalResponse) {

        super(finalResponse);

        // Created before parsing, so it is non-null even when parsing stops part way. Fields that
        // were never reached keep their defaults.
        transactionData = new RedCLSVirtualTransactionData();

        // Parsing here the received XML response
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Document parseReceivedDoc;

        factory = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser
        }
        try {
            builder = factory.newDocumentBuilder();
            // String.getBytes() encodes with the platform default charset, and the parser has to
            // decode those same bytes.
            ByteArrayInputStream source = new ByteArrayInputStream(getRawResponse().getBytes());
            parseReceivedDoc = builder.parse(source);
            // Obtenemos el elemento principal del xml
            Element documentoXML = parseReceivedDoc.getDocumentElement();
            // Obtenemos los nodos hijos
            NodeList nodosPadre = documentoXML.getChildNodes();
            // Only direct children of the root are examined. RECIBIDO, CODIGO and OPERACION are
            // matched case-insensitively, and any other node, including whitespace text, is
            // skipped.
            for (int i = 0; i < nodosPadre.getLength(); i++) {

                if (nodosPadre.item(i).getNodeName().equalsIgnoreCase("RECIBIDO")) {

                    NodeList nodosHijo = nodosPadre.item(i).getChildNodes();
                    // DOM counts whitespace text as child nodes, so RECIBIDO must hold
                    // DATOSENTRADA alone, with no whitespace around it. Otherwise only a log entry
                    // is written and nothing is copied.
                    if (nodosHijo.getLength() == 1 && nodosHijo.item(0).getNodeName().equalsIgnoreCase("DATOSENTRADA")) {

                        NodeList nodosHijoDatos = nodosHijo.item(0).getChildNodes();
                        for (int x = 0; x < nodosHijoDatos.getLength(); x++) {

                            Node nodoHijo = nodosHijoDatos.item(x);
                            // DATOSENTRADA and OPERACION both fill the same transactionData and
                            // signature. When both appear, the block later in document order wins
                            // for shared fields such as amount, order and terminal.
                            if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_AMOUNT")) { //amount

                                // The amount arrives in hundredths: "1250" becomes 12.5.
                                // Non-numeric text throws NumberFormatException, which ends the
                                // whole parse in the catch below.
                                double amount = Double.valueOf(XmlMessageParser.getNodeText(nodoHijo))
                                                .doubleValue() / 100;
                                transactionData.setAmount(amount);

                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_CURRENCY")) { // div

                                String currency = XmlMessageParser.getNodeText(nodoHijo);
                                transactionData.setCurrency(currency);


                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_ORDER")) { // num

                                transactionData.setOrder(XmlMessageParser.getNodeText(nodoHijo));
                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_MERCHANTCODE")) {

                                transactionData.setMerchantCode(XmlMessageParser.getNodeText(nodoHijo));
                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_MERCHANTSIGNATURE")) {


                                signature = XmlMessageParser.getNodeText(nodoHijo);

                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_TERMINAL")) {


                                transactionData.setTerminal(XmlMessageParser.getNodeText(nodoHijo));
                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_AuthorisationCode")) {

                                transactionData.setAuthorisationCode(XmlMessageParser.getNodeText(nodoHijo));

                            } else if (nodoHijo.getNodeName().equalsIgnoreCase("DS_MERCHANT_TRANSACTIONTYPE")) {

                                transactionData.setTransactionType(XmlMessageParser.getNodeText(nodoHijo));
                            }
                        }

                    } else {
                        // Solo pueden existir en este hijo un nodo DATOSENTRADA por lo tanto deberia de ser el unico
                        // nodo hijo existente. Si no es asi habria un error de formato
                        DebugLog.logLong(logTag, "Unexpected structure in XML - No encountered:OPERACION");
                    }

                } else if (nodosPadre.item(i).getNodeName().equalsIgnoreCase("CODIGO")) {

                    responseCode = XmlMessageParser.getNodeText(nodosPadre.item(i));

                        // PAY022 maps to result code 2002. "0" leaves the result code and message
                        // untouched. SIS0057 maps to 57, and any other code maps to 1021 with the
                        // raw code as the message.
                        if ("PAY022".equals(responseCode)){
                            // No sesion (Session expired)
                            setResultCode(2002);
                            setMessage("No sesion: " + responseCode);

                        } else if (!responseCode.equals("0")) {

                            // Ha habido error en la operación

                            if (responseCode.equals("SIS0057")
                                    ){
                                // El importe a devolver supera el permitido
                                setResultCode(57);
                                setMessage("El importe a devolver supera el permitido");
                            } else {
                                setResultCode(1021);
                                setMessage(responseCode + "");
                            }
                        }

                } else if (nodosPadre.item(i).getNodeName().equalsIgnoreCase("OPERACION")) {
                    // Esto muestra el nodo de operacion que contiene los datos de la operacion

                    NodeList nodosHijo = nodosPadre.item(i).getChildNodes();
                    for (int x = 0; x < nodosHijo.getLength(); x++) {

                        Node nodoHijo = nodosHijo.item(x);
                        if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Amount")) {

                            // Same rule as the DATOSENTRADA amount: hundredths, so "500" gives
                            // 5.0.
                            double amount = Double.valueOf(XmlMessageParser.getNodeText(nodoHijo)).doubleValue() / 100;
                            transactionData.setAmount(amount);


                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Currency")) {


                            transactionData.setCurrency(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Order")) {

                            transactionData.setOrder(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_MerchantCode")) {


                            transactionData.setMerchantCode(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Signature")) {


                            signature = XmlMessageParser.getNodeText(nodoHijo);

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Terminal")) {


                            transactionData.setTerminal(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Response")) {

                            transactionData.setResponse(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_AuthorisationCode")) {


                            transactionData.setAuthorisationCode(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_TransactionType")) {

                            transactionData.setTransactionType(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_SecurePayment")) {

                            transactionData.setSecurePayment(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Language")) {

                            transactionData.setLanguage(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_MerchantData")) {

                            transactionData.setMerchantData(XmlMessageParser.getNodeText(nodoHijo));

                        } else if (nodoHijo.getNodeName().equalsIgnoreCase("Ds_Card_Country")) {

                            transactionData.setCardCountry(XmlMessageParser.getNodeText(nodoHijo));
                        }
                    }
                }
            }
        } catch (Exception e) {

            // Any exception ends parsing at that point. Values already copied into
            // transactionData, signature and responseCode are kept, the remaining fields stay at
            // their defaults, and only a log entry records the failure; no result code is set
            // here.
            DebugLog.logLong(logTag, "Exception in parse response: " + e.getLocalizedMessage());
        }
    }

    /**
     * Read from parcel constructor, necessary for parcelable implementation
     */
    protected RedCLSVirtualPaymentResponse(Parcel original) {

        // Must read in the order writeToParcel writes: the superclass fields first, then
        // transactionData, then signature, then responseCode.
        super(original);
        transactionData = original.readParcelable(RedCLSVirtualTransactionData.class.getClassLoader());
        signature = original.readString();
        responseCode = original.readString();
    }

    /**
     * This constructor build an error response.
     */
    protected RedCLSVirtualPaymentResponse(ProcessingException exception) {

        // transactionData stays null, so getTransactionData returns null for error responses.
        super(exception);
    }

    /**
     * Get method for responseCode
     * @return the response code or null
     */
    public final String getResponseCode() {

        return responseCode;
    }

    /**
     * Method on implementation of this interface.
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get method for transactionData
     * @return the transaction data or null
     */
    public final RedCLSVirtualTransactionData getTransactionData() {

        return transactionData;
    }

    /**
     * Parcelable interface method
     * @param out output parcel
     * @param flags write flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The superclass is written first, mirroring the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeParcelable(transactionData, flags);
        out.writeString(signature);
        out.writeString(responseCode);
    }

    /**
     * Parcelable Creator implementation
     */
    public static final Creator<RedCLSVirtualPaymentResponse> CREATOR = new VirtualPaymentResponseCreator();
}
