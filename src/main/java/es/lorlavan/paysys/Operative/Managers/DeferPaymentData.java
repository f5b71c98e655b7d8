/*
 * Reads an XML reply of deferred-payment options into a list of InstallmentCode entries and checks
 * codes against it. The constructor chooses one of two parsers. Both need exactly one PagoAplazado
 * element and add one entry per CodigoFraccionamiento child, built from its id and
 * textoCodigoPlazos attributes and its node text; the first parser also steps into a sole Tipo1
 * child first. Parse failures are logged, not thrown, so the list can end up empty or partly
 * filled.
 */
package es.lorlavan.paysys.Operative.Managers;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.XmlMessageParser;

public final class DeferPaymentData implements Serializable {

	private List < InstallmentCode > _installments = null;

	/**
	 * A true tipo2 reads CodigoFraccionamiento nodes directly under PagoAplazado, while false
	 * expects them under a Tipo1 wrapper. The list is filled here, during construction.
	 */
	protected DeferPaymentData(final String xmlData, final boolean tipo2) {
		if (tipo2) {
			parseInstallments(xmlData);
		} else {
			parseTipo1Installments(xmlData);
		}
	}

	private void parseTipo1Installments(final String xmlData) {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Rechaza DOCTYPE para no resolver entidades externas
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (final ParserConfigurationException e) {
			// El parser no admite la opción; se continúa sin ella
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			// getBytes uses the platform default charset. A null xmlData throws here, lands in the
			// catch below and leaves the list empty.
			final ByteArrayInputStream bais = new ByteArrayInputStream(xmlData.getBytes());
			final Document document = builder.parse(bais);
			final NodeList nodes = document.getElementsByTagName("PagoAplazado");

			// getElementsByTagName searches the whole tree, so no PagoAplazado at all, or a second
			// one anywhere, counts as an unexpected structure and nothing is read.
			if ((nodes.getLength() == 1) && (nodes.item(0).getNodeName().equalsIgnoreCase("PagoAplazado"))) {
				NodeList individualMessages = nodes.item(0).getChildNodes();

				// The count includes every child node, whitespace text nodes too, so Tipo1 is
				// entered only when it is the sole child. Otherwise the loop below scans
				// PagoAplazado's own children instead.
				if ((individualMessages.getLength() == 1) && (individualMessages.item(0).getNodeName().equalsIgnoreCase("Tipo1"))) {
					individualMessages = individualMessages.item(0).getChildNodes();
				} else {
					DebugLog.warn("RedCLSDeferPaymentData", "Unexpected structure in XML - No encountered:" + "Tipo1");
					DebugLog.warn("RedCLSDeferPaymentData", "Se continua buscando los TAG " + "CodigoFraccionamiento");
				}
				for (int i = 0; i < individualMessages.getLength(); i++) {
					final Node message = individualMessages.item(i);
					if (message.getNodeName().equalsIgnoreCase("CodigoFraccionamiento")) {
						// A missing or valueless id leaves -1, and a missing textoCodigoPlazos
						// leaves null; the entry is still added. A non-numeric id makes parseInt
						// throw, which ends the loop through the catch and keeps the entries added
						// before it.
						int id = -1;
						String textCode = null;
						Node attributeR = message.getAttributes().getNamedItem("id");
						if (null != attributeR) {
							if (null != attributeR.getNodeValue()) {
								id = Integer.parseInt(attributeR.getNodeValue());
							} else {
								DebugLog.info("RedCLSDeferPaymentData", "El atributo idno tiene valor o es null");
							}
						} else {
							DebugLog.info("RedCLSDeferPaymentData", "No se ha encontrado el atributo id");
						}
						attributeR = message.getAttributes().getNamedItem("textoCodigoPlazos");
						if (null != attributeR) {
							if (null != attributeR.getNodeValue()) {
								textCode = attributeR.getNodeValue();
							} else {
								DebugLog.info("RedCLSDeferPaymentData", "El atributo textoCodigoPlazos" + "no tiene valor o es null");
							}
						} else {
							DebugLog.info("RedCLSDeferPaymentData", "No se ha encontrado el atributo " + "textoCodigoPlazos");
						}
						final String value = XmlMessageParser.getNodeText(message);
						this.getInstallments().add(new InstallmentCode(id, textCode, value));
					}
				}
			} else {
				DebugLog.logLong("RedCLSDeferPaymentData", "Unexpected structure in XML - No encountered:" + "PagoAplazado");
			}

		} catch (final Exception e) {
			// Any failure, including malformed XML, is only logged. The constructor still
			// completes, and callers see the list as far as it was filled.
			DebugLog.logLong("RedCLSDeferPaymentData", "Exception in parse response: " + e.getLocalizedMessage());
		}

	}

