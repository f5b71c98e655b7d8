package es.lorlavan.paysys.support;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlMessageParser {

    /**
     * Parsea un mensaje XML
     *
     * @param cadena La cadena de entrada
     * @return El texto de los elementos distintos de Firma
     */
    public static String parseMessage(String cadena) {

        // Returns null on any parse error, and an empty string when nothing was collected.
        String s = null;
        SignatureTextHandler manejador = null;
        manejador = new SignatureTextHandler();

        // Obtenemos un ParserSAX
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {

            // Both getBytes and the reader below use the platform default charset, so the encoding
            // matches the decoding.
            ByteArrayInputStream inStream = new ByteArrayInputStream(cadena.getBytes());

            // Obtenemos la fuente de entrada
            InputStreamReader inStreamReader = new InputStreamReader(inStream);
            InputSource xmlInputSource = new InputSource(inStreamReader);
            SAXParser sp = spf.newSAXParser();

            // Parsea la cadena con el manejador
            sp.parse(xmlInputSource, manejador);

        } catch (ParserConfigurationException e) {
            DebugLog.logLong("redCLSMSGParser", "Error: ParserConfigurationException");
            return s;
        } catch (SAXException e) {
            DebugLog.logLong("redCLSMSGParser", "Error: SAXException");
            e.printStackTrace();
            return s;
        } catch (IOException e) {
            DebugLog.logLong("redCLSMSGParser", "Error: IOException");
            return s;
        }

        // Devolvemos el texto recogido
        s = manejador.getText();
        return s;
    }

    /**
     * @param cadena entrada
     * @param child Nombre del elemento cuyo texto se recoge
     * @return Cadena de salida con el texto del elemento.
     */
    public static String parseMessageField(String cadena, String child) {

        // Returns null on a parse error and an empty string when no element is named child. When
        // several elements match, their texts are joined.
        String s = null;
        ElementTextHandler manejador = new ElementTextHandler(child);

        // Obtenemos un ParserSAX
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {

            ByteArrayInputStream inStream = new ByteArrayInputStream(cadena.getBytes());

            // Obtenemos la fuente de entrada
            InputStreamReader inStreamReader = new InputStreamReader(inStream);
            InputSource xmlInputSource = new InputSource(inStreamReader);
            SAXParser sp = spf.newSAXParser();

            // Parsea la cadena con el manejador
            sp.parse(xmlInputSource, manejador);

        } catch (ParserConfigurationException e) {
            DebugLog.logLong("redCLSMSGParser", "Error: ParserConfigurationException");
            return s;
        } catch (SAXException e) {
            DebugLog.logLong("redCLSMSGParser", "Error: SAXException");
            e.printStackTrace();
            return s;
        } catch (IOException e) {
            DebugLog.logLong("redCLSMSGParser", "Error: IOException");
            return s;
        }

        // Devolvemos el texto recogido
        s = manejador.getText();
        return s;
    }

    /**
     * Devuelve la cadena de texto correspondiente a un nodo XML
     *
     * @param node El nodo XML
     * @return La cadena correspondiente
     */
    public static String getNodeText(Node node) {
        // Only the first child is read. A node with no children, or whose first child is an
        // element, gives null.
        if ((node.getFirstChild() != null) && (node.getFirstChild().getNodeValue() != null)) {
            return node.getFirstChild().getNodeValue();
        } else {
            return null;
        }
    }

    /**
     * This method extracts the content of a known return element of a SOAP response
     *
     * @param response The SOAP response
     * @return The content of the first known return element found, or the response unchanged
     */
    public static String extractPayload(String response) {
        //BEGIN the analysis of the answer.
        int firstIndex = response.indexOf("<trataComunicacionContableReturn>");

        // The tags are tried in a fixed order and only the first one found is unwrapped. If none
        // matches, the input is returned unchanged.
        if (firstIndex != -1) {
            int lastIndex = response.indexOf("</trataComunicacionContableReturn>");
            // The offset is the length of the opening tag: 33 for
            // "<trataComunicacionContableReturn>". Each later branch uses its own tag length (29,
            // 26 and so on). The closing tag must be present, or substring throws.
            response = response.substring(firstIndex + 33, lastIndex);
        } else {
            firstIndex = response.indexOf("<trataPeticionConsultaReturn>");

            if (firstIndex != -1) {
                int lastIndex = response.indexOf("</trataPeticionConsultaReturn>");
                response = response.substring(firstIndex + 29, lastIndex);
            } else {
                firstIndex = response.indexOf("<p231:trataPeticionReturn>");

                if (firstIndex != -1) {
                    int lastIndex = response.indexOf("</p231:trataPeticionReturn>");
                    response = response.substring(firstIndex + 26, lastIndex);
                } else {
                    // From here on, the opening tags include a namespace declaration. They must
                    // match it character for character, because the offsets count those
                    // characters.
                    firstIndex = response.indexOf("<p118:validaConfiguracionPinPadReturn xmlns:p118=\"http://webservices.tpvpc.sermepa.es\">");

                    if (firstIndex != -1) {
                        int lastIndex = response.indexOf("</p118:validaConfiguracionPinPadReturn>");
                        response = response.substring(firstIndex + 87, lastIndex);
                    } else {
                        firstIndex = response.indexOf("<p118:trataOperacionPinPadReturn xmlns:p118=\"http://webservices.tpvpc.sermepa.es\">");

                        if (firstIndex != -1) {
                            int lastIndex = response.indexOf("</p118:trataOperacionPinPadReturn>");
                            response = response.substring(firstIndex + 82, lastIndex);
                        } else {
                            firstIndex = response.indexOf("<p711:enviarFirmaResponse xmlns:p711=\"http://firma.webservices.firma.sermepa.es\">");

                            if (firstIndex != -1) {
                                int lastIndex = response.indexOf("</p711:enviarFirmaResponse>");
                                response = response.substring(firstIndex + 81, lastIndex);
                            }
                        }
                    }
                }
            }
        }

        return response;
    }
}
