package es.lorlavan.paysys.support;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects text from all elements except those named Firma, compared by qualified name ignoring
 * case.
 */
final class SignatureTextHandler extends DefaultHandler {

    // Atributos
    String text;
    boolean collecting;

    /**
     * Constructor.
     */
    public SignatureTextHandler() {
        super();
        text = "";
    }

    /**
     * @return El texto recogido
     */
    public final String getText() {
        return text;
    }

    // Las entidades externas se sustituyen por contenido vacío
    @Override
    public final InputSource resolveEntity(String publicId, String systemId) {
        // External entities resolve to empty content, so nothing is fetched.
        return new InputSource(new StringReader(""));
    }

    //
    // Implementación de ContentHandler
    //

    @Override
    public final void characters(char[] ch, int comienzo, int longitud) {
        if (collecting) {
            // Recoger el texto de los elementos distintos de Firma
            String car = new String(ch, comienzo, longitud);
            text += car;
        }
    }

    /**
     * End tags change nothing. Collection switches only at start tags, so text after a closing
     * Firma stays excluded until the next element opens.
     */
    @Override
    public final void endElement(String uri, String nombre, String nombreC) {}

    @Override
    // No necesitamos ninguna instrucción de procesado en especial.
    public final void processingInstruction(String target, String data){
    }

    @Override
    public final void startElement(String uri, String nombre, String nombreC, Attributes atts) {

        if (!nombreC.equalsIgnoreCase("Firma")) {
            collecting = true;
        } else {
            collecting = false;
        }
    }
}
