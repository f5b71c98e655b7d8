/*
 * ORMLite entity that records one change made to an invoice: which field changed, its old and new
 * values, when it changed and which user changed it. Each change row points to its `FacturaLocal`
 * through the `factura_id` foreign-key column. `toCambioFacturaDto` converts the row for the API,
 * dropping both the local id and the invoice link.
 */
package net.cysadex.g240.htxtermfiscalandroid.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

import net.cysadex.g240.htxtermfiscalandroid.api.response.CambioFacturaDto;

public class CambioFacturaLocal implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ID ="_id";
	
	/**
	 * Column that holds the parent invoice's id, exposed as a constant so queries can filter the
	 * changes of one invoice.
	 */
	public static final String FACTURA_ID_FIELD_NAME = "factura_id";

	/**
	 * Local primary key generated on insert; it has no getter and is not sent in the DTO.
	 */
	@DatabaseField(columnName = CambioFacturaLocal.ID, generatedId = true, index=true)
	private int id;

	@DatabaseField
	private String campo;

	@DatabaseField
	private String origin;

	@DatabaseField
	private String nuevo;

	@DatabaseField
	private Date feccam;

	@DatabaseField
	private String usucam;

	/**
	 * ORMLite stores only the invoice's id here; a row read back gets a FacturaLocal with just its
	 * id filled unless it is refreshed, and inserting with a null factura fails the NOT NULL
	 * constraint.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = FACTURA_ID_FIELD_NAME)
	private FacturaLocal factura;

	public CambioFacturaLocal() {
	}

	/**
	 * The factura must already be saved, so that its id exists for the foreign-key column.
	 */
	public CambioFacturaLocal(String campo, String origin, String nuevo,
			Date feccam, String usucam, FacturaLocal factura) {
		super();
		this.campo = campo;
		this.origin = origin;
		this.nuevo = nuevo;
		this.feccam = feccam;
		this.usucam = usucam;
		this.factura = factura;
	}

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getNuevo() {
		return nuevo;
	}

	public void setNuevo(String nuevo) {
		this.nuevo = nuevo;
	}

	public Date getFeccam() {
		return feccam;
	}

	public void setFeccam(Date feccam) {
		this.feccam = feccam;
	}

	public String getUsucam() {
		return usucam;
	}

	public void setUsucam(String usucam) {
		this.usucam = usucam;
	}

	public FacturaLocal getFactura() {
		return factura;
	}

	public void setFactura(FacturaLocal factura) {
		this.factura = factura;
	}

	/**
	 * The DTO carries only the change data; the invoice it belongs to is left out.
	 */
	public CambioFacturaDto toCambioFacturaDto() {
		return new CambioFacturaDto(this.campo, this.origin, this.nuevo,
				this.feccam, this.usucam);
	}

}
