package es.lorlavan.paysys.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.support.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilidades para trabajar y usar el SDKAndroid
 */
@SuppressLint("SimpleDateFormat")
public final class LorlavanUtils {

	// Metodo de soporte para extractCryptogramFlag
    private static int indexOf(char[] data, char[] pattern) {
        // The bound excludes the last start position, so a pattern ending exactly at the end of
        // data is not found: in "AB9F27" only starts 0 and 1 are tried. A pattern longer than
        // data, or an empty one, gives -1.
        int i = 0;
        while (i < (data.length - pattern.length)) { // Bucle para recorrer hasta que pattern sea encuentre completamente
            int j = i;
            int k = 0;
            while ((k < pattern.length) && (data[j] == pattern[k])) { // Comprobacion
                if (k == pattern.length - 1) { // Al completar el patron se devuelve su posicion
                    return i;
                }
                k++;
                j++;
            }
            i++;
        }
        return -1; // No se ha encontrado pattern dentro de data
    }
	
	
	/**
	 * Obtener fecha  en formato String de la fecha actual.
	 * 
	 * @return String con la fecha en formato "yyyyMMddHHmmss"
	 */
    public static String currentTimestamp() {
        // A new formatter is made per call, because SimpleDateFormat is not thread-safe. The
        // result is 14 digits, hours 00-23, in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }
    /**
     * Convertir caracteres HexString a ASCII
     * 
     * @param hexstring
     *            parametro con caracteres en hexa para convertir a ASCII
     * @return Strging con los caracteres convertidos a texto ASCII
     */
	public static String hexToText(String hexstring) {
		StringBuilder hex = new StringBuilder();
		StringBuilder out = new StringBuilder();
		// Pairs are read left to right and an odd trailing character is ignored, so "414" gives
		// "A" (0x41 = 65). A non-hex pair throws NumberFormatException.
		for (int i = 0; i < hexstring.length() - 1; i += 2) {
			// grab the hex in pairs
			String output = hexstring.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			out.append((char) decimal);
			hex.append(decimal);
		}
		return out.toString();
	}
	/**
	 * Anade el campo a la respuesta definido con su nombre "element" 
	 * y con su valor "value". Dejando la respuesta con un nuevo campo.
	 * 
	 * @param response String que contiene la respuesta recibida.
	 * @param element Nombre del elemento que se va a anadir al String response
	 * @param value Valor del campo definido al anadir el elemento.
	 * @return Cadea con la respuesta recibida a la que se le ha anadido el nuevo
	 * 	campo definido previamente.
	 * @throws ProcessingException
	 */
	public static String addResultElement(String response, 
		String element, String value) throws ProcessingException {

		StringBuilder sb = new StringBuilder();

		// The element goes just before the first closing ResultadoOperacion tag: element "X" and
		// value "1" give "...<X>1</X></ResultadoOperacion>". Without that tag the call fails with
		// 1005.
		if (response.contains("</ResultadoOperacion>")) {
			sb.append(response.substring(0, response.indexOf("</ResultadoOperacion>")));
			sb.append("<").append(element).append(">").append(value).append(
				"</").append(element).append(">");
			sb.append(response.substring(response.indexOf("</ResultadoOperacion>")));
		} else {
			throw new ProcessingException(
				"Error parsing itpvpc response, cannot add operation result", 
				1005);
		}

		return sb.toString();
	}
	
	/**
	 * Dado un array de byte devuelve un String que representa en hexadecimal los datos 
	 * contenidos dentro del array de entrada.
	 * @param byteData
	 * @return String B con los datos contenidos en el array byteData en Hexadecimal.
	 */
	public static String toHex(byte[] byteData) {
		StringBuilder sb = new StringBuilder();
		for (byte b : byteData) {
			// Each byte becomes two uppercase digits, with negative bytes shown unsigned: (byte)
			// -1 gives "FF".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
	
	/**
	 * Obtener la firma de una cadena para enviar con parametro "Firma"
	 * en la trama XML.
	 * 
	 * @param datos cadenas que se concatenan para obtener la firma; las nulas se ignoran.
	 *
	 * @param algoritmo algoritmo de resumen utilizado para generar la firma (p. ej. SHA-256)
	 * @return String Hexadecimal con la signatura correspondiente.
	 */
    public static String digestOf(String[] datos, String algoritmo) {
        MessageDigest md;
        String combine = "";
        byte[] bytesSHA256 = null;

        // Null parts are skipped and the rest are joined with no separator, so {"a", null, "b"}
        // hashes "ab".
        for (int i = 0; i < datos.length; i++) {
            if (datos[i] != null) {
                combine = combine + datos[i];
            }
        }

        try {
            md = MessageDigest.getInstance(algoritmo);
            // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(combine.getBytes());
            bytesSHA256 = md.digest();
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logLong("redCLSiTPVPCGeneration",
                "Error: (NoSuchAlgorithmException) No se a completado la generacion de la firma.");
        }
        return LorlavanUtils.toHex(bytesSHA256);
    }
	
	/**
	 * Recibe contexto y comprueba si hay conexion de red activa; si no la hay,
	 * intenta conectar con un servidor externo.
	 * 
	 * @param context
	 *            Contexto donde se llama al metodo.
	 * @return Booleano indicando si hay conexion activa o no
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Either isConnected or isAvailable counts as online. A null ConnectivityManager or null
		// network info leaves the decision to the probe.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetworkAvailable = false;
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && (networkInfo.isConnected() || networkInfo.isAvailable())) {
				isNetworkAvailable = true;
			}
		}
		// The probe runs on the calling thread with 1 s connect and read timeouts. Only HTTP 200 counts,
		// and I/O errors leave the result false.
		if (!isNetworkAvailable) {
			// intento de datos
			try {
				URL url = new URL(System.getProperty("paysys.probe.url", "http://www.google.com"));
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				if (urlc != null) {
					try {
						urlc.setRequestProperty("User-Agent", "test");
						urlc.setRequestProperty("Connection", "close");
						urlc.setConnectTimeout(1000);
						urlc.setReadTimeout(1000);
						urlc.connect();
						if (urlc.getResponseCode() == 200) {
							isNetworkAvailable = true;
						}
					} finally {
						urlc.disconnect();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
			}
		}
		return isNetworkAvailable;
	}
	
	/**
	 * Busca la etiqueta 9F27 en los datos extendidos recibidos al leer la tarjeta
	 * y comprueba si su valor empieza por 4.
	 *
	 * @param exTRData  Datos extendidos que se reciben al leer la tarjeta. 
	 * @return true si el valor empieza por 4, false en otro caso, o null si no
	 *         se encuentra la etiqueta.
	 */
	public static Boolean extractCryptogramFlag(byte[] exTRData) {
		Boolean flagCryptogram = null;
		char[] charsExTRData;
		char[] pattern = "9F27".toCharArray();

		// Para parsear primero se convierte el datos binario a texto NO UNICODE
		charsExTRData = new String(exTRData).toCharArray();
		int position = indexOf(charsExTRData, pattern);

		String valueHex;
		// After the tag come two hex chars giving the value length L, then 2L chars of value:
		// "9F270140" gives L = 1, value "40", result true. A missing tag returns null, and data
		// too short for the value throws StringIndexOutOfBoundsException.
		if (position != -1) {
			String aux = new String(exTRData);
			aux = aux.substring(position + "9F27".length(), position
					+ "9F27".length() + 2);
			valueHex = aux;

			aux = new String(exTRData);
			aux = aux.substring(
					position + "9F27".length() + 2,
					position + "9F27".length() + 2
							+ (Integer.parseInt(valueHex, 16) * 2));
			if (aux.startsWith("4")) {
				flagCryptogram = true;
			} else {
				flagCryptogram = false;
			}
		}
		return flagCryptogram;
	}
	
	/**
	 * Para obtener el codigo de autorizacion de operacion pasandole la respuesta de extradata
	 * salida de la operacion extendida de transaccion del terminal correspondiente.
	 * 
	 * @param exTRData HexString de tamano variable y contenido que busca el TAG 8A.
	 * @return Codigo de autorizacion. <br>
	 *         NULL en otro caso <br>
	 */
    public static String extractAuthCode(String exTRData) {
        String authCode = null;
        // The input is hex-encoded text that itself contains hex. It is decoded once here, and the
        // tag value is decoded again below.
        exTRData = hexToText(exTRData).toString();
        char[] extrDataChar;
        char[] pattern;

        pattern = "8A".toCharArray();
        extrDataChar = new String(exTRData).toCharArray();
        // Primero localizo
        int position = indexOf(extrDataChar, pattern);
        String aux;
        if (position != -1) {
            aux = new String(exTRData);
            // Each length check returns null instead of throwing when data is short. For example,
            // "8A023132" gives length 2, value "3132" and code "12".
            if (aux.length() > (position + "8A".length() + 2)) {
              aux = aux.substring(position + "8A".length(), position + "8A".length() + 2);
            
              int len = Integer.parseInt(aux, 16);
              aux = new String(exTRData);
              if (aux.length() >= (position + "8A".length() + 2) + (len * 2)) {              
                  aux = aux.substring((position + "8A".length() + 2),
                  (position + "8A".length() + 2) + (len * 2));
                  authCode = hexToText(aux).toString();
            }
          }
        }
    
        return authCode;
    }
}
