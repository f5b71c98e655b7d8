/*
 * Turns the XML reply to a totals query into a date, a currency, a currency format, four
 * RedCLSTotalsGroup categories, and net and discount totals, and passes the result through Android
 * Parcels. The String constructor parses the raw response held by the parent. When the root's only
 * child is resultadoConsultaTotales, it reads the Totales elements, using parseGroup for each
 * category. When that child is Error, it sets the parent's result code and message instead.
 * Anything else, or any exception, is only logged and leaves the defaults: null strings and
 * groups, and totals of -1.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * summary of the terminal operations
 */
public class RedCLSTotalsQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Tag for DebugLog output, taken from the runtime class name.
     */
    private String logTag = getClass().getName();

    private String date = null;
    private String currency = null;
    private String currencyFormat = null;
    private RedCLSTotalsGroup authorizations = null;
    private RedCLSTotalsGroup refunds = null;
    private RedCLSTotalsGroup preAuthorizations = null;
    private RedCLSTotalsGroup confirmations = null;
    /**
     * A total of -1 means it was absent from the reply or its parse failed before it was reached.
     */
    private double totalNet = -1;
    private double totalDiscount = -1;

    protected RedCLSTotalsQueryResponse() {
    }

    protected RedCLSTotalsQueryResponse(ProcessingException pe) {
        super(pe);
    }

    protected RedCLSTotalsQueryResponse(String info) {
        super(info);
        Document document = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // No DOCTYPE, so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }

        try {

            DocumentBuilder builder = factory.newDocumentBuilder();
            // Any exception from here on, including a NumberFormatException from a numeric field,
            // ends parsing; fields already set keep their values, and the rest stay at their
            // defaults.
            document = builder.parse(new ByteArrayInputStream(this.getRawResponse().getBytes()));

            Element rootNode = document.getDocumentElement();
            // getChildNodes includes whitespace text nodes, so both branches below only match when
            // the root holds exactly one node.
            NodeList recepcionRespuesta = rootNode.getChildNodes();

            // Apuntamos al nodo de resultadoConsultaTotales
            if ((recepcionRespuesta.getLength() == 1) && (recepcionRespuesta.item(0).getNodeName().equalsIgnoreCase("resultadoConsultaTotales"))) {
                NodeList resultadoConsultaTotales = recepcionRespuesta.item(0).getChildNodes();
                // Each Totales child is read in turn, so when there are several Totales elements,
                // the last one's values win for every field they contain.
                for (int i = 0; i < resultadoConsultaTotales.getLength(); i++) {
                    if (resultadoConsultaTotales.item(i).getNodeName().equalsIgnoreCase("Totales")) {
                        NodeList data = resultadoConsultaTotales.item(i).getChildNodes();
                        for (int j = 0; j < data.getLength(); j++) {
                            Node tmp = data.item(j);
                            if (tmp.getNodeName().equalsIgnoreCase("fecha")) {
                                this.date = XmlMessageParser.getNodeText(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("moneda")) {
                                this.currency = XmlMessageParser.getNodeText(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("formato_moneda")) {
                                this.currencyFormat = XmlMessageParser.getNodeText(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("Autorizaciones")) {
                                this.authorizations = parseGroup(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("Devoluciones")) {
                                this.refunds = parseGroup(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("PreAutorizaciones")) {
                                this.preAuthorizations = parseGroup(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("Confirmaciones")) {
                                this.confirmations = parseGroup(tmp);
                            } else if (tmp.getNodeName().equalsIgnoreCase("total_neto")) {
                                // Double.parseDouble turns text like "125.40" into 125.4; empty or
                                // non-numeric text throws and stops the remaining parsing.
                                this.totalNet = Double.parseDouble(XmlMessageParser.getNodeText(tmp));
                            } else if (tmp.getNodeName().equalsIgnoreCase("total_dto")) {
                                this.totalDiscount = Double.parseDouble(XmlMessageParser.getNodeText(tmp));
                            }
                        }
                    }
                }

            } else if ((recepcionRespuesta.getLength() == 1) && (recepcionRespuesta.item(0).getNodeName().equalsIgnoreCase("Error"))) {   //Controlamos los posibles errores devueltos por el servidor
                NodeList error = recepcionRespuesta.item(0).getChildNodes();
                // Empty defaults make absent error children appear in the message as empty text
                // rather than the word null.
                String code = "", message = "", description = "";
                for (int i = 0; i < error.getLength(); i++) {
                    Node tmp = error.item(i);
                    if (tmp.getNodeName().equalsIgnoreCase("codigo")) {
                        code = XmlMessageParser.getNodeText(tmp);
                    } else if (tmp.getNodeName().equalsIgnoreCase("mensaje")) {
                        message = XmlMessageParser.getNodeText(tmp);
                    } else if (tmp.getNodeName().equalsIgnoreCase("descripcion")) {
                        description = XmlMessageParser.getNodeText(tmp);
                    }
                }
                // PAY022 maps to result code 2002; every other code, including a missing codigo,
                // maps to 1021.
                if ("PAY022".equals(code)) {
                    this.setResultCode(2002);
                } else {
                    this.setResultCode(1021);
                }
                // For example, codigo PAY010, mensaje X and no descripcion produce the message
                // "PAY010 : X : ".
                this.setMessage(code + " : " + message + " : " + description);

            } else {
                DebugLog.logLong(logTag, "Unexpected structure in XML - No encountered:resultadoConsultaTotales");
            }

        } catch (Exception e) {
            DebugLog.logLong(logTag, "Exception in parse response: " + e.getLocalizedMessage());
        }

    }

    /**
     * transform the received XML node into a totals group
     *
     * @param tmp the node to transform
     * @return the obtained result group
     */
    private static RedCLSTotalsGroup parseGroup(Node tmp) {

        // Each call builds a fresh group, so any field whose child is absent keeps -1; unknown
        // children are ignored, and a repeated child overwrites the earlier value.
        RedCLSTotalsGroup tg = new RedCLSTotalsGroup();

        NodeList data = tmp.getChildNodes();
        for (int i = 0; i < data.getLength(); i++) {
            // The parameter is reused as the loop cursor; the child list was already taken from
            // the original node, so the iteration is unaffected.
            tmp = data.item(i);
            if (tmp.getNodeName().equalsIgnoreCase("autorizadas")) {
                // The setters parse the text, so a non-numeric count or amount throws out of
                // parseGroup into the constructor's catch, and the group being built is never
                // assigned.
                tg.setAuthorizedCount(XmlMessageParser.getNodeText(tmp));
            } else if (tmp.getNodeName().equalsIgnoreCase("denegadas")) {
                tg.setDeniedCount(XmlMessageParser.getNodeText(tmp));
            } else if (tmp.getNodeName().equalsIgnoreCase("importe_autorizadas")) {
                tg.setAuthorizedAmount(XmlMessageParser.getNodeText(tmp));
            } else if (tmp.getNodeName().equalsIgnoreCase("dto_autorizadas")) {
                tg.setAuthorizedDiscount(XmlMessageParser.getNodeText(tmp));
            }
        }

        return (tg);

    }

    /**
     * Totals query date
     *
     * @return the date of the totals query
     */
    public final String getDate() {
        return date;
    }

    public int describeContents() {
        return 0;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getCurrencyFormat() {
        return currencyFormat;
    }

    public final RedCLSTotalsGroup getAuthorizations() {
        return authorizations;
    }

    public final RedCLSTotalsGroup getRefunds() {
        return refunds;
    }

    public final RedCLSTotalsGroup getPreAuthorizations() {
        return preAuthorizations;
    }

    public final RedCLSTotalsGroup getConfirmations() {
        return confirmations;
    }

    public final double getTotalNet() {
        return totalNet;
    }

    public final double getTotalDiscount() {
        return totalDiscount;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first because the Parcel constructor calls super(in) before reading
        // these values, so the order must match.
        super.writeToParcel(dest, flags);

        dest.writeString(date);
        dest.writeString(currency);
        dest.writeString(currencyFormat);
        // Groups that were absent from the reply are null; writeParcelable records the null, and
        // readParcelable returns null for it.
        dest.writeParcelable(authorizations, flags);
        dest.writeParcelable(refunds, flags);
        dest.writeParcelable(preAuthorizations, flags);
        dest.writeParcelable(confirmations, flags);
        dest.writeDouble(totalNet);
        dest.writeDouble(totalDiscount);

    }

    protected RedCLSTotalsQueryResponse(Parcel in) {

        super(in);

        date = in.readString();
        currency = in.readString();
        currencyFormat = in.readString();
        // RedCLSTotalsGroup's class loader lets readParcelable find that type's CREATOR.
        authorizations = (RedCLSTotalsGroup) in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        refunds = (RedCLSTotalsGroup) in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        preAuthorizations = (RedCLSTotalsGroup) in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        confirmations = (RedCLSTotalsGroup) in.readParcelable(RedCLSTotalsGroup.class.getClassLoader());
        totalNet = in.readDouble();
        // The last read must match the last write, totalDiscount, or later data in the Parcel
        // would be misread.
        totalDiscount = in.readDouble();

    }

    public static final Parcelable.Creator<RedCLSTotalsQueryResponse> CREATOR = new Parcelable.Creator<RedCLSTotalsQueryResponse>() {

        public final RedCLSTotalsQueryResponse[] newArray(int size) {
            return new RedCLSTotalsQueryResponse[size];
        }

        public final RedCLSTotalsQueryResponse createFromParcel(Parcel in) {
            return new RedCLSTotalsQueryResponse(in);
        }
    };
}
