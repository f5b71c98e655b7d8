/*
 * Concrete ArrayList of ClienteDto whose element type stays readable through getGenericSuperclass.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.java.util;

import java.util.ArrayList;

import net.cysadex.g240.htxtermfiscalandroid.api.response.ClienteDto;

public class List_ClienteDto extends ArrayList<ClienteDto> {

    public List_ClienteDto() {
        super();
    }
}
