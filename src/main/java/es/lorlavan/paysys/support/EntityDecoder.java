/*
 * Replaces a fixed list of HTML entity names in a string with replacement text, one replaceAll
 * pass per entity, in the order listed.
 */
package es.lorlavan.paysys.support;

/**
 * <p>
 * Clase de utilidad que sustituye las entidades HTML por sus caracteres
 * </p>
 *
 */
public final class EntityDecoder {

	public static String decodeEntities(final String strTextBuff) {

		// Each pattern is a regular expression run on the output of the previous pass, so order
		// counts: &amp; is handled before &lt; and &gt;, so its result is decoded again and
		// &amp;lt; ends as <. The two ntilde patterns match only when followed by a space, and
		// that space is consumed. A null input throws NullPointerException.
		return strTextBuff
				.replaceAll("&ntilde; ", "\u221a\u00b1")
				.replaceAll("&Ntilde; ", "\u221a\u00eb")
				.replaceAll("&aacute;", "\u221a\u00b0")
				.replaceAll("&eacute;", "\u221a\u00a9")
				.replaceAll("&iacute;", "\u221a\u2260")
				.replaceAll("&oacute;", "\u221a\u2265")
				.replaceAll("&uacute;", "\u221a\u222b")
				.replaceAll("&Aacute;", "\u221a\u00c5")
				.replaceAll("&Eacute;", "\u221a\u00e2")
				.replaceAll("&Iacute;", "\u221a\u00e7")
				.replaceAll("&Oacute;", "\u221a\u00ec")
				.replaceAll("&Uacute;", "\u221a\u00f6")
				.replaceAll("&Ccedil;", "\u221a\u00e1")
				.replaceAll("&ccedil;", "\u221a\u00df")
				.replaceAll("&uuml;", "\u221a\u00ba")
				.replaceAll("&Uuml;", "\u221a\u00fa")
				.replaceAll("&nbsp;", " ")
				.replaceAll("&ordf;", "")
				.replaceAll("&ordm;", "\u00ac\u222b")
				.replaceAll("&quot;", "\"")
				.replaceAll("&amp;", "&")
				.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">")
				.replaceAll("&iexcl;", "\u00ac\u00b0")
				.replaceAll("&iquest;", "\u00ac\u00f8");
	}

}
