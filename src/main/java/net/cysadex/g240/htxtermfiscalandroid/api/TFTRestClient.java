/*
 * Declares the blocking REST operations: setRootUrl and setHeader configure the client, then each
 * endpoint method returns the decoded response body. TFTRestClient_ implements every method with
 * RestTemplate.
 */
package net.cysadex.g240.htxtermfiscalandroid.api;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.api.response.AvisoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.CatalogoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.ClienteDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DispositivoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FacturaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaServidorDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TaxistaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TokenDto;
import net.cysadex.g240.htxtermfiscalandroid.model.DatosLogin;

import org.springframework.web.client.RestTemplate;

public interface TFTRestClient {

    RestTemplate getRestTemplate();

    /**
     * The prefix is joined to each endpoint path by plain concatenation, so a root ending in "/"
     * followed by "/login" gives a double slash.
     */
    void setRootUrl(String rootUrl);

    /**
     * In TFTRestClient_ only the "X-Auth-Token" entry is ever sent, and authenticate sends no
     * headers at all.
     */
    void setHeader(String key, String value);

    public List<ClienteDto> obtenerClientesTaxista();

    public FechaCambioPasswordDto obtenerFechaCambioPassword();

    public List<AvisoDto> obtenerAvisosTaxista();

    public CatalogoDto obtenerCatalogoConfiguracion();

    public FechaServidorDto obtenerFechaServidor();

    public TaxistaDto obtenerDatosTaxista();

    public DatosPagosDto obtenerDatosPago();

    public TaxistaDto actualizarDatosTaxista(TaxistaDto taxistaDto);

    public List<AvisoDto> enviarAvisosLeidos(List<AvisoDto> avisosDto);

    public List<FacturaDto> enviarFacturas(List<FacturaDto> facturasDto);

    public DispositivoDto enviarDatosDispositivo(DispositivoDto dispositivoDto);

    public DatosPagosDto actualizarDatosPago(DatosPagosDto dto);

    public void logout();

    public TokenDto authenticate(DatosLogin initDto);

}
