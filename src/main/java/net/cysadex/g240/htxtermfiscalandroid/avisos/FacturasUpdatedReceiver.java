/*
 * Reloads the fragment's invoice list and sync time each time a broadcast arrives; any exception
 * is caught and logged so a failed reload does not escape onReceive.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class FacturasUpdatedReceiver extends BroadcastReceiver {
    final FacturasFragment fragment;

    FacturasUpdatedReceiver(FacturasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("FacturasSesionFragment", "facturasUpdatedReceiver.onReceive()");
        try {
            fragment.refreshFacturas();
            fragment.updateHora();
        } catch (Exception e) {
            Log.e("FacturasSesionFragment", "facturasUpdatedReceiver.onReceive() - ERROR", e);
        }
    }
}
