package es.lorlavan.paysys.codec;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Construye los mensajes enmarcados que se envian al lector.
 */
class MessageEncoder {

    /**
     * Marcador que se sustituye por la longitud del mensaje al enmarcarlo.
     */
    private static String prefix = "LLLL";



    /**
     * Construye el mensaje de cobro.
     *
     * @param importeD     El importe a cobrar
     * @param identificador el identificador de la transacción
     * @return el array de bytes con el mensaje de cobro.
     */
    public static byte[] buildChargeMessage(double importeD,
            String identificador) {

        String importe = Integer.toString((int) Math.round(importeD * 100));
        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(1000), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(importe, 10))
                .concat("  ")
                .concat("02")
                .concat(new String(new char[] { '@' }))
                .concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }

    /**
     * Construye el mensaje con los dos valores divididos entre 1000 y la fecha actual.
     *
     * @param importeD      primer valor del mensaje
     * @param numOper       segundo valor del mensaje
     * @param identificador el identificador de la transacción
     * @return el array de bytes con el mensaje.
     */
    @SuppressLint("SimpleDateFormat")
    public static byte[] buildTimestampedMessage(int importeD,
            int numOper, String identificador) {

        String importe = Integer.toString(importeD / 1000);
        String transOriginal = Integer.toString(numOper / 1000);

        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(2000), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(importe, 4))
                .concat(ByteFieldReader.pad(transOriginal, 4))
                .concat(new SimpleDateFormat("").format(new Date()))
                .concat(new String(new char[] { '@' }))
                .concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }

    /**
     * Construye el mensaje con el código indicado.
     *
     * @param numOper       el código del mensaje
     * @param identificador el identificador.
     * @return el array de bytes con el mensaje.
     */

    public static byte[] buildCodeMessage(int numOper, String identificador) {

        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(111), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(Integer.toString(numOper), 4))
                .concat(new String(new char[] { '@' })).concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }

    /**
     * Construye el mensaje base.
     *
     * @param identificador el identificador.
     * @return el array de bytes con el mensaje.
     */

    public static byte[] buildBaseMessage (String identificador) {

        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(20), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(Integer.toString(1), 4))
                .concat(new String(new char[] { '@' }))
                .concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }

    /**
     * Encapsula el mensaje: inserta la longitud, antepone la cabecera y añade el checksum.
     *
     * @param msgSinHeader      El mensaje para encapsular.
     * @param usarCRC16 true: fragmento al que siguen otros (cierra con DLE ETB); false: ultimo o unico (DLE ETX).
     * @return byte El mensaje en formato de bloque leido por el lector.
     */

    public static byte[] frameMessage(String msgSinHeader, boolean usarCRC16) {
        byte[] crc;
        byte[] resp = null;

        String s = msgSinHeader.replaceFirst(MessageEncoder.prefix, ByteFieldReader.pad(Integer.toString(msgSinHeader.length()), 4));
        String check;

        if (usarCRC16) {
            check = s.concat(new String(new char[] { '\u0010', '\u0017' }));
        } else {
            check = s.concat(new String(new char[] { '\u0010', '\u0003' }));
        }
        int crcint = ByteFieldReader.checksum(check.toCharArray());
        crc = new byte[2];
        crc[1] = (byte) (crcint & 0xFF);
        crc[0] = (byte) ((crcint >> 8) & 0xFF);
        String mensaje = new String(new char[] { '\u0010', '\u0002' }).concat(check);
        resp = new byte[mensaje.getBytes().length + 2];
        System.arraycopy(mensaje.getBytes(), 0, resp, 0, mensaje.getBytes().length);
        System.arraycopy(crc, 0, resp, mensaje.getBytes().length, crc.length);
        return resp;
    }

    public static byte[] encodeRequest(String data) {
        return frameMessage(data, false);
    }

    /**
     * Construye el mensaje de estado.
     *
     * @param identificador el identificador.
     * @return el array de bytes con el mensaje.
     */

    public static byte[] buildStatusMessage(String identificador) {

        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(112), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(Integer.toString(0), 4))
                .concat(new String(new char[] { '@' }))
                .concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }

    /**
     * Construye el mensaje de cancelación.
     *
     * @param identificador el identificador de la transacción.
     * @return el array de bytes con el mensaje.
     */

    public static byte[] buildCancelMessage (String identificador) {

        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(210), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(Integer.toString(1), 4))
                .concat(new String(new char[] { '@' }))
                .concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }


    public static byte[] encodeResponse(String data) {
        return frameMessage(data, false);
    }

    public static byte[] encodeHeader(String data) {
        return frameMessage(data, false);
    }

    /**
     * Construye el mensaje de información.
     *
     * @param identificador el identificador.
     * @return el array de bytes con el mensaje de información.
     */

    public static byte[] buildInfoMessage(String identificador) {

        String msgSinHeader = new String()
                .concat(ByteFieldReader.pad(Integer.toString(2001), 4))
                .concat(MessageEncoder.prefix).concat(ByteFieldReader.pad(Integer.toString(1), 4))
                .concat(new String(new char[] { '@' }))
                .concat(ByteFieldReader.pad(Integer.toString(identificador.length()), 3))
                .concat(identificador);
        return MessageEncoder.frameMessage(msgSinHeader, false);
    }

    public static byte[] encodeFrame(String data) {
        return frameMessage(data, false);
    }

    public static byte[] encodeRaw(String data) {
        return frameMessage(data, false);
    }

    public static byte[] encodeBody(String data) {
        return frameMessage(data, false);
    }

}
