/*
 * Sends a digitized handwritten signature to a separate SOAP signature service, not through
 * OperativeRequestHelper. First the terminal must pass checkPermission for type 2 and permission
 * "100101". The signature bytes are then hex-encoded, size-checked and prefixed with their padded
 * length and a two-digit type code. An operation hash is computed from the merchant, terminal,
 * order, timestamp and merchant key. Everything is placed in a CDATA-wrapped Firma document and
 * sent as parameter datosFirma of enviarFirma. Failures return a new error response at the step
 * that fails, instead of going through loc_Response.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.Operative.SoapClient;
import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.FormatUtils;

/**
 * This class consists of methods for signature management.
 */
public final class SignatureManager
{
	/**
	 * Sends a digitized handwritten signature to the signature service.
	 * @param paramRequest Signature sending data.
	 * @return Signature sending response.
	 */
	public static RedCLSSignatureResponse sendSignature( SignatureRequest paramRequest )
	{
		RedCLSSignatureResponse loc_Response = new RedCLSSignatureResponse();
		
		if( !ManagerUtils.checkPermission( paramRequest.getTerminal(), 2, "100101", loc_Response ) )
		{
			DebugLog.info( "RedCLSSignatureManager", "envioFirmaDigitalizada: La validaci√≥n de los datos de entrada no ha sido correcta, alguno de los datos no es valido para este m√©todo" );
		}
		else
		{
			DebugLog.info( "RedCLSSignatureManager", "envioFirmaDigitalizada: La validaci√≥n de los datos de entrada ha sido correcta" );
			
			// After this line the signature is a hex string, and both the size limit and the
			// length prefix below count its characters, not the original bytes.
			String loc_Signature = FormatUtils.toHexString( paramRequest.getSignatureData() );
			
			// A length of exactly 9999 passes. A length of 10000 or more returns a new response
			// carrying ProcessingException 1007.
			if ( loc_Signature.length() > 9999 )
			{
				DebugLog.logLong( "RedCLSSignatureManager", "envioFirmaDigitalizada:" +
						"La firma es demasiado grande: " + loc_Signature.length() + "(en HEXA)" +
						", debe ser menor de 9999" );
				
				ProcessingException loc_SignatureException = new ProcessingException( "La firma es demasiado grande: " + loc_Signature.length() + "(en HEXA)" + 
						", debe ser menor de 9999", 1007 );
				
					return new RedCLSSignatureResponse( loc_SignatureException );
			}
			else
			{
				// The field is built as the zero-padded length, then a two-digit type code, then
				// the hex text. For example, 1500 hex characters of type 2 give the padded "1500",
				// then "02", then the hex.
				String loc_Aux = FormatUtils.padWithZeros( Integer.toString( loc_Signature.length()) );
				String loc_CadenaFirma = ( loc_Aux );

				// Two-digit code of the signature type
				switch (paramRequest.getSignatureType())
				{
				case 0:
					loc_CadenaFirma = loc_CadenaFirma.concat( "00" );
					break;
				case 1:
					loc_CadenaFirma = loc_CadenaFirma.concat( "01" );
					break;
				case 2:
					loc_CadenaFirma = loc_CadenaFirma.concat( "02" );
					break;
				case 3:
					loc_CadenaFirma = loc_CadenaFirma.concat( "03" );
					break;
				case 4:
					loc_CadenaFirma = loc_CadenaFirma.concat( "04" );
					break;
				// Any type outside 0 to 4 is sent as "00", the same as type 0. SignatureRequest's
				// constructor always sets type 2.
				default:
					loc_CadenaFirma = loc_CadenaFirma.concat( "00" );
				}
				
				loc_CadenaFirma = loc_CadenaFirma.concat( loc_Signature );
				
				TraceLog.log( "cadenaFIRMA", loc_CadenaFirma + "-FIN" );
				
				// The fixed constructor identifier "99" appears both in the hashed string and in
				// the constructor element.
				String loc_IdentificadorConstructor ="99";
				
				String loc_Comercio = paramRequest.getTerminal().getFuc();
				String loc_Terminal = paramRequest.getTerminal().getTerminalId();
				String loc_NumeroOperacion = paramRequest.getTransactionData().getOrder();
                String loc_Timestamp = paramRequest.getOrderCode();
								
                String clave = paramRequest.getTerminal().merchantKey;
                
                // The SHA-1 input is, in order: merchant code, terminal, "99", order, timestamp,
                // merchant key. The key never appears in the XML; it only affects the hash.
                String cadena = loc_Comercio+loc_Terminal+loc_IdentificadorConstructor+loc_NumeroOperacion+loc_Timestamp+clave;
                String signature="";
                try
        		{
        			signature = CipherUtil.sha1Hex( cadena );
        		}
        		catch (CifradoException e)
        		{
        			return new RedCLSSignatureResponse( new ProcessingException(e, "Error in encryption signatura", 1008));
        		}
				
				
				
				// CDATA wraps the whole Firma document, so it travels as text inside the SOAP
				// parameter instead of as nested XML elements.
				String plantillaXMLFirma = "<![CDATA[<Firma><datosPeticion><comercio>#comercio</comercio><terminal>#terminal</terminal>" +
				"<constructor>#constructor</constructor><numOperacion>#numOperacion</numOperacion><timestamp>#timestamp</timestamp>" +
				"<firmaOperacion>#firmaOperacion</firmaOperacion><signature>#signature</signature></datosPeticion></Firma> ]]>";
				
				String datosPeticion = plantillaXMLFirma.replaceAll("#comercio",loc_Comercio);
				datosPeticion = datosPeticion.replaceAll("#terminal",loc_Terminal);
				datosPeticion = datosPeticion.replaceAll("#constructor",loc_IdentificadorConstructor);
				datosPeticion = datosPeticion.replaceAll("#numOperacion",loc_NumeroOperacion);
				datosPeticion = datosPeticion.replaceAll("#timestamp",loc_Timestamp);
				datosPeticion = datosPeticion.replaceAll("#firmaOperacion",loc_CadenaFirma);
				datosPeticion = datosPeticion.replaceAll("#signature",signature);
				
				DebugLog.info( "RedCLSSignatureManager", "envioFirmaDigitalizada: La petici√≥n est√° preparada y va a ser enviada" );

                //llamada al servicio web
				String respuesta = "";
                
                try
                {
                   	
                	// The endpoint is chosen as in ManagerUtils.getTpvpcUrl. The property
                	// "paysys.signature.url" overrides the default; otherwise log levels 0, 1 and
                	// 3 pick their own defaults, and every other level uses the last one.
                	respuesta = SoapClient.sendSoapRequest("enviarFirma", "datosFirma", datosPeticion,
                			(VersionInfo.getLogLevel()==0 ?  System.getProperty("paysys.signature.url", "http://dev.paygateway.example:80/firma/services/SerClsWSFirma"):
                                    (VersionInfo.getLogLevel()==1 ? System.getProperty("paysys.signature.url", "https://int.paygateway.example:27443/firma/services/SerClsWSFirma"):
                                    (VersionInfo.getLogLevel()==3 ? System.getProperty("paysys.signature.url", "https://int.paygateway.example:27443/firma/services/SerClsWSFirma"):
                                                    System.getProperty("paysys.signature.url", "https://paygateway.example/firma/services/SerClsWSFirma"))))
                			);

                       
                }
                catch ( ProcessingException e )
                {
                   // A ProcessingException from the SOAP call becomes an error response instead of
                   // propagating to the caller.
                   return new RedCLSSignatureResponse( e );
                }
        				
				
                DebugLog.info( "RedCLSSignatureManager", "envioFirmaDigitalizada: La petici√≥n ha finalizado" );
                
                TraceLog.log( "RedCLSSignatureManager", ""+respuesta.toString());
                
                // The raw reply text is passed to the response's String constructor.
                loc_Response = new RedCLSSignatureResponse(respuesta.toString());
			}
		}
		
		return loc_Response;
	}
}
