/*
 * Implements TFTRestClient with a single Spring RestTemplate. Every endpoint method builds an
 * HttpEntity, calls exchange on rootUrl plus a fixed path, and returns the response body decoded
 * into the DTO type. All calls share the root URL and a header map filled through setHeader. Every
 * method except authenticate reads the "X-Auth-Token" entry at request time, so a token stored
 * later applies to each following call. Calls block the thread they run on, and HTTP or I/O
 * failures surface as exceptions thrown by RestTemplate.
 */
package net.cysadex.g240.htxtermfiscalandroid.api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.api.java.util.List_AvisoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.java.util.List_ClienteDto;
import net.cysadex.g240.htxtermfiscalandroid.api.java.util.List_FacturaDto;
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
import net.cysadex.g240.htxtermfiscalandroid.api.utils.AuditableMappingJackson2MessageConverter;
import net.cysadex.g240.htxtermfiscalandroid.model.DatosLogin;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

public final class TFTRestClient_
    implements TFTRestClient
{

    /**
     * Shared by all calls; its converter list is extended once, in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Header values keyed by name; a later setHeader with the same key replaces the earlier value.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Prefix for every request URL. It starts as "" so concat never meets null; until setRootUrl
     * runs, a URL is the bare path, such as "/clientes".
     */
    private String rootUrl;

    public TFTRestClient_(Context context) {
        this.restTemplate = new RestTemplate();
        this.availableHeaders = new HashMap<String, String>();
        this.rootUrl = "";
        // Appended after the converters RestTemplate registers by default. RestTemplate tries
        // converters in list order, so these two are used only for types and media types that no
        // earlier converter accepts.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new AuditableMappingJackson2MessageConverter());
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRootUrl(String rootUrl) {
        // Accepts null, but a null root makes every later request throw a NullPointerException at
        // rootUrl.concat.
        this.rootUrl = rootUrl;
    }

    public void setHeader(String key, String value) {
        availableHeaders.put(key, value);
    }

    public List<ClienteDto> obtenerClientesTaxista() {
        HttpHeaders headers_ = new HttpHeaders();
        // Read on every request. If no token has been set, get returns null and that null is what
        // is passed to set.
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        // Erasure means no Class literal can express List<ClienteDto>, so the named subtype
        // List_ClienteDto carries the element type to the converter and is returned as a
        // List<ClienteDto>.
        ResponseEntity<List_ClienteDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/clientes"), GET, requestEntity_, List_ClienteDto.class);
        // getBody is null when the response has no body, and that null is returned to the caller
        // unchanged.
        return responseEntity_.getBody();
    }

    public FechaCambioPasswordDto obtenerFechaCambioPassword() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        // This path sits under "/taxistas/datosPagos", the same URL that obtenerDatosPago reads
        // and actualizarDatosPago writes.
        ResponseEntity<FechaCambioPasswordDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/taxistas/datosPagos/fechaCambioPassword"), GET, requestEntity_, FechaCambioPasswordDto.class);
        return responseEntity_.getBody();
    }

    public List<AvisoDto> obtenerAvisosTaxista() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        ResponseEntity<List_AvisoDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/avisos"), GET, requestEntity_, List_AvisoDto.class);
        return responseEntity_.getBody();
    }

    public CatalogoDto obtenerCatalogoConfiguracion() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        ResponseEntity<CatalogoDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/catalogo"), GET, requestEntity_, CatalogoDto.class);
        return responseEntity_.getBody();
    }

    public FechaServidorDto obtenerFechaServidor() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        // Uses the "/catalogo" prefix of obtenerCatalogoConfiguracion with one more segment.
        ResponseEntity<FechaServidorDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/catalogo/fechaServidor"), GET, requestEntity_, FechaServidorDto.class);
        return responseEntity_.getBody();
    }

    public TaxistaDto obtenerDatosTaxista() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        ResponseEntity<TaxistaDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/taxistas/self"), GET, requestEntity_, TaxistaDto.class);
        return responseEntity_.getBody();
    }

    public DatosPagosDto obtenerDatosPago() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        // GET on the URL that actualizarDatosPago POSTs to; only the HTTP method distinguishes
        // reading from updating.
        ResponseEntity<DatosPagosDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/taxistas/datosPagos"), GET, requestEntity_, DatosPagosDto.class);
        return responseEntity_.getBody();
    }

    public TaxistaDto actualizarDatosTaxista(TaxistaDto taxistaDto) {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        // The DTO becomes the request body, written by the first converter that can handle its
        // type, and the token header travels with it.
        HttpEntity<TaxistaDto> requestEntity_ = new HttpEntity<TaxistaDto>(taxistaDto, headers_);
        ResponseEntity<TaxistaDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/taxistas"), POST, requestEntity_, TaxistaDto.class);
        return responseEntity_.getBody();
    }

    public List<AvisoDto> enviarAvisosLeidos(List<AvisoDto> avisosDto) {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<List<AvisoDto>> requestEntity_ = new HttpEntity<List<AvisoDto>>(avisosDto, headers_);
        // POST to the same "/avisos" URL that obtenerAvisosTaxista reads with GET; the reply is
        // decoded as List_AvisoDto.
        ResponseEntity<List_AvisoDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/avisos"), POST, requestEntity_, List_AvisoDto.class);
        return responseEntity_.getBody();
    }

    public List<FacturaDto> enviarFacturas(List<FacturaDto> facturasDto) {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<List<FacturaDto>> requestEntity_ = new HttpEntity<List<FacturaDto>>(facturasDto, headers_);
        // An empty facturasDto list is still sent as a request, because nothing here checks its
        // size or null.
        ResponseEntity<List_FacturaDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/facturas"), POST, requestEntity_, List_FacturaDto.class);
        return responseEntity_.getBody();
    }

    public void logout() {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
        // A null response type tells RestTemplate not to read the body, and the returned
        // ResponseEntity is dropped. Success therefore means only that no exception was thrown.
        restTemplate.exchange(rootUrl.concat("/logout"), POST, requestEntity_, null);
    }

    public DispositivoDto enviarDatosDispositivo(DispositivoDto dispositivoDto) {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<DispositivoDto> requestEntity_ = new HttpEntity<DispositivoDto>(dispositivoDto, headers_);
        ResponseEntity<DispositivoDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/taxistas/dispositivo"), POST, requestEntity_, DispositivoDto.class);
        return responseEntity_.getBody();
    }

    public DatosPagosDto actualizarDatosPago(DatosPagosDto dto) {
        HttpHeaders headers_ = new HttpHeaders();
        headers_.set("X-Auth-Token", ((String) availableHeaders.get("X-Auth-Token")));
        HttpEntity<DatosPagosDto> requestEntity_ = new HttpEntity<DatosPagosDto>(dto, headers_);
        ResponseEntity<DatosPagosDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/taxistas/datosPagos"), POST, requestEntity_, DatosPagosDto.class);
        return responseEntity_.getBody();
    }

    public TokenDto authenticate(DatosLogin initDto) {
        // This is the only request built without HttpHeaders, so no X-Auth-Token is sent and login
        // works before any token exists. The DatosLogin body is written by whichever converter
        // accepts it first.
        HttpEntity<DatosLogin> requestEntity_ = new HttpEntity<DatosLogin>(initDto);
        ResponseEntity<TokenDto> responseEntity_ = restTemplate.exchange(rootUrl.concat("/login"), POST, requestEntity_, TokenDto.class);
        return responseEntity_.getBody();
    }

}
