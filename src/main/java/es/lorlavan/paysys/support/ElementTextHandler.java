/*
 * SAX handler that gathers the character data of elements whose qualified name matches
 * elementName, ignoring case. startElement turns collecting on for a match and off for any other
 * element, and endElement turns it off at a matching close tag. characters appends only while
 * collecting is on, so text from every matching element is concatenated into one string.
 */
package es.lorlavan.paysys.support;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

final class ElementTextHandler extends DefaultHandler {

    // Atributos
    String text;
    String elementName;
    boolean collecting;

    /**
     * Constructor.
     */
    public ElementTextHandler(String elementName) {
        super();
        text = "";
        this.elementName = elementName;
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
        // Every external entity resolves to empty text, so parsing reads nothing from outside the
        // given input.
        return new InputSource(new StringReader(""));
    }

    //
    // Implementación de ContentHandler
    //

    @Override
    public final void characters(char[] ch, int comienzo, int longitud) {
        if (collecting) {
            // Recoger el texto hasta un </elementName>
            String car = new String(ch, comienzo, longitud);
            // A parser may deliver one element's text in several chunks, so each chunk is
            // appended.
            text += car;
        }
    }

    @Override
    public final void endElement(String uri, String nombre, String nombreC) {
        if (nombreC.equalsIgnoreCase(this.elementName)) {
            collecting = false;
        }
    }

    @Override
    // No necesitamos ninguna instrucción de procesado en especial.
    public final void processingInstruction(String target, String data){}

    @Override
    public final void startElement(String uri, String nombre, String nombreC, Attributes atts) {

        // An element nested inside a match turns collecting off, and it stays off until another
        // match opens, so text after such a child is not gathered.
        if (nombreC.equalsIgnoreCase(this.elementName)) {
            collecting = true;
        } else {
            collecting = false;
        }
    }
}
