package net.cysadex.g240.htxtermfiscalandroid.utils;

/**
 * Check-digit test of a Spanish tax id: NIF (8 digits and a letter), NIE (X, Y or Z, 7 digits and a
 * letter) or CIF (an organisation letter, 7 digits and a digit or letter).
 */
public final class NifValidator {

	private static final String LETRAS_NIF = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String LETRAS_CIF = "JABCDEFGHI";

	public boolean isValid(String nif) {
		if (nif == null) {
			return false;
		}
		String valor = nif.trim().toUpperCase();

		if (valor.matches("\\d{8}[A-Z]")) {
			return letraNif(valor.substring(0, 8)) == valor.charAt(8);
		}
		if (valor.matches("[XYZ]\\d{7}[A-Z]")) {
			String numero = "XYZ".indexOf(valor.charAt(0)) + valor.substring(1, 8);
			return letraNif(numero) == valor.charAt(8);
		}
		if (valor.matches("[ABCDEFGHJNPQRSUVW]\\d{7}[0-9A-J]")) {
			int suma = 0;
			for (int i = 1; i <= 7; i++) {
				int digito = valor.charAt(i) - '0';
				if (i % 2 == 1) {
					int doble = digito * 2;
					suma += doble / 10 + doble % 10;
				} else {
					suma += digito;
				}
			}
			int control = (10 - suma % 10) % 10;
			char ultimo = valor.charAt(8);
			return ultimo == (char) ('0' + control) || ultimo == LETRAS_CIF.charAt(control);
		}
		return false;
	}

	private static char letraNif(String numero) {
		return LETRAS_NIF.charAt(Integer.parseInt(numero) % 23);
	}
}
