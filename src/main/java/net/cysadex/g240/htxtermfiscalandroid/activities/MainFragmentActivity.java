/*
 * Hosts the signed-in driver's screens by stacking fragments in content_frame, and also applies
 * the driver's language, tracks update downloads and handles print results. The manager fields are
 * assigned by MainFragmentActivity_ before this onCreate runs. showScreen and attachFragment both
 * push onto one back stack named defaultStack, which onBackStackChanged watches so it can rebuild
 * the home screen after a language change. The download receiver is active only between onStart
 * and onStop. A finished print ends in onPrintDone, which saves the invoice, closes the dialog and
 * broadcasts so invoice lists can refresh.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import net.cysadex.g240.htxtermfiscalandroid.FragmentNavigator;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.ActualizacionesNotifier;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SyncAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.avisos.AvisosFragment;
import net.cysadex.g240.htxtermfiscalandroid.avisos.BaseFragment;
import net.cysadex.g240.htxtermfiscalandroid.avisos.EmitirFacturaFragment_;
import net.cysadex.g240.htxtermfiscalandroid.avisos.FacturasFragment;
import net.cysadex.g240.htxtermfiscalandroid.avisos.HomeFragment;
import net.cysadex.g240.htxtermfiscalandroid.avisos.PerfilFragment;
import net.cysadex.g240.htxtermfiscalandroid.avisos.TicketsSesionFragment;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.printer.PrintStatusListener;
import net.cysadex.g240.htxtermfiscalandroid.utils.AppUtils;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MainFragmentActivity extends AuthenticatedFragmentActivity implements
        FragmentManager.OnBackStackChangedListener, FragmentNavigator,
        PrintStatusListener {

    /**
     * Holds the language applied at creation, so onBackStackChanged can tell when the driver's
     * language has changed since.
     */
    private String idioma;
    private BroadcastReceiver downloadReceiver;

    /**
     * The manager fields have no initializer here. They must be set before onCreate, as
     * MainFragmentActivity_ does, because onCreate reads taxistaProvider, settings and
     * downloadHandler.
     */
    FacturasManager facturaStore;

    LocalPrefsManager settings;

    TaxistaManager taxistaProvider;

    SyncAccountManager sessionManager;

    ActualizacionesNotifier downloadHandler;

    /**
     * Set at the start of each screen request, before the fragment is built.
     */
    private Screen currentScreen;

    /**
     * Keeps the activity for the download receiver, where "this" means the receiver.
     */
    Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // The receiver is built here, registered in onStart and unregistered in onStop, so
        // completions are seen only while the activity is started.
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(final Context context,
                    final Intent intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
                        .getAction())) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Filters by the id the update notifier last recorded, so only that download's
                    // row is checked.
                    query.setFilterById(downloadHandler.getLastNotified());
                    Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE))
                            .query(query);
                    // An empty cursor means there is no such download, so nothing is notified, and
                    // the cursor is still closed below.
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {
                            // Only a successful download passes its local file name to the
                            // notifier, which installs the update from this activity.
                            String fileName = c
                                    .getString(c
                                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            downloadHandler.notifyUpdateInstallation(fileName,
                                    hostActivity);
                        }
                    }
                    c.close();
                }
            }
        };

        // The language is applied before any fragment is created, so the first screen already uses
        // it. Without a driver or a language the default stays and idioma remains null.
        TaxistaLocal taxista = taxistaProvider.getTaxista();
        if (taxista != null && taxista.getIdioma() != null) {
            idioma = taxista.getIdioma();
            AppUtils.applyLanguage(idioma, this);
        }

        // The listener is registered before the first screen is added, so it sees every back stack
        // change.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (settings.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // On recreation the fragment manager restores the stack itself, so HOME is added only on
        // first creation.
        if (savedInstanceState == null) {
            currentScreen = Screen.HOME;
            showScreen(currentScreen);
        }

        Intent intent = getIntent();
        // A true ACTION_MOSTRAR_AVISOS extra adds AVISOS on top of HOME, leaving two entries on
        // the stack.
        if (savedInstanceState == null && intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("ACTION_MOSTRAR_AVISOS")) {
                showScreen(Screen.AVISOS);
            }
        }

        // This runs on every creation, including recreations.
        downloadHandler.notifyUpdate(this);

    }

    /**
     * Screens are always added, never replaced, so each one covers the previous screen in
     * content_frame. Any exception is logged and reported, which leaves the current screen as it was.
     */
    private void showScreen(Screen screen) {
        try {
            this.currentScreen = screen;
            BaseFragment fragment = null;
            switch (screen) {
            case HOME:
                fragment = HomeFragment.createBuilder().build();
                break;
            case MI_PERFIL:
                fragment = PerfilFragment.createBuilder().build();
                break;
            // Five cases build the same EmitirFacturaFragment_ and differ only in builder flags:
            // none, not editable, rectification, manual invoice, and manual invoice plus manual
            // service.
            case EMITIR_FACTURA:
                fragment = EmitirFacturaFragment_.newBuilder().build();
                break;
            case FACTURAS_SESION:
                fragment = TicketsSesionFragment.createBuilder().build();
                break;
            case VER_FACTURA:
                fragment = EmitirFacturaFragment_.newBuilder().setNotEditable().build();
                break;
            case RECTIFICAR_FACTURA:
                fragment = EmitirFacturaFragment_.newBuilder().setRectificacion().build();
                break;
            case FACTURA_MANUAL:
                fragment = EmitirFacturaFragment_.newBuilder().setManualInvoice().build();
                break;
            case SERVICIO_MANUAL:
                fragment = EmitirFacturaFragment_.newBuilder().setManualInvoice().setManualService().build();
                break;
            case AVISOS:
                fragment = AvisosFragment.newInstance().build();
                break;
            default:
                break;

            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            // commitAllowingStateLoss does not throw when called after the activity has saved its
            // state, though the change may then be lost on restore.
            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .addToBackStack("defaultStack")
                    .commitAllowingStateLoss();

        } catch (Exception ex) {
            Log.e("MainFragmentActivity", "showScreen() - Error", ex);
            ErrorReporter.report(ex);
        }
    }

    /**
     * The back key never pops the stack, so a screen is removed only when code pops it.
     */
    @Override
    public void onBackPressed() {
        // ignore this event
    }

    /**
     * Adds a fragment built by the caller under the same defaultStack name. Unlike showScreen it
     * uses commit, which throws if the state was already saved, and it catches nothing.
     */
    @Override
    public final void attachFragment(Fragment fragment, Screen screen) {
        this.currentScreen = screen;

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.content_frame, fragment)
                .addToBackStack("defaultStack").commit();
    }

    /**
     * Starts no activity; it adds the screen's fragment through showScreen.
     */
    @Override
    public final void attachActivity(Screen screen) {
        showScreen(screen);
    }

    /**
     * Rebuilds HOME when the driver's language changed while deeper screens were open. For
     * example, with idioma "es", a driver now set to "en" and one entry left, idioma becomes "en",
     * that entry is popped and a fresh HOME is added. Both changes call this listener again, but
     * the languages now match, so it does not repeat.
     */
    @Override
    public void onBackStackChanged() {

        try {

            TaxistaLocal taxista = taxistaProvider.getTaxista();
            if (taxista != null && taxista.getIdioma() != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    if (!TextUtils.equals(taxista.getIdioma(), idioma)) {
                        idioma = taxista.getIdioma();
                        fragmentManager.popBackStack();
                        showScreen(Screen.HOME);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("MainFragmentActivity",
                    "onBackStackChanged() - Error", e);
            net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter
                    .report(e);
        }

    }

    /**
     * Stamps the print time in UTC and raises the duplicate count by one, so 0 becomes 1 after the
     * first print. The invoice is saved before the UI steps, and only the dismiss and the
     * broadcast are guarded by catches.
     */
    @Override
    public final void onPrintDone(DialogFragment dialog, FacturaLocal factura) {
        // 1.- Marcar la factura como duplicado
        factura.setFecimp(new DateTime(DateTimeZone.UTC).toDate());
        factura.setDuplic((short) (factura.getDuplic().shortValue() + 1));

        facturaStore.updateFactura(factura);

        // 2 cerrar el dialog
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("MainFragmentActivity",
                        "onImpresionCompletada() - Error al cerrar el dialog");
                net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter
                        .report(e);
            }
        }

        // 3.- Actualización de listados de fragments
        try {
            // The local broadcast reaches receivers in this process registered for
            // ACTION_FACTURAS_ACTUALIZADAS, so invoice list fragments can refresh.
            Intent broadcastIntent = new Intent(
                    FacturasFragment.ACTION_FACTURAS_ACTUALIZADAS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    broadcastIntent);
        } catch (Exception ex) {
            Log.e("MainFragmentActivity",
                    "notificarCambiosAlFragmentoFacturasSesion() - Error", ex);
            net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter.report(
                    ex);
        }
    }

    /**
     * Only shows a toast; the invoice is left unchanged.
     */
    @Override
    public final void onPrintCancelled() {
        Toast.makeText(this, "Impresi\u00f3n cancelada por el usuario",
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(downloadReceiver);
    }
}
