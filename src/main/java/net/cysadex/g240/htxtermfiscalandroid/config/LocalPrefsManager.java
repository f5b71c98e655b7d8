/*
 * Keeps device-local settings in two stores. The PreferencesHelper holds payment credentials and
 * the password change time. LocalPreferences holds the language, the last invoice year and the
 * hour-offset flag. The fields are injected by AppLocalPrefsManager, which calls initPrefs
 * afterwards; the payment and password methods need prefs to exist.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;
import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.LocalPreferences;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;
import net.cysadex.g240.htxtermfiscalandroid.utils.PreferencesHelper;

import org.joda.time.DateTime;

public class LocalPrefsManager {

    Context context;

    RemoteConfigManager remoteConfigManager;

    private PreferencesHelper prefs;
    LocalPreferences preferences;


    /**
     * prefs stays null until this runs. Until then, the save methods end silently in their catch
     * and loadDatosPago returns an empty DTO.
     */
    void initPrefs(){
        prefs = new PreferencesHelper(this.context);
    }

    public final void saveDatosPago(DatosPagosDto datosPagosDto){
        Log.i("RECORDATORIO","RECORDATORIO local prefsmanager guardarDatosPAgo");
        try{
            // Each key gets its own edit and commit. A failure partway through leaves the earlier
            // keys written, and the catch ends the method without a signal.
            this.prefs.edit().putLong("NUMITAX", datosPagosDto.getNumitax()).commit();;
            this.prefs.edit().putString("USER", datosPagosDto.getUsuario()).commit();;
            this.prefs.edit().putString("PASS", datosPagosDto.getPasswd()).commit();;
            this.prefs.edit().putString("MERCHANT_ID", datosPagosDto.getMerchant()).commit();;
            this.prefs.edit().putString("PINPAD_ID", datosPagosDto.getPinpadid()).commit();;
        }
        catch(Exception e){
            return;
        }

    }

    public final void saveFechaCambioPassword(FechaCambioPasswordDto fechaCambioPasswordDto){
        Log.i("RECORDATORIO","RECORDATORIO guardarFechaCambioPassword");
        long fechaCambioPrefs;
        long fechaCambioRecib;
        RenewalAlarmScheduler alarma;
        try{

            // 0 is the default when no change time has been stored yet.
            fechaCambioPrefs = this.prefs.getLong("FECHA_CAMBIO_PASSWORD", 0);
            fechaCambioRecib= fechaCambioPasswordDto.getFechaCambioPassword();


            Log.i("RECORDATORIO","RECORDATORIO fechaCambioPrefs "+fechaCambioPrefs);
            Log.i("RECORDATORIO","RECORDATORIO fechaCambioRecib "+fechaCambioRecib);
            // The renewal alarm is scheduled only when the received time differs from the stored
            // one. On the first call the stored value is 0, so any non-zero time schedules.
            if(fechaCambioPrefs != fechaCambioRecib){
                alarma = new RenewalAlarmScheduler();
                alarma.scheduleAlarm(fechaCambioRecib, context);

            }



            // The new time is stored after scheduling, so a later call with the same time does not
            // schedule again.
            this.prefs.edit().putLong("FECHA_CAMBIO_PASSWORD", fechaCambioPasswordDto.getFechaCambioPassword()).commit();;

            Log.v("LocalPrefsManager", "FECHACAMBIOPASSWORD " + fechaCambioPrefs);


        }
        catch(Exception e){
            return;
        }

    }

    /**
     * Keys that are missing come back as 0 or an empty string. If an exception occurs, the DTO is
     * returned with only the setters that ran before it.
     */
    public final DatosPagosDto loadDatosPago(){
        DatosPagosDto datosPagosDto = new DatosPagosDto();

        try {
            datosPagosDto.setNumitax(this.prefs.getLong("NUMITAX",0));
            datosPagosDto.setUsuario(this.prefs.getString("USER", ""));
            datosPagosDto.setPasswd(this.prefs.getString("PASS", ""));
            datosPagosDto.setMerchant(this.prefs.getString("MERCHANT_ID", ""));
            datosPagosDto.setPinpadid(this.prefs.getString("PINPAD_ID", ""));
            datosPagosDto.setFechaCambioPassword(this.prefs.getLong("FECHA_CAMBIO_PASSWORD", 0));
        }
        catch (Exception e){
            return datosPagosDto;
        }
        return datosPagosDto;
    }

    public final Language getLanguage() {
        Language lang;
        try {
            // The stored text is matched by constant name, for example "es". A null value or an
            // unknown name throws, and the catch falls back to eu.
            lang = Language.valueOf(this.preferences.getDefaultLanguage().get());
        } catch (Exception e) {
            lang = Language.eu;
        }
        return lang;
    }

    public final void setLanguage(Language language) {

        // The enum's name is stored, which is the same form getLanguage parses back with valueOf.
        this.preferences.getDefaultLanguage().put(language.toString());
    }


    public final boolean isTablet() {
        boolean isTablet = false;
        try {
            // If the resource lookup fails, the error is reported and the method answers false.
            isTablet = this.context.getResources().getBoolean(R.bool.isTablet);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return isTablet;
    }

    public final void setStoredInt(int newValue) {

        // This writes the same entry that getCurrentYearCode reads.
        this.preferences.getLastInvoiceYear().put(newValue);
    }

    public final int getCurrentYearCode() {
        int anio;

        // 0 in the stored year means unset. In that case the year of the remote server time is
        // taken and cached, and later calls return that cached year without asking the server time
        // again.
        if (this.preferences.getLastInvoiceYear().get() == 0) {
            long serverTime = this.remoteConfigManager.getServerTime();

            anio = new DateTime(serverTime).getYear();
            this.preferences.getLastInvoiceYear().put(anio);
        } else {
            anio = this.preferences.getLastInvoiceYear().get();
        }

        return anio;
    }

    public final void setFlag(boolean value) {

        this.preferences.isHourOffset().put(value);
    }

    /**
     * This reads the entry that setFlag writes.
     */
    public final boolean isFlag() {
        return this.preferences.isHourOffset().get();
    }

}
