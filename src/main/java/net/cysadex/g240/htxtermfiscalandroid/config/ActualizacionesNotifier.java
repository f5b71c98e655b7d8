/*
 * Shows a dialog offering to install a downloaded APK. On acceptance it syncs and signs out the
 * account, then launches the system package installer only if no local invoices remain. The
 * collaborators are package-private fields that a subclass fills in before use, and notifyUpdate
 * does nothing here. Any error while building or showing the dialog is logged and reported instead
 * of propagating.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;

public class ActualizacionesNotifier {

	private long lastNotified;
	
    Context context;
    
    FacturasManager facturaManager;

    SyncAccountManager updater;
    
    RemoteConfigManager serverConfig;
    
    private AlertDialog dialog;

	private boolean pending = false;
	
	public final long getLastNotified() {
		return this.lastNotified;
	}
	
	public void notifyUpdateInstallation(final String apkPath, final Activity activity) {

		try {

			// The dialog is kept in a field. It has to be built on the UI thread, which the
			// main-thread subclass ensures by posting this call.
			dialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.instalar_actualizacion)
					.setMessage(
							activity.getResources().getString(R.string.hay_una_nueva_version_disponible))
					.setNegativeButton(R.string.mas_tarde,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, final int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.instalar,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, final int which) {

									// Sync runs first, and then the invoices are re-read. A
									// non-empty list means invoices are still stored locally, so
									// installation is refused with a toast; a null or empty list
									// lets installation proceed.
									updater.syncAndSignOut(activity);

									final List<FacturaLocal> facturas = facturaManager.getAllFacturas();
									if (facturas != null && (facturas == null || facturas.size() != 0)) {
										Toast.makeText(context, context.getResources().getString(R.string.no_se_ha_podido_instalar),
												Toast.LENGTH_SHORT).show();
		
									} else {
										try {
		
											Log.d("ActualizacionesManager", "instalando actualiacion disponible...");
		
											final Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
											// NEW_TASK is needed because context need not be an
											// Activity; the main-thread subclass sets it to the
											// application context.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
		
										} catch (final Exception e) {
											// A failed install launch is logged, reported and
											// shown to the user as a generic error toast.
											Log.e("ActualizacionesManager", "instalarActualizacionDisponible() - Error ", e);
											ErrorReporter.report(e);
											Toast.makeText(context, context.getResources().getString(R.string.mensaje_error_inesperado),
													Toast.LENGTH_SHORT).show();
										}
		
									}
								}
							}).create();

			dialog.show();

		} catch (Exception e) {
			Log.e("ActualizacionesManager", "notificarInstalacionActualizacion() - Error", e);
			ErrorReporter.report(e);
		}
	}

	public void notifyUpdate(final Activity activity) {
		// Nothing to do by default.
	}
}
