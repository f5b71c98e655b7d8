/*
 * Stores one invoice as an ORMLite row and carries it through the app as a Serializable object.
 * Besides the invoice fields, it keeps a copy of the card-payment data, which setTransacionData
 * fills from RedCLS transaction and terminal objects. It also keeps a foreign collection of
 * CambioFacturaLocal rows. Derived views read the stored fields: serie and numero give the printed
 * invoice reference, fecemi decides whether the invoice can still be edited, and serie decides
 * whether it counts as a service. toFacturaDto copies the invoice fields into the FacturaDto of
 * the api.response package, and the nested enums map integer ids to payment and tariff types.
 */
package net.cysadex.g240.htxtermfiscalandroid.model;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import net.cysadex.g240.htxtermfiscalandroid.api.response.FacturaDto;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class FacturaLocal implements Serializable {

	private static final long serialVersionUID = -6553659142936013214L;

	/**
	 * Log tag used by esEditable and setTransacionData.
	 */
	public static final String TAG = "FacturaLocal";

	// Datos cliente lorlavan
	@DatabaseField
	private String opTarjFecha;
	@DatabaseField
	private String opTarjEstablecimiento;
	@DatabaseField
	private String opTarjTerminal;
	@DatabaseField
	private String opTarjOperacion;
	@DatabaseField
	private String opTarjAutorizacion;
	@DatabaseField
	private String opTarjComercio;
	@DatabaseField
	private String opTarjTarjeta;
	@DatabaseField
	private String opTarjTitular;
	@DatabaseField
	private String opTarjARC;
	@DatabaseField
	private String opTarjAID;
	@DatabaseField
	private String opTarjEtiqueta;
	@DatabaseField
	private String opTarjTipoOperacion;
	@DatabaseField
	private String opTarjImporte;
	/**
	 * Boxed Boolean, so it stays null until setTransacionData copies a value in.
	 */
	@DatabaseField
	private Boolean opTarjIsPinAuthenticated;

	public String getOpTarjFecha() {
		return this.opTarjFecha;
	}

	public void setOpTarjFecha(String value) {
		this.opTarjFecha = value;
	}

	public String getOpTarjEstablecimiento() {
		return this.opTarjEstablecimiento;
	}

	public void setOpTarjEstablecimiento(String value) {
		this.opTarjEstablecimiento = value;
	}

	public String getOpTarjTerminal() {
		return this.opTarjTerminal;
	}

	public void setOpTarjTerminal(String value) {
		this.opTarjTerminal = value;
	}

	public String getOpTarjOperacion() {
		return this.opTarjOperacion;
	}

	public void setOpTarjOperacion(String value) {
		this.opTarjOperacion = value;
	}

	public String getOpTarjAutorizacion() {
		return this.opTarjAutorizacion;
	}

	public void setOpTarjAutorizacion(String value) {
		this.opTarjAutorizacion = value;
	}

	public String getOpTarjComercio() {
		return this.opTarjComercio;
	}

	public void setOpTarjComercio(String value) {
		this.opTarjComercio = value;
	}

	public String getOpTarjTarjeta() {
		return this.opTarjTarjeta;
	}

	public void setOpTarjTarjeta(String value) {
		this.opTarjTarjeta = value;
	}

	public String getOpTarjTitular() {
		return this.opTarjTitular;
	}

	public void setOpTarjTitular(String value) {
		this.opTarjTitular = value;
	}

	public String getOpTarjARC() {
		return this.opTarjARC;
	}

	public void setOpTarjARC(String value) {
		this.opTarjARC = value;
	}

	public String getOpTarjAID() {
		return this.opTarjAID;
	}

	public void setOpTarjAID(String value) {
		this.opTarjAID = value;
	}

	public String getOpTarjEtiqueta() {
		return this.opTarjEtiqueta;
	}

	public void setOpTarjEtiqueta(String value) {
		this.opTarjEtiqueta = value;
	}

	public String getOpTarjTipoOperacion() {
		return this.opTarjTipoOperacion;
	}

	public void setOpTarjTipoOperacion(String value) {
		this.opTarjTipoOperacion = value;
	}

	public String getOpTarjImporte() {
		return this.opTarjImporte;
	}

	public void setOpTarjImporte(String value) {
		this.opTarjImporte = value;
	}

	public Boolean getOpTarjIsPinAuthenticated() {
		return this.opTarjIsPinAuthenticated;
	}

	public void setOpTarjIsPinAuthenticated(Boolean value) {
		this.opTarjIsPinAuthenticated = value;
	}

	/**
	 * Payment types keyed by the integer ids 1 to 3; fromInt turns a stored id back into the
	 * constant.
	 */
	public static enum TipoPago {
		METALICO(1), CHIP(2), BANDA(3);

		/**
		 * Filled once in the static block from values(), so every constant can be found by its id;
		 * SparseArray grows past the initial capacity as entries are added.
		 */
		private static final SparseArray<TipoPago> intToTypeMap = new SparseArray<TipoPago>(
				1);
		static {
			for (TipoPago type : TipoPago.values()) {
				intToTypeMap.put(type.id, type);
			}
		}

		private int id;

		/**
		 * Example: fromInt(2) returns CHIP, while fromInt(0) or fromInt(4) finds no entry and
		 * throws IllegalArgumentException instead of returning null.
		 */
		public static TipoPago fromInt(int i) {
			TipoPago type = intToTypeMap.get(Integer.valueOf(i).intValue());
			if (type == null) {
				throw new IllegalArgumentException("Valor TipoPago desconocido");
			}
			return type;
		}

		private TipoPago(int i) {
			id = i;
		}

		public final int getId() {
			return id;
		}
	}

	/**
	 * Tariff types keyed by id 1 or 2, built and looked up the same way as TipoPago; fromInt(3)
	 * throws IllegalArgumentException.
	 */
	public static enum TipoTarifa {
		URBANA(1), INTERURBANA(2);

		private static final SparseArray<TipoTarifa> intToTypeMap = new SparseArray<TipoTarifa>(
				2);
		static {
			for (TipoTarifa type : TipoTarifa.values()) {
				intToTypeMap.put(type.id, type);
			}
		}

		private int id;

		public static TipoTarifa fromInt(int i) {
			TipoTarifa type = intToTypeMap.get(Integer.valueOf(i).intValue());
			if (type == null) {
				throw new IllegalArgumentException(
						"Valor TipoTarifa desconocido");
			}
			return type;
		}

		private TipoTarifa(int i) {
			id = i;
		}

		public final int getId() {
			return id;
		}
	}

	/**
	 * Matches the columnName given to id, so queries can name the key column through this
	 * constant.
	 */
	public static final String ID = "_id";
	public static final String FECHA_EMISION = "fecEmi";
	/**
	 * Codes "1" to "3" are invoice series and "A" to "C" are service series; esUnServicio treats
	 * only "A", "B" and "C" as a service.
	 */
	public static final String SERIE_FACTURA_ELECTRONICA = "1";
	public static final String SERIE_FACTURA_MANUAL = "2";
	public static final String SERIE_FACTURA_RECTIFICATIVA = "3";
	public static final String SERIE_SERVICIO_ELECTRONICO = "A";
	public static final String SERIE_SERVICIO_MANUAL = "B";
	public static final String SERIE_SERVICIO_RECTIFICATIVO = "C";

	public static final String CAMBIO_DESDE = "desde";
	public static final String CAMBIO_HASTA = "hasta";
	public static final String CAMBIO_ID_TARIFA = "idtarifa";
	public static final String CAMBIO_ID_PAGO = "idpago";
	public static final String CAMBIO_NIF_CLIENTE = "nifcliente";
	public static final String CAMBIO_NOM_CLIENTE = "nomcliente";
	public static final String CAMBIO_PROPINA = "imppropina";
	public static final String CAMBIO_IMP_BASE = "impbase";
	public static final String CAMBIO_IMP_PEAJE = "imppeaje";
	public static final String CAMBIO_IMP_TOTAL = "imptotal";
	public static final String CAMBIO_IVA_PEAJE = "ivapeaje";
	public static final String CAMBIO_IVA = "iva";
	public static final String CAMBIO_OBSERVACIONES = "observa";

	@DatabaseField
	private Long numitax;
	@DatabaseField
	private Integer ano;
	@DatabaseField
	private String serie;
	/**
	 * Feeds the zero-padded reference built by getNumeroFacturaFormateado.
	 */
	@DatabaseField
	private Integer numero;
	@DatabaseField
	private Integer recta;
	@DatabaseField
	private Integer rectpor;
	@DatabaseField
	private Short duplic;
	@DatabaseField
	private Short servicio;
	/**
	 * Compared with id in esRectificativa.
	 */
	@DatabaseField
	private Integer facorig;
	@DatabaseField
	private Integer idpago;
	@DatabaseField
	private Integer idtarif;
	@DatabaseField
	private String patron;
	@DatabaseField
	private String nifcli;
	@DatabaseField
	private String nomcli;
	@DatabaseField
	private String dircli;
	@DatabaseField
	private String caldsd;
	@DatabaseField
	private String calhst;
	@DatabaseField
	private BigDecimal impbas;
	@DatabaseField
	private BigDecimal imptot;
	@DatabaseField
	private BigDecimal imppea;
	@DatabaseField
	private BigDecimal imppropina;
	@DatabaseField
	private BigDecimal iva;
	@DatabaseField
	private BigDecimal ivapea;
	/**
	 * The date esEditable counts days from.
	 */
	@DatabaseField
	private Date fecemi;
	@DatabaseField
	private Date fecimp;
	@DatabaseField
	private Date fecsin;
	@DatabaseField
	private String idrts;
	@DatabaseField
	private String observa;

	/**
	 * ORMLite fills this from the CambioFacturaLocal rows that point back to this invoice when it
	 * is read from the database; an object built in code holds whatever was passed in, or null.
	 */
	@ForeignCollectionField
	private ForeignCollection<CambioFacturaLocal> listaCambiosFactura;

	/**
	 * generatedId means the database assigns the key on insert, so id is 0 on an instance that has
	 * not been created yet; neither constructor sets it.
	 */
	@DatabaseField(columnName = "_id", generatedId = true, index = true)
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Long getNumitax() {
		return this.numitax;
	}

	public void setNumitax(Long value) {
		this.numitax = value;
	}

	public Integer getAno() {
		return this.ano;
	}

	public void setAno(Integer value) {
		this.ano = value;
	}

	public String getSerie() {
		return this.serie;
	}

	public void setSerie(String value) {
		this.serie = value;
	}

	public Integer getNumero() {
		return this.numero;
	}

	public void setNumero(Integer value) {
		this.numero = value;
	}

	public Integer getRecta() {
		return this.recta;
	}

	public void setRecta(Integer value) {
		this.recta = value;
	}

	public Integer getRectpor() {
		return this.rectpor;
	}

	public void setRectpor(Integer value) {
		this.rectpor = value;
	}

	public Short getDuplic() {
		return this.duplic;
	}

	public void setDuplic(Short value) {
		this.duplic = value;
	}

	public Short getServicio() {
		return this.servicio;
	}

	public void setServicio(Short value) {
		this.servicio = value;
	}

	public Integer getFacorig() {
		return this.facorig;
	}

	public void setFacorig(Integer value) {
		this.facorig = value;
	}

	public Integer getIdpago() {
		return this.idpago;
	}

	public void setIdpago(Integer value) {
		this.idpago = value;
	}

	public Integer getIdtarif() {
		return this.idtarif;
	}

	public void setIdtarif(Integer value) {
		this.idtarif = value;
	}

	public String getPatron() {
		return this.patron;
	}

	public void setPatron(String value) {
		this.patron = value;
	}

	public String getNifcli() {
		return this.nifcli;
	}

	public void setNifcli(String value) {
		this.nifcli = value;
	}

	public String getNomcli() {
		return this.nomcli;
	}

	public void setNomcli(String value) {
		this.nomcli = value;
	}

	public String getDircli() {
		return this.dircli;
	}

	public void setDircli(String value) {
		this.dircli = value;
	}

	public String getCaldsd() {
		return this.caldsd;
	}

	public void setCaldsd(String value) {
		this.caldsd = value;
	}

	public String getCalhst() {
		return this.calhst;
	}

	public void setCalhst(String value) {
		this.calhst = value;
	}

	public BigDecimal getImpbas() {
		return this.impbas;
	}

	public void setImpbas(BigDecimal value) {
		this.impbas = value;
	}

	public BigDecimal getImptot() {
		return this.imptot;
	}

	public void setImptot(BigDecimal value) {
		this.imptot = value;
	}

	public BigDecimal getImppea() {
		return this.imppea;
	}

	public void setImppea(BigDecimal value) {
		this.imppea = value;
	}

	public BigDecimal getImppropina() {
		return this.imppropina;
	}

	public void setImppropina(BigDecimal value) {
		this.imppropina = value;
	}

	public BigDecimal getIva() {
		return this.iva;
	}

	public void setIva(BigDecimal value) {
		this.iva = value;
	}

	public BigDecimal getIvapea() {
		return this.ivapea;
	}

	public void setIvapea(BigDecimal value) {
		this.ivapea = value;
	}

	public Date getFecemi() {
		return this.fecemi;
	}

	public void setFecemi(Date value) {
		this.fecemi = value;
	}

	public Date getFecimp() {
		return this.fecimp;
	}

	public void setFecimp(Date value) {
		this.fecimp = value;
	}

	public Date getFecsin() {
		return this.fecsin;
	}

	public void setFecsin(Date value) {
		this.fecsin = value;
	}

	public String getIdrts() {
		return this.idrts;
	}

	public void setIdrts(String value) {
		this.idrts = value;
	}

	public String getObserva() {
		return this.observa;
	}

	public void setObserva(String value) {
		this.observa = value;
	}

	public ForeignCollection<CambioFacturaLocal> getListaCambiosFactura() {
		return this.listaCambiosFactura;
	}

	public void setListaCambiosFactura(
			ForeignCollection<CambioFacturaLocal> value) {
		this.listaCambiosFactura = value;
	}

	/**
	 * Needed by ORMLite to rebuild rows; every field starts as null or 0.
	 */
	public FacturaLocal() {

	}

	/**
	 * Copies every column value except id, which stays 0 until the row is inserted; the foreign
	 * collection is stored as passed.
	 */
	public FacturaLocal(Long numitax, Integer ano, String serie,
			Integer numero, Integer recta, Integer rectpor, Short duplic,
			Short servicio, Integer facorig, Integer idpago, Integer idtarif,
			String patron, String nifcli, String nomcli, String dircli,
			String caldsd, String calhst, BigDecimal impbas,
			BigDecimal imptot, BigDecimal imppea, BigDecimal imppropina,
			BigDecimal iva, BigDecimal ivapea, Date fecemi, Date fecimp,
			Date fecsin,
			ForeignCollection<CambioFacturaLocal> listaCambiosFactura, String idrts,
			String observa) {
		this.numitax = numitax;
		this.ano = ano;
		this.serie = serie;
		this.numero = numero;
		this.recta = recta;
		this.rectpor = rectpor;
		this.duplic = duplic;
		this.servicio = servicio;
		this.facorig = facorig;
		this.idpago = idpago;
		this.idtarif = idtarif;
		this.patron = patron;
		this.nifcli = nifcli;
		this.nomcli = nomcli;
		this.dircli = dircli;
		this.caldsd = caldsd;
		this.calhst = calhst;
		this.impbas = impbas;
		this.imptot = imptot;
		this.imppea = imppea;
		this.imppropina = imppropina;
		this.iva = iva;
		this.ivapea = ivapea;
		this.fecemi = fecemi;
		this.fecimp = fecimp;
		this.fecsin = fecsin;

		this.idrts = idrts;
		this.observa = observa;

		this.listaCambiosFactura = listaCambiosFactura;
	}

	/**
	 * Static form for a plain int, using the same StringUtils.leftPad call as getNumeroFacturaFormateado, so both
	 * give the same text for the same number.
	 */
	public static String obtenerNumeroFacturaFormateado(int numeroFactura) {
		// leftPad pads to at least six characters and never cuts, so 42 gives "000042", 1234567
		// stays "1234567" and -5 gives "0000-5".
		return StringUtils.leftPad(String.valueOf(numeroFactura), 6, "0");
	}

	public String getNumeroFacturaFormateado() {
		// String.valueOf on a null Integer yields the text "null", and that text is what reaches
		// StringUtils.leftPad when numero is unset.
		return StringUtils.leftPad(String.valueOf(this.numero), 6, "0");
	}

	/**
	 * Example: serie "A" and numero 42 give "A/000042"; a null serie is concatenated as the text
	 * "null".
	 */
	public String getNumeroYSerieFacturaFormateado() {
		return serie + "/" + getNumeroFacturaFormateado();
	}

	/**
	 * Compares the generated row id with facorig, which is unboxed for the comparison, so facorig
	 * must be set before this is called; an invoice whose facorig equals its own id counts as not
	 * rectifying.
	 */
	public boolean esRectificativa() {
		return this.id != this.facorig;
	}

	/**
	 * The two literal nulls, one after impbas and one at the end, leave those DTO parameters
	 * unset, and none of the opTarj card-payment fields are passed on.
	 */
	public FacturaDto toFacturaDto() {
		return new FacturaDto(id, numitax, ano, serie, numero, recta, rectpor,
				duplic, servicio, facorig, idpago, idtarif, patron, nifcli,
				nomcli, dircli, caldsd, calhst, impbas, null, imptot,
				imppea, imppropina, iva, ivapea, fecemi, fecimp, fecsin, idrts,
				observa, null);
	}

    /**
     * Returns true only when diasParaEditarFactura is greater than the value from period.getDays().
     * Example: a limit of 30 against 10 leaves 20, so the invoice is editable; 30 against 30
     * leaves 0, so it is not.
     */
    public boolean esEditable(int diasParaEditarFactura) {
        // Starts at 0, so an exception before the day count is known leaves the invoice
        // non-editable.
        int numDias = 0;
        boolean isEditable = true;

        try {
            DateTime dateFecEmision = new DateTime(this.getFecemi());
            // Joda counts whole days from the issue date to now. An issue date in the future gives
            // a negative count, so the remainder exceeds the limit: a limit of 30 and -2 days
            // gives 32, and the invoice stays editable.
            Days period = Days.daysBetween(dateFecEmision, new DateTime());
            numDias = period.getDays();
            if (diasParaEditarFactura > numDias) {
                numDias = diasParaEditarFactura - numDias;
            } else {
                numDias = 0;
            }
        } catch (Exception ex) {
            // Any failure while building the dates or counting days lands here; numDias keeps the
            // 0 from its declaration, so the method returns false rather than throwing.
            Log.e(TAG, "esEditable() - ERROR", ex);
        }
        // numDias now holds the days left before the limit, so no days left and a failed count
        // both give false.
        if (numDias <= 0) {
            isEditable = false;
        }
        return isEditable;
    }

    public boolean esUnServicio() {
		// The isEmpty check returns false first for a null or empty serie, and invoice series "1"
		// to "3" also give false because only the three service codes match.
		return !TextUtils.isEmpty(serie) && (TextUtils.equals(serie, SERIE_SERVICIO_ELECTRONICO) || TextUtils.equals(serie, SERIE_SERVICIO_MANUAL) || TextUtils.equals(serie, SERIE_SERVICIO_RECTIFICATIVO));
	}

    /**
     * Copies the card result of a RedCLS transaction into the opTarj fields, together with the
     * terminal's merchant name, terminal id and getFuc value.
     */
    public void setTransacionData(RedCLSTransactionData transaccion, RedCLSTerminalData terminal) {

        Log.d(TAG, "FacturaLocal.setTransacionData()");

        // If either argument is null, every opTarj field keeps its current value, including values
        // from an earlier call, and only a debug line is logged.
        if (transaccion != null && terminal != null) {
            this.opTarjFecha = transaccion.getOperationDate();
            this.opTarjEstablecimiento = terminal.getMerchantName();
            this.opTarjTerminal = terminal.getTerminalId();
            this.opTarjOperacion = transaccion.getOrder();
            this.opTarjAutorizacion = transaccion.getAutorizationNumber();
            this.opTarjComercio = terminal.getFuc();
            this.opTarjTarjeta = transaccion.getCard();
            this.opTarjTitular = transaccion.getCardHolder();
            this.opTarjARC = transaccion.getArc();
            this.opTarjAID = transaccion.getIdApp();
            this.opTarjEtiqueta = transaccion.getLabelApp();
            this.opTarjTipoOperacion = transaccion.getType();
            // The amount is kept as the string returned by getAmount, not parsed into a BigDecimal
            // like the invoice totals.
            this.opTarjImporte = transaccion.getAmount();
            this.opTarjIsPinAuthenticated = transaccion.getPinAuthenticated();
        } else {
            Log.d(TAG, "FacturaLocal.setTransacionData() - No existen datos de operacion");
        }
    }


}
