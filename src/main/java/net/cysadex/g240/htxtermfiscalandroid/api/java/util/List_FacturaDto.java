/*
 * Concrete ArrayList of FacturaDto whose element type stays readable through getGenericSuperclass.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.java.util;

import java.util.ArrayList;

import net.cysadex.g240.htxtermfiscalandroid.api.response.FacturaDto;

public class List_FacturaDto extends ArrayList<FacturaDto> {

    public List_FacturaDto() {
        super();
    }
}
