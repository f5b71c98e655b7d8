/*
 * Formats and parses dates, times and euro amounts using fixed patterns and separators, so the
 * output does not follow the device locale. All formatters are built once per instance. The parser
 * accepts either a dot or a comma as the decimal mark.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cysadex.g240.htxtermfiscalandroid.utils.AmountUtils;

public class LocaleFormatter {

    private static final Locale BASQUE_LOCALE = new Locale("eu");
    private static final Locale SPANISH_LOCALE = new Locale("es");

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat isoDateFormat;

    private DecimalFormat euroFormat;
    private DecimalFormat groupedEuroFormat;
    private DecimalFormat dotFormat;
    private DecimalFormat groupedDotFormat;
    private DecimalFormat shortFormat;

    public LocaleFormatter() {

        // Locale.US keeps ASCII digits whatever the device language is.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        isoDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        // Comma decimal with dot grouping: groupedEuroFormat prints 1234.5 as "1.234,50".
        DecimalFormatSymbols separadoresComa = new DecimalFormatSymbols(Locale.US); // Same than ENGLISH
        separadoresComa.setDecimalSeparator(',');
        separadoresComa.setGroupingSeparator('.');

        // Dot decimal: dotFormat prints 1234.5 as "1234.50", since its pattern has no grouping.
        DecimalFormatSymbols separadoresPunto = new DecimalFormatSymbols(Locale.US);
        separadoresPunto.setDecimalSeparator('.');
        separadoresPunto.setGroupingSeparator(',');

        euroFormat = new DecimalFormat("0.00", separadoresComa);
        // With parse-to-BigDecimal enabled, the parse result can be cast to BigDecimal in
        // parseAmount.
        euroFormat.setParseBigDecimal(true);
        groupedEuroFormat = new DecimalFormat("#,##0.00", separadoresComa);
        groupedEuroFormat.setParseBigDecimal(true);
        dotFormat = new DecimalFormat("0.00", separadoresPunto);
        dotFormat.setParseBigDecimal(true);
        groupedDotFormat = new DecimalFormat("#,##0.00", separadoresPunto);
        groupedDotFormat.setParseBigDecimal(true);
        // The "0.##" pattern drops trailing zeros, so 150 prints as "150" and 1.5 as "1,5".
        shortFormat = new DecimalFormat("0.##", separadoresComa);
        shortFormat.setParseBigDecimal(true);
    }

    public final String formatDate(Date date){
    	String str = formatSafely(dateFormat, date);
    	return str;
    }

    public final String formatTime(Date date) {
    	return formatSafely(timeFormat, date);
    }

    /**
     * The amount is scaled by CENTS_FACTOR before formatting. A null amount fails at the multiply,
     * unlike the other formatters, which return null.
     */
    public final String formatCents(BigDecimal amount) {
        BigDecimal cents = amount.multiply(AmountUtils.CENTS_FACTOR);
        return formatSafely(shortFormat, cents);
    }

    public final String formatAmount(BigDecimal amount) {
        return formatSafely(groupedEuroFormat, amount);
    }

    public final String formatAmountDot(BigDecimal amount) {
        return formatSafely(dotFormat, amount);
    }

    /**
     * Example traces: ",5" becomes "0,5", matches the comma form and gives 0.5. "12.34" gives
     * 12.34 directly. "1.234,50" and "12.345" match neither form, are logged and give null. Null
     * or empty input also gives null.
     */
    public final BigDecimal parseAmount(String editado) {
        String str = editado;

        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith(",") || str.startsWith(".")) {
                str = "0" + str;
            }
            // The dot form, with at most two decimals, is read straight by the BigDecimal
            // constructor.
            if (str.matches("\\d+(\\.\\d{1,2})?")) {
                return new BigDecimal(str);
            } else if (str.matches("\\d+(,\\d{1,2})?")) {
                try {
                    // The comma form goes through euroFormat, whose decimal mark is the comma.
                    return (BigDecimal) euroFormat.parse(str);
                } catch (ParseException e) {
                    Log.e("LocaleManager",
                            "leerImporte() - No ha sido posible parsear el String " + "como BigDecimal: " + str);
                }
            } else {
                Log.e("LocaleManager", "leerImporte() - Formato importe no reconocido: " + str);
            }
        }

        return null;
    }

    /**
     * Null values come back as null instead of reaching the formatter.
     */
    private static String formatSafely(Format format, Object valor) {

        return (valor != null) ? format.format(valor) : null;
    }

}
