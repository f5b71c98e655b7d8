/*
 * Concrete ArrayList of AvisoDto whose element type stays readable through getGenericSuperclass.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.java.util;

import java.util.ArrayList;

import net.cysadex.g240.htxtermfiscalandroid.api.response.AvisoDto;

public class List_AvisoDto extends ArrayList<AvisoDto> {

    public List_AvisoDto() {
        super();
    }
}
