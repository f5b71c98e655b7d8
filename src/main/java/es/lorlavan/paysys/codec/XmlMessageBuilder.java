/*
 * Converts fixed-layout byte responses into flat XML text. Each public parse method walks one
 * message layout with its own ConnectionState, whose attempts and maxAttempts hold the inclusive
 * start and end index of the current field. For each field it appends a tag name to campos and the
 * text ByteFieldReader.readField returns for that span to datos, then calls advance with the width
 * of the following field. Length-prefixed fields re-read their own text, parse it as a decimal
 * integer and pass it to advance. Optional trailing data is read only when hasMore finds the next
 * span inside the array, and buildXml serializes the two parallel lists under a mensaje root.
 */
package es.lorlavan.paysys.codec;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import es.lorlavan.paysys.support.DebugLog;

/**
 * Holds only static methods and keeps no instance state, so every call works on its own lists and
 * its own ConnectionState.
 */
class XmlMessageBuilder {

    /**
     * Pairs campos and datos by index: entry i of campos becomes a child element of mensaje whose
     * text is entry i of datos, written in list order, so the two lists must grow in step. Returns
     * the serialized document as a String, or null when the sizes differ or the serializer throws.
     */
    protected static String buildXml(ArrayList<String> campos, ArrayList<String> datos) {
        // Stays null unless serialization reaches the end; this is how both the size-mismatch
        // branch and each catch block report failure to the caller.
        String xmlResult = null;
        XmlSerializer serializador = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        // A size mismatch would leave a tag without text or text without a tag, so the method logs
        // and returns no XML at all rather than a partial document.
        if (campos.size() != datos.size()) {
            DebugLog.logLong("redCLSMSGTratamientoResuesta",
                    "(GeneracionXML)Error:Identificadores y datos no tienen la misma longitud");
            xmlResult = null;
        } else {
            try {
                // The serializer writes into the StringWriter, whose contents are read only after
                // endDocument has completed.
                serializador.setOutput(writer);

                // Declares UTF-8 and standalone in the XML declaration; because output goes to a
                // StringWriter, the result is a sequence of characters, not encoded bytes.
                serializador.startDocument("UTF-8", true);
                serializador.startTag("", "mensaje");

                // Tag names may repeat, and each pair is written as its own element, so repeated
                // names appear as sibling elements in list order.
                for (int i = 0; i < campos.size(); ++i) {
                    serializador.startTag("", "" + campos.get(i));
                    // The serializer escapes markup characters in the text, so field contents
                    // cannot break the element structure.
                    serializador.text(datos.get(i));
                    serializador.endTag("", "" + campos.get(i));
                }

                // Closing the root and ending the document must follow the loop; endDocument
                // closes any open tags and flushes output, and only then is the writer read.
                serializador.endTag("", "mensaje");
                serializador.endDocument();
                xmlResult = writer.toString();

            } catch (IllegalArgumentException e) {
                DebugLog.logLong("redCLSMSGTratamientoRespuesta",
                        "Error: (IllegalArgumentException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
            } catch (IllegalStateException e) {
                DebugLog.logLong("redCLSMSGTratamientoRespuesta",
                        "Error: (IllegalStateException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
            } catch (IOException e) {
                DebugLog.logLong("redCLSMSGTratamientoRespuesta",
                        "Error: (IOException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
            }
        }

        // Every failure path returns null, so callers must check for it before using the text.
        return xmlResult;
    }

    /**
     * Reads id, then a 4-byte longitud, 1-byte flagcontrol, ultimointentochip, tarjetacaducada and
     * contactless, a 2-byte lbin, bin of lbin bytes, 3-byte codigoservicio, 1-byte cifrado and
     * idclave, 4-byte lpista1, pista1, 4-byte lpista2, pista2 and a 6-byte numerocifrado. It then
     * reads an optional bloquepincifrado and zonaclavepin pair and an optional proprietary
     * trailer.
     */
    public static String parseMessage10(byte[] resultado)
    {
        ArrayList<String> campos =  new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        // A new ConnectionState per call keeps the read window local to this message, so nothing
        // carries over between parses.
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // The value passed to advance is the width of the field read next, not of the one just
        // read: here 4 is the width of longitud. Example: if id ended at index 3, longitud spans
        // 4..7.
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("flagcontrol");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("ultimointentochip");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("tarjetacaducada");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("contactless");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("lbin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // The lbin text is read a second time, parsed as a decimal integer and used as the width
        // of bin, so text "05" makes bin five bytes; non-numeric text throws NumberFormatException
        // out of this method.
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("bin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("codigoservicio");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("cifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("idclave");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lpista1");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // Same length-prefix pattern: lpista1 gives the width of pista1, and lpista2 below gives
        // the width of pista2.
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("pista1");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lpista2");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("pista2");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // 6 is the width of numerocifrado, the last field read before the optional PIN pair.
        advance(state, 6);

        campos.add("numerocifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // The PIN fields are read only if the array extends more than 16 bytes past the end of
        // numerocifrado, which places the whole 16-byte bloquepincifrado inside it. Example:
        // numerocifrado ending at index 40 needs a length above 56, so that index 56, the last of
        // the span 41..56, exists.
        if (resultado.length > state.maxAttempts + 16) {

            advance(state, 16);

            campos.add("bloquepincifrado");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            // 2 is the width of zonaclavepin.
            advance(state, 2);

            campos.add("zonaclavepin");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }

        // Moves onto a 1-byte field that is never read or tagged, whether or not the PIN pair was
        // present.
        advance(state, 1);

        // The 2-byte span after that skipped byte is where ldatospropietarios is read if the check
        // below passes.
        advance(state, 2);

        // The trailer is taken only if the 2-byte length span does not end on the last byte and
        // lies wholly inside the array. Example: with length 30 and that span at 28..29,
        // maxAttempts + 1 equals 30, so nothing is read; at 20..21 both tests pass.
        if (((state.maxAttempts +1) != resultado.length)
                && (hasMore(resultado, state))) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            try
            {
                // Only this parse of ldatospropietarios is guarded: on non-numeric text the stack
                // trace is printed, datospropietarios is never added, and the XML still carries
                // ldatospropietarios.
                advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

                campos.add("datospropietarios");
                datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

                // pend counts the bytes after datospropietarios up to the end of the array: length
                // 60 with datospropietarios ending at index 54 gives 60 − 54 − 1 = 5, the span
                // 55..59.
                int pend = resultado.length - state.maxAttempts - 1;
                advance(state, pend);
            }
            catch(NumberFormatException e){
                e.printStackTrace();
            }

        }

        // Returns the XML text, or null when buildXml fails.
        return buildXml(campos, datos);
    }

    // The next field starts right after the current one and ends "value" bytes later.
    protected static void advance(ConnectionState state, Integer value) {
        // Both bounds are inclusive, so the next field's width equals value. Example: a field
        // ending at index 7 followed by advance(state, 4) gives attempts 8 and maxAttempts 11, the
        // four bytes 8..11; a value of 0 leaves maxAttempts one below attempts, an empty span.
        state.attempts = state.maxAttempts + 1;
        state.maxAttempts = state.maxAttempts + value;
    }

    /**
     * True only when both ends of the current span are below message.length, so the whole field
     * lies within the array. Example: with length 30, span 28..29 passes, while 29..30 fails
     * because index 30 is past the end.
     */
    protected static boolean hasMore(byte[] message, ConnectionState state) {
        return state.attempts < message.length
                && state.maxAttempts < message.length;
    }

    /**
     * Layout: id, 4-byte longitud, 4-byte tipoinformacion, 4-byte longitudfirma, firma of
     * longitudfirma bytes, a skipped 1-byte field, then an optional 2-byte ldatospropietarios and
     * datospropietarios of that width. Non-numeric length text throws NumberFormatException to the
     * caller.
     */
    public static String parseSignedInfo(byte[] mensaje) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("tipoinformacion");
        datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitudfirma");
        datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts)));

        campos.add("firma");
        datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));

