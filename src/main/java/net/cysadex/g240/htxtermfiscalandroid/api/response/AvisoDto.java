/*
 * Serializable record of an Integer idAviso, a Short leido, four strings and a Date, with plain
 * accessors that only store and return values. The two constructors differ only in whether leido
 * is set.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;
import java.util.Date;

public class AvisoDto implements Serializable {

    private static final long serialVersionUID = 7158092354007981795L;

    private Integer idAviso;

    /**
     * A Short wrapper, so it may be null, and unboxing it to short without a check throws
     * NullPointerException.
     */
    private Short leido;

    private String tites;

    private String titeu;

    private String textes;

    private String texteu;

    /**
     * Kept by reference, so mutating the Date given to a constructor or setter, or the one
     * returned by the getter, also changes this object.
     */
    private Date fecenvio;

    public AvisoDto() {

    }

    /**
     * The four String parameters are adjacent and share a type, so a swapped pair compiles
     * unnoticed.
     */
    public AvisoDto(Integer idAviso, Short leido, String tites, String titeu, String textes, String texteu, Date fecenvio) {
        this.idAviso = idAviso;
        this.leido = leido;
        this.tites = tites;
        this.titeu = titeu;
        this.textes = textes;
        this.texteu = texteu;
        this.fecenvio = fecenvio;
    }

    /**
     * Leaves leido null, unlike the seven-argument form, so readers of getLeido must handle that
     * case.
     */
    public AvisoDto(Integer idAviso, String tites, String titeu, String textes, String texteu, Date fecenvio) {
        this.idAviso = idAviso;
        this.tites = tites;
        this.titeu = titeu;
        this.textes = textes;
        this.texteu = texteu;
        this.fecenvio = fecenvio;
    }

    public Integer getIdAviso() {
        return idAviso;
    }

    public void setIdAviso(Integer idAviso) {
        this.idAviso = idAviso;
    }

    public Short getLeido() {
        return leido;
    }

    public void setLeido(Short leido) {
        this.leido = leido;
    }

    public String getTites() {
        return tites;
    }

    public void setTites(String tites) {
        this.tites = tites;
    }

    public String getTiteu() {
        return titeu;
    }

    public void setTiteu(String titeu) {
        this.titeu = titeu;
    }

    public String getTextes() {
        return textes;
    }

    public void setTextes(String textes) {
        this.textes = textes;
    }

    public String getTexteu() {
        return texteu;
    }

    public void setTexteu(String texteu) {
        this.texteu = texteu;
    }

    public Date getFecenvio() {
        return fecenvio;
    }

    public void setFecenvio(Date fecenvio) {
        this.fecenvio = fecenvio;
    }
}
