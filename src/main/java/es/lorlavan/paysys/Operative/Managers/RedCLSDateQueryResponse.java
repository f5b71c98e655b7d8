/*
 * Parses an XML query reply into a list of transaction records plus paging and summary values, and
 * carries them across Android parcels. The string constructor does all the parsing. It collects
 * every operacion element into RedCLSTransactionData objects. It then reads either a
 * resultadoConsulta summary or an Error block from the root, and maps errors onto the inherited
 * result code and message. The parcel constructor and writeToParcel must keep the same field
 * order, with the base class fields first. Any exception while parsing ends with result code 1008
 * and a fixed message, keeping whatever was set before it.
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

public class RedCLSDateQueryResponse extends RedCLSGenericOperativeResponse implements Parcelable {

	/**
	 * Holds the runtime class name, so a subclass logs under its own name.
	 */
	private final String logTag;
	
	private List<RedCLSTransactionData> transactions;
	/**
	 * The three counters stay -1 unless a resultadoConsulta element supplies them, so -1 means the
	 * value was not received.
	 */
	private int operationCount;
	private int pageNumber;
	private int totalPages;
	/**
	 * These text fields stay null unless the resultadoConsulta element carries comercio, timestamp
	 * or firma children.
	 */
	private String merchant;
	private String timestamp;
	private String signature;

	public static final Parcelable.Creator<RedCLSDateQueryResponse> CREATOR = new DateQueryResponseCreator();

	/**
	 * The base no-arg constructor leaves the result code at -1, and every field here is unset.
	 */
	protected RedCLSDateQueryResponse() {
		logTag = getClass().getName();
		transactions = null;
		operationCount = -1;
		pageNumber = -1;
		totalPages = -1;
		merchant = null;
		timestamp = null;
		signature = null;
	}

	protected RedCLSDateQueryResponse(String rawResponse) {
		// The base constructor stores the raw text and sets result code 0, which stays as the
		// success value unless an Error block or an exception overwrites it.
		super(rawResponse);
		logTag = getClass().getName();
		transactions = null;
		operationCount = -1;
		pageNumber = -1;
		totalPages = -1;
		merchant = null;
		timestamp = null;
		signature = null;

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// The response must not be able to declare external entities
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}

		List<RedCLSTransactionData> listTransactions = new ArrayList<RedCLSTransactionData>();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// The text is encoded with the platform default charset before the parser reads it.
			ByteArrayInputStream in = new ByteArrayInputStream(getRawResponse().getBytes());

			Document document = documentBuilder.parse(in);
			Element root = document.getDocumentElement();

			// Matches operacion elements at any depth below the root, case-sensitively and in
			// document order; no matches give an empty list, not null.
			NodeList operaciones = root.getElementsByTagName("operacion");
			RedCLSTransactionData rcldp;

			for (int i = 0; i < operaciones.getLength(); i++) {
				rcldp = new RedCLSTransactionData();
				Node tmpNode = operaciones.item(i);
				NodeList nodes = tmpNode.getChildNodes();
				// Child names are compared ignoring case; text, whitespace and unknown children
				// fall through every branch, and a repeated tag overwrites the earlier value.
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					final String name = node.getNodeName();
					if (name.equalsIgnoreCase("tipoOper")) {
						rcldp.setType(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("tarjeta")) {
						rcldp.setCard(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("caducidad")) {
						rcldp.setExpiration(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("importe")){
						rcldp.setAmount(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("moneda")){
						rcldp.setCurrency(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("Factura")){
						rcldp.setInvoice(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("terminal")){
						rcldp.setTerminal(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("pedido")) {
						rcldp.setOrder(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("identificadorRTS")) {
						rcldp.setIdentifierRts(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("fechaOperacion")) {
						rcldp.setOperationDate(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("tipoTasaAplicada")) {
						rcldp.setRateApplied(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("estado")) {
						rcldp.setState(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("resultado")) {
						rcldp.setResult(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("codigoRespuesta")) {
						rcldp.setResponseCode(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("numAutorizacion")) {
						rcldp.setAutorizationNumber(XmlMessageParser.getNodeText(node));
					}
					else if (name.equalsIgnoreCase("ARC")) {
						rcldp.setArc(XmlMessageParser.getNodeText(node));
					}
				}
				
				// A record is added even when none of its children matched a known name.
				listTransactions.add(rcldp);
			}
			
			// Assigned before the summary is read, so a later failure in the summary still leaves
			// the parsed transactions available.
			transactions = listTransactions;
			
			// The summary is read only when the root has exactly one child element, either
			// resultadoConsulta or Error; any other shape is only logged.
			NodeList listQueryResult = root.getChildNodes();
			Node nodeQueryResult = null;
			// Only element nodes are counted, so whitespace text between tags does not matter;
			// nodeQueryResult ends as the last element seen.
			int elementCount = 0;
			for (int k = 0; k < listQueryResult.getLength(); k++) {
				if (listQueryResult.item(k).getNodeType() == Node.ELEMENT_NODE) {
					nodeQueryResult = listQueryResult.item(k);
					elementCount++;
				}
			}
			if (elementCount == 1) {
				if (nodeQueryResult.getNodeName().equalsIgnoreCase("resultadoConsulta")) {
					NodeList nodeList = nodeQueryResult.getChildNodes();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeName().equalsIgnoreCase("numoperaciones")) {
							// A non-numeric value throws NumberFormatException, which the outer
							// catch turns into result code 1008.
							operationCount = Integer.parseInt(XmlMessageParser.getNodeText(node));
						}
						else if (node.getNodeName().equalsIgnoreCase("numpagina")) {
							pageNumber = Integer.parseInt(XmlMessageParser.getNodeText(node));
						}
						else if (node.getNodeName().equalsIgnoreCase("totalpaginas")) {
							totalPages = Integer.parseInt(XmlMessageParser.getNodeText(node));
						}
						else if (node.getNodeName().equalsIgnoreCase("comercio")) {
							merchant = XmlMessageParser.getNodeText(node);
						}
						else if (node.getNodeName().equalsIgnoreCase("timestamp")) {
							timestamp = XmlMessageParser.getNodeText(node);
						}
						else if (node.getNodeName().equalsIgnoreCase("firma")) {
							signature = XmlMessageParser.getNodeText(node);
						}
					}
				}
				else if (nodeQueryResult.getNodeName().equalsIgnoreCase("Error")) {
					NodeList nodeList = nodeQueryResult.getChildNodes();
					// Each part starts as an empty string, so a missing child leaves a gap: with
					// only codigo X the message becomes "X :  : ".
					String code = "", message = "", description = "";
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeName().equalsIgnoreCase("codigo")) {
							code = XmlMessageParser.getNodeText(node);
						}
						else if (node.getNodeName().equalsIgnoreCase("mensaje")) {
							message = XmlMessageParser.getNodeText(node);
						}
						else if (node.getNodeName().equalsIgnoreCase("descripcion")) {
							description = XmlMessageParser.getNodeText(node);
						}
					}
					
					// Code PAY022 gets its own result code, 2002; any other code, including an
					// empty one, maps to 1021.
					if ("PAY022".equals(code)) {
						setResultCode(2002);
					}
					else {
						setResultCode(1021);
					}
					setMessage(code + " : " + message + " : " + description);
				}
				else {
					DebugLog.logLong(logTag, "Unexpected structure in XML");
				}
			}
			else {
				// The result code is left at the 0 set by the base constructor in this branch and
				// in the one above.
				DebugLog.logLong(logTag, "Unexpected structure in XML");
			}
		}
		catch (Exception e) {
			DebugLog.logLong(logTag, "Exception in parse response");
			e.getLocalizedMessage();
			// Fields not reached before the exception keep their defaults; transactions is still
			// null if the failure came before the list was assigned.
			setResultCode(1008);
			setMessage("Exception in parse response");
		}

	}

	protected RedCLSDateQueryResponse(ProcessingException ex) {
		// The base class copies the code, message and stack trace from the exception; every parsed
		// field stays unset.
		super(ex);
		logTag = getClass().getName();
		transactions = null;
		operationCount = -1;
		pageNumber = -1;
		totalPages = -1;
		merchant = null;
		timestamp = null;
		signature = null;
	}

	protected RedCLSDateQueryResponse(Parcel in) {
		// Reads in the exact order writeToParcel writes: base fields through super, then the list,
		// the three ints and the three strings.
		super(in);
		logTag = getClass().getName();
		transactions = null;
		operationCount = -1;
		pageNumber = -1;
		totalPages = -1;
		merchant = null;
		timestamp = null;
		signature = null;
		
		// The list must exist before readList fills it; this class's loader is used to load the
		// element class.
		transactions = new ArrayList<RedCLSTransactionData>();
		in.readList(transactions, RedCLSDateQueryResponse.class.getClassLoader());
		operationCount = in.readInt();
		pageNumber = in.readInt();
		totalPages = in.readInt();
		merchant = in.readString();
		timestamp = in.readString();
		signature = in.readString();
	}
	
	
	/**
	 * Methods for get the transactions. <br/>
	 * There isn't a setter method for this private field since this field is built when the xml is parsed.
	 * 
	 * @return List of transactions parsed from the response
	 */
	public final List<RedCLSTransactionData> getTransactions() {
		// Returns the held list itself, not a copy; it is null when built from an exception or
		// when parsing failed before the list was assigned.
		return transactions;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields are written first, to match the super(in) read at the start of the parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeList(transactions);
		dest.writeInt(operationCount);
		dest.writeInt(pageNumber);
		dest.writeInt(totalPages);
		dest.writeString(merchant);
		dest.writeString(timestamp);
		dest.writeString(signature);
	}
	
}
