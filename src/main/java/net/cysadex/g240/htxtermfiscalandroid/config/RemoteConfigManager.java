/*
 * Reads and writes server-supplied configuration held in RemoteConfigPreferences. That covers four
 * document counters, two VAT rates, the company id, intervals, the server control time and a
 * renewal flag. It also checks the device year against the server year and checks a proposed new
 * numbering year. The fields are injected by SharedRemoteConfigManager.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;

import org.joda.time.DateTime;

import net.cysadex.g240.htxtermfiscalandroid.RemoteConfigPreferences;
import net.cysadex.g240.htxtermfiscalandroid.utils.AmountUtils;

public class RemoteConfigManager {

    Context context;

    RemoteConfigPreferences configStore;

    LocalPrefsManager prefs;

    ActualizacionesNotifier sessionManager;


    /**
     * If the stored server time is not positive, the check is skipped and the result is true.
     * Otherwise, with server year Y, the result is true for device year Y, or Y+1 in January. It
     * is false for Y+1 in February or for Y-1.
     */
    public final boolean isDeviceDateCorrect() {
        Log.i("RemoteConfigManager", "esFechaDispositivoCorrecta()");
        ;

        boolean dispositivoConfigurado = true;
        long serverDate = this.getServerTime();
        if (serverDate > 0) {
            Log.d("RemoteConfigManager", "contrastando fecha servidor con fecha dispositivo...");
            // Both DateTime values use the default time zone.
            int anioServidor = new DateTime(serverDate).getYear();
            int anioDispositivo = new DateTime().getYear();
            int mesDispositivo = new DateTime().getMonthOfYear();

            Log.d("RemoteConfigManager", "anio servidor:" + anioServidor + " - anio dispositivo: " + anioDispositivo +
                    "mes dipositivo: " + mesDispositivo);
            ;
            // si no es mes de enero del año que viene o el año de este año error
            if (!((anioDispositivo == anioServidor + 1 && mesDispositivo == 1) || anioDispositivo == anioServidor)) {
                Log.d("RemoteConfigManager", "AÑO FISCAL INCORRECTO");
                ;
                dispositivoConfigurado = false;
            }

        }

        return dispositivoConfigurado;
    }

    /**
     * Example with stored year code C, server year C and a last invoice id of 5: the argument C+1
     * passes all three checks and returns true. C+2 fails the first check. C+1 with all four
     * counters at 0 fails the third.
     */
    public final boolean isNextInvoiceNumberValid(int nuevoIdFactura){
        int anioCodigoSiguiente = this.prefs.getCurrentYearCode() + 1;
        // 1. El año del código del nuevo documento debe ser el siguiente al actual
        if (anioCodigoSiguiente != nuevoIdFactura) return false;
        // 2. El año del nuevo documento debe ser el siguiente al del servidor.
        long serverDate = this.getServerTime();
        int anioDocumento = new DateTime(serverDate).getYear() + 1;
        if(nuevoIdFactura != anioDocumento) return false;
        // 3. No todos los contadores (factura, rectificativa, servicio, servicio rectificativo) pueden estar a cero.
        boolean todossonId0 =
                (this.getLastInvoiceId() == 0) &&
                        (this.getLastRectifiedInvoiceId() == 0) &&
                        (this.getLastServiceNumber() == 0) &&
                        (this.getLastRectifiedServiceNumber() == 0);
        if (todossonId0) return false;

        return true;
    }


    /**
     * The four counters are zeroed one at a time with separate writes. This method is not
     * synchronized, unlike the increment methods.
     */
    public final void resetCounters(){
        Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - Cambio de anio detectado, " +
                "ultimo id factura reseteado");
        this.setLastInvoiceId(0);

        Log.i("RemoteConfigManager",
                "procesarCatalogoConfiguracion() - Cambio de anio detectado, " +
                        "ultimo id factura rectificativa reseteado");
        this.setLastRectifiedInvoiceId(0);

        Log.i("RemoteConfigManager",
                "procesarCatalogoConfiguracion() - Cambio de anio detectado, " +
                        "ultimo id servicio reseteado");
        this.setLastServiceNumber(0);

        Log.i("RemoteConfigManager",
                "procesarCatalogoConfiguracion() - Cambio de anio detectado, " +
                        "ultimo id servicio rectificativo reseteado");
        this.setLastRectifiedServiceNumber(0);
    }

    /**
     * Every check runs, and any failing check or any exception gives false. Needs getSyncIntervalMinutes
     * and getEditWindowDays above zero, both amounts non-null and a non-empty company id.
     */
    public final boolean isConfigComplete() {
        boolean valido;

        try {
            valido = true;

            // Checks do not return early. An exception from any getter falls into the catch and
            // gives false.
            if (this.getSyncIntervalMinutes() <= 0) valido = false;

            if (this.getVatRate() == null) valido = false;

            if (this.getTollVatRate() == null) valido = false;

            if (TextUtils.isEmpty(this.getCompanyId())) valido = false;

            if (this.getEditWindowDays() <= 0) valido = false;
        } catch (Exception e) {
            Log.e("RemoteConfigManager", "catalogoConfiguracionEsCorreto() - ERROR", e);
            ;

            valido = false;
        }

        return valido;
    }

    /**
     * Read, add one, then write back. Synchronizing on this instance stops two increments here
     * from reading the same value. At Integer.MAX_VALUE the addition wraps to a negative number.
     */
    public final synchronized void incrementInvoiceNumber() {
        Log.d("RemoteConfigManager", "incrementarNumeroFactura() - start");
        ;

        int value = this.getLastInvoiceId() + 1;
        this.setLastInvoiceId(value);
        Log.d("RemoteConfigManager", "incrementarNumeroFactura() - nuevoIdFactura=" + value);
        ;

        Log.d("RemoteConfigManager", "incrementarNumeroFactura() - end");
        ;
    }

    /**
     * Same read-increment-write pattern, applied to the rectified invoice counter.
     */
    public final synchronized void incrementRectifiedInvoiceNumber() {
        Log.d("RemoteConfigManager", "incrementarNumeroFacturaRectificativa() - start");
        ;

        int value = this.getLastRectifiedInvoiceId() + 1;
        this.setLastRectifiedInvoiceId(value);
        Log.d("RemoteConfigManager", "incrementarNumeroFacturaRectificativa() - " +
                "nuevoIdFacturaRectificativa=" + value);
        ;

        Log.d("RemoteConfigManager", "incrementarNumeroFacturaRectificativa() - end");
        ;
    }

    /**
     * Same read-increment-write pattern, applied to the service counter.
     */
    public final synchronized void incrementServiceNumber() {
        Log.d("RemoteConfigManager", "incrementarNumeroServicioElectronico() - start");
        ;

        int value = this.getLastServiceNumber() + 1;
        this.setLastServiceNumber(value);
        Log.d("RemoteConfigManager", "incrementarNumeroServicioElectronico() - nuevoNumServicio=" + value);
        ;

        Log.d("RemoteConfigManager", "incrementarNumeroServicioElectronico() - end");
        ;
    }

    /**
     * Same read-increment-write pattern, applied to the rectified service counter.
     */
    public final synchronized void incrementRectifiedServiceNumber() {
        Log.d("RemoteConfigManager", "incrementarNumeroServicioRectificativo() - start");
        ;

        int value = this.getLastRectifiedServiceNumber() + 1;
        this.setLastRectifiedServiceNumber(value);
        Log.d("RemoteConfigManager","incrementarNumeroServicioRectificativo() - nuevoNumServicioRectificativo=" + value);

        Log.d("RemoteConfigManager", "incrementarNumeroServicioRectificativo() - end");
        ;
    }

    public final void setLastInvoiceId(int value) {
        Log.d("RemoteConfigManager", "setUltimoIdFactura() - " + String.valueOf(value));
        ;

        // This writes straight to the store. Calls from outside the increment methods are not
        // synchronized with them.
        this.configStore.getLastInvoiceId().put(value);
    }

    public final int getLastInvoiceId() {
        return this.configStore.getLastInvoiceId().get();
    }

    public final void setLastServiceNumber(int value) {
        Log.d("RemoteConfigManager", "setUltimoNumServicio() - " + String.valueOf(value));
        ;

        this.configStore.getLastServiceNumber().put(value);
    }

    public final int getLastServiceNumber() {
        return this.configStore.getLastServiceNumber().get();
    }

    public final void setLastRectifiedServiceNumber(int value) {
        Log.d("RemoteConfigManager", "setUltimoNumServicioRectificativo() - " + String.valueOf(value));
        ;

        // The rectified service counter lives under the store's rectifying service entry. Its
        // getter reads the same entry.
        this.configStore.getLastRectifyingServiceNumber().put(value);
    }

    public final int getLastRectifiedServiceNumber() {

        return this.configStore.getLastRectifyingServiceNumber().get();
    }

    public final void setLastRectifiedInvoiceId(int value) {
        Log.d("RemoteConfigManager", "setUltimoIdFacturaRectificativa() - " + String.valueOf(value));
        ;

        // The rectified invoice counter likewise uses the store's rectifying invoice entry.
        this.configStore.getLastRectifyingInvoiceId().put(value);
    }

    public final int getLastRectifiedInvoiceId() {
        return this.configStore.getLastRectifyingInvoiceId().get();
    }

    public final int getEditWindowDays() {
        return this.configStore.getEditWindowDays().get();
    }

    public final int getSyncIntervalMinutes() {
        return this.configStore.getSyncIntervalMinutes().get();
    }

    /**
     * isConfigComplete treats a null result here or from getTollVatRate as incomplete.
     */
    public final BigDecimal getVatRate() {
        return AmountUtils.toBigDecimal(configStore.getVatRate().get());
    }

    public final BigDecimal getTollVatRate() {
        return AmountUtils.toBigDecimal(configStore.getTollVatRate().get());
    }

    /**
     * The value comes from the series pattern entry. isConfigComplete requires it to be non-empty.
     */
    public final String getCompanyId() {
        return this.configStore.getSeriesPattern().get();
    }


    /**
     * isDeviceDateCorrect skips its check when this is not positive. getCurrentYearCode and
     * isNextInvoiceNumberValid take their year from it.
     */
    public final long getServerTime(){
        return this.configStore.getServerControlDate().get();
    }

    public final void setRenewalPending(boolean renovacionPendiente){
        // The flag is kept in the store's isResetByServerDate entry, which isRenewalPending reads
        // back.
        this.configStore.isResetByServerDate().put(renovacionPendiente);
        this.isRenewalPending();
        this.isRenewalPending();

    }

    public final boolean isRenewalPending(){
        return this.configStore.isResetByServerDate().get();

    }

}
