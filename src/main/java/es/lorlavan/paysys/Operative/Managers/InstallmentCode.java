/*
 * Holds one deferred-payment option built by DeferPaymentData: the numeric id (-1 when the
 * attribute is absent), the textoCodigoPlazos text, and the node text that matchesCode compares
 * against.
 */
package es.lorlavan.paysys.Operative.Managers;

import java.io.Serializable;

public final class InstallmentCode implements Serializable {
	
	/**
	 * ID del plazo
	 */
	private int _installmentId = -1;

	/**
	 * Texto del plazo
	 */
	private String _text = null;

	/**
	 * Contenido del nodo del plazo
	 */
	private String _xml = null;

	protected InstallmentCode(
			final int installmentId,
			final String text,
			final String xml) {
		this._installmentId = installmentId;
		this._text = text;
		this._xml = xml;
	}

	public final String getText() {
		return this._text;
	}

	public final String getXml() {
		return this._xml;
	}

}
