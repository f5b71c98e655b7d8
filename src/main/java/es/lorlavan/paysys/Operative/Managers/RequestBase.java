package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.exception.ProcessingException;

public abstract class RequestBase {

	
	/**
	 * Datos del terminal
	 */
	private RedCLSTerminalData _terminal = null;

	/**
	 * C√≥digo del pedido
	 */
	private String _orderCode = null;

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal
	 *            Datos del terminal
	 * @param orderCode
	 *            C√≥digo del pedido
	 */
	public RequestBase(
			final RedCLSTerminalData terminal,
			final String orderCode) {
		this._terminal = terminal;
		this._orderCode = orderCode;
	}

	public final RedCLSTerminalData getTerminal() {
		return this._terminal;
	}

	/**
	 * Tipo de operativa actual
	 */
	protected int operationType = -1;
	
	protected abstract String buildRequest(
			final Context context) throws ProcessingException;

	protected final void setOperationType(
			final int operationType) {
		this.operationType = operationType;
	}

	public final String getOrderCode() {
		return this._orderCode;
	}
}
