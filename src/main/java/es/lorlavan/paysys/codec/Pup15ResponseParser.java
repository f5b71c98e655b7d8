/*
 * Turns a pin pad reply into XML by reading its fields in a fixed order into two parallel lists,
 * names n and values v, and passing both to buildXml from XmlMessageBuilder. Each value is read
 * with ByteFieldReader.readField over the inclusive window cs.attempts to cs.maxAttempts of a
 * fresh ConnectionState. Between reads, advance is called with either a fixed count or a length
 * parsed from the message. The extended reply keeps the basic layout up to the action codes, with
 * some fields renamed, then adds an encryption number, an optional signature block and optional
 * trailing data.
 */
package es.lorlavan.paysys.codec;

import java.util.ArrayList;

final class Pup15ResponseParser extends XmlMessageBuilder {
	/**
	 * Lee los campos de la respuesta basica (longitud, contactless, bin,
	 * codigo de servicio, cifrado, id de clave, peta, estado y codigos de
	 * accion) y los devuelve como XML.
	 */

	public static String parseBasicResponse(byte[] msg) {

		// Each n.add is followed by exactly one v.add, so index i of n names index i of v.
		ArrayList<String> n = new ArrayList<String>();
		ArrayList<String> v = new ArrayList<String>();
		ConnectionState cs = new ConnectionState();

		// The first entry has an empty name, and its value comes from the starting window, before
		// any advance.
		n.add("");
		// A window running past the end of msg makes new String throw IndexOutOfBoundsException,
		// so a short message fails rather than giving empty fields.
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 4);

		n.add("longitud");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 1);

		// Contactless
		n.add("contactless");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 2);

		// lbin
		n.add("lbin");
		String lbin = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(lbin);
		// The length is read again and parsed here, and that number is what advance gets before
		// the variable-width bin. A non-numeric length throws NumberFormatException out of the
		// method.
		advance(cs, Integer.parseInt(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts)));
		n.add("bin");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 3);

		// Codigo Servicio
		n.add("codigoservicio");
		String codigoservicio = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(codigoservicio);
		advance(cs, 1);

		// usoCifradoPista
		n.add("cifrado");
		String usoCifrado = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(usoCifrado);
		advance(cs, 1);

		// id clave
		n.add("idclave");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 4);

		// lPETA
		n.add("lpeta");
		String lpeta = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(lpeta);
		// The parsed lpeta likewise comes before the variable-width peta.
		advance(cs, Integer.parseInt(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts)));

		// PETA
		n.add("peta");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 4);

		// Estado
		n.add("estado");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 30);

		// Codigo de accion
		n.add("codigosaccion");
		String codigosaccion = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		// In the basic reply the action codes are the last field, and no advance follows.
		v.add(codigosaccion);

		return buildXml(n, v);
	}

	/**
	 * Lee los campos de la respuesta extendida y los devuelve como XML. Si el
	 * mensaje contiene dos '@' incluye tambien el bloque de firma.
	 */

	public static String parseExtendedResponse(byte[] msg) {

		String msgSS = new String(msg);
		int count = 0;
		for (int i = 0; i < msgSS.length(); i++) {
			if (msgSS.charAt(i) == '@')
				count++;
		}
		// ass is true only for exactly two '@'. One or three leave the signature block unread.
		boolean ass = (count == 2);

		ArrayList<String> n = new ArrayList<String>();
		ArrayList<String> v = new ArrayList<String>();
		ConnectionState cs = new ConnectionState();

		n.add("");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 4);

		n.add("longitud");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 1);

		// Contactless
		n.add("contactless");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 2);

		// lbin
		n.add("lbin");
		String lbin = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(lbin);
		advance(cs, Integer.parseInt(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts)));
		n.add("bin");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 3);

		// Codigo Servicio
		n.add("codigoservicio");
		String codigoservicio = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(codigoservicio);

		advance(cs, 1);

		// usoCifradoPista
		n.add("cifradopistas");
		String usoCifrado = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(usoCifrado);
		advance(cs, 1);

		// id clave
		n.add("idclave");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 4);

		// lrespA
		n.add("lrespa");
		String lrespa = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(lrespa);
		advance(cs, Integer.parseInt(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts)));

		// respA
		n.add("respa");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 4);

		// Estado
		n.add("estado");
		v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		advance(cs, 30);

		// Codigo de accion
		n.add("codigosaccion");
		String codigosaccion = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(codigosaccion);
		// Unlike the basic reply, the action codes are followed by an encryption number.
		advance(cs, 6);

		// Numero de cifrado
		n.add("numerocifrado");
		String numCifra = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
		v.add(numCifra);

		if (ass) {
			advance(cs, 1);

			advance(cs, 4);
			n.add("tipoinformacion");
			v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));

			advance(cs, 4);
			n.add("longitudfirma");
			String l = ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts);
			v.add(l);

			advance(cs, Integer.parseInt(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts)));
			n.add("firma");
			v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
		}

		// These two advances run whether or not the signature block was read.
		advance(cs, 1);
		advance(cs, 2);
		if (hasMore(msg, cs)) {
			n.add("ldatospropietarios");
			v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
			advance(cs, Integer.parseInt(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts)));
			n.add("datospropietarios");
			v.add(ByteFieldReader.readField(msg, cs.attempts, cs.maxAttempts));
			// The step is the count of bytes after the window end. With a 100-byte msg and
			// maxAttempts at 60, indexes 61 to 99 give 39.
			advance(cs, msg.length - cs.maxAttempts - 1);
		}

		return buildXml(n, v);
	}
}