        // Skips one unread byte after firma, then positions the window on the 2-byte length of the
        // optional trailer.
        advance(state, 1);
        advance(state, 2);

        // hasMore alone decides here, so the trailer is read whenever its 2-byte length span fits
        // in the array.
        if (hasMore(mensaje, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(mensaje, state.attempts, state.maxAttempts));

            // lendp counts the bytes remaining after datospropietarios, computed the same way as
            // pend in parseMessage10.
            int lendp = mensaje.length - state.maxAttempts - 1;
            advance(state, lendp);
        }

        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 2-byte lbin, bin, 3-byte codigoservicio, 1-byte cifrado and
     * idclave, 4-byte lpeta, peta of lpeta bytes, 4-byte estado and 30-byte codigosaccion. There
     * is no optional trailer, so bytes after codigosaccion are ignored.
     */
    public static String parsePetaMessage(byte[] resultado) {

        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("lbin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("bin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("codigoservicio");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("cifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("idclave");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lpeta");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // lpeta's parsed value sizes peta, the same pattern as lbin before it.
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("peta");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("estado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // 30 sets the width of codigosaccion, the last field this parser reads.
        advance(state, 30);

        campos.add("codigosaccion");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        return buildXml(campos, datos);
    }

    /**
     * First scans the message as text for a type marker. It then reads id, 4-byte longitud, 2-byte
     * lbin, bin, 1-byte cifradopistas and idclave, 4-byte lrespa, respa, 4-byte estado, 30-byte
     * codigosaccion and 6-byte numerocifrado, followed by an optional signature block and an
     * optional proprietary trailer.
     */
    public static String parseRespuestaPistas(byte[] resultado) {

        int i = 0;
        int tipo = 0;

        // new String(byte[]) decodes with the platform default charset; the marker search works on
        // these characters, apart from the byte positions the fields use.
        String respuesta = new String(resultado);
        // Stops at the first '@', or at the string length when there is none, which makes the
        // check below fail and keeps tipo at 0.
        while ((i < respuesta.length()) && (respuesta.charAt(i) != '@')) {
            i++;
        }
        // The four digits after '@' tell whether the signature fields are present
        if (i < (respuesta.length() - 5))
        {
            // Example: the text "AB@0002XY" has '@' at index 2, 2 is below 9 − 5, and substring(3,
            // 7) is "0002", which parses to 2 and sets tipo to 1; "0001" leaves tipo at 0.
            // Non-digit characters in that span throw NumberFormatException out of the method.
            if (Integer.parseInt(respuesta.substring(i + 1, i + 5)) == 2) {
                tipo = 1;
            }
        }

        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("lbin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("bin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // bin is followed directly by a 1-byte cifradopistas, with no codigoservicio between them
        // as in the Alt variant.
        advance(state, 1);

        campos.add("cifradopistas");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("idclave");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lrespa");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // lrespa's parsed value is the width of respa.
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("respa");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("estado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 30);

        campos.add("codigosaccion");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 6);

        campos.add("numerocifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        // With tipo 1, one byte after numerocifrado is skipped, then a 4-byte tipoinformacion, a
        // 4-byte longitudfirma and firma of that width are read, the same shape as the tail of
        // parseSignedInfo.
        if (tipo == 1) {
            advance(state, 1);
            advance(state, 4);

            campos.add("tipoinformacion");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, 4);

            campos.add("longitudfirma");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("firma");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }

        // The trailer is tried only if the last field read, numerocifrado or firma, does not end
        // on the final byte. Example: with length 80 and that field ending at index 79, nothing
        // more is read.
        if ((state.maxAttempts + 1) != resultado.length) {
            // Skips one unread byte, then moves to the 2-byte trailer length, which hasMore must
            // find inside the array.
            advance(state, 1);
            advance(state, 2);

            if (hasMore(resultado, state)) {

                campos.add("ldatospropietarios");
                datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
                advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

                campos.add("datospropietarios");
                datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

                int lendp = resultado.length - state.maxAttempts - 1;
                advance(state, lendp);
            }
        }

        return buildXml(campos, datos);
    }

    /**
     * Uses the same marker scan and field sequence as parseRespuestaPistas, except that a 3-byte
     * codigoservicio sits between bin and cifradopistas and the trailer is guarded by hasMore
     * alone, without the end-of-array check.
     */
    public static String parseRespuestaPistasAlt(byte[] resultado) {

        int i = 0;
        int tipo = 0;

        String respuesta = new String(resultado);
        while ((i < respuesta.length()) && (respuesta.charAt(i) != '@')) {
            i++;
        }
        // The four digits after '@' tell whether the signature fields are present
        if (i < (respuesta.length() - 5))
        {
            if (Integer.parseInt(respuesta.substring(i + 1, i + 5)) == 2) {
                tipo = 1;
            }
        }

        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("lbin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("bin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // 3 is the width of codigoservicio, the field that parseRespuestaPistas does not read.
        advance(state, 3);

        campos.add("codigoservicio");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("cifradopistas");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("idclave");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lrespa");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("respa");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("estado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 30);

        campos.add("codigosaccion");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 6);

        campos.add("numerocifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        // tipo comes from the '@' marker scan above; only the value 2 after the marker enables the
        // signature fields.
        if (tipo == 1) {
            advance(state, 1);
            advance(state, 4);

            campos.add("tipoinformacion");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, 4);

            campos.add("longitudfirma");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("firma");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }

        // These two advances run whether or not a trailer follows; when the message ends at
        // numerocifrado or firma, hasMore rejects the span past the end.
        advance(state, 1);
        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            int lendp = resultado.length - state.maxAttempts - 1;
            advance(state, lendp);
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 1-byte flagcontrol and ultimointentochip, 4-byte lnumt,
     * numerotarjeta of lnumt bytes, 4-byte caducidad, 5-byte cvc2cvv2, a skipped byte and an
     * optional trailer with a 2-byte length.
     */
    public static String parseCardData(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("flagcontrol");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("ultimointentochip");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lnumt");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // lnumt's parsed value is the width of numerotarjeta.
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("numerotarjeta");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("caducidad");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 5);

        campos.add("cvc2cvv2");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            // A non-numeric ldatospropietarios here throws NumberFormatException out of the
            // method, unlike the guarded parse in parseMessage10.
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            int lendp = resultado.length - state.maxAttempts - 1;
            advance(state, lendp);
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 1-byte flagcontrol, chip, caducada and contactless, 2-byte
     * lbin, bin, 3-byte codigoservicio, 1-byte cifrado and idclave, 4-byte lpista2, pista2, 6-byte
     * numeroaleatoriocifrado, a skipped byte and an optional trailer. The opening fields have the
     * same widths as in parseMessage10 under other tag names, but there is no pista1 and no PIN
     * pair.
     */
    public static String parseCardPista(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("flagcontrol");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("chip");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("caducada");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("contactless");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("lbin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("bin");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("codigoservicio");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("cifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("idclave");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("lpista2");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        // lpista2's parsed value sizes pista2.
        advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

        campos.add("pista2");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 6);

        campos.add("numeroaleatoriocifrado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        // Moves past the skipped byte onto the 2-byte trailer length.
        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            int lendp = resultado.length - state.maxAttempts - 1;
            advance(state, lendp);
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 4-byte estadolectura, a skipped byte and an optional trailer;
     * datospropietarios is the last field, and no remaining-byte count follows it.
     */
    public static String parseReadStatus(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("estadolectura");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            // The parsed trailer length sizes datospropietarios; non-numeric text throws
            // NumberFormatException to the caller.
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }


        return buildXml(campos, datos);
    }

    /**
     * Produces the same tags with the same widths as parseReadStatus.
     */
    public static String parseReadStatusAlt(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("estadolectura");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud and a 2-byte seleccionrealizada, with no trailer.
     */
    public static String parseSelection(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("seleccionrealizada");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        return buildXml(campos, datos);
    }

    /**
     * Uses fixed widths only, with no length prefixes: id, 4-byte longitud, 11-byte numserie,
     * 8-byte buffer, 3-byte clavepublica, clavepista and versionparam, 2-byte fabricante, modelo
     * and funcionalidades, 8-byte nombresoft, 4-byte versionsoft, and 2-byte versionpup, cajones
     * and numcajon. Bytes past numcajon are ignored.
     */
    public static String parseDeviceInfo(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 11);

        campos.add("numserie");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 8);

        campos.add("buffer");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("clavepublica");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("clavepista");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("versionparam");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("fabricante");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("modelo");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("funcionalidades");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 8);

        campos.add("nombresoft");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("versionsoft");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("versionpup");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("cajones");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("numcajon");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        return buildXml(campos, datos);
    }

    /**
     * Same shape as parseReadStatus, with estadoresposo in place of estadolectura: a 4-byte
     * status, a skipped byte and an optional trailer.
     */
    public static String parseIdleStatus(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("estadoresposo");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }


        return buildXml(campos, datos);
    }

    /**
     * Uses fixed widths only: id, 4-byte longitud, 3-byte indicadorproceso, 11-byte numeroserie,
     * 2-byte fabricante and cajon, 8-byte rn2 and 6-byte vcc, with no trailer.
     */
    public static String parseCajonData(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("indicadorproceso");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 11);

        campos.add("numeroserie");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("fabricante");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("cajon");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 8);

