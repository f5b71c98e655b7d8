/*
 * Lists the two app languages, each with an integer code, and maps a code back to its constant.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.util.SparseArray;

public enum  Language {
    es(0), eu(1);


    private static final SparseArray<Language> languagesByCode =
            new SparseArray<Language>(Language.values().length);

    static {
        for (Language language : Language.values()) {
            languagesByCode.put(language.getCode(), language);
        }
    }


    /**
     * The code is looked up in the table built in the static block. A code with no entry, such as
     * 2, throws IllegalArgumentException.
     */
    public static Language fromCode(int codigo) {
        Language idioma = languagesByCode.get(codigo);
        if (idioma == null) {
            throw new IllegalArgumentException("Valor Idioma desconocido");
        }

        return idioma;
    }

    private int code;

    Language(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
