/*
 * Holds the terminal and the original transaction for a refund, and buildRequest turns them into
 * the XML body of a DEVOLUCION accounting message. The terminal's user supplies the DC value and
 * the session key. The transaction supplies the order, the RTS identifier and the amount, and
 * getOrderCode supplies the timestamp. These values, together with device and package identity,
 * are concatenated and hashed with SHA-1 to fill the firma element.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.clientServicesSSM.RedCLSUser;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DateFormats;

/**
 * This class represents refund data.
 */
public final class RefundRequest extends RequestBase
{
	/** Original transaction data. */
	private RedCLSTransactionData transactionData = null;
	
	
	/**
	 * Constructor.
	 * @param paramTerminal Executing terminal.
	 * @param paramTransactionData Original transaction data.
	 */
	public RefundRequest(RedCLSTerminalData paramTerminal, RedCLSTransactionData paramTransactionData)
	{
		// The current date-time is computed here, once, when the request is constructed, and
		// handed to RequestBase; buildRequest does not take a new one.
		super(paramTerminal, DateFormats.currentDateTime());
		
		this.transactionData = paramTransactionData;
	}

	
	@Override
	protected final String buildRequest(Context paramContext) throws ProcessingException
	{
        // Get DC
        int loc_DC = getTerminal().getUser().getResultCode(paramContext);
        
        String loc_Comercio = getTerminal().getFuc();
        String loc_Terminal = getTerminal().getTerminalId();
        String loc_NumeroOperacion = this.transactionData.getOrder() ;
        String loc_IdentificadorTransaccionRTS = this.transactionData.getIdentifierRts();
        String loc_Importe = this.transactionData.getAmount();
        
        // The same getOrderCode value goes both into the signed text and into the timestamp
        // element.
        String loc_Timestamp = getOrderCode();
        String loc_DC_String = Integer.toString(loc_DC);
        String loc_Signature_Version = VersionInfo.getLogTag();
        String loc_IdDispositivo = RedCLSUser.getDeviceId(paramContext);
		String loc_ClaveSession = getTerminal().getUser().getSessionKey(paramContext);
        
		// Plain text of the signature, hashed below
        String signature = "DEVOLUCION" + loc_Comercio+loc_Terminal+loc_NumeroOperacion+
        loc_IdentificadorTransaccionRTS+ loc_Importe +loc_Timestamp+loc_DC_String+
        loc_Signature_Version+loc_IdDispositivo+
        RedCLSUser.getPackageName(paramContext)+loc_ClaveSession+getTerminal().getUserSignature();
        

        
        String signatureHexCode = null;
        try
		{
			// The text that gets hashed starts with the literal "DEVOLUCION", and its
			// concatenation order is fixed. The version tag, device id, package name, session key
			// and user signature appear only inside this hash, never as elements in the body.
			signatureHexCode = CipherUtil.sha1Hex( signature );
		}
		catch (CifradoException e)
		{
			// A hashing failure surfaces as ProcessingException code 1008, which the manager
			// receives when it asks for the body.
			throw new ProcessingException( e, "Error in encryption signatura", 1008 );
		}
        
		
		String postData = "<Operaciones version='6.0'>" +
        "<comunicacionContable tipo='DEVOLUCION'>" +
        "<datosEntrada>" +
        "<comercio>#comercio</comercio>" +
        "<terminal>#terminal</terminal>" +
        "<pedidoBase>#pedido</pedidoBase>"+
        "<importe>#importe</importe>"+		
        "<factura>#factura</factura>"+
        "<idRTSOriginal>#idRTSOriginal</idRTSOriginal>"+
        "<timestamp>#timestamp</timestamp>"+
        "<dc>#dc</dc>"+
        "<firma>#firma</firma>"+
        "</datosEntrada>"+
        "</comunicacionContable>" +
        "</Operaciones>";
         
        
        // Each placeholder keeps its '#' prefix, so tag names such as pedidoBase are not matched.
        // replaceAll treats each value as a regex replacement string, so a '$' or '\' inside a
        // value is interpreted rather than copied.
        postData = postData.replaceAll("#comercio",getTerminal().getFuc());
        postData = postData.replaceAll("#terminal",getTerminal().getTerminalId());
        postData = postData.replaceAll("#pedido",this.transactionData.getOrder());
        postData = postData.replaceAll("#importe",this.transactionData.getAmount());
        // The factura element gets the order number, the same value as pedidoBase.
        postData = postData.replaceAll("#factura",this.transactionData.getOrder());
        postData = postData.replaceAll("#idRTSOriginal",this.transactionData.getIdentifierRts());
        postData = postData.replaceAll("#timestamp",getOrderCode());
        postData = postData.replaceAll("#firma",signatureHexCode);
        postData = postData.replaceAll("#dc",Integer.toString(loc_DC));
        
        TraceLog.log("RedCLSRefundData", " " + postData);
		
		return postData;
	}
}
