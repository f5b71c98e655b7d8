package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.exception.CifradoException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.CipherUtil;
import es.lorlavan.paysys.support.DateFormats;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.FormatUtils;

import java.util.Date;

public class QueryRequest extends RequestBase {
	
	/**
	 * Etiqueta para la clase para inspeccionar
	 */
	private static final String LOG_TAG = QueryRequest.class.getName();

	/**
	 * Fecha inicial
	 */
	private Date _startDate = null;

	/**
	 * Fecha final
	 */
	private Date _endDate = null;

	/**
	 * N√∫mero de p√°gina
	 */
	private int _pageNumber = 0;

	/**
	 * Identificador RTS
	 */
	private String _rtsId = null;

	/**
	 * Indica el valor de la operaci√≥n de mayor cantidad
	 */
	private double _maxAmount = 0;

	/**
	 * Indica el valor de la operaci√≥n de menor cantidad
	 */
	private double _minAmount = 0;

	public QueryRequest(final RedCLSTerminalData terminal) {
		super(terminal, DateFormats.currentDateTime());
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal
	 *            Datos del terminal
	 * @param startDate
	 *            Fecha inicial
	 */
	public QueryRequest(
			final RedCLSTerminalData terminal,
			final Date startDate) {
		this(terminal);
		this._startDate = startDate;
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal
	 *            Datos del terminal
	 * @param startDate
	 *            Fecha inicial
	 * @param endDate
	 *            Fecha final
	 */
	public QueryRequest(
			final RedCLSTerminalData terminal,
			final Date startDate,
			final Date endDate) {
		this(terminal, startDate);
		this._endDate = endDate;
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal
	 *            Datos del terminal
	 * @param startDate
	 *            Fecha inicial
	 * @param endDate
	 *            Fecha final
	 * @param minAmount
	 *            Valor de la operaci√≥n de menor cantidad
	 * @param maxAmount
	 *            Valor de la operaci√≥n de mayor cantidad
	 */
	public QueryRequest(
			final RedCLSTerminalData terminal,
			final Date startDate,
			final Date endDate,
			final double minAmount,
			final double maxAmount) {
		this(terminal, startDate, endDate);
		this._maxAmount = maxAmount;
		this._minAmount = minAmount;
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal
	 *            Datos del terminal
	 * @param startDate
	 *            Fecha inicial
	 * @param endDate
	 *            Fecha final
	 * @param pageNumber
	 *            N√∫mero de p√°gina
	 */
	public QueryRequest(
			final RedCLSTerminalData terminal,
			final Date startDate,
			final Date endDate,
			final int pageNumber) {
		this(terminal, startDate, endDate);
		this._pageNumber = pageNumber;
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal
	 *            Datos del terminal
	 * @param startDate
	 *            Fecha inicial
	 * @param endDate
	 *            Fecha final
	 * @param minAmount
	 *            Valor de la operaci√≥n de menor cantidad
	 * @param maxAmount
	 *            Valor de la operaci√≥n de mayor cantidad
	 * @param pageNumber
	 *            N√∫mero de p√°gina
	 */
	public QueryRequest(
			final RedCLSTerminalData terminal,
			final Date startDate,
			final Date endDate,
			final double minAmount,
			final double maxAmount,
			final int pageNumber) {
		this(terminal, startDate, endDate, minAmount, maxAmount);
		this._pageNumber = pageNumber;
	}

	/**
	 * M√©todo para obtener las peticiones de consultas totales diarias
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @return Petición de consulta totales diarias
	 */
	private String buildDailyTotalsRequest(
			final Context context) throws ProcessingException {

		String requestData = null;
		String dataStartDate = null;
		final String resultCode = getTerminal().getUser()
				.getResultCode(context) + "";

		dataStartDate = DateFormats.formatYear(this._startDate) + "-"
				+ DateFormats.formatMonth(this._startDate) + "-"
				+ DateFormats.formatDay(this._startDate);
		requestData = getTerminal().getFuc() + getTerminal().getTerminalId()
				+ dataStartDate + this.getOrderCode() + resultCode
				+ VersionInfo.getLogTag()
				+ getTerminal().getUser().getDeviceId(context)
				+ getTerminal().getUser().getPackageName(context) +

				getTerminal().getUser().getSessionKey(context)
				+ getTerminal().getUserSignature();
		try {
			requestData = CipherUtil.sha1Hex(requestData);
		} catch (final CifradoException e) {
			throw new ProcessingException(e, "Error in encryption signature", 1008);
		}

		String template = "<![CDATA[<consultas version='2.2'><consultaTotales><comercio>#comercio</comercio><terminal>#terminal</terminal><fecha>#fecha</fecha><timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></consultaTotales></consultas> ]]>";
		template = template.replaceAll("#comercio", getTerminal()
				.getFuc());
		template = template.replaceAll("#terminal", getTerminal()
				.getTerminalId());
		template = template.replaceAll("#fecha", dataStartDate);
		template = template.replaceAll("#timestamp",
				this.getOrderCode());
		template = template.replaceAll("#dc", resultCode);
		template = template.replaceAll("#firma", requestData);

		TraceLog.log(LOG_TAG, template);
		TraceLog.log(LOG_TAG,
				"peticionConsultaTotalesDia: La petici\u221a\u2265n est\u221a\u00b0"
						+ " preparada y va a ser enviada");
		
		return template;
		
	}

	/**
	 * M√©todo para obtener las peticiones de consultas por fecha
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @return Petición de consulta por fecha
	 */
	private String buildDateQueryRequest(
			final Context context) throws ProcessingException {

		String dataSignature = null;
		String dataStartDate = null;
		String dataEndDate = null;
		final String resultCode = getTerminal().getUser()
				.getResultCode(context) + "";

		dataStartDate = DateFormats.formatYear(this._startDate) + "-"
				+ DateFormats.formatMonth(this._startDate) + "-"
				+ DateFormats.formatDay(this._startDate) + " 00.00.01";

		dataEndDate = DateFormats.formatYear(this._endDate) + "-"
				+ DateFormats.formatMonth(this._endDate) + "-"
				+ DateFormats.formatDay(this._endDate) + " 23.59.59";

		dataSignature = getTerminal().getTerminalId() + dataStartDate
				+ dataEndDate + getTerminal().getFuc() + this.getOrderCode()
				+ resultCode + VersionInfo.getLogTag()
				+ getTerminal().getUser().getDeviceId(context)
				+ getTerminal().getUser().getPackageName(context) +

				getTerminal().getUser().getSessionKey(context)
				+ getTerminal().getUserSignature();
		try {
			dataSignature = CipherUtil.sha1Hex(dataSignature);
		} catch (final CifradoException e) {
			throw new ProcessingException(e, "Error in encryption signatura", 1008);
		}

		String requestDate = "<![CDATA[<Consultas version='2.2'><consulta><operacion><terminal>#terminal</terminal><fechaInicio>#fechaInicio</fechaInicio><fechaFin>#fechaFin</fechaFin></operacion><numpagina>#numpagina</numpagina><comercio>#comercio</comercio><timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></consulta></Consultas> ]]>"
				.replaceAll("#terminal", getTerminal().getTerminalId());
		requestDate = requestDate.replaceAll("#fechaInicio", dataStartDate);
		requestDate = requestDate.replaceAll("#fechaFin", dataEndDate);
		requestDate = requestDate.replaceAll("#numpagina", Integer.toString(_pageNumber));
		requestDate = requestDate.replaceAll("#comercio", getTerminal().getFuc());
		requestDate = requestDate.replaceAll("#timestamp", this.getOrderCode());
		requestDate = requestDate.replaceAll("#dc", ""+ resultCode);
		requestDate = requestDate.replaceAll("#firma", dataSignature);

		TraceLog.log(LOG_TAG, requestDate);
		DebugLog.info(LOG_TAG,
				"peticionConsultaFecha: La petici\u221a\u2265n " +
				"est\u221a\u00b0 preparada para ser enviada.");	

		return requestDate;
		
	}

	/**
	 * M√©todo para obtener las peticiones de consultas por fecha tpv virtuales
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @return Petición de consulta por fecha tpv virtuales
	 */
	private String buildVirtualDateQueryRequest(
			final Context context) throws ProcessingException {
		
		String dataSignature = null;
		final String resultCode = getTerminal().getUser()
				.getResultCode(context) + "";

		String dataStartDate =
				DateFormats.formatYear(this._startDate) + "-" 
				+ DateFormats.formatMonth(this._startDate) + "-" 
				+ DateFormats.formatDay(this._startDate) + "-" + "00.00.00.000000";

		String dataEndDate = 
				DateFormats.formatYear(this._endDate) + "-" 
				+ DateFormats.formatMonth(this._endDate) + "-"
				+ DateFormats.formatDay(this._endDate) + "-" + "23.59.59";

		final StringBuilder requestDate = new StringBuilder();
		requestDate.append("<Version Ds_Version=\"0.0\"><Message><MonitorMasiva><Ds_MerchantCode>");
		requestDate.append(getTerminal().getFuc());
		requestDate.append("</Ds_MerchantCode><Ds_Terminal>");
		requestDate.append(getTerminal().getTerminalId());
		requestDate.append("</Ds_Terminal><Ds_Fecha_inicio>");
		requestDate.append(dataStartDate);
		requestDate.append("</Ds_Fecha_inicio><Ds_Fecha_fin>");
		requestDate.append(dataEndDate);
		requestDate.append("</Ds_Fecha_fin></MonitorMasiva></Message></Version>");
		dataSignature = requestDate.toString() + resultCode + VersionInfo.getLogTag()
				+ getTerminal().getUser().getDeviceId(context)
				+ getTerminal().getUser().getPackageName(context)
				+ getTerminal().getUser().getSessionKey(context)
				+ getTerminal().getUserSignature();
		try {
			dataSignature = CipherUtil.sha1Hex(dataSignature);
		} catch (final CifradoException e) {
			throw new ProcessingException(e, "Error in encryption signatura", 1008);
		}
		
		requestDate.insert(0, "<![CDATA[<Messages>");
		requestDate.append("<dc>").append(resultCode).append("</dc><Signature>")
				.append(dataSignature).append("</Signature></Messages>]]>");
		DebugLog.info(LOG_TAG, "peticionConsultaFechaTPV_Virtual: La petici\u221a\u2265n"
				+ " est\u221a\u00b0 preparada para ser enviada.");
			
		return requestDate.toString();
		
	}

	/**
	 * M√©todo para obtener las peticiones de consultas por fecha rts
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @return Petici√≥n de consultas por fecha rts
	 */
	private String buildRtsQueryRequest(
			final Context context) throws ProcessingException {
	
		String dataSignature = null;
		final String resultCode = getTerminal().getUser()
				.getResultCode(context) + "";
		

		dataSignature = this._rtsId + getTerminal().getFuc()
				+ this.getOrderCode() + resultCode + VersionInfo.getLogTag()
				+ getTerminal().getUser().getDeviceId(context)
				+ getTerminal().getUser().getPackageName(context) +

				getTerminal().getUser().getSessionKey(context)
				+ getTerminal().getUserSignature();
		try {
			dataSignature = CipherUtil.sha1Hex(dataSignature);
		} catch (final CifradoException e) {
			throw new ProcessingException(e, "Error in encryption signatura", 1008);
		}

		String requestRTS = "<Consultas version='2.2'><consulta><operacion><identificadorRTS>#rts</identificadorRTS></operacion><comercio>#comercio</comercio><timestamp>#timestamp</timestamp><dc>#dc</dc><firma>#firma</firma></consulta></Consultas>"
				.replaceAll("#rts", _rtsId);
		requestRTS = requestRTS.replaceAll("#comercio",getTerminal().getFuc());
		requestRTS = requestRTS.replaceAll("#timestamp", this.getOrderCode());
		requestRTS = requestRTS.replaceAll("#dc", ""+ resultCode);
		requestRTS = requestRTS.replaceAll("#firma", dataSignature);

		TraceLog.log(LOG_TAG, requestRTS);
		DebugLog.info(LOG_TAG, "peticionConsultaRTS: La petici\u221a\u2265n est\u221a\u00b0 "
				+ "preparada para ser enviada.");
		
		return requestRTS;
	}

	/**
	 * M√©todo para obtener las peticiones de consultas por importes
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @return Petición de consultas por importes
	 */
	private String buildAmountRangeQueryRequest(
			final Context context) throws ProcessingException {
		
		
		String dataSignature = null;
		String dataStartDate = null;
		String dataEndDate = null;
		final String resultCode = getTerminal().getUser()
				.getResultCode(context) + "";
		
		dataStartDate = DateFormats.formatYear(this._startDate)
				+ "-" + DateFormats.formatMonth(this._startDate) + "-"
				+ DateFormats.formatDay(this._startDate) + " 00.00.01";
		dataEndDate = DateFormats.formatYear(this._endDate)
				+ "-" + DateFormats.formatMonth(this._endDate) + "-"
				+ DateFormats.formatDay(this._endDate) + " 23.59.59";

		dataSignature = getTerminal().getTerminalId() + dataStartDate
				+ dataEndDate + getTerminal().getFuc() + this.getOrderCode()
				+ resultCode + VersionInfo.getLogTag()
				+ getTerminal().getUser().getDeviceId(context)
				+ getTerminal().getUser().getPackageName(context)
				+ getTerminal().getUser().getSessionKey(context)
				+ getTerminal().getUserSignature();
		try {
			dataSignature = CipherUtil.sha1Hex(dataSignature);
		} catch (final CifradoException e) {
			throw new ProcessingException(e, "Error in encryption signatura", 1008);
		}

		String requestAmount = "<Consultas version='2.2'><consulta><operacion><terminal>#terminal</terminal><fechaInicio>#fechaInicio</fechaInicio><fechaFin>#fechaFin</fechaFin></operacion><comercio>#comercio</comercio><timestamp>#timestamp</timestamp><dc>#dc</dc><numpagina>#numpagina</numpagina><firma>#firma</firma><imporMin>#impMin</imporMin><imporMax>#impMax</imporMax></consulta></Consultas>"
				.replaceAll("#terminal", getTerminal().getTerminalId());
		requestAmount = requestAmount.replaceAll("#fechaInicio", dataStartDate);
		requestAmount = requestAmount.replaceAll("#fechaFin", dataEndDate);
		requestAmount = requestAmount.replaceAll("#comercio", getTerminal().getFuc());
		requestAmount = requestAmount.replaceAll("#timestamp", this.getOrderCode());
		requestAmount = requestAmount.replaceAll("#dc", ""+ resultCode);
		requestAmount = requestAmount.replaceAll("#numpagina", ""+ _pageNumber);
		requestAmount = requestAmount.replaceAll("#firma", dataSignature);
		requestAmount = requestAmount.replaceAll("#impMin", FormatUtils.formatAmount(this._minAmount));
		requestAmount = requestAmount.replaceAll("#impMax", FormatUtils.formatAmount(this._maxAmount));

		TraceLog.log(LOG_TAG, requestAmount);
		DebugLog.info(LOG_TAG,
				"generateTPV_PC_AmountsRangeQuery: La petici\u221a\u2265n est\u221a\u00b0"
						+ " preparada para ser enviada.");

		return requestAmount;
		
	}

	@Override
	protected final String buildRequest(Context context) throws ProcessingException {
		String request = null;
		// 2: totales diarios, 3: por fecha, 4: por fecha TPV virtual, 5: por RTS, 6: por rango de importes
		if (operationType == 2) {
			request = this.buildDailyTotalsRequest(context);
		} else if (operationType == 3) {
			request = this.buildDateQueryRequest(context);
		} else if (operationType == 4) {
			request = this.buildVirtualDateQueryRequest(context);
		} else if (operationType == 5) {
			request = this.buildRtsQueryRequest(context);
		} else if (operationType == 6) {
			request = this.buildAmountRangeQueryRequest(context);
		}
		return request;
	}

	public final void setRtsId(
			final String rtsId) {
		this._rtsId = rtsId;
	}
}
