/*
 * Posts a SOAP 1.1 envelope, built from a method name and one parameter, to a URL and returns the
 * decoded payload of the reply. postSoapRequest builds the XML and installs the process-wide HTTPS
 * defaults through SslConfigurator. It then opens a POST connection, writes the body, reads the
 * reply line by line and runs EntityDecoder and XmlMessageParser over the result. Each failing
 * step is wrapped in a ProcessingException with a numeric code, and once the connection is open it
 * is disconnected before each throw.
 */
package es.lorlavan.paysys.Operative;

import es.lorlavan.paysys.exception.ProcessingException;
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

public final class SoapClient {

    /**
     * Applies only to connecting, because no read timeout is set on the connection.
     */
    private static int timeoutMs = 5000;

    /**
     * Method to send SOAP requests
     * 
     * @param soapMethodName
     *            SOAP method name
     * @param soapParameterName
     *            SOAP parameter name
     * @param soapParameterValue
     *            SOAP parameter value
     * @param destinationURL
     *            SOAP destination URL
     * @return SOAP reply message
     */
    public static String sendSoapRequest(final String soapMethodName, final String soapParameterName, final String soapParameterValue,
            final String destinationURL) throws ProcessingException {

        return postSoapRequest(soapMethodName, soapParameterName, soapParameterValue, destinationURL);
    }

    private static String postSoapRequest(final String soapMethodName, final String soapParameterName, final String soapParameterValue,
            final String destinationURL) throws ProcessingException {
        String userReturn = "";
        HttpURLConnection conn = null;
        StringBuffer bf = null;
        String dataToSend = null;
        OutputStream os = null;
        InputStreamReader isr = null;
        URL url = null;
        BufferedReader br = null;

        bf = new StringBuffer();
        bf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xsi=\"http://"
                + "www.w3.org/2001/XMLSchema-instance\" " + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
        bf.append("xmlns:pet=\"peticionSOAPTPVPC\">");
        // The method and parameter names become element names, and the value is appended as it is.
        // Callers therefore have to pass text that is already valid XML content, for example a&b
        // sent as a&amp;b.
        bf.append("<soapenv:Header/><soapenv:Body><").append(soapMethodName).append(">");
        bf.append("<").append(soapParameterName).append(">");
        bf.append(soapParameterValue).append("</").append(soapParameterName).append(">");
        bf.append("</").append(soapMethodName).append("></soapenv:Body></soapenv:Envelope>");

        dataToSend = bf.toString();

        // Runs on every request, replacing the process-wide HTTPS defaults before the connection
        // is opened, so the new verifier and socket factory apply to it.
        SslConfigurator.allowAllSsl();

        try {
            url = new URL(destinationURL);

        } catch (MalformedURLException e) {
            throw new ProcessingException(e, "MalformedURLException", 1008);
        }

        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw new ProcessingException(e, "IOException: url.openConnection", 1010);
        }

        conn.setConnectTimeout(timeoutMs);
        // The length is counted from getBytes() with the platform default charset, the same call
        // used for the write below, so the header matches the bytes actually sent.
        conn.setRequestProperty("Content-Length", String.valueOf(dataToSend.getBytes().length));
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // The SOAPAction header is the fixed tempuri prefix followed by the method name.
        conn.setRequestProperty("SOAPAction", "http://tempuri.org/" + soapMethodName);

        try {

            conn.setRequestMethod("POST");

        } catch (ProtocolException e) {
            conn.disconnect();
            throw new ProcessingException(e, "ProtocolException: conn.setRequestMethod", 1008);
        }
        conn.setDoOutput(true);
        conn.setDoInput(true);
        try {
            os = conn.getOutputStream();
            os.write(dataToSend.getBytes());
            os.close();
        } catch (IOException e) {
            conn.disconnect();
            throw new ProcessingException(e, "IOException: Writing msg to destination", 1010);
        }

        try {
            isr = new InputStreamReader(conn.getInputStream());

        } catch (IOException e) {
            conn.disconnect();
            throw new ProcessingException(e, "IOException: Reading msg to destination", 1010);
        }
        br = new BufferedReader(isr);
        String inp = null;
        StringBuffer ibf = new StringBuffer();

        try {
            // readLine drops line breaks, so a multi-line reply is joined with no separator before
            // it is decoded.
            while ((inp = br.readLine()) != null) {
                ibf.append(inp);
            }
        } catch (IOException e) {
            conn.disconnect();
            throw new ProcessingException(e, "IOException: Reading input buffer", 1008);
        }
        // Entities are decoded across the whole reply before the payload is extracted from it.
        userReturn = EntityDecoder.decodeEntities(ibf.toString());

        userReturn = XmlMessageParser.extractPayload(userReturn);

        conn.disconnect();

        return userReturn;
    }

}