	/**
	 * Same extraction as the Tipo1 variant but with no wrapper step. Only direct children of
	 * PagoAplazado are scanned, so CodigoFraccionamiento nodes nested deeper are ignored.
	 */
	private void parseInstallments(final String xmlData) {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Rechaza DOCTYPE para no resolver entidades externas
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (final ParserConfigurationException e) {
			// El parser no admite la opción; se continúa sin ella
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();

			final ByteArrayInputStream bais = new ByteArrayInputStream(xmlData.getBytes());

			final Document document = builder.parse(bais);
			final NodeList nodes = document.getElementsByTagName("PagoAplazado");

			if ((nodes.getLength() == 1) && (nodes.item(0).getNodeName().equalsIgnoreCase("PagoAplazado"))) {
				final NodeList individualMessages = nodes.item(0).getChildNodes();
				for (int i = 0; i < individualMessages.getLength(); i++) {
					final Node message = individualMessages.item(i);

					if (message.getNodeName().equalsIgnoreCase("CodigoFraccionamiento")) {
						int id = -1;
						String textCode = null;
						Node attributeR = message.getAttributes().getNamedItem("id");
						if (null != attributeR) {
							if (null != attributeR.getNodeValue()) {
								id = Integer.parseInt(attributeR.getNodeValue());
							} else {
								DebugLog.info("RedCLSDeferPaymentData", "El atributo idno tiene valor o es null");
							}
						} else {
							DebugLog.info("RedCLSDeferPaymentData", "No se ha encontrado el atributo id");
						}
						attributeR = message.getAttributes().getNamedItem("textoCodigoPlazos");
						if (null != attributeR) {
							if (null != attributeR.getNodeValue()) {
								textCode = attributeR.getNodeValue();
							} else {
								DebugLog.info("RedCLSDeferPaymentData", "El atributo textoCodigoPlazos" + "no tiene valor o es null");
							}
						} else {
							DebugLog.info("RedCLSDeferPaymentData", "No se ha encontrado el atributo " + "textoCodigoPlazos");
						}
						final String value = XmlMessageParser.getNodeText(message);
						this.getInstallments().add(new InstallmentCode(id, textCode, value));
					}
				}
			} else {
				DebugLog.logLong("RedCLSDeferPaymentData", "Unexpected structure in XML - No encountered:" + "PagoAplazado");
			}

		} catch (final Exception e) {
			DebugLog.logLong("RedCLSDeferPaymentData", "Exception in parse response: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The list is created on first access, so this never returns null. The live list is returned,
	 * so entries callers add or remove change what matchesCode sees.
	 */
	public final List < InstallmentCode > getInstallments() {
		if (null == this._installments) {
			this._installments = new ArrayList < InstallmentCode >();
		}
		return this._installments;
	}

	/**
	 * Compares the code case-insensitively with each entry's node text and also accepts "0", even
	 * with an empty list; a null code never returns true. With entries "3" and "6", "6" and "0"
	 * give true and "12" gives false.
	 */
	protected final boolean matchesCode(final String installmentCode) {
		for (final InstallmentCode installment : this.getInstallments()) {
			if (installment.getXml().equalsIgnoreCase(installmentCode)) {
				return true;
			}
		}
		return (null != installmentCode) && installmentCode.equalsIgnoreCase("0");
	}
}
