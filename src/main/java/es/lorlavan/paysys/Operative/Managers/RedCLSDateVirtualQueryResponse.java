/*
 * Parses an XML query reply whose transactions are Response elements into
 * RedCLSVirtualTransactionData objects and a signature, and carries the result across Android
 * parcels. When at least one Response element exists, the records and the first Signature text are
 * kept. Otherwise a Ds_ErrorCode element decides the inherited result code and message. Any
 * exception while parsing sets result code 1008. The parcel constructor and writeToParcel share
 * one field order, with the base class fields first.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

public class RedCLSDateVirtualQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

	/**
	 * Initialised after the base constructor runs, so it holds the runtime class name.
	 */
	private final String logTag = getClass().getName();
	
	/**
	 * Stays null unless every Response element was parsed without an exception.
	 */
	private List<RedCLSVirtualTransactionData> transactions = null;
	private String signature = null;
	
	
	public static final Parcelable.Creator<RedCLSDateVirtualQueryResponse> CREATOR = new DateVirtualQueryResponseCreator();

	/**
	 * The base no-arg constructor leaves the result code at -1, and both fields keep their null
	 * initial values.
	 */
	protected RedCLSDateVirtualQueryResponse() {
	}

	protected RedCLSDateVirtualQueryResponse(String rawResponse) {
		super(rawResponse);

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// The response must not be able to declare external entities
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}

		List<RedCLSVirtualTransactionData> listTransactions = new ArrayList<RedCLSVirtualTransactionData>();
		try {
			final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			final ByteArrayInputStream in = new ByteArrayInputStream(getRawResponse().getBytes());

			final Document document = documentBuilder.parse(in);
			final Element root = document.getDocumentElement();

			// Response elements are found at any depth with case-sensitive matching, unlike the
			// child names below, which ignore case.
			final NodeList operaciones = root.getElementsByTagName("Response");
			
			//Check if there is any operation
			if (operaciones.getLength() != 0) {
				
				RedCLSVirtualTransactionData rcldp;
	
				for (int index = 0; index < operaciones.getLength(); index++) {
					rcldp = new RedCLSVirtualTransactionData();
					Node tmpNode = operaciones.item(index);
					final NodeList nodes = tmpNode.getChildNodes();
					
					for (int j = 0; j < nodes.getLength(); j++) {
						final Node node = nodes.item(j);
						// A repeated child tag overwrites the earlier value, and nodes with other
						// names are skipped.
						final String name = node.getNodeName();
						
						if (name.equalsIgnoreCase("Ds_MerchantCode")) {
							rcldp.setMerchantCode(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Terminal")) {
							rcldp.setTerminal(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Order")) {
							rcldp.setOrder(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_TransactionType")) {
							rcldp.setTransactionType(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Date")) {
							rcldp.setTransactionIdentifier(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Hour")) {
							rcldp.setOperationCode(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Order")) {
							rcldp.setOrder(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Amount")) {
							//Check for float value
							final double tmpAmount = Double.valueOf(XmlMessageParser.getNodeText(node)).doubleValue();
							// The text is taken as hundredths, so "1250" becomes 12.5; non-numeric
							// text throws and ends in the catch with code 1008.
							rcldp.setAmount(tmpAmount / 100);
						}
						else if (name.equalsIgnoreCase("Ds_Currency")) {
							rcldp.setCurrency(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_SecurePayment")) {
							rcldp.setSecurePayment(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_State")) {
							rcldp.setOperationState(XmlMessageParser.getNodeText(node));
						}
						else if (name.equalsIgnoreCase("Ds_Response")) {
							rcldp.setResponse(XmlMessageParser.getNodeText(node));
						}
						
					}
					
					listTransactions.add(rcldp);
				}
				
				// Assigned only after every Response was read, so an exception inside the loop
				// leaves transactions null.
				transactions = listTransactions;
				
				final NodeList signatureList = root.getElementsByTagName("Signature");
				
				if (signatureList.getLength() != 0) {
					// Only the first Signature element anywhere in the document is used; a missing
					// one is only logged and leaves the result code at 0.
					Node signatureNode = signatureList.item(0);
					signature = XmlMessageParser.getNodeText(signatureNode);
					
				}
				else {
					DebugLog.logLong(logTag, "No signature found");
				}
			}
			else {
				// Reached only when there are no Response elements; the first Ds_ErrorCode
				// anywhere in the document decides the result.
				final NodeList errorNode = root.getElementsByTagName("Ds_ErrorCode");
				
				if (errorNode.getLength() != 0) {
					
					final String code = XmlMessageParser.getNodeText(errorNode.item(0));
					
					// XML0024 maps to 2001 and PAY022 to 2002; any other code, including empty
					// text, maps to 1021, and each message ends with the code.
					if ("XML0024".equals(code)) {
						setResultCode(2001);
						setMessage("No operations for request: " + code);
					}
					else if ("PAY022".equals(code)) {
						setResultCode(2002);
						setMessage("No active session: " + code);
					}
					else {
						setResultCode(1021);
						setMessage("Server response with error: " + code);
					}
				}
				else {
					// No records and no error code is still reported as a server error, 1021.
					setResultCode(1021);
					setMessage("No error found but operations node empty");
					DebugLog.logLong(logTag, "No error found but operations node empty");
				}
			}
		}
		catch (final Exception e) {
			DebugLog.logLong(logTag, "Exception in parse response");
			setResultCode(1008);
			setMessage("Exception in parse response");
		}

	}

	protected RedCLSDateVirtualQueryResponse(ProcessingException ex) {
		// The base class copies the code, message and stack trace; transactions and signature stay
		// null.
		super(ex);
	}

	protected RedCLSDateVirtualQueryResponse(Parcel in) {
		// Reads in the order writeToParcel writes: base fields, then the list, then the signature.
		super(in);
		
		transactions = new ArrayList<RedCLSVirtualTransactionData>();
		in.readList(transactions, RedCLSDateVirtualQueryResponse.class.getClassLoader());
		signature = in.readString();
	}
	
	
	/**
	 * Methods for get the transactions. <br/>
	 * There isn't a setter method for this private field since this field is built when the xml is parsed.
	 * 
	 * @return List of transactions parsed from the response
	 */
	public final List<RedCLSVirtualTransactionData> getTransactions() {
		// Returns the held list, not a copy; it is null when no Response element was parsed.
		return transactions;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, so super(in) reads them back at the start of the parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeList(transactions);
		dest.writeString(signature);
	}
	
}
