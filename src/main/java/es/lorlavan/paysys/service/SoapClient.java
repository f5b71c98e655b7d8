/*
 * Sends one SOAP call over HTTP and returns the reply as a string. The constructor rejects a null
 * URL or namespace with error code 1008. sendSoapRequest wraps the request in CDATA inside a
 * web:operation element and POSTs the envelope to the base URL plus an optional path. It reads the
 * reply, decodes entities and extracts the payload. When a key is given, it also checks the
 * reply's Firma field before returning. Failures become ProcessingException: 1008 for a bad URL,
 * method or read, 1010 for connecting, writing or opening the reply, and 1014 for a signature
 * mismatch.
 */
package es.lorlavan.paysys.service;

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.EntityDecoder;
import es.lorlavan.paysys.support.XmlMessageParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Cliente SOAP genérico.
 */
public final class SoapClient {

	/**
	 * pathParam is joined to this by plain concatenation with no separator added, so a base ending
	 * in /ws plus /pay gives /ws/pay.
	 */
	private final String baseUrl;
	private final String namespace;
	/**
	 * Connect timeout in milliseconds (4 s), applied to each new connection; no read timeout is
	 * set here.
	 */
	private int connectTimeout = 4000;
	
	/**
	 * Metodo constructor de la clase.
	 * @param url
	 * @param namespace
	 */
	public SoapClient (String url, String namespace) throws ProcessingException{
		
		// Both checks run before the final fields are assigned, so no instance exists with a null
		// URL or namespace.
		if(null == url)
			throw new ProcessingException(getClass().getName()+ ": Campo URL no puede ser null " +
				"en constructor de la clase;", 1008);
		
		if(null == namespace)
			throw new ProcessingException(getClass().getName()+ ": Campo namespace no puede ser null " +
				"en constructor de la clase;", 1008);
		
		baseUrl = url;
		this.namespace = namespace;

	}
	
	/**
	 * Metodo para enviar una peticion Soap
	 * @param method accion SOAP
	 * @param operation elemento del cuerpo SOAP que envuelve la peticion
	 * @param request contenido de la peticion
	 * @param pathParam ruta que se anade a la URL base, o null
	 * @param privateKey clave para comprobar la firma de la respuesta, o null
	 * @return respuesta recibida
	 */
	public final String sendSoapRequest(String method, 
		String operation, String request, String pathParam, String privateKey) throws ProcessingException {

		// CDATA lets markup inside the request travel as text in the body element instead of being
		// parsed as part of the envelope.
		request = "<![CDATA[" + request +"]]>";

		URL url;

		if(pathParam==null){
			try {
				url = new URL(baseUrl);
			} catch (MalformedURLException e) {
				throw new ProcessingException(e, "MalformedURLException", 1008);
			}
		
		}else{
			try {
				url = new URL(baseUrl + pathParam);
			} catch (MalformedURLException e) {
				throw new ProcessingException(e, "MalformedURLException", 1008);
			}
		}
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			throw new ProcessingException(e, "IOException: url.openConnection", 1010);
		}

		
		conn.setConnectTimeout(connectTimeout); 

		StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buffer.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservices.tpvpc.sermepa.es\">");

        buffer.append("<soapenv:Header/><soapenv:Body>");


        buffer.append("<web:").append(operation).append(">").append(request).append("</web:").append(operation).
        	append(">");
        buffer.append("</soapenv:Body></soapenv:Envelope>");

        // The length is counted in UTF-8 bytes, the same encoding used when writing the body, so a
        // non-ASCII character such as ñ counts 2.
        conn.setRequestProperty("Content-Length",String.valueOf((buffer.toString()).getBytes(StandardCharsets.UTF_8).length));
        conn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
        conn.setRequestProperty("Input", method+"Request");
        conn.setRequestProperty("Output", method+"Response");
        conn.setRequestProperty("SOAPAction", method);

        try {
			// The method must be set before the output stream is opened, because that call starts
			// the request.
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
				throw new ProcessingException(e, "ProtocolException: conn.setRequestMethod", 1008);
		}

        conn.setDoOutput(true);
        conn.setDoInput(true);

        OutputStream reqStream;

		try {
			
			// Closing the stream finishes the body; an HTTP status of 400 or above then makes
			// getInputStream throw, which becomes code 1010.
			reqStream = conn.getOutputStream();
			reqStream.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
			reqStream.close();
		} catch (IOException e) {
			throw new ProcessingException(e, "IOException: Writing msg to destination", 1010);
		}

			
		InputStreamReader isr;
		try {
			// No charset is given, so the reply is decoded with the platform default.
			isr = new InputStreamReader(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ProcessingException(e, "IOException: InputStreamReader", 1010);
		}
		
		BufferedReader in = new BufferedReader(isr);
		String inputLine;
		StringBuffer inStr = new StringBuffer();
		try {
			// readLine drops line terminators, so the reply lines are joined with nothing between
			// them.
			while ((inputLine = in.readLine()) != null) {
				inStr.append(inputLine);
			}
		} catch (IOException e) {
			throw new ProcessingException(e, "IOException: Reading input buffer", 1008);
		} finally {
			// A failure to close is ignored because the whole reply has already been read.
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to release
			}
		}
		
		// Entity decoding runs on the full body first, and payload extraction then runs on the
		// decoded text; the signature check uses only the extracted payload.
		String response = EntityDecoder.decodeEntities(inStr.toString());
		
		response = XmlMessageParser.extractPayload(response);
		
	       // The expected signature is the SHA-256 of the parsed message followed by the key, as
	       // uppercase hex. The comparison is case-sensitive, so a lowercase Firma fails. On a
	       // mismatch the reply is logged and attached to the 1014 exception.
	       if (privateKey != null) {
	           if (!LorlavanUtils.digestOf(new String[]{ XmlMessageParser.parseMessage(response), privateKey}, "SHA-256").equals(
	                   XmlMessageParser.parseMessageField(response, "Firma"))) {
	               DebugLog.warn(getClass().getName(), " " + response);
	               ProcessingException e2 = new ProcessingException(getClass().
	               		getName()+":La comprobacion de firmas NO ha sido correcta.", 1014);
	               e2.setMessageText(response);
	               throw e2;

	           }
	       }
		
		return response;
	}

}
