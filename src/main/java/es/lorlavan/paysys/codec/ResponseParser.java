/*
 * Checks a framed pin pad reply and turns its payload into a client string, choosing the decoder
 * from the reply's four-digit code and the configured PUP version. parseResponse checks the 0x10
 * 0x02 start, finds the first 0x10 0x03 end pair and verifies the CRC after it. It then strips
 * both pairs, reads the code and hands the payload to XmlMessageBuilder for version 14 or
 * Pup15ResponseParser for version 15. checkAck sorts a short confirmation frame into accept or
 * reject. Neither method keeps state between calls.
 */
package es.lorlavan.paysys.codec;

import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;

/**
 * Parses the responses received from the pin pad according to its PUP version.
 */
public final class ResponseParser {

	/**
	 * The answer received in byte form.
	 * 
	 * @param pinpad
	 *            the pin pad configuration with the PUP version.
	 * @param response
	 *            the response.
	 * @return the client response.
	 * @throws ProcessingException
	 *             with description error.
	 */
	public static String parseResponse (final PinPadConfiguration  pinpad,
			final byte[] response) throws ProcessingException {

		// The start marker is DLE STX and the end marker is DLE ETX; both begin with the same 0x10
		// byte as DLE.
		final byte MENSAJE_INICIAL_result = 0x10;
		final byte MENSAJE_INICIAL2 = 0x02;

		final byte MENSAJE_FINAL1 = 0x10;
		final byte MENSAJE_FINAL2 = 0x03;
		final byte DLE = 0x10;

		int numberOfByte = 0;
		int finMensaje = 0;
		String codigoRespuestaStr = "";

		// Reconocer por mensaje la etiqueta
		MENSAJE_INICIAL_result1: {

			// At least two bytes are needed: a null or one-byte array throws a runtime exception
			// here rather than ProcessingException.
			if (response[numberOfByte] == MENSAJE_INICIAL_result
					&& response[numberOfByte + 1] == MENSAJE_INICIAL2) {
				break MENSAJE_INICIAL_result1;
			}

			throw new ProcessingException (
					"response: La cabecera no se encuentra formada correctamente",
					1011);
		}

		// Reconocer etiqueta para el fin de mensaje: flag
		FIN_MENSAJE_result: {

			// The scan stops one byte short of the end so x + 1 stays in range. Because it starts
			// at 0, the 0x10 0x02 header can never be taken for the end pair.
			for (int x = 0; x < response.length - 1; x++) {

				// The first end pair wins, and finMensaje points just past it, the offset handed
				// to ByteFieldReader.checkCrc. Example: an end pair at indexes 10 and 11 gives
				// finMensaje 12.
				if (response[x] == MENSAJE_FINAL1
						&& response[x + 1] == MENSAJE_FINAL2) {
					// posicion siguiente a los caracteres de fin de mensaje
					finMensaje = x + 2;

					// Comrprobar CRC
					if (ByteFieldReader.checkCrc (response, finMensaje)) {
						DebugLog.info (TAG, "CRC - Correcto");
					} else {
						throw new ProcessingException (
								"response: CRC incorrecto.",
								1011);
					}

					break FIN_MENSAJE_result;
				}

				// A DLE 0x17 pair only logs and the scan goes on. Any other pair also keeps
				// scanning until the last pair of the array is reached, where the error is thrown.
				if (response[x] == DLE && response[x + 1] == 0x17) {
					DebugLog.logLong ("AQUI DEBERIA HACER ALGO", "ES UN DLEB");
				} else {

					if (x != (response.length - 2)) {
						continue;
					}

					throw new ProcessingException (
							"response: No se han encontrado caracteres de final de mensaje.",
							1011);
				}
			}

			// Reached only when the loop ends without a break, which happens when the final pair
			// of the array is DLE 0x17.
			throw new ProcessingException (
					"response: No se han encontrado caracteres de final de mensaje.",
					1011);
		}

		// copia el mensaje completo a un buffer auxiliar que no se usa
		System.arraycopy (response, 0, new byte[9999], 0, ByteFieldReader.messageLength (response) + 4);

		// cantidad de caracteres del mensaje sin la cabecera (10, 02)
		// ni los caracteres que indican el final del mensaje (10, 03).
		int resultNumberOfByte = finMensaje - 2 - 2;

		// En esta variable se guarda sin caracteres csp el mensaje
		byte[] mensaje = new byte[resultNumberOfByte];

		// Copies the payload between the header and the end pair. With finMensaje 12,
		// resultNumberOfByte is 8, so bytes 2 to 9 are copied.
		System.arraycopy (response, 2, mensaje, 0, resultNumberOfByte);

		byte[] codigoRespuesta = new byte[4];

		// The first four payload bytes hold the response code. A payload shorter than four bytes
		// throws ArrayIndexOutOfBoundsException.
		for (int y = 0; y < 4; y++) {
			codigoRespuesta[y] = mensaje[y];
		}

		codigoRespuestaStr = new String (codigoRespuesta);

		// Example: the bytes '0', '1', '0', '0' give 100. Bytes that are not digits make parseInt
		// throw NumberFormatException, which reaches the caller as is and not as
		// ProcessingException.
		int codigoRespuestaInt = Integer.parseInt (codigoRespuestaStr);

		DebugLog.info (TAG, "Respuesta:" + codigoRespuestaInt);

		// Obtener mensaje sin cabecera
		String resultCliente = "";

		// Segun el código de respuesta
		switch (codigoRespuestaInt) {

		case 100:
			// Every known code follows the same pattern: PUP 14 decodes with XmlMessageBuilder,
			// PUP 15 with Pup15ResponseParser, and any other version throws code 1020. Supporting
			// a new code means adding both decoders here.
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parsePetaMessage (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseBasicResponse (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 102:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseRespuestaPistasAlt (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseExtendedResponse (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 101:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseRespuestaPistas (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseRespuestaPistas (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 200:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseCardData (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseCardData (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 300:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseCardPista (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseCardPista (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 1010:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseReadStatus (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseReadStatus (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 1011:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseReadStatusAlt (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseReadStatusAlt (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 1012:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseSelection (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseSelection (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 2010:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseDeviceInfo (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseDeviceInfo (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 2011:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseIdleStatus (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseIdleStatus (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 2012:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseCajonData (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseCajonData (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 2013:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseProcessStatus (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseProcessStatus (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 3010:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseUpdatedData (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseUpdatedData (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 4011:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseBlockProgram (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseBlockProgram (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 4012:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseProgramFile (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseProgramFile (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 4013:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseConfirmation (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseConfirmation (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 10:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseMessage10 (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseMessage10 (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		case 40:
			switch (pinpad.getPupVersion ()) {

			case 14:
				resultCliente = XmlMessageBuilder.parseSignedInfo (mensaje);
				break;

			case 15:
				resultCliente = Pup15ResponseParser.parseSignedInfo (mensaje);
				break;

			default:
				throw new ProcessingException ("ResponseProccess: PUP Version Incorrect",
						1020);
			}

			break;

		default:
			// Unknown codes return an empty string without looking at the PUP version, so a bad
			// version only shows up for known codes.
			resultCliente = "";
			break;
		}

		return resultCliente;
	}

	/**
	 * @param mensajeAck
	 *            mensaje enviado desde el pin pad.
	 * @return true si el mensaje es del tipo 0x10 0x06, false si es del tipo
	 *         0x10 0x15.
	 * @throws ProcessingException
	 *             si no es ninguno de los dos tipos.
	 */
	public static boolean checkAck (final byte[] mensajeAck)
			throws ProcessingException {

		// Mensaje inicial
		final byte DLE = 0x10;
		// 0x06 (ACK) and 0x15 (NAK) are each preceded by DLE in the frame.
		final byte MENSAJE_INICIAL_ACK = 0x06;
		final byte MENSAJE_INICIAL_NAK = 0x15;

		int numberOfByte = 0;

		// Reconocer por mensaje la etiqueta
		MENSAJE_INICIAL_ACK1: {

			// Only the first two bytes are examined and anything after them is ignored. An array
			// shorter than two bytes throws a runtime exception.
			if (mensajeAck[numberOfByte] == DLE
					&& mensajeAck[numberOfByte + 1] == MENSAJE_INICIAL_ACK) {
				break MENSAJE_INICIAL_ACK1;
			}

			if (mensajeAck[numberOfByte] == DLE
					&& mensajeAck[numberOfByte + 1] == MENSAJE_INICIAL_NAK) {
				return false;
			}

			// For any other pair, error 1012 carries the raw bytes decoded with the platform
			// default charset.
			throw new ProcessingException ("La respuesta \":" + new String (mensajeAck)
					+ "no es una confirmaci\u221a\u2265n", 1012);
		}

		// Reached only through the break on DLE ACK.
		return true;
	}

	/**
	 * Constant TAG has values named "RedCLSPupProcessingManager"
	 */
	private static final String TAG = "RedCLSPupProcessingManager";
}
