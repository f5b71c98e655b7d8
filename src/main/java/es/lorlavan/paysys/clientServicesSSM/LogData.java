package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import java.util.Date;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.support.DateFormats;

/**
 * Contiene la informaci&oacute;n necesaria para el env&iacute;o del LOG de un terminal.
 */
final class LogData extends RequestData {

	private String			fuc						= null;
	private String			terminal				= null;
	private String			logKey					= null;
	private String			date					= null;

	/**
	 * Constructor principal.
	 *
	 * @param _context contexto
	 * @param _term terminal del que se env&iacute;a el LOG
	 * @param _date d&iacute;a del LOG
	 */
	public LogData(final Context _context, final RedCLSTerminalData _term, final Date _date) {
		setContext(_context);
		fuc = _term.getFuc();
		terminal = _term.getTerminalId();
		logKey = _term.getLogKey();
		date = DateFormats.formatYear(_date) + DateFormats.formatMonth(_date) + DateFormats.formatDay(_date);
	}

	/**
	 * Genera un XML con los datos pasados al constructor.
	 */
	@Override
	public final String toXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<logTer>");
		buf.append("<fuc>").append(fuc).append("</fuc>");
		buf.append("<terminal>").append(terminal).append("</terminal>");
		buf.append("<claveLog>").append(logKey).append("</claveLog>");
		buf.append("<fecha>").append(date).append("</fecha>");
		buf.append("</logTer>");
		return buf.toString();
	}
}
