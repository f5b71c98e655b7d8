package es.lorlavan.paysys.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import es.lorlavan.paysys.exception.CifradoException;

/**
 * <p>
 * Clase de utilidades de cifrado del SDK
 * </p>
 *
 */
public final class CipherUtil {

	/**
	 * Calcula el resumen SHA de la cadena y lo devuelve en hexadecimal
	 */
	public static String sha1Hex(final String srcString) throws CifradoException {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA");
			return toHex(srcString, md);
		}
		catch (final NoSuchAlgorithmException e) {
			throw new CifradoException(e.getMessage());
		}
	}

	/**
	 * Calcula el resumen de la cadena con el digest indicado y lo devuelve en hexadecimal
	 */
	private static String toHex(final String message, final MessageDigest digest) throws CifradoException {
		try {
			digest.update(message.getBytes("iso-8859-1"), 0, message.length());
			final byte[] bytes = digest.digest();
			final StringBuffer sb = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				for (int ii = 0; ii < 2; ii++) {
					final int nib = ii == 0 ? (bytes[i] >>> 4) & 0xF : bytes[i] & 0xF;
					if (nib >= 0 && nib <= 9) {
						final int asciiCode = nib + 0x30;
						sb.append((char) asciiCode);
					}
					else {
						final int asciiCode = nib + 0x61 - 10;
						sb.append((char) asciiCode);
					}
				}
			}

			return sb.toString();
		}
		catch (final UnsupportedEncodingException e) {
			throw new CifradoException(e.getMessage());
		}
	}

	/**
	 * <p>
	 * Cifrado de la cadena en base64 template DESede/CBC/PKCS5Padding
	 * </p>
	 * 
	 * @param texto
	 *            EL texto a cifrar
	 * @param clave
	 *            String com la clave de cifrado
	 * @return String texto con cifrado en base64
	 */
	public static String encrypt3des(final String texto, final String clave) {

		String cifrado = null;
		try {
			// Clave de 24 bytes: MD5 de la clave seguido de sus 8 primeros bytes
			final byte[] key = new byte[24];
			final byte[] temp = MessageDigest.getInstance("md5").digest(clave.getBytes("utf-8"));

			for (int i = 0; i < 16; i++) {
				key[i] = temp[i];
			}

			for (int t = 0, i = 16; t < 8; t++, i++) {
				key[i] = key[t];
			}

			final SecretKey deskey = new SecretKeySpec(key, "DESede");
			final IvParameterSpec fakeiv = new IvParameterSpec(new byte[8]);
			final Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			des.init(Cipher.ENCRYPT_MODE, deskey, fakeiv);

			final byte[] encryptData = des.doFinal(texto.getBytes("utf-8"));

			final byte[] encodeBase64 = Base64.encode(encryptData, Base64.DEFAULT);

			cifrado = new String(encodeBase64, "UTF-8");
		}
		catch (final Exception e) {
			cifrado = null;
		}

		return cifrado;
	}

	/**
	 * <p>
	 * Descifrado de una cadena base64 template DESede/CBC/PKCS5Padding
	 * </p>
	 * 
	 * @param textoCifrado
	 *            El texto base64 a descifrar
	 * @param clave
	 *            String con el la clave de descifrado
	 * @return Texto descifrado
	 */
	public static String decrypt3des(final String textoCifrado, final String clave) {
		String texto = null;
		try {
			// Clave de 24 bytes: MD5 de la clave seguido de sus 8 primeros bytes
			final byte[] key = new byte[24];
			final byte[] temp = MessageDigest.getInstance("md5").digest(clave.getBytes("utf-8"));

			for (int i = 0; i < 16; i++) {
				key[i] = temp[i];
			}

			for (int t = 0, i = 16; t < 8; t++, i++) {
				key[i] = key[t];
			}

			final SecretKey deskey = new SecretKeySpec(key, "DESede");
			final IvParameterSpec fakeiv = new IvParameterSpec(new byte[8]);
			final Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			des.init(Cipher.DECRYPT_MODE, deskey, fakeiv);

			final byte[] decrypt = des.doFinal(Base64.decode(textoCifrado, Base64.DEFAULT));

			texto = new String(decrypt, "UTF-8");
		}
		catch (final Exception e) {
			DebugLog.logLong("RedCLSCifradoUtil", "Se ha producido en error en el descifrado");
		}

		return texto;
	}

}
