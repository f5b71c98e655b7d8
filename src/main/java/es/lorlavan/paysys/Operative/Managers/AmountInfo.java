package es.lorlavan.paysys.Operative.Managers;

public final class AmountInfo {

	/**
	 * Cantidad
	 */
	private double _amount = -1;

	/**
	 * C√≥digo de la cantidad
	 */
	private String _code = null;

	/**
	 * Espacio reservado 1
	 */
	private String _reservedSpace1 = null;

	/**
	 * Espacio reservado 2
	 */
	private String _reservedSpace2 = null;

	/**
	 * Etiqueta asociada a la cantidad
	 */
	private String _label = "";

	public AmountInfo(
			final double amount,
			final String code) {
		this._amount = amount;
		this._code = code;
	}

	/**
	 * Constructor que deja vacíos los espacios reservados
	 * 
	 * @param amount
	 *            Cantidad
	 * @param code
	 *            C√≥digo de la cantidad
	 * @param reservedSpace1
	 *            Sin uso
	 */
	public AmountInfo(
			final double amount,
			final String code,
			final byte reservedSpace1) {
		this(amount, code);
		this._reservedSpace1 = null;
		this._reservedSpace2 = null;
	}

	public final double getAmount() {
		return this._amount;
	}

	public final String getCode() {
		return this._code;
	}

	public final String getLabel() {
		return this._label;
	}

}
