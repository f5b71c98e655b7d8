package es.lorlavan.paysys.support;

import java.text.DecimalFormat;

public final class FormatUtils {

    /**
     * Formatea un importe con hasta dos decimales
     *
     * @param txnTotal El importe original
     * @return El importe formateado
     */
    public static String formatAmount(double txnTotal) {
        // Keeps up to two decimals and drops trailing zeros: 12.5 gives "12.5" and 3.0 gives "3".
        // The separator follows the default locale, so a comma locale gives "12,5".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return String.valueOf(decimalFormat.format(txnTotal));
    }

    /**
     * Formatea una cadena con 4 caracteres; rellena hasta 4 caracteres usando 0
     *
     * @param cadena Cadena original
     * @return La cadena de 4 caracteres
     */
    public static String padWithZeros(String cadena) {

        // Pads on the left only: "7" becomes "0007". Strings of four or more characters come back
        // unchanged.
        while (cadena.length() < 4) {
            cadena = "0" + cadena;
        }

        return cadena;
    }

    public static final byte[] HEX_DIGITS = { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Convierte un array de bytes a una cadena hexadecimal
     *
     * @param inputValue Los bytes a convertir
     * @return hex ascii string
     */
    public static String toHexString(byte[] inputValue) {
        StringBuilder hexBuffer = new StringBuilder(2 * inputValue.length);

        for (int i = 0; i < inputValue.length; i++) {
            // The mask maps negative bytes into 0..255, so -1 becomes 255 and prints "FF". Output
            // is uppercase, two characters per byte.
            int base = inputValue[i] & 0xff;
            int head = base >> 4;
            int tail = base & 0xf;

            hexBuffer.append((char) HEX_DIGITS[head]);
            hexBuffer.append((char) HEX_DIGITS[tail]);
        }

        return hexBuffer.toString();
    }
}
