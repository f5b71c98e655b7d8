/*
 * Builds the XML request strings sent to the TPV-PC: a session request, a PinPad request, three
 * payment variants and an RTS request, each signed with a SHA-256 digest. Every builder writes the
 * same DatIni header from the constructor's fields, then its own body, then the OperativaAdicional
 * block from appendAdditionalInfo, a TimeStamp and a Firma element. The Firma text is
 * LorlavanUtils.digestOf over an ordered array of the values written to the XML, closed by the
 * shared secret, which never appears in the XML itself. sessionId is the only state that changes
 * after construction: buildRequest ignores it, while the payment and RTS builders throw
 * ProcessingException until setSessionId has supplied one. On serializer exceptions each builder
 * logs and returns an empty string instead of throwing.
 */
package es.lorlavan.paysys.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import es.lorlavan.paysys.Operative.Managers.AmountInfo;
import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.clientServicesSSM.ClientServicesUtils;
import es.lorlavan.paysys.codec.ByteFieldReader;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Clase para la serialización de las peticiones en XML:
 */
@SuppressLint("SimpleDateFormat")
public final class TpvRequestBuilder {

	// Campos requeridos:
	String version;
	/**
	 * Written as the Fuc element and as the first entry of every signed array.
	 */
	String merchantCode;
	String terminalNumber;
	String pupVersion;
	/**
	 * Used as the element name, not the text, of the key element in DatIni; it receives the
	 * constructor argument named keyHash, so whatever string is passed there becomes a tag name.
	 */
	String keyTagName;
	String keyText;
	/**
	 * Holds LorlavanUtils.toHex of keyText's bytes, computed once in the constructor; this value,
	 * not keyText, is what every request sends and signs.
	 */
	String keyHash;

	// Clave compartida que forma parte de la firma
	String secret;
	/**
	 * Null until setSessionId is called; the payment and RTS builders refuse to run while it is
	 * null, and buildPinPadRequest writes and signs whatever value it holds.
	 */
	String sessionId = null;
	
	// Añadimos automaticamente la version de la app relacionada.
	String versionApp = "";


	// Referencia al contexto de la aplicacion
	private Context appcontext = null;


	/**
	 * Constructor
	 * 
	 * @param version2
	 * @param fuc
	 * @param numTerminal
	 * @param verPup
	 * @param keyHash
	 * @param keyText
	 */
	public TpvRequestBuilder(final String version2, final String fuc,
			final String numTerminal, final String verPup, final String keyHash,
			final String keyText, final String secret, final Context appcontext) {
		
		// Goes only into the version attribute of Peticion; no signed array includes it.
		this.version = version2;
		this.merchantCode = fuc;
		this.terminalNumber = numTerminal;
		this.pupVersion = verPup;
		this.keyTagName = keyHash;
		this.keyText = keyText;
		// getBytes() without a charset uses the platform default encoding, and the result is fixed
		// for the life of the instance.
		this.keyHash = LorlavanUtils.toHex(keyText.getBytes());
		
		// Each instance keeps its own secret, which it appends to its signature arrays.
		this.secret = secret;                               
		
		// Guardamos el contexto de la aplicacion
		this.appcontext = appcontext;
		
		// Keeps the text before the first hyphen of the app version, e.g. "2.4.1-release" gives
		// "2.4.1"; with no hyphen the whole string is kept. appendAdditionalInfo repeats this
		// split for VerAPPClient, so the signed versionApp and the sent value agree as long as
		// getAppVersion returns the same string.
		String version[] = ClientServicesUtils.getAppVersion(appcontext).split("-");
		this.versionApp = version[0];
	}

