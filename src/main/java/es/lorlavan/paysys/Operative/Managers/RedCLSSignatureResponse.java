/*
 * Parses the XML reply to a signature submission into merchant, terminal, operation, response
 * code, timestamp and signature fields, and carries them across Android Parcels. The String
 * constructor builds a DOM from the raw response held by the parent, walks root, then Firma, then
 * datosRespuesta, and copies the text of each recognised child into a field. A response code that
 * is present and is not FRM000 marks the parent result as failed. Any parse error is only logged,
 * which leaves the fields null. writeToParcel and the Parcel constructor must keep the same field
 * order, after the parent's own data.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Signature reception response */
public class RedCLSSignatureResponse extends RedCLSGenericOperativeResponse implements Parcelable {

    /**
     * Tag for DebugLog output, taken from the runtime class so that subclasses log under their own
     * name.
     */
    private String logTag = getClass().getName(); 

    /** merchant key, as identification */
    private String merchantCode = null;
    /** terminal identification */
    private String terminal = null;
    /** Operation identification */
    private String operationNumber = null;
    /** server response */
    private String responseCode = null;
    /** date and time of the reception */
    private String timestamp = null;
    /** Message signature */
    private String signature = null;

    protected RedCLSSignatureResponse() {
    }

    /**
     * processing exception constructor
     * @param pe  exception
     */
    protected RedCLSSignatureResponse(es.lorlavan.paysys.exception.ProcessingException pe) {
        // Builds a response from a processing failure; no XML is parsed, so every getter of this
        // class returns null.
        super(pe);
    }

    /**
     * Constructor by message
     * @param info    response message
     */
    protected RedCLSSignatureResponse(String info) {
        // The parsing below reads the message back through getRawResponse(), which the parent sets
        // up from info.
        super(info);
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
        	// No DOCTYPE, so no external entities are resolved
        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        	// the parser does not support this feature
        }
        try {
        	DocumentBuilder builder = factory.newDocumentBuilder();
        	// Any parse or structure error from here on is caught below and only logged, so a
        	// malformed reply yields a response with null fields and whatever result the parent
        	// set.
        	Document document=builder.parse(new ByteArrayInputStream(this.getRawResponse().getBytes()));
        	
        	Element rootNode=document.getDocumentElement();
        	// getChildNodes counts every DOM node, including whitespace text nodes, so the check
        	// below only matches when the root holds exactly one node, the Firma element, with
        	// nothing around it.
        	NodeList recepcionRespuesta=rootNode.getChildNodes();

        	// Apuntamos al nodo de Firma
        	if((recepcionRespuesta.getLength()==1)&&(recepcionRespuesta.item(0).getNodeName().equalsIgnoreCase("Firma"))){
        		NodeList firma=recepcionRespuesta.item(0).getChildNodes();
        		// The same single-node rule applies here: Firma must contain only the
        		// datosRespuesta element.
        		if((firma.getLength()==1)&&(firma.item(0).getNodeName().equalsIgnoreCase("datosRespuesta"))){
        			NodeList data=firma.item(0).getChildNodes();
        			// Child names are compared ignoring case; unknown children are skipped, and a
        			// repeated name keeps the last value.
        			for (int i = 0; i < data.getLength(); i++) {
    					Node tmp= data.item(i);
    					if(tmp.getNodeName().equalsIgnoreCase("comercio")){
    						this.merchantCode = XmlMessageParser.getNodeText(tmp);
    					}else if(tmp.getNodeName().equalsIgnoreCase("terminal")){
    						this.terminal = XmlMessageParser.getNodeText(tmp);
    					}else if(tmp.getNodeName().equalsIgnoreCase("numOperacion")){
    						this.operationNumber = XmlMessageParser.getNodeText(tmp);
    					}else if(tmp.getNodeName().equalsIgnoreCase("codRespuesta")){
    						this.responseCode = XmlMessageParser.getNodeText(tmp);
    					}else if(tmp.getNodeName().equalsIgnoreCase("timestamp")){
    						this.timestamp = XmlMessageParser.getNodeText(tmp);
    					}else if(tmp.getNodeName().equalsIgnoreCase("signature")){
    						this.signature = XmlMessageParser.getNodeText(tmp);
    					}
    				}
        			
        		}else{
        			DebugLog.logLong(logTag, "Unexpected structure in XML - No encountered:datosRespuesta");
        		}
        	}else{
        		DebugLog.logLong(logTag, "Unexpected structure in XML - No encountered:Firma");
        	}
        	// A missing codRespuesta leaves the result untouched, and any code other than FRM000
        	// counts as a server rejection; for example, codRespuesta FRM005 gives result code
        	// 1021 and the message "Send Signature KO -> Server error: FRM005".
        	if(this.responseCode != null && !this.responseCode.equals("FRM000")) {
        		//Signature KO
	    		this.setResultCode(1021);
        		this.setMessage("Send Signature KO -> Server error: " + this.responseCode);
        	}
        } catch (Exception e) {
        	// getLocalizedMessage may return null, which string concatenation logs as the text
        	// null.
        	DebugLog.logLong(logTag, "Exception in parse response: "+e.getLocalizedMessage());
        }
    }

    /**
     * Marchant key, as identification
     * @return
     */
    public final String getMerchantCode() {
        return merchantCode;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Terminal Identification
     * @return
     */
    public final String getTerminal() {
        return terminal;
    }

    /**
     * Operation identification
     * @return
     */
    public final String getOperationNumber() {
        return operationNumber;
    }

    /**
     * success response
     * @return
     */
    public final String getResponseCode() {
        return responseCode;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Parent data goes first because the Parcel constructor calls super(in) before reading
        // these six strings in the same order.
        super.writeToParcel(dest, flags);

        dest.writeString(merchantCode);
        dest.writeString(terminal);
        dest.writeString(operationNumber);
        dest.writeString(responseCode);
        dest.writeString(timestamp);
        dest.writeString(signature);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a new field must be added at the
     * same position in both.
     */
    protected RedCLSSignatureResponse(Parcel in) {
        super(in);
        merchantCode = in.readString();
        terminal = in.readString();
        operationNumber = in.readString();
        responseCode = in.readString();
        timestamp = in.readString();
        signature = in.readString();
    }

    /**Creator for the class to use the Parcelable interface */
    public static final Parcelable.Creator<RedCLSSignatureResponse> CREATOR = new Parcelable.Creator<RedCLSSignatureResponse>() {

    	/**
    	 * transform in array method
    	 */
        public final RedCLSSignatureResponse[] newArray(int size) {
            return new RedCLSSignatureResponse[size];
        }

        /**
         * Create a class instance from bundle
         * @param in data package
         */
        public final RedCLSSignatureResponse createFromParcel(Parcel in) {
            // Called by the Android framework to rebuild an instance from a Parcel.
            return new RedCLSSignatureResponse(in);
        }
    };

}
