/*
 * Offers a thin account API that forwards every call, unchanged, to an ApiAccountFacade obtained
 * for the given context and auth token. Blocking methods return the server's DTOs and let client
 * exceptions, such as ApiException, reach the caller. Each Async variant hands its result or
 * failure to an ApiCallback instead.
 */
package net.cysadex.g240.htxtermfiscalandroid.api;

import android.content.Context;
import android.util.Log;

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

public class ApiAccount {

    public static final String TAG = "ApiAccount";

    private ApiAccountFacade api;

    /**
     * Building the facade through getInstance applies the token as the X-Auth-Token header before
     * any request; an empty token sends requests without that header.
     */
    public ApiAccount(Context context, String authToken){
        api = ApiAccountFacade.getInstance(context, authToken);
    }

    /**
     * Returns the TokenDto from the server; the token is not stored here, so it must be passed to
     * a new ApiAccount for later authenticated calls.
     */
    public TokenDto authenticate(DatosLogin datosLogin) {
        return api.authenticate(datosLogin);
    }

    /**
     * The facade runs this on the calling thread, so calling it from the UI thread still performs
     * network I/O there; errors reach callback.error instead of being thrown.
     */
    public void authenticateAsync(DatosLogin datosLogin, ApiCallback<TokenDto> callback) {
        api.authenticateAsync(datosLogin, callback);
    }

    public void logout() {
        api.logout();
    }

    /**
     * On success the callback receives null, as there is no response body to report.
     */
    public void logoutAsync(ApiCallback<Void> callback) {
        api.logoutAsync(callback);
    }

    public CatalogoDto obtenerCatalogoConfiguracion() {
        return api.obtenerCatalogoConfiguracion();
    }
    public void obtenerCatalogoConfiguracionAsync(ApiCallback<CatalogoDto> callback) {
        api.obtenerCatalogoConfiguracionAsync(callback);
    }

    public TaxistaDto obtenerDatosTaxista() {
        return api.obtenerDatosTaxista();
    }

    public TaxistaDto actualizarDatosTaxista(TaxistaDto taxistaDto) {
        return api.actualizarDatosTaxista(taxistaDto);
    }

    public void actualizarDatosTaxistaAsync(TaxistaDto taxistaDto, ApiCallback<TaxistaDto> callback) {
        api.actualizarDatosTaxistaAsync(taxistaDto, callback);
    }

    public DatosPagosDto obtenerDatosPago() {
        return api.obtenerDatosPago();
    }

    public FechaCambioPasswordDto obtenerFechaCambioPassword() {
        return api.obtenerFechaCambioPassword();
    }

    public void obtenerDatosPagoAsync(ApiCallback<DatosPagosDto> callback) {
        api.obtenerDatosPagoAsync(callback);
    }

    public DatosPagosDto actualizarDatosPago(DatosPagosDto datosPagosDto) {
        return api.actualizarDatosPago(datosPagosDto);
    }

    public void actualizarDatosPagoAsync(DatosPagosDto datosPagosDto, ApiCallback<DatosPagosDto> callback) {
        api.actualizarDatosPagoAsync(datosPagosDto, callback);
    }

    /**
     * Logs at debug level before delegating, unlike the other forwarding methods.
     */
    public void obtenerFechaCambioPasswordAsync(ApiCallback<FechaCambioPasswordDto> callback) {
        Log.d(TAG,"RECORDATORIO obtenerFechaCambioPasswordAsync" );
        api.obtenerFechaCambioPasswordAsync(callback);
    }

    /**
     * Sends the whole list in one request and returns the list the server answers with, not the
     * input list.
     */
    public  List<FacturaDto> enviarFacturas (List<FacturaDto> factura){
        return api.enviarFacturas(factura);
    }

    public List<ClienteDto> obtenerClientesTaxista(){
        return api.obtenerClientesTaxista();
    }

    public List<AvisoDto> obtenerAvisosTaxista(){
        return api.obtenerAvisosTaxista();
    }

    /**
     * Returns the server's answer to the submitted read notices, which may differ from the list
     * sent.
     */
    public List<AvisoDto> enviarAvisosLeidos(List<AvisoDto> avisoDtos){
        return api.enviarAvisosLeidos(avisoDtos);
    }

    public FechaServidorDto obtenerFechaServidor(){
        return api.obtenerFechaServidor();
    }

    public DispositivoDto enviarDatosDispositivo(DispositivoDto dispositivo){
        return api.enviarDatosDispositivo(dispositivo);
    }


}