	/**
	 * Generate the request that should be emmited to the TPV-PC in order to get
	 * a session
	 * 
	 * @return the request to send to the TPV-PC
	 */
	public final String buildRequest() {
		// Stays empty when serialization fails, and that empty string is what the caller then
		// receives.
		String request = "";
		final XmlSerializer ser = Xml.newSerializer();
		final StringWriter w = new StringWriter();
		// Read once, before serialization, so the TimeStamp element and the signed array carry the
		// identical value; reading the clock twice could make the digest disagree with the XML.
		final String timestamp = LorlavanUtils.currentTimestamp();
		try {
			ser.setOutput(w);
			ser.startTag("", "Peticion");
			ser.attribute("", "version", "" + this.version);
			ser.startTag("", "DatIni");
			ser.startTag("", "Fuc");
			ser.text(this.merchantCode);
			ser.endTag("", "Fuc");
			ser.startTag("", "NumTerm");
			ser.text(this.terminalNumber);
			ser.endTag("", "NumTerm");
			ser.startTag("", "VerPup");
			ser.text(this.pupVersion);
			ser.endTag("", "VerPup");
			// The empty-string concatenation turns a null keyTagName into the element name "null"
			// rather than passing null to the serializer.
			ser.startTag("", "" + this.keyTagName);
			ser.text(this.keyHash);
			ser.endTag("", "" + this.keyTagName);
			ser.endTag("", "DatIni");

			// Append the additional information to the outputstream
			appendAdditionalInfo(this.appcontext, ser);

			// TimeStamp follows OperativaAdicional and precedes Firma; every signature array lists
			// its values in this same order.
			ser.startTag("", "TimeStamp");
			ser.text(timestamp);
			ser.endTag("", "TimeStamp");
			// Signed values are the text of the session request in document order: the four DatIni
			// values, the four OperativaAdicional values, then the timestamp, with the secret
			// appended last. Changing the order or the set changes the digest.
			final String[] signFields =
			{
					this.merchantCode,
					this.terminalNumber,
					this.pupVersion,
					this.keyHash,
					"Android",
					android.os.Build.VERSION.RELEASE,
					VersionInfo.getVersion(),
					this.versionApp,
					timestamp,
					this.secret
			};
			// Firma closes Peticion after every value it covers.
			ser.startTag("", "Firma");
			ser.text(LorlavanUtils.digestOf(signFields, "SHA-256"));
			ser.endTag("", "Firma");
			ser.endTag("", "Peticion");
			// endDocument closes open tags and flushes the serializer into the StringWriter;
			// reading w before it could yield an incomplete document.
			ser.endDocument();
			request = w.toString();
		} catch (final IllegalArgumentException e) {
			// Any of these three exceptions resets the result to empty; other unchecked exceptions
			// are not caught here and reach the caller.
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalArgumentException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IllegalStateException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalStateException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IOException l) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IOException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		}
		// Sits after the try, so it is logged on both paths and does not indicate success.
		DebugLog.info("redCLSiTPVPCGeneration",
				"Se ha generado un mensaje xml itpvPC 2010");
		return request;
	}

	/**
     * Append the additional information
     * 
     * @param context
     * @param outputStream
     * @return the same serializer
     * @throws IOException
     */
    private static XmlSerializer appendAdditionalInfo(final Context context, final XmlSerializer outputStream) throws IOException {
    	   
    	// Comenzamos con la operativa adicional
    	outputStream.startTag("", "OperativaAdicional");
    	
    	// Incluimos el SistemaOperativo
    	outputStream.startTag("", "SistemaOperativo");
    	// The OS name, Android release and VersionInfo version written here are repeated, in this
    	// order, in every signature array, so a change here must be mirrored in each of them.
    	outputStream.text("Android");
    	outputStream.endTag("", "SistemaOperativo");

    	// Anadimos la version del SO
        outputStream.startTag("", "VersSO");
        outputStream.text(android.os.Build.VERSION.RELEASE);
        outputStream.endTag("", "VersSO");

        // Anadimos la version del SDK actual
        outputStream.startTag("", "VersLib");
        outputStream.text(VersionInfo.getVersion());
        outputStream.endTag("", "VersLib");

        // Obtenemos el valor de la version de la aplicacion para incluirla en el envio
        String version[] = ClientServicesUtils.getAppVersion(context).split("-");
        // Same split as in the constructor, recomputed from the context passed in; every caller
        // passes appcontext, so this matches versionApp in the signed arrays.
        outputStream.startTag("", "VerAPPClient");
        outputStream.text(version[0]);
        outputStream.endTag("", "VerAPPClient");
        
        // Finalizamos la operativa adicional
        outputStream.endTag("", "OperativaAdicional");
        
        // Returns the modified outputstream
        return outputStream;
    }

	/**
	 * Generate a PinPad request with the given action and data
	 * 
	 * @return the request, or an empty string in case of error
	 */
	public final String buildPinPadRequest(final Integer accion,
			final String acdat) {
		String request = "";
		// The action goes through ByteFieldReader.padLeft with width 2 before being sent and
		// signed; a null accion becomes the string "null" through String.valueOf(Object).
		final String action = ByteFieldReader
				.padLeft(String.valueOf(accion), 2);
		// MsgPinPad carries the hex of acdat's bytes; a null acdat throws NullPointerException
		// here, before the try, and it is not caught.
		final String adata = LorlavanUtils.toHex(acdat.getBytes());
		final String timestamp = LorlavanUtils.currentTimestamp();
		// Signed in the order the values appear in the XML: DatIni including the session id,
		// Accion, MsgPinPad, the four OperativaAdicional values, the timestamp, then the secret.
		final String[] pinPadFn =
		{
				this.merchantCode,
				this.terminalNumber,
				this.pupVersion,
				this.keyHash,
				this.sessionId,
				action,
				adata,
				"Android",
				android.os.Build.VERSION.RELEASE,
				VersionInfo.getVersion(),
				this.versionApp,
				timestamp,
				this.secret
		};

		final XmlSerializer ser = Xml.newSerializer();
		final StringWriter w = new StringWriter();
		try {
			ser.setOutput(w);
			ser.startTag("", "Peticion");
			ser.attribute("", "version", "" + this.version);
			ser.startTag("", "DatIni");
			ser.startTag("", "Fuc");
			ser.text(this.merchantCode);
			ser.endTag("", "Fuc");
			ser.startTag("", "NumTerm");
			ser.text(this.terminalNumber);
			ser.endTag("", "NumTerm");
			ser.startTag("", "VerPup");
			ser.text(this.pupVersion);
			ser.endTag("", "VerPup");
			ser.startTag("", "" + this.keyTagName);
			ser.text(this.keyHash);
			ser.endTag("", "" + this.keyTagName);
			// This builder has no sessionId check, so IdSesion holds whatever value is currently
			// set.
			ser.startTag("", "IdSesion");
			ser.text(this.sessionId);
			ser.endTag("", "IdSesion");
			ser.endTag("", "DatIni");
			ser.startTag("", "PinPad");
			ser.startTag("", "Accion");
			ser.text(action);
			ser.endTag("", "Accion");
			ser.endTag("", "PinPad");
			ser.startTag("", "DatosEntrada");
			ser.startTag("", "MsgPinPad");
			ser.text(adata);
			ser.endTag("", "MsgPinPad");
			ser.endTag("", "DatosEntrada");

			// Append the additional information to the outputstream
			appendAdditionalInfo(this.appcontext, ser);

			ser.startTag("", "TimeStamp");
			ser.text(timestamp);
			ser.endTag("", "TimeStamp");
			ser.startTag("", "Firma");
			ser.text(LorlavanUtils.digestOf(pinPadFn, "SHA-256"));
			ser.endTag("", "Firma");
			ser.endTag("", "Peticion");
			ser.endDocument();
			request = w.toString();
		} catch (final IllegalArgumentException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalArgumentException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IllegalStateException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalStateException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IOException l) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IOException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		}
		// Logged whether or not serialization succeeded.
		DebugLog.info("redCLSiTPVPCGeneration",
				"Se ha generado un mensaje xml itpvPC 2012/2013");
		return request;
	}

	/**
	 * Generate a new payment request
	 * 
	 * @param amount
	 * @return an empty string in case of error
	 * @throws ProcessingException
	 */
	public final String buildPaymentRequest(final Integer accion,
			final String acdat, final AmountInfo amount)
			throws ProcessingException {
		String request = "";

		// Checked before any other work, so no payment XML is built without a session; the
		// ProcessingException carries code 1013, as in every session-checked builder here.
		if (this.sessionId == null) {
			throw new ProcessingException(
					"RedCLSiTPVPC (MSG_iTPVPC_0100_0200_0010_0102): Se "
							+ "intentado generar un mensaje 0100 sin haber fijado previamente el idSesion",
					1013);
		}

		String action = null;
		// A null accion is allowed: no action string is built, the PinPad element is omitted and
		// the action drops out of the signed array.
		if (accion != null) {
			action = ByteFieldReader
					.padLeft(String.valueOf(accion), 2);
		}
		final String adata = LorlavanUtils.toHex(acdat.getBytes());
		// Importe is the plain decimal string of amount.getAmount(); a null amount throws
		// NullPointerException here, outside the try.
		final String amountStr = String.valueOf(amount.getAmount());
		// Fixed Moneda value, sent and signed as the string "978".
		final String pago = String.valueOf(978);
		final String timestamp = LorlavanUtils.currentTimestamp();
		// La accion solo se firma cuando se envia
		final String[] paymFn = (accion != null) ? new String[]{
			this.merchantCode,
	        this.terminalNumber,
	        this.pupVersion,
	        this.keyHash,
	        this.sessionId,
	        action,
	        adata,
	        amountStr,
	        "PAGO",
	        pago,
	        amount.getCode(),
	        "Android",
	        android.os.Build.VERSION.RELEASE,
	        VersionInfo.getVersion(),
	        this.versionApp,
	        timestamp,
	        this.secret
	    } : new String[] {
	        this.merchantCode,
	        this.terminalNumber,
	        this.pupVersion,
	        this.keyHash,
	        this.sessionId,
	        adata,
	        amountStr,
	        "PAGO",
	        pago,
	        amount.getCode(),
	        "Android",
	        android.os.Build.VERSION.RELEASE,
	        VersionInfo.getVersion(),
	        this.versionApp,
	        timestamp,
	        this.secret
	    };
		final XmlSerializer ser = Xml.newSerializer();
		final StringWriter w = new StringWriter();
		try {
			ser.setOutput(w);
			ser.startTag("", "Peticion");
			ser.attribute("", "version", "" + this.version);
			ser.startTag("", "DatIni");
			ser.startTag("", "Fuc");
			ser.text(this.merchantCode);
			ser.endTag("", "Fuc");
			ser.startTag("", "NumTerm");
			ser.text(this.terminalNumber);
			ser.endTag("", "NumTerm");
			ser.startTag("", "VerPup");
			ser.text(this.pupVersion);
			ser.endTag("", "VerPup");
			ser.startTag("", "" + this.keyTagName);
			ser.text(this.keyHash);
			ser.endTag("", "" + this.keyTagName);
			ser.startTag("", "IdSesion");
			ser.text(this.sessionId);
			ser.endTag("", "IdSesion");
			ser.endTag("", "DatIni");
			// Mirrors the conditional that chose paymFn; both must test accion the same way or the
			// digest no longer matches the XML.
			if (accion != null) {
				ser.startTag("", "PinPad");
				ser.startTag("", "Accion");
				ser.text(action);
				ser.endTag("", "Accion");
				ser.endTag("", "PinPad");
			}
			// DatosEntrada order, MsgPinPad, Importe, TipoOper, Moneda, Factura, is the order of
			// the entries after adata in paymFn; Factura takes amount.getCode().
			ser.startTag("", "DatosEntrada");
			ser.startTag("", "MsgPinPad");
			ser.text(adata);
			ser.endTag("", "MsgPinPad");
			ser.startTag("", "Importe");
			ser.text(amountStr);
			ser.endTag("", "Importe");
			ser.startTag("", "TipoOper");
			ser.text("PAGO");
			ser.endTag("", "TipoOper");
			ser.startTag("", "Moneda");
			ser.text(pago);
			ser.endTag("", "Moneda");
			ser.startTag("", "Factura");
			ser.text(amount.getCode());
			ser.endTag("", "Factura");
			ser.endTag("", "DatosEntrada");

			// Append the additional information to the outputstream
			appendAdditionalInfo(this.appcontext, ser);

			ser.startTag("", "TimeStamp");
			ser.text(timestamp);
			ser.endTag("", "TimeStamp");
			ser.startTag("", "Firma");
			ser.text(LorlavanUtils.digestOf(paymFn, "SHA-256"));
			ser.endTag("", "Firma");
			ser.endTag("", "Peticion");
			ser.endDocument();
			request = w.toString();
		} catch (final IllegalArgumentException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalArgumentException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IllegalStateException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalStateException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		} catch (final IOException l) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IOException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		}
		// Logged whether or not serialization succeeded.
		DebugLog.info("redCLSiTPVPCGeneration",
				"Se ha generado un mensaje xml itpvPC 0100_0200_0010_0102");
		return request;
	}

	/**
	 * Generate a new payment request including the holder currency
	 * 
	 * @param action
	 * @param ad
	 * @param amount
	 * @return an empty string in case of error
	 * @throws ProcessingException
	 */
	public final String buildPaymentRequestWithHolderCurrency(
			final Integer action, final String ad, final AmountInfo amount,
			final String holderCurrency) throws ProcessingException {
		String request = "";

		// Same session precondition and error code as buildPaymentRequest, with its own message
		// tag.
		if (this.sessionId == null) {
			throw new ProcessingException(
					"RedCLSiTPVPC(MSG_iTPVPC_0200_0100_0010_monedaTitular): Se "
							+ "intentado generar un mensaje 0100 sin haber fijado previamente el idSesion",
					1013);
		}

		String action2 = null;
		if (action != null) {
			action2 = ByteFieldReader
					.padLeft(String.valueOf(action), 2);
		}
		final String adata = LorlavanUtils.toHex(ad.getBytes());
		final String amountStr = String.valueOf(amount.getAmount());
		final String pago = String.valueOf(978);
		final String timestamp = LorlavanUtils.currentTimestamp();
		// Matches buildPaymentRequest's array except that holderCurrency is signed right after
		// adata, where MonedaTitular sits in DatosEntrada.
		final String[] paymFn = (action != null) ? new String[]{
			this.merchantCode,
	        this.terminalNumber,
	        this.pupVersion,
	        this.keyHash,
	        this.sessionId,
	        action2,
	        adata,
	        holderCurrency,
	        amountStr,
	        "PAGO",
	        pago,
	        amount.getCode(),
	        "Android",
	        android.os.Build.VERSION.RELEASE,
	        VersionInfo.getVersion(),
	        this.versionApp,
	        timestamp,
	        this.secret
	    } : new String[] {
	        this.merchantCode,
	        this.terminalNumber,
	        this.pupVersion,
	        this.keyHash,
	        this.sessionId,
	        adata,
	        holderCurrency,
	        amountStr,
	        "PAGO",
	        pago,
	        amount.getCode(),
	        "Android",
	        android.os.Build.VERSION.RELEASE,
	        VersionInfo.getVersion(),
	        this.versionApp,
	        timestamp,
	        this.secret
	    };

		final XmlSerializer ser = Xml.newSerializer();
		final StringWriter w = new StringWriter();
		try {
			ser.setOutput(w);
			ser.startTag("", "Peticion");
			ser.attribute("", "version", "" + this.version);
			ser.startTag("", "DatIni");
			ser.startTag("", "Fuc");
			ser.text(this.merchantCode);
			ser.endTag("", "Fuc");
			ser.startTag("", "NumTerm");
			ser.text(this.terminalNumber);
			ser.endTag("", "NumTerm");
			ser.startTag("", "VerPup");
			ser.text(this.pupVersion);
			ser.endTag("", "VerPup");
			ser.startTag("", "" + this.keyTagName);
			ser.text(this.keyHash);
			ser.endTag("", "" + this.keyTagName);
			ser.startTag("", "IdSesion");
			ser.text(this.sessionId);
			ser.endTag("", "IdSesion");
			ser.endTag("", "DatIni");
			if (action != null) {
				ser.startTag("", "PinPad");
				ser.startTag("", "Accion");
				ser.text(action2);
				ser.endTag("", "Accion");
				ser.endTag("", "PinPad");
			}
			ser.startTag("", "DatosEntrada");
			ser.startTag("", "MsgPinPad");
			ser.text(adata);
			ser.endTag("", "MsgPinPad");
			// holderCurrency is written unchanged and is the only body field this variant adds to
			// the plain payment request.
			ser.startTag("", "MonedaTitular");
			ser.text(holderCurrency);
			ser.endTag("", "MonedaTitular");
			ser.startTag("", "Importe");
			ser.text(amountStr);
			ser.endTag("", "Importe");
			ser.startTag("", "TipoOper");
			ser.text("PAGO");
			ser.endTag("", "TipoOper");
			ser.startTag("", "Moneda");
			ser.text(pago);
			ser.endTag("", "Moneda");
			ser.startTag("", "Factura");
			ser.text(amount.getCode());
			ser.endTag("", "Factura");
			ser.endTag("", "DatosEntrada");

			// Append the additional information to the outputstream
			appendAdditionalInfo(this.appcontext, ser);

			ser.startTag("", "TimeStamp");
			ser.text(timestamp);
			ser.endTag("", "TimeStamp");
			ser.startTag("", "Firma");
			ser.text(LorlavanUtils.digestOf(paymFn, "SHA-256"));
			ser.endTag("", "Firma");
			ser.endTag("", "Peticion");
			ser.endDocument();
			request = w.toString();
		} catch (final IllegalArgumentException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalArgumentException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		} catch (final IllegalStateException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalStateException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		} catch (final IOException l) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IOException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		}
		DebugLog.info("redCLSiTPVPCGeneration",
				"Se ha generado un mensaje xml itpvPC 0200_0100_0010_monedaTitular");
		return request;
	}

	/**
	 * Generate a new RTS request with the default action
	 * 
	 * @param adData
	 * @param cardToken
	 * @param amount
	 * @return an empty string in case of error
	 * @throws ProcessingException
	 */
	public final String buildDefaultRtsRequest(final String adData,
			final String cardToken, final AmountInfo amount)
			throws ProcessingException {
		// Passes null additional data, so buildRtsRequest writes and signs the amount fields, and
		// message type 5, which is sent and signed as Accion "5".
		return buildRtsRequest(adData, cardToken, amount, null, 5);
	}

	/**
	 * Generate a new transaction or rts request
	 * 
	 * @param adData
	 * @param cardToken
	 * @param amount
	 * @param adicionalData
	 * @param messageType
	 * @return an empty string in case of error
	 * @throws ProcessingException
	 */
	public final String buildRtsRequest(final String adData,
			final String cardToken, final AmountInfo amount,
			final String adicionalData, final int messageType)
			throws ProcessingException {
		String request = "";

		// Runs before adData is read, so a missing session is reported as ProcessingException 1013
		// even when other arguments are null.
		if (this.sessionId == null) {
			throw new ProcessingException("RedCLSiTPVPC: Se intentado generar "
					+ "un mensaje 0100 sin haber fijado previamente el idSesion",
					1013);
		}

		final String adata = LorlavanUtils.toHex(adData.getBytes());
		final String importe = String.valueOf(amount.getAmount());
		final String tpv = String.valueOf(978);
		// The action is the plain decimal messageType with no padLeft call, unlike the other
		// builders; e.g. 5 is sent and signed as "5".
		final String strAction = new StringBuilder(String.valueOf(messageType))
				.toString();
		final String timestmp = LorlavanUtils.currentTimestamp();
		final XmlSerializer ser = Xml.newSerializer();
		final StringWriter w = new StringWriter();
		try {
			ser.setOutput(w);
			ser.startTag("", "Peticion");
			ser.attribute("", "version", "" + this.version);
			ser.startTag("", "DatIni");
			ser.startTag("", "Fuc");
			ser.text(this.merchantCode);
			ser.endTag("", "Fuc");
			ser.startTag("", "NumTerm");
			ser.text(this.terminalNumber);
			ser.endTag("", "NumTerm");
			ser.startTag("", "VerPup");
			ser.text(this.pupVersion);
			ser.endTag("", "VerPup");
			ser.startTag("", "" + this.keyTagName);
			ser.text(this.keyHash);
			ser.endTag("", "" + this.keyTagName);
			ser.startTag("", "IdSesion");
			ser.text(this.sessionId);
			ser.endTag("", "IdSesion");
			ser.endTag("", "DatIni");
			// The PinPad element is always present here, since messageType is a primitive int and
			// cannot be absent.
			ser.startTag("", "PinPad");
			ser.startTag("", "Accion");
			ser.text(strAction);
			ser.endTag("", "Accion");
			ser.endTag("", "PinPad");
			ser.startTag("", "DatosEntrada");
			ser.startTag("", "MsgPinPad");
			ser.text(adata);
			ser.endTag("", "MsgPinPad");
			ser.startTag("", "IdentificadorRTS");
			ser.text(cardToken);
			ser.endTag("", "IdentificadorRTS");

			// adicionalData selects the body: when non-null it replaces Importe, TipoOper, Moneda
			// and Factura entirely, and the Firma branch below makes the same choice.
			if (adicionalData != null) {
				ser.startTag("", "DatosAdicionales");
				ser.text(adicionalData);
				ser.endTag("", "DatosAdicionales");
			} else {
				ser.startTag("", "Importe");
				ser.text(importe);
				ser.endTag("", "Importe");
				ser.startTag("", "TipoOper");
				ser.text("PAGO");
				ser.endTag("", "TipoOper");
				ser.startTag("", "Moneda");
				ser.text(tpv);
				ser.endTag("", "Moneda");
				ser.startTag("", "Factura");
				ser.text(amount.getCode());
				ser.endTag("", "Factura");
			}
			ser.endTag("", "DatosEntrada");

			// Append the additional information to the outputstream
			appendAdditionalInfo(this.appcontext, ser);

			ser.startTag("", "TimeStamp");
			ser.text(timestmp);
			ser.endTag("", "TimeStamp");

			ser.startTag("", "Firma");
			// Same test as the body branch; both arrays share the header, session id, action,
			// adata and cardToken prefix and end with the OperativaAdicional values, the timestamp
			// and the secret.
			if (adicionalData != null) {
				final String[] rtsFn = new String[] {
						this.merchantCode,
						this.terminalNumber,
						this.pupVersion,
						this.keyHash,
						this.sessionId,
						strAction,
						adata,
						cardToken,
						adicionalData,
						"Android",
						android.os.Build.VERSION.RELEASE,
						VersionInfo.getVersion(),
						this.versionApp,
						timestmp,
						this.secret
				};
				ser.text(LorlavanUtils.digestOf(rtsFn, "SHA-256"));
			} else {
				// Amount branch: signs importe, "PAGO", the currency string and amount.getCode()
				// in the order they were written in DatosEntrada.
				final String[] payFn = new String[] {
						this.merchantCode,
						this.terminalNumber,
						this.pupVersion,
						this.keyHash,
						this.sessionId,
						strAction,
						adata,
						cardToken,
						importe,
						"PAGO",
						tpv,
						amount.getCode(),
						"Android",
						android.os.Build.VERSION.RELEASE,
						VersionInfo.getVersion(),
						this.versionApp,
						timestmp,
						this.secret
				};
				ser.text(LorlavanUtils.digestOf(payFn, "SHA-256"));
			}

			ser.endTag("", "Firma");
			ser.endTag("", "Peticion");
			ser.endDocument();
			request = w.toString();
		} catch (final IllegalArgumentException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalArgumentException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IllegalStateException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalStateException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		} catch (final IOException l) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IOException) Se ha procido una excepci\u201a\u00c7\u00a8n al generar el XML del tratamiento de la respuesta.");
		}
		// Logged whether or not serialization succeeded.
		DebugLog.info("redCLSiTPVPCGeneration",
				"Se ha generado un mensaje xml itpvPC 0101");
		return request;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public final void setSessionId(final String sessionId) {
		// Must be set before the payment, deferred and RTS builders are used; passing null makes
		// them throw again, and the value is reused by every later request until replaced.
		this.sessionId = sessionId;
	}

	/**
	 * @return the sessionId
	 */
	public final String getSessionId() {
		return this.sessionId;
	}

	/**
	 * Generate a new deferred payment request
	 * 
	 * @param action
	 * @param pinPadAdData
	 * @param amount
	 * @param optionPayment
	 *            the payment option to send
	 * @return an empty string in case of error
	 * @throws ProcessingException
	 */
	public final String buildDeferredPaymentRequest(final Integer action,
			final String pinPadAdData,
			final AmountInfo amount, final String optionPayment)
			throws ProcessingException {
		String request = "";

		// Same session precondition and error code 1013, with its own message tag.
		if (this.sessionId == null) {
			throw new ProcessingException(
					"RedCLSiTPVPC(MSG_iTPVPC_0100_deferPayment): Se "
							+ "intentado generar un mensaje 0100 sin haber fijado previamente el idSesion",
					1013);
		}

		String action2 = null;
		if (action != null) {
			action2 = ByteFieldReader
					.padLeft(String.valueOf(action), 2);
		}
		final String adata = LorlavanUtils.toHex(
				pinPadAdData.getBytes());
		// optionPayment is written as OpcionPago and signed right after adata, matching its place
		// in DatosEntrada.
		final String optionPay = optionPayment;
		final String amountStr = String.valueOf(amount.getAmount());
		final String pago = String.valueOf(978);
		final String timestamp = LorlavanUtils.currentTimestamp();
		final String[] paymFn = (action != null) ? new String[]{
			this.merchantCode,
	        this.terminalNumber,
	        this.pupVersion,
	        this.keyHash,
	        this.sessionId,
	        action2,
	        adata,
	        optionPay,
	        amountStr,
	        "PAGO",
	        pago,
	        amount.getCode(),
	        "Android",
	        android.os.Build.VERSION.RELEASE,
	        VersionInfo.getVersion(),
	        this.versionApp,
	        timestamp,
	        this.secret
	    } : new String[] {
	        this.merchantCode,
	        this.terminalNumber,
	        this.pupVersion,
	        this.keyHash,
	        this.sessionId,
	        adata,
	        optionPay,
	        amountStr,
	        "PAGO",
	        pago,
	        amount.getCode(),
	        "Android",
	        android.os.Build.VERSION.RELEASE,
	        VersionInfo.getVersion(),
	        this.versionApp,
	        timestamp,
	        this.secret
	    };
		final XmlSerializer ser = Xml.newSerializer();
		final StringWriter w = new StringWriter();
		try {
			ser.setOutput(w);
			ser.startTag("", "Peticion");
			ser.attribute("", "version", "" + this.version);
			ser.startTag("", "DatIni");
			ser.startTag("", "Fuc");
			ser.text(this.merchantCode);
			ser.endTag("", "Fuc");
			ser.startTag("", "NumTerm");
			ser.text(this.terminalNumber);
			ser.endTag("", "NumTerm");
			ser.startTag("", "VerPup");
			ser.text(this.pupVersion);
			ser.endTag("", "VerPup");
			ser.startTag("", "" + this.keyTagName);
			ser.text(this.keyHash);
			ser.endTag("", "" + this.keyTagName);
			ser.startTag("", "IdSesion");
			ser.text(this.sessionId);
			ser.endTag("", "IdSesion");
			ser.endTag("", "DatIni");
			// Must test action exactly as the choice of paymFn did, so the action is signed only
			// when it is sent.
			if (action != null) {
				ser.startTag("", "PinPad");
				ser.startTag("", "Accion");
				ser.text(action2);
				ser.endTag("", "Accion");
				ser.endTag("", "PinPad");
			}
			ser.startTag("", "DatosEntrada");
			ser.startTag("", "MsgPinPad");
			ser.text(adata);
			ser.endTag("", "MsgPinPad");
			ser.startTag("", "OpcionPago");
			ser.text(optionPay);
			ser.endTag("", "OpcionPago");
			ser.startTag("", "Importe");
			ser.text(amountStr);
			ser.endTag("", "Importe");
			ser.startTag("", "TipoOper");
			ser.text("PAGO");
			ser.endTag("", "TipoOper");
			ser.startTag("", "Moneda");
			ser.text(pago);
			ser.endTag("", "Moneda");
			ser.startTag("", "Factura");
			ser.text(amount.getCode());
			ser.endTag("", "Factura");
			ser.endTag("", "DatosEntrada");

			// Append the additional information to the outputstream
			appendAdditionalInfo(this.appcontext, ser);

			ser.startTag("", "TimeStamp");
			ser.text(timestamp);
			ser.endTag("", "TimeStamp");
			ser.startTag("", "Firma");
			ser.text(LorlavanUtils.digestOf(paymFn, "SHA-256"));
			ser.endTag("", "Firma");
			ser.endTag("", "Peticion");
			ser.endDocument();
			request = w.toString();
		} catch (final IllegalArgumentException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalArgumentException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		} catch (final IllegalStateException e) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IllegalStateException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		} catch (final IOException l) {
			request = "";
			DebugLog.logLong(
					"redCLSiTPVPCGeneration",
					"Error: (IOException) Se ha procido una excepci\u221a\u2265n al generar el XML del tratamiento de la respuesta.");
		}
		// Logged whether or not serialization succeeded.
		DebugLog.info("redCLSiTPVPCGeneration",
				"Se ha generado un mensaje xml itpvPC 0020_0100_0210_deferPayment");
		return request;
	}
}
