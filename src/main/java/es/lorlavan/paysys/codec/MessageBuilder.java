/*
 * Turns text or numeric values into pin pad message bytes, picking the encoder from the PUP
 * version held in the pin pad configuration. Each generate method reads the version once. Version
 * 14 goes to MessageEncoder and version 15 to LegacyMessageEncoder, both with the same arguments.
 * Any other version throws ProcessingException with code 1020, so no bytes are produced.
 * encodeWithFlag is the one method that ignores the configuration and always uses MessageEncoder.
 * The class holds no state and every method is static.
 */
package es.lorlavan.paysys.codec;

import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.exception.ProcessingException;

/**
 * Creates a message to be sent to the device, according to the PUP version of the pin pad.
 * 
 */
public final class MessageBuilder {

	/**
	 * Generate a message according to the version of the actual PUP.
	 * 
	 * @param pinpad
	 *            pin pad configuration with the PUP version.
	 * @param operation
	 *            numeric value of the message.
	 * @param response
	 *            text of the message.
	 * @return The message in array form.
	 * @throws ProcessingException
	 *             if the PUP version is not supported.
	 */
	public static byte[] generateWithDouble (final PinPadConfiguration  pinpad, final double operation,
			final String response) throws ProcessingException {

		// A null configuration throws NullPointerException here, before any version check is made.
		int pupVersion = pinpad.getPupVersion();

		// The initial null is always either replaced by the encoder's result or skipped by the
		// throw in the default branch.
		byte[] msg = (byte[]) null;

		switch (pupVersion) {
		case 14:
			// This method does no rounding or formatting of the amount; the double is passed
			// straight through together with the text.
			msg = MessageEncoder.buildChargeMessage (operation, response);
			break;

		case 15:
			msg = LegacyMessageEncoder.buildChargeMessage (operation, response);
			break;

		default:
			// Every generate method uses the same code 1020 for an unsupported version, so the
			// code alone does not tell a caller which kind of message failed.
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	/**
	 * Uses the same version dispatch as generateWithDouble, but an integer operation is routed to
	 * the encoders' buildCodeMessage.
	 */
	public static byte[] generateWithInt (final PinPadConfiguration  pinpad, final int operation,
			final String entrada) throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = (byte[]) null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.buildCodeMessage (operation, entrada);
			break;

		case 15:
			msg = LegacyMessageEncoder.buildCodeMessage (operation, entrada);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);

		}

		return msg;
	}

	/**
	 * Routes a single string to buildBaseMessage of the encoder that matches the version, with the
	 * same 1020 failure for other versions.
	 */
	public static byte[] generateMessage (final PinPadConfiguration  pinpad, final String aux) throws ProcessingException {

		int iPupVersion = pinpad.getPupVersion();

		byte[] baData = (byte[]) null;

		switch (iPupVersion) {
		case 14:
			baData = MessageEncoder.buildBaseMessage (aux);
			break;

		case 15:
			baData = LegacyMessageEncoder.buildBaseMessage (aux);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return baData;
	}

	/**
	 * Calls method of MessageEncoder
	 * @param data
	 * @param ack
	 * @return byte[] result
	 */
	public static byte[] encodeWithFlag (final String data,
			final boolean ack) {

		// No configuration is read here, so devices on PUP 15 also get MessageEncoder framing; the
		// ack flag is forwarded unchanged.
		final byte[] result = MessageEncoder.frameMessage (data, ack);

		return result;
	}

	/**
	 * Routes the text to encodeRequest of the matching encoder; nothing is checked or changed
	 * before the call.
	 */
	public static byte[] generateRequest (final PinPadConfiguration  pinpad, final String msgPreparaDatosLectura)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.encodeRequest(msgPreparaDatosLectura);
			break;

		case 15:
			msg = LegacyMessageEncoder.encodeRequest(msgPreparaDatosLectura);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	/**
	 * Calls method of MessageEncoder or LegacyMessageEncoder
	 * @param raw
	 * @return byte[] result
	 */
	public static byte[] generateStatus (final PinPadConfiguration  pinpad, final String raw)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.buildStatusMessage(raw);
			break;

		case 15:
			msg = LegacyMessageEncoder.buildStatusMessage(raw);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	/**
     * Calls method of MessageEncoder or LegacyMessageEncoder
     * @param due
     * @return byte[] result
     */
	public static byte[] generateCancel (final PinPadConfiguration  pinpad, final String due)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.buildCancelMessage(due);
			break;

		case 15:
			msg = LegacyMessageEncoder.buildCancelMessage(due);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	/**
	 * Calls method of MessageEncoder or LegacyMessageEncoder
	 * @param code
	 * @return byte[] result
	 */
	public static byte[] generateHeader (final PinPadConfiguration  pinpad, final String code)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.encodeHeader (code);
			break;

		case 15:
			msg = LegacyMessageEncoder.encodeHeader(code);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}


	/**
	 * generateResponse, generateInfo, generateFrame, generateRaw and generateBody differ only in
	 * which encoder method they reach; each forwards its one string as is.
	 */
	public static byte[] generateResponse (final PinPadConfiguration  pinpad, final String pan)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.encodeResponse (pan);
			break;

		case 15:
			msg = LegacyMessageEncoder.encodeResponse(pan);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	public static byte[] generateTimestamped (final PinPadConfiguration  pinpad, final String codRespuesta)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			// Besides the response code text, both encoders receive the message and user time-outs
			// read from the configuration at call time. A change to those values on the
			// configuration therefore affects the next message built.
			msg = MessageEncoder.buildTimestampedMessage (pinpad.getTimeOutMsg(),
					pinpad.getTimeOutUser(), codRespuesta);
			break;

		case 15:
			msg = LegacyMessageEncoder.buildTimestampedMessage(pinpad.getTimeOutMsg(),
					pinpad.getTimeOutUser(), codRespuesta);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	public static byte[] generateInfo (final PinPadConfiguration  pinpad, final String pan)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			// Version 14 reaches buildInfoMessage and version 15 reaches the legacy method of the
			// same name.
			msg = MessageEncoder.buildInfoMessage (pan);
			break;

		case 15:
			msg = LegacyMessageEncoder.buildInfoMessage(pan);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	public static byte[] generateFrame (final PinPadConfiguration  pinpad, final String raw)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			msg = MessageEncoder.encodeFrame(raw);
			break;

		case 15:
			msg = LegacyMessageEncoder.encodeFrame(raw);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	public static byte[] generateRaw (final PinPadConfiguration  pinpad, final String auth)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			// The string is forwarded unchanged to encodeRaw of whichever encoder the version
			// selects.
			msg = MessageEncoder.encodeRaw(auth);
			break;

		case 15:
			msg = LegacyMessageEncoder.encodeRaw(auth);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}

	public static byte[] generateBody (final PinPadConfiguration  pinpad, final String op)
			throws ProcessingException {

		int pupVersion = pinpad.getPupVersion();

		byte[] msg = null;

		switch (pupVersion) {
		case 14:
			// Version 14 builds the body with MessageEncoder, version 15 with
			// LegacyMessageEncoder, and other versions throw 1020.
			msg = MessageEncoder.encodeBody (op);
			break;

		case 15:
			msg = LegacyMessageEncoder.encodeBody(op);
			break;

		default:
			throw new ProcessingException ("GenerationMSG: PUP Version Incorrect",
					1020);
		}

		return msg;
	}
}