        campos.add("rn2");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 6);

        campos.add("vcc");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        return buildXml(campos, datos);
    }

    /**
     * Reads only id, a 4-byte longitud and a 3-byte indicadorproceso, the same opening as
     * parseCajonData.
     */
    public static String parseProcessStatus(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("indicadorproceso");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

        return buildXml(campos, datos);
    }

    /**
     * Same shape as parseReadStatus, with a 4-byte datosActualizados as the status field.
     */
    public static String parseUpdatedData(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("datosActualizados");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 1-byte estado, 8-byte buffer, 3-byte numBloque, 8-byte
     * programa, 4-byte vprograma, 2-byte fichero and totalficheros, a skipped byte and an optional
     * trailer.
     */
    public static String parseBlockProgram(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("estado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 8);

        campos.add("buffer");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("numBloque");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 8);

        campos.add("programa");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("vprograma");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("fichero");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("totalficheros");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            int lendp = resultado.length - state.maxAttempts - 1;
            advance(state, lendp);
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 2-byte estado, 8-byte programa, 4-byte vprograma, 3-byte
     * fichero, a skipped byte and an optional trailer.
     */
    public static String parseProgramFile(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 2);

        campos.add("estado");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 8);

        campos.add("programa");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("vprograma");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 3);

        campos.add("fichero");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            int lendp = resultado.length - state.maxAttempts - 1;
            advance(state, lendp);
        }


        return buildXml(campos, datos);
    }

    /**
     * Layout: id, 4-byte longitud, 1-byte confirmation, a skipped byte and an optional trailer
     * with a 2-byte length.
     */
    public static String parseConfirmation(byte[] resultado) {
        ArrayList<String> campos = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ConnectionState state = new ConnectionState();

        campos.add("id");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 4);

        campos.add("longitud");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        campos.add("confirmation");
        datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
        advance(state, 1);

        advance(state, 2);

        if (hasMore(resultado, state)) {

            campos.add("ldatospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));
            advance(state, Integer.parseInt(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts)));

            campos.add("datospropietarios");
            datos.add(ByteFieldReader.readField(resultado, state.attempts, state.maxAttempts));

            int lendp = resultado.length - state.maxAttempts - 1;
            advance(state, lendp);
        }


        return buildXml(campos, datos);
    }

}
