/*
 * Synchronizes a taxi driver's local data with the remote API and manages the Android sync account
 * that drives periodic sync. Invoices and their change records go from the local database to the
 * server through syncFacturas or syncFacturasNoEditables, then sendFacturas and
 * processSentFacturas; only invoices the server stamped with a sync date are deleted locally.
 * Driver, clients, remote configuration, notices and payment data flow the other way. syncAll and
 * syncAndSignOut run these steps in a background task behind a progress dialog and react
 * afterwards on the UI thread. The shared ApiAccount must be built by initApi or createAccount
 * before any sync call, and the sincronizandoFacturas flag plus the synchronized sendFacturas keep
 * invoice uploads from running at once.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cysadex.g240.htxtermfiscalandroid.FragmentNavigator;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.LoginActivity;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.activities.Screen;
import net.cysadex.g240.htxtermfiscalandroid.api.ApiAccount;
import net.cysadex.g240.htxtermfiscalandroid.api.exception.ApiException;
import net.cysadex.g240.htxtermfiscalandroid.api.response.AvisoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.CambioFacturaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.CatalogoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.ClienteDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DispositivoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FacturaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaServidorDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.ParametroConfigurable;
import net.cysadex.g240.htxtermfiscalandroid.api.response.SerieFactura;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TaxistaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.utils.ParamConfig;
import net.cysadex.g240.htxtermfiscalandroid.exception.SimpleException;
import net.cysadex.g240.htxtermfiscalandroid.exception.WrappedException;
import net.cysadex.g240.htxtermfiscalandroid.dao.exception.DatabaseException;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.ClienteLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.sync.SyncUtils;
import net.cysadex.g240.htxtermfiscalandroid.ui.MessageDialogListener;
import net.cysadex.g240.htxtermfiscalandroid.utils.AppUtils;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.http.HttpStatus;

@EBean
public class SyncAccountManager implements MessageDialogListener {

    protected static final String TAG = "SyncAccountManager";

    @RootContext
    Context context;

    @Bean
    FacturasManager facturasManager;

    @Bean
    TaxistaManager taxistaManager;

    @Bean
    ClientesManager clientesManager;

    @Bean
    RemoteConfigManager configManager;

    @Bean
    LocalPrefsManager preferencias;

    @Bean
    CambiosFacturaManager cambiosFacturaManager;

    @Bean
    Notifier notifications;

    @Bean
    AvisosManager avisosManager;


	/**
	 * Client for every server call in this class; it stays null until initApi or createAccount
	 * calls setApi, and a null value makes the sync methods fail inside their try blocks.
	 */
	private ApiAccount apiAccount;

	private boolean horaDesfasada;

	@SystemService
	AccountManager accountManager;

	@Bean
	ActualizacionesNotifier navigator;

    /**
     * True while an invoice upload owns the pending list; volatile so the unlocked check in
     * syncFacturasNoEditables sees writes made by other threads.
     */
    private volatile boolean sincronizandoFacturas = false;

	public SyncAccountManager() {
	}

	/**
	 * Rebuilds the API client from the token currently held by the Android account, e.g. after the
	 * token was refreshed.
	 */
	final void reinit() {
		initApi();
    }

	protected void initApi() {
		setApi(getAuthToken2(context));
	}

	public final ApiAccount getApiAccount() {
		return apiAccount;
	}

	/**
	 * Returns the token of type "android", the same type createAccount stores with setAuthToken;
	 * it returns "" when no account exists or when any step fails.
	 */
	private String getAuthToken2(final Context mContext) {

		try {

			// Obtener cuenta
			Account account = SyncUtils.getAccount(mContext);
			if (account != null) {

				// getResult blocks until the account authenticator answers, so this path must run
				// off the main thread.
				Bundle authTokenBundle = this.accountManager
						.getAuthToken(account,
								"android", true, null, null)
						.getResult();

				// A bundle without KEY_AUTHTOKEN makes getString return null, so toString throws;
				// the catch below turns that into the "" result.
				return authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN).toString();
			}

		} catch(Exception e) {
			Log.e(TAG, "getAuthToken() - Error al obtener el auth token desde la cuenta de android");
			ErrorReporter.report(e);
		}
		
		return "";
	}
	
	/**
	 * Signs out only if every pending invoice reaches the server first; otherwise the account and
	 * all local data are kept, so no unsent invoice is ever deleted.
	 */
	public final void syncAndSignOut(final Activity activity) {

        Log.i(TAG, "_SINCRO_ sincronizarDatosYeliminarCuenta");

		try {

			// Non-cancelable so the user cannot leave the screen while the logout and data
			// deletion are in progress.
			final ProgressDialog progressDialog = ProgressDialog.show(activity,
					context.getResources().getString(R.string.cerrando_sesion),
					context.getResources().getString(R.string.espere_unos_instantes));
			progressDialog.setCancelable(false);

			final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				// Set in doInBackground and read in onPostExecute; AsyncTask orders the two calls,
				// so no extra locking is needed.
				private Exception error;

				@Override
				protected Void doInBackground(Void... voids) {
					try {

						// Uploads first; invoices the server accepts are deleted locally, so an
						// empty list afterwards means nothing remains unsent.
						syncFacturas();

						List<FacturaLocal> facturasPendienteSincronizacion = facturasManager.getAllFacturas();

						// comprobar si se han sincronizado todas las facturas
						if ((facturasPendienteSincronizacion == null)
								|| (facturasPendienteSincronizacion.size() == 0)
								) {

							// se han eliminado todas las facturas
							// se puede cerrar la sesion
							// proceso sincrono. espera al servicio web
							if (!logout()) {
								// A server logout failure aborts before the account is removed,
								// leaving the user signed in with data intact.
								throw new RuntimeException("Error al cerrar sesion");
							}


							// Order matters: the server session ends first, then the account, then
							// local data, so a failure part way never leaves local data without an
							// account to resend it.
							SyncUtils.removeAccount(activity);

							// se elimina los registros de facturas y taxistas
							deleteAllData();

						} else {
							//no se puede cerrar la sesion sino se tiene acceso a todas las facturas
							Log.e(TAG, "No se han sincronizado todas las facturas");

							// Thrown rather than returned so the shared catch records the error
							// and onPostExecute shows the error toast instead of opening the login
							// screen.
							throw new RuntimeException("Error al cerrar sesion");
						}

					} catch(Exception e) {
						Log.e(TAG, "Error al sincronizar las facturas y borrar los datos de la cuenta", e);
						ErrorReporter.report(new WrappedException("Error al cerrar la sesion", e));

						error = e;
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);

					progressDialog.dismiss();

					// Runs on the UI thread; only a full success sends the user to LoginActivity
					// and finishes this activity.
					if (error == null) {
						// todo correcto
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);

						activity.finish();

					} else {
						Toast.makeText(activity, R.string.mensaje_error_inesperado, Toast.LENGTH_LONG).show();
					}
				}
			};
			asyncTask.execute();

		} catch(Exception e) {
			Log.e(TAG, "sincronizarDatosYeliminarCuenta() - Error al eliminar la cuenta");
            ErrorReporter.report(e);
		}
	}

	/**
	 * Picks the first account of the app's type, or null when none is registered; every marker and
	 * sync-setting method depends on this lookup.
	 */
	private Account getSyncAccount() {
        Account[] accounts = accountManager.getAccountsByType("net.cysadex.g240.htxtermfiscalandroid");
        return (accounts != null && accounts.length > 0) ? accounts[0] : null;
    }

	/**
	 * Manual full sync. Steps run in a fixed order: invoices first so local numbering data is
	 * uploaded before the configuration sync compares invoice counters, then driver, clients,
	 * configuration, notices, payments and device data.
	 */
	public final void syncAll(final Activity activity, final FragmentManager fragmentManager, final FragmentNavigator navigator) {

        Log.i(TAG, "_SINCRO_ sincronizarTodo");

		try {

			final ProgressDialog progressDialog = ProgressDialog.show(activity,
					context.getResources().getString(R.string.sincronizando),
					context.getResources().getString(R.string.espere_unos_instantes));
			progressDialog.setCancelable(false);

			final AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				private Exception error;


				@Override
				protected Void doInBackground(Void... voids) {
					// Only exceptions that escape a step reach the catch: ApiException from
					// syncFacturas or syncTaxista, anything from syncPagos, and failures of
					// Language.valueOf; the other steps log and swallow their own errors, so later
					// steps still run.
					try {

						// se sincronizan las facturas
						syncFacturas();

						// se sincroniza la entidad taxista
						TaxistaLocal taxista = syncTaxista();
						
						// establecer prefernecia para idioma
						if (taxista != null) {
							String lang = taxista.getIdioma();
							// valueOf throws if the stored language is null or matches no Language
							// constant, which aborts the remaining steps and reports an error.
							Language lang2 = Language.valueOf(lang);
							preferencias.setLanguage(lang2);
						}


						// se sincronizan lo clientes
						syncClientes();

						// se sincroniza la configuracion remota
						syncConfiguracion();
						
						syncAvisos();

						// se sincronizan los pagos
						syncPagos();

						// se envian los datos del dispositivo
						sendDispositivo();

					} catch(Exception e) {
						Log.e(TAG, "Error al realizar la sincronizacion manual", e);
						ErrorReporter.report(new WrappedException("Error al realizar la sincronizacion manual", e));

						error = e;
					}

					return null;
				}


				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);

					progressDialog.dismiss();

					if (error == null) {
						// todo correcto
						
						// se recarga el idioma seleccionado
						try {
							// Reapplies the locale from preferences, which syncTaxista may just
							// have changed, before rebuilding the home screen.
							String lang = preferencias.getLanguage().name();
							AppUtils.changeLanguage(lang, activity);


							// volver atras
							fragmentManager.popBackStack();

							// mostrar HomeFragment
							navigator.attachActivity(Screen.HOME);
							
							// notificacion si se ha fallado la hora del sistema
							if (preferencias.isFlag()){
								new AlertDialog.Builder(activity)
						        .setTitle(activity.getString(R.string.atencion))
						        .setMessage(activity.getString(R.string.aviso_antifraude))
						        .setIcon(android.R.drawable.ic_dialog_alert)
						        .setPositiveButton(activity.getString(R.string.aceptar), null)
						        .show();
								preferencias.setFlag(false);
								
							}
							
						} catch(Exception e) {
							Log.e(TAG, "Error al recargar HomeFragment");
							ErrorReporter.report(e);
						}
						
					} else {
						// si se recibe un error UNAUTHORIZED
						// es necesario cerrar sesion
						if (error instanceof ApiException) {
							ApiException excepcion = (ApiException) error;
							if (HttpStatus.UNAUTHORIZED.equals(excepcion.getStatus())) {
								SyncUtils.removeAccount(context);
								Intent intent = new Intent(activity, LoginActivity.class);
								activity.startActivity(intent);
								activity.finish();
							}
						}
						Toast.makeText(activity, R.string.mensaje_error_inesperado, Toast.LENGTH_LONG).show();
					}
				}
			};
			asyncTask.execute();

		} catch(Exception e) {
			Log.e(TAG, "sincronizarDatosYeliminarCuenta() - Error al eliminar la cuenta");
            ErrorReporter.report(e);
		}
	}
	
	/**
	 * Downloads the driver's notices, stores and notifies the new ones, then reports locally read
	 * notices back to the server; any exception stops the rest of the method and is only reported,
	 * never thrown.
	 */
	public final void syncAvisos() {
		
		Log.d(TAG, "sincronizarAvisos() - inicio");
		
		try {
			
			// obtener todos los avisos
			List<AvisoDto> avisosDto = this.apiAccount.obtenerAvisosTaxista();
			
			// actualizar o insertar avisos recibidos
			for (AvisoDto avisoDto : avisosDto) {
				// Notices already stored are skipped entirely, so their local read state is never
				// overwritten by the server copy and no second notification is raised.
				if (!this.avisosManager.existsAviso(avisoDto.getIdAviso().intValue())) {


                    AvisoLocal avisoLocal = new AvisoLocal(avisoDto.getIdAviso().intValue(),
                                                            avisoDto.getLeido(),
                                                            avisoDto.getTites(),
                                                            avisoDto.getTiteu(),
                                                            avisoDto.getTextes(),
                                                            avisoDto.getTexteu(),
                                                            avisoDto.getFecenvio());

                    Dao.CreateOrUpdateStatus status = this.avisosManager.avisosDao.createOrUpdate(avisoLocal);
                    if (status.isCreated()) {
						Log.i("AvisosManager", "Nuevo aviso creado: " + avisoLocal.getServerId());
					} else {
						Log.i("AvisosManager", "Aviso actualizado: " +  avisoLocal.getServerId());
					}
					
					// Notifications are raised only when a driver is stored, because the title and
					// text depend on the driver's language.
					TaxistaLocal taxista = this.taxistaManager.getTaxista();
					if (taxista != null) {
						Language lang = Language.valueOf(taxista.getIdioma());
						Notifier notifier = this.notifications;

						// lanzar notificacion
						try {
							String titulo;
							String texto;
							// Spanish fields are used for es and for any other language; eu uses
							// the Basque fields. Empty fields become "" so the builder never gets
							// null text.
							switch (lang) {
								case es:
									titulo = TextUtils.isEmpty(avisoLocal.getTites()) ? "" : avisoLocal.getTites();
									texto = TextUtils.isEmpty(avisoLocal.getTextes()) ? "" : avisoLocal.getTextes();
									break;
								case eu:
									titulo = TextUtils.isEmpty(avisoLocal.getTiteu()) ? "" : avisoLocal.getTiteu();
									texto = TextUtils.isEmpty(avisoLocal.getTexteu()) ? "" : avisoLocal.getTexteu();
									break;
								default:
									titulo = TextUtils.isEmpty(avisoLocal.getTites()) ? "" : avisoLocal.getTites();
									texto = TextUtils.isEmpty(avisoLocal.getTextes()) ? "" : avisoLocal.getTextes();
									break;
							}

							Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							NotificationCompat.Builder builder = new NotificationCompat.Builder(notifier.context)
									.setSmallIcon(R.drawable.ic_stat_logo_bn_transparente)
									.setContentTitle(titulo)
									.setContentText(texto)
									.setSound(sonido);

							// al pulsar la notificacion se abre la pantalla de avisos
							Intent intent = new Intent(notifier.context, MainFragmentActivity_.class);
							intent.putExtra("ACTION_MOSTRAR_AVISOS", true);
							TaskStackBuilder stackBuilder = TaskStackBuilder.from(notifier.context);
							stackBuilder.addParentStack(MainFragmentActivity_.class);
							stackBuilder.addNextIntent(intent);
							// All notice notifications share request code 0, so
							// FLAG_UPDATE_CURRENT makes them reuse one PendingIntent with the
							// latest extras, which here are always the same.
							builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

							((NotificationManager) notifier.context.getSystemService(Context.NOTIFICATION_SERVICE))
									.notify(avisoLocal.getServerId(), builder.getNotification());
						} catch (Exception ex) {
							// Notification failures are caught per notice so one bad notice does
							// not stop storing the rest.
							Log.e("NotificacionesManager", "lanzarNotificacionAviso() - Error al lanzar notificacion de un aviso", ex);
							ErrorReporter.report(ex);
						}
					}
				}
			}
			
			// enviar al servidor los avisos leidos de este taxista
			List<AvisoLocal> avisos = this.avisosManager.getAvisosLeidos();
			
			if ((avisos != null) && (avisos.size() > 0)) {
				
				Log.i(TAG, "Enviando avisos leidos: " + avisos.size());
				
				avisosDto = new ArrayList<AvisoDto>();
				
				// se crea un DTO con los avisos leidos
				for (AvisoLocal aviso : avisos) {
					avisosDto.add(aviso.toAvisoDto());
				}
				
				// enviar avisos leidos
				avisosDto = this.apiAccount.enviarAvisosLeidos(avisosDto);
				
				if (avisosDto != null) {
					
					Log.i(TAG, "Avisos enviados: " + avisosDto.size());
					
					// se marcan como leidos y enviados todos los 
					// avisos que ya se han enviado correctamente al servidor
					for (AvisoDto avisoDto : avisosDto) {
						AvisoLocal aviso = this.avisosManager.getAvisoByServerId(avisoDto.getIdAviso().intValue());
						if (aviso != null) {
							// Read state 2 marks a notice as read and already sent, so it is not
							// sent again.
							aviso.setLeido((short) 2);
							if (this.avisosManager.avisosDao.createOrUpdate(aviso).isCreated()) {
								Log.i("AvisosManager", "markarAvisoComoEnviado: " + aviso.getServerId());
							} else {
								Log.i("AvisosManager", "markarAvisoComoEnviado: " + aviso.getServerId());
							}
						}
					}
				}
			}			
			
		} catch(Exception e) {
			Log.e(TAG, "sincronizarAvisos() - Error al sincronizar los avisos", e);
            ErrorReporter.report(e);
		}
		
		Log.d(TAG, "sincronizarAvisos() - fin");
	}

	
	/**
	 * Uploads every pending invoice unless another upload already owns the sincronizandoFacturas
	 * flag; in that case this call sends nothing but still updates the sync marker. ApiException
	 * is rethrown so callers can react to UNAUTHORIZED, while other errors are only reported.
	 */
	public final void syncFacturas() {

		boolean propio = false;
		try {

            // Test and set happen in one locked block, so of two threads entering together only
            // one becomes the owner (propio true).
            synchronized (this) {
                propio = !sincronizandoFacturas;
                sincronizandoFacturas = true;
            }
            if (propio) {

                List<FacturaLocal> facturasPendienteSincronizacion = facturasManager.getAllFacturas();
                if (facturasPendienteSincronizacion != null && facturasPendienteSincronizacion.size() > 0) {
                    sendFacturas(facturasPendienteSincronizacion);
                }
            }

			// The sync marker is written only when the account exists, because setSyncMarker
			// throws through checkAccount otherwise.
			if (getSyncAccount() != null) {
				// actualizar fecha de sincronizacion
				long timeInMillis = new DateTime(DateTimeZone.UTC).getMillis();
				setSyncMarker(timeInMillis);
			}
	        
            // Only the owner clears the flag, so a call that skipped the upload cannot release
            // another thread's upload.
            if (propio) {
                sincronizandoFacturas = false;
            }
			
		} catch(Exception e) {
            // The flag is released on failure too; otherwise every later upload would be skipped.
            if (propio) {
                sincronizandoFacturas = false;
            }
			Log.e(TAG, "sincronizarTodasLasFacturas() - Error al sincronizar todas las facturas", e);
            
            ErrorReporter.report(e);

			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
		}
	}




    /**
	 * Sincronizar las facturas que ya no son editables segun la version actual del catalogo
	 */
	public final void syncFacturasNoEditables() {
		// Runs only when no upload holds the flag; this check and set are not done under the lock
		// that syncFacturas uses, but sendFacturas itself is synchronized.
		try {

            if (!sincronizandoFacturas) {

                sincronizandoFacturas = true;

		        Log.i(TAG, "sincronizarFacturasNoEditables() - init");
		        
		        if (this.apiAccount != null) {
		        	
		        	// Read once before the loop so every invoice is judged against the same
		        	// window.
		        	int diasParaEditarFactura = this.configManager.getEditWindowDays();
		        	
		            List<FacturaLocal> facturasLocales = facturasManager.getAllFacturas();
		            List<FacturaLocal> facturasNoEditables = new ArrayList<FacturaLocal>();

		            if (facturasLocales != null && facturasLocales.size() > 0) {

		                for (FacturaLocal factura : facturasLocales) {
		                    // Only invoices past the configured edit window are sent. Editable ones
		                    // stay local so they can still change.
		                    if (!factura.esEditable(diasParaEditarFactura)){
		                        Log.d(TAG, "Factura no editable. id: " + factura.getId());
		                        facturasNoEditables.add(factura);
		                    }
		                }

		                // Called even when the filtered list is empty; sendFacturas then does
		                // nothing, and no success toast is shown.
		                sendFacturas(facturasNoEditables);
		            }
		        }

                // Cleared before the marker update, so a marker failure still leaves the flag
                // released; the catch clears it as well.
                sincronizandoFacturas = false;

		        if (getSyncAccount() != null) {
		            // actualizar fecha de sincronizacion
					long timeInMillis = new DateTime(DateTimeZone.UTC).getMillis();
		            setSyncMarker(timeInMillis);
		        }
		        
		        Log.i(TAG, "sincronizarFacturasNoEditables() - end");
            }
		        
		} catch(Exception e) {

            sincronizandoFacturas = false;
		    Log.e(TAG, "sincronizarFacturasNoEditables() - Error al sincronizar las facturas no editables", e);
            
            ErrorReporter.report(e);
		}
	}

	
	/**
	 * Builds one batch request from the pending invoices and their change records, sends it, and
	 * lets processSentFacturas delete what the server accepted. Synchronized on this, so two
	 * batches never go out at once and a batch never sees a half-processed result of another.
	 */
	private synchronized void sendFacturas(List<FacturaLocal> facturasPendienteSincronizacion) {

		try {

			// Sincronizar facturas con el servidor
			// Obtener de la BD las lista de FacturaLocal con los ID obtenidos
			if (facturasPendienteSincronizacion != null && facturasPendienteSincronizacion.size() > 0) {

				Log.i(TAG, "facturas pendientes de sincronizar: " + facturasPendienteSincronizacion.size());

				List<FacturaDto> facturasParaAsincronizar = new ArrayList<FacturaDto>();

				//bucle para preparar la lista de facturas que se enviaran a sincronizar
				FacturaDto facturaDto;
				for (FacturaLocal facturaSeleccionada : facturasPendienteSincronizacion) {
					// Re-reads each invoice by id because the list may be stale: an earlier batch
					// may already have sent and deleted it.
					FacturaLocal factura = facturasManager.findById(facturaSeleccionada.getId());

					// si la factura ya no esta en local, ya se ha sincronizado
					if (factura != null) {
						Log.d(TAG, "preparando factura - id:" + factura.getId());
                        facturaDto = factura.toFacturaDto();

						// Each invoice carries its change records, and they are deleted with it
						// only after the server confirms.
						List<CambioFacturaLocal> cambios = cambiosFacturaManager.findByFactura(factura);
						if(cambios != null) {
							List<CambioFacturaDto> lista = new ArrayList<CambioFacturaDto>();

							// se preparan los cambios para ir enviarlos con la factura
							for(CambioFacturaLocal cambio: cambios){
								Log.d(TAG, "agregando cambio a factura - id:" + factura.getId() + " - cambio: " + cambio.getCampo());
								lista.add(cambio.toCambioFacturaDto());
							}

							facturaDto.setListaCambiosFactura(lista);
						}
						facturasParaAsincronizar.add(facturaDto);
					} else {
						Log.i(TAG, "sincronizarFacturas() - Factura ya sincronizada. Ignorar.");
					}
				}

				try {

					// An empty batch means every invoice was already synced; no request is made
					// but the success notice is still raised below.
					if (facturasParaAsincronizar.size() > 0) {


						List<FacturaDto> resultadoFacturasEnviadas = apiAccount.enviarFacturas(facturasParaAsincronizar);
						Log.i(TAG, "sincronizarFacturas() _SINCRO_ facturas enviadas ");
						
						// se procesan los resultados de las facturas enviadas
						// - las facturas enviadas correctamente se eliminan de la bd local
						processSentFacturas(resultadoFacturasEnviadas);
						
					}

					// notificar sincronizacion correcta
					notifySyncOk();

				} catch (Exception e) {
					Log.e(TAG, "sincronizarFacturas() - Error al enviar facturas al servidor mApiAccount.enviarFacturas()", e);

					// notificar error
					notifySyncError();
					
					ErrorReporter.report(e);
					// Rethrown through both catch blocks so callers such as syncAll see
					// UNAUTHORIZED; other errors end here after the error notice.
					if (e instanceof ApiException) {
						throw (ApiException) e;
					}
				}
			}

		} catch(Exception e) {
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			Log.e(TAG, "sincronizarFacturas() - Error al sincronizar facturas", e);
			ErrorReporter.report(e);
		}
	}
		
		
	/**
	 * Sincronizar datos del pago
	 */
	public final void syncPagos() {
			// No try block: any API or storage exception goes to the caller, which in syncAll
			// marks the whole manual sync as failed.
			Log.i("RECORDATORIO", "RECORDATORIO sincronizarDatosPao");
			Log.d(TAG, "SyncAccountManager.sincronizarDatosPago() - inicio");
		
			DatosPagosDto datosPago = apiAccount.obtenerDatosPago();
			FechaCambioPasswordDto fechaPass = apiAccount.obtenerFechaCambioPassword();
			
			// A null answer leaves the previously stored payment data and password-change date
			// untouched.
			if(datosPago != null)
				preferencias.saveDatosPago(datosPago);
			if(fechaPass != null)
				preferencias.saveFechaCambioPassword(fechaPass);
			
			Log.d(TAG, "SyncAccountManager.sincronizarDatosPago() - fin");
	}

	/**
	 * Wipes the signed-in driver's local data in this order: invoice changes, invoices, driver,
	 * configuration store, notices. A failure to delete changes is only logged, while failures on
	 * invoices or notices throw DatabaseException and leave the later steps undone.
	 */
	public final void deleteAllData() {
		try {
			cambiosFacturaManager.cambiosDao.deleteBuilder().delete();
			Log.i("CambiosFacturaManager", "Todos los cambios eliminados");
		} catch (SQLException e) {
			Log.e("CambiosFacturaManager", "eliminarTodasLasFacturas() - ERROR", e);
		}

		DeleteBuilder<FacturaLocal, Integer> deleteBuilder = facturasManager.facturasDao.deleteBuilder();
		try {
			deleteBuilder.delete();
			Log.i("FacturasManager", "Facturas eliminadas");
		} catch (SQLException e) {
			Log.e("FacturasManager", "eliminarTodasLasFacturas() - ERROR", e);
			throw new DatabaseException("Error borrando todas las facturas", e);
		}

		taxistaManager.deleteAll();
		// Clearing configStore also drops the stored server time and the sync settings.
		configManager.configStore.clear();

		try {
			avisosManager.avisosDao.deleteBuilder().delete();
			Log.i("AvisosManager", "Avisos eliminados");
		} catch (SQLException e) {
			Log.e("AvisosManager", "eliminarTodosLosAvisos() - Error al eliminar todos los avisos", e);
			throw new DatabaseException("Error al eliminar todos los avisos", e);
		}
	}
	
	/**
	 * Returns true when the server logout succeeds or the server answers UNAUTHORIZED, since the
	 * session is then already invalid; any other ApiException returns false, and other exceptions
	 * propagate.
	 */
	public final boolean logout() {
	    boolean result = true;

	    try {
	    	this.apiAccount.logout();
			// Replaces the client with one holding an empty token so no further call is made with
			// the revoked token; on the UNAUTHORIZED path the old client is kept.
			setApi("");
		} catch(ApiException e) {
			result = (HttpStatus.UNAUTHORIZED.equals(e.getStatus())) ? true : false;
		}

		return result;
    }

	/**
	 * Deletes locally every invoice the server stamped with a sync date (fecsin), changes first
	 * and then the invoice row; unstamped invoices stay local and are sent again next time. An
	 * exception on one entry stops processing the rest of the list.
	 */
	private void processSentFacturas(List<FacturaDto> resultadoFacturasEnviadas) {

		try {

			Log.i(TAG, "Procesando facturas enviadas...");

			for (FacturaDto facturaDto : resultadoFacturasEnviadas) {

				Log.i(TAG, "getFecsin = " + facturaDto.getFecsin());


				// solo las facturas con fecha de sincronizacion se han enviado correctamente
				if (facturaDto.getFecsin() != null) {

					Log.i(TAG, "Factura enviada correctamente, id: " + facturaDto.getIdApp());

					// Eliminar cambios de cada factura enviada
					List<CambioFacturaLocal> cambios = cambiosFacturaManager.findByFacturaId(facturaDto.getIdApp().intValue());
					// A failure deleting changes is reported but does not stop the invoice from
					// being deleted.
					if (cambios != null && cambios.size() > 0) {
						try {
							Log.i("CambiosFacturaManager", "Número de cambios eliminados: " + cambiosFacturaManager.cambiosDao.delete(cambios));
						} catch (Exception e) {
							Log.e("CambiosFacturaManager", "eliminarCambios() - ERROR", e);
							ErrorReporter.report(e);
						}
					}

					// Unboxing: a null idApp throws here, which the outer catch turns into
					// stopping the loop.
					int idApp = facturaDto.getIdApp();
					facturasManager.facturasDao.deleteById(idApp);
					Log.i("FacturasManager", "Factura eliminada, id: " + idApp);

				} else {
					Log.i(TAG, "No se pudo sincronizar correctamente la factura con id: " + facturaDto.getIdApp() + ", num: " + facturaDto.getNumero());
				}
			}
			
		} catch(Exception e) {
			Log.e(TAG, "procesarFacturasEnviadas() - Error al procesar las facturas enviadas", e);
            ErrorReporter.report(e);
		}
	}

	/**
	 * Any exception from showing the toast is logged and swallowed so it cannot fail the upload
	 * that called it.
	 */
	void notifySyncOk() {
		try {

			Toast.makeText(context, context.getResources().getString(R.string.sincronizacion_finalizada), Toast.LENGTH_LONG).show();

		} catch(Exception e) {
			Log.e(TAG, "notificarSincronizacionCorrecta() - Error", e);
		}
	}

	/**
	 * Same handling as notifySyncOk: errors from showing the toast are logged only.
	 */
	void notifySyncError() {
		try {

			Toast.makeText(context, context.getResources().getString(R.string.error_sincronizacion), Toast.LENGTH_LONG).show();

		} catch(Exception e) {
			Log.e(TAG, "notificarErrorDeSincronizacion() - Error", e);
		}
	}



	/**
	 * Sincronizar datos del taxista con la version en el servidor
	 */
    public final synchronized TaxistaLocal syncTaxista() {
    	
    	// Replaces the stored driver with the server copy while keeping the local row id when the
    	// tax id (niftax) matches a stored driver, so the id stays stable across syncs. Returns
    	// the saved driver, null when the server returned none or a non-API error occurred;
    	// ApiException is rethrown.
    	Log.d(TAG, "sincronizarDatosTaxista() - inicio");
    	
    	TaxistaLocal taxistaLocal = null;

        try {

        	// seleccionar taxista local
        	// obtener el taxista desde el servidor
        	// si tiene id_apps local, se mantiene ese id_apps!
        	// si no existe localmente, no se le asigna ningun id_apps taxista
        	
        	TaxistaDto tax = apiAccount.obtenerDatosTaxista();
        	
        	if (tax != null) {
        		
        		taxistaLocal = tax.toTaxistaLocal();
            	
            	// recuperar id
        		String nif = tax.getNiftax();

        		// With an empty NIF no lookup is made and the saved driver gets whatever id
        		// toTaxistaLocal produced.
        		if (org.apache.commons.lang3.StringUtils.isNotEmpty(nif)) {
        			TaxistaLocal taxista = taxistaManager.findByNif(nif);
        			if (taxista != null) {
        				taxistaLocal.setId(taxista.getId());
        			}
        		}
        		
        		// eliminar taxista local y guardar taxista obtenido desde el servidor
        		taxistaManager.deleteAll();
                taxistaManager.saveTaxista(taxistaLocal);
                
                // guardar idioma
                preferencias.setLanguage(Language.valueOf(taxistaLocal.getIdioma()));
        	}
        	

        } catch(Exception e) {
        	Log.e(TAG, "sincronizarDatosTaxista() - Error al sincronizar los datos del taxista", e);
			ErrorReporter.report(e);
			if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			// Returns null on failure even if the driver row was already saved, so callers do not
			// apply a half-finished result.
			taxistaLocal = null;
		}
        
        Log.d(TAG, "sincronizarDatosTaxista() - fin");
        
        return taxistaLocal;
    }

    /**
     * Sincronizar clientes
     */
    public final synchronized void syncClientes() {
    	
    	// Mirrors the server's client list: fetch first, then delete every local client, then
    	// insert each one received. A failed fetch keeps the old clients; a failure after the
    	// delete can leave the list empty or partial. Errors are reported but never thrown.
    	Log.d(TAG, "sincronizaClientesTaxista() - inicio");
    	
    	try {
    	
	        // sincronizar clientes
	        List<ClienteDto> clientes =  apiAccount.obtenerClientesTaxista();
	
	        // eliminar los clientes del taxista
	        try {
	        	clientesManager.clientesDao.deleteBuilder().delete();
	        	Log.i("ClientesManager", "Clientes eliminados");
	        } catch (SQLException e) {
	        	Log.e("ClientesManager", "eliminarTodosLosClientes() - Error al eliminar todos los clientes", e);
	        	throw new DatabaseException("Error al eliminar todos los clientes", e);
	        }
	        
	        // guardar cada cliente recibido
	        for (ClienteDto cliente : clientes) {

	        	// guardar en local
	        	// si el cliente ya existe en local, se actualiza
	        	// si no existe se guarda nuevo
	        	ClienteLocal clienteLocal = new ClienteLocal(cliente.getNomCliente(),
	        									cliente.getNifCliente(),
	        									cliente.getDirPostal(),
	        									cliente.getEmail(),
	        									cliente.getRecap());
	        	Dao.CreateOrUpdateStatus status = clientesManager.clientesDao.createOrUpdate(clienteLocal);

	        	// Empty strings stand in for missing values only for the log line.
	        	String nif = clienteLocal.getNif() != null ? clienteLocal.getNif() : "";
	        	String nombre = clienteLocal.getNombre() != null ? clienteLocal.getNombre() : "";

	        	if (status.isCreated()) {
	        		Log.i("ClientesManager", "Nuevo cliente creado: " + nif + " - " + nombre);
	        	} else {
	        		Log.i("ClientesManager", "Cliente actualizado: " + nif);
	        	}
	        }
	        
    	} catch(Exception e) {
        	
    		Log.e(TAG, "sincronizaClientesTaxista() - Error al sincronizar los clientes del taxista", e);
			ErrorReporter.report(e);
		}
    	
    	Log.d(TAG, "sincronizaClientesTaxista() - fin");
    }

    /**
     * Sincronizar configuracion remota
     */
    public final synchronized boolean syncConfiguracion() {
    	
    	// Applies the server's configuration catalogue: invoice and service counters, configurable
    	// parameters, the periodic sync period and the server-time checks. Returns true when the
    	// catalogue was applied, even if the server-time step failed; any failure before that
    	// point returns false and skips the later steps.
    	Log.d(TAG, "sincronizarConfiguracionRemota() - inicio");
    	
    	boolean exito = false;

        try {
        
	        // sincronizar configuracion remota
	        CatalogoDto catalogoRemoto = apiAccount.obtenerCatalogoConfiguracion();
	
	        // guardar configuracion en local
	        Map<SerieFactura, Integer> maxNumeroPorSerie = catalogoRemoto.getMaxNumeroPorSerie();
	        // A series missing from the map gives null, and intValue below throws, failing the
	        // whole sync.
	        Integer numSimplificada = maxNumeroPorSerie.get(SerieFactura.SIMPLIFICADA);
	        Integer numRectificativa = maxNumeroPorSerie.get(SerieFactura.RECTIFICATIVA);
	        Integer numServicioSimplificado = maxNumeroPorSerie.get(SerieFactura.SERVICIO_SIMPLIFICADO);
	        Integer numServicioRectificativo = maxNumeroPorSerie.get(SerieFactura.SERVICIO_RECTIFICATIVO);

	        // Counter rule for each of the four series: a local 0 adopts the remote value; a lower
	        // local value is raised to the remote one and reported; a higher local value is kept.
	        // Example: local 120, remote 125 sets 125 and reports; local 130, remote 125 stays
	        // 130.
	        int localSimplificada = configManager.getLastInvoiceId();
	        if (localSimplificada == 0) {
	        	configManager.setLastInvoiceId(numSimplificada.intValue());
	        } else if (localSimplificada < numSimplificada.intValue()) {
	        	Log.d("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de factura actual recibido es mayor que el número de factura almacenado en local: [remoto=" + numSimplificada + ", local=" + localSimplificada + "]");
	        	configManager.setLastInvoiceId(numSimplificada.intValue());
	        	ErrorReporter.report(new SimpleException("El numero de factura actual recibido es mayor que el número de factura almacenado en local"));
	        } else if (localSimplificada > numSimplificada.intValue()) {
	        	Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de factura actual recibido es menor que el número de factura almacenado en local: [remoto=" + numSimplificada + ", local=" + localSimplificada + "]");
	        }

	        int localRectificativa = configManager.getLastRectifiedInvoiceId();
	        if (localRectificativa == 0) {
	        	configManager.setLastRectifiedInvoiceId(numRectificativa.intValue());
	        } else if (localRectificativa < numRectificativa.intValue()) {
	        	Log.w("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de factura rectificativa recibido es mayor que el número de factura rectificativa almacenado en local: [remoto=" + numRectificativa + ", local=" + localRectificativa + "]");
	        	configManager.setLastRectifiedInvoiceId(numRectificativa.intValue());
	        	ErrorReporter.report(new SimpleException(" El numero de factura rectificativa recibido es mayor que el número de factura rectificativa almacenado en local"));
	        } else if (localRectificativa > numRectificativa.intValue()) {
	        	Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de factura rectificativa recibido es menor que el número de factura rectificativa almacenado en local: [remoto=" + numRectificativa + ", local=" + localRectificativa + "]");
	        }

	        int localServicioSimplificado = configManager.getLastServiceNumber();
	        if (localServicioSimplificado == 0) {
	        	configManager.setLastServiceNumber(numServicioSimplificado.intValue());
	        } else if (localServicioSimplificado < numServicioSimplificado.intValue()) {
	        	Log.d("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de servicio electronico actual recibido es mayor que el número de servicio electronico almacenado en local: [remoto=" + numServicioSimplificado + ", local=" + localServicioSimplificado + "]");
	        	configManager.setLastServiceNumber(numServicioSimplificado.intValue());
	        	ErrorReporter.report(new SimpleException("El numero de servicio electronico actual recibido es mayor que el número de servicio electronico almacenado en local"));
	        } else if (localServicioSimplificado > numServicioSimplificado.intValue()) {
	        	Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de servicio electronico actual recibido es menor que el número de servicio electronico almacenado en local: [remoto=" + numServicioSimplificado + ", local=" + localServicioSimplificado + "]");
	        }

	        int localServicioRectificativo = configManager.getLastRectifiedServiceNumber();
	        if (localServicioRectificativo == 0) {
	        	configManager.setLastRectifiedServiceNumber(numServicioRectificativo.intValue());
	        } else if (localServicioRectificativo < numServicioRectificativo.intValue()) {
	        	Log.w("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de servicio rectificativo recibido es mayor que el número de servicio rectificativo almacenado en local: [remoto=" + numServicioRectificativo + ", local=" + localServicioRectificativo + "]");
	        	configManager.setLastRectifiedServiceNumber(numServicioRectificativo.intValue());
	        	ErrorReporter.report(new SimpleException(" El numero de servicio rectificativo recibido es mayor que el número de servicio rectificativo almacenado en local"));
	        } else if (localServicioRectificativo > numServicioRectificativo.intValue()) {
	        	Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - El numero de servicio rectificativo recibido es menor que el número de servicio rectificativo almacenado en local: [remoto=" + numServicioRectificativo + ", local=" + localServicioRectificativo + "]");
	        }

	        List<ParametroConfigurable> params = catalogoRemoto.getParams();
	        if (params != null) {
	        	Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - inicio");
	        	for (ParametroConfigurable param : params) {
	        		// An unknown key makes valueOf throw, and a non-numeric value for FREC_SINCRO
	        		// or VENT_EDICION makes Integer.valueOf throw; either stops the remaining
	        		// parameters and returns false.
	        		ParamConfig config = ParamConfig.valueOf(param.getKey());
	        		switch (config) {
	        			case FREC_SINCRO: {
	        				int frecuencia = Integer.valueOf(param.getValue());
	        				configManager.configStore.getSyncIntervalMinutes().put(frecuencia);
	        				break;
	        			}
	        			case IVA: {
	        				String value = param.getValue();
	        				configManager.configStore.getVatRate().put(value);
	        				break;
	        			}
	        			case IVA_PEAJE: {
	        				String value = param.getValue();
	        				configManager.configStore.getTollVatRate().put(value);
	        				break;
	        			}
	        			case PATRON: {
	        				String value = param.getValue();
	        				configManager.configStore.getSeriesPattern().put(value);
	        				break;
	        			}
	        			case VENT_EDICION: {
	        				int ventana = Integer.valueOf(param.getValue());
	        				configManager.configStore.getEditWindowDays().put(ventana);
	        				break;
	        			}
	        			// Known keys with no case here are stored nowhere.
	        			default:
	        				break;
	        		}
	        		Log.d("RemoteConfigManager", "guardarConfiguracionRemotaEnLocal() - " + param.getKey() + "=" + param.getValue());
	        	}
	        	Log.i("RemoteConfigManager", "procesarCatalogoConfiguracion() - fin");
	        } else {
	        	Log.i("RemoteConfigManager", "Error al obtener la configuracion remota...");
	        }
	
	        // Automatic sync is enabled only after configuration arrived; createAccount leaves it
	        // off until then.
	        Account account = getSyncAccount();
	        if (account != null) {
	            ContentResolver.setSyncAutomatically(account, "net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority", true);
	            // addPeriodicSync takes its period in seconds, so a getSyncIntervalMinutes of 15 gives 900
	            // s. Calling it again with the same account, authority and extras replaces the
	            // earlier period.
	            ContentResolver.addPeriodicSync(account, "net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority", new Bundle(), configManager.getSyncIntervalMinutes() * 60);
	        }
	        
	        // obtener fecha del servidor
            try {
            	// Nested try so a server-time failure does not undo the configuration already
            	// applied.
            	FechaServidorDto fechaServidor = apiAccount.obtenerFechaServidor();
            	if (fechaServidor != null && fechaServidor.getFechaServidor() != null) {
					Log.d(TAG, "sincronizarConfiguracionRemota().setFechaServidor -" + new DateTime(fechaServidor.getFechaServidor()).toString("dd/MM/yyyy HH:mm"));
            		// Read before the put below, so it holds the previous server time for the year
            		// comparison.
            		DateTime previousDate = new DateTime(configManager.getServerTime());
            		configManager.configStore.getServerControlDate().put(fechaServidor.getFechaServidor().getTime());
            		
            		//Comprobacion Hora Desfasada
            		Date servidor = fechaServidor.getFechaServidor();
					Date actual = Calendar.getInstance().getTime();
					
					// Absolute difference in milliseconds, so a clock ahead or behind counts the
					// same; 5*60*1000 = 300000. Example: device 6 minutes ahead gives 360000 >
					// 300000 and sets the flag that syncAll turns into a warning dialog.
					long dt = Math.abs(actual.getTime() - servidor.getTime());
					
					horaDesfasada = false;
					if (dt > 5*60*1000) { 
						Log.i(TAG, "La hora/fecha de su dispositivo no corresponde con la fecha del servidor. DIFERENCIA MAYOR QUE 5 min");
						preferencias.setFlag(true);
						
					} else {
						preferencias.setFlag(false);
					}
					
            		// comprobar si ha cambiado el anio
					int currentServerDay = new DateTime(configManager.getServerTime()).getYear();
					
					// si ha cambiado marcar cambio de anio
					if (previousDate.getYear() + 1 == currentServerDay) {
						configManager.resetCounters();
						configManager.setRenewalPending(true);
					} else {
						configManager.setRenewalPending(false);
					}
            	}
            } catch (Exception e) {
            	Log.e(TAG, "sincronizarConfiguracionRemota() - Error al obtener la fecha del servidor.", e);
				ErrorReporter.report(e);
            }
	        
	        exito = true;
        	
        } catch(Exception e) {
        	
        	Log.e(TAG, "sincronizarConfiguracionRemota() - Error sincronizar la configuración remota", e);
            ErrorReporter.report(e);
                
        }
        
        Log.d(TAG, "sincronizarConfiguracionRemota() - fin");
        
        return exito;
    }
    
    
    /**
     * Enviar datos del disposito
     */
    public final void sendDispositivo() {
    	
    	// Reports device model, app version and driver number to the server; every failure is
    	// reported and swallowed so it never fails a manual sync.
    	try {
    		
    		TaxistaLocal taxista = taxistaManager.getTaxista();
    		// 0 is sent as the driver number when no driver is stored.
    		Long numitax = 0L;
    		String modelo = Build.MODEL;
    		
            
            // Se asegura de no meter mas de 19 caracteres
            if (modelo.length() > 19) {
            	// Example: a 25-character model name is sent as its first 19 characters.
            	modelo = modelo.substring(0, 19);
            }

            if (taxista != null) {
            	numitax = taxista.getNumitax();
            }
            
            String appversion;
            
            try {
				// A missing version name becomes "" so the report is still sent.
				appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            	Log.e(TAG, "No se encontro el nombre de la version", e);
            	appversion = "";
            } catch (Exception e) {
            	appversion = "";
            	ErrorReporter.report(e);
            } 	 
            
            
            DispositivoDto dto = new DispositivoDto();
            dto.setNumitax(numitax);
            dto.setModelo(modelo);
            dto.setAppversion(appversion);
            dto.setPlataf("Android");
             
            apiAccount.enviarDatosDispositivo(dto);
    		    		
    	} catch(Exception e) {
        	
    		Log.e(TAG, "sincronizarConfiguracionRemota() - Error al enviar datos del dispostivo", e);

			ErrorReporter.report(e);
		}
    }

    
	/**
	 * Create a new account for the sync adapter
	 *
	 * @param username The account name
	 * @param authToken The auth token
	 */
	public final boolean createAccount(String username, String authToken) {
		// Create the account type and default account
		Account newAccount = new Account(username, "net.cysadex.g240.htxtermfiscalandroid");

		// The token is stored as the account password; false means the account was not added, yet
		// the token, API client and sync period below are still set.
		boolean success = accountManager.addAccountExplicitly(newAccount, authToken, null);

		// Token type "android" is the type getAuthToken2 requests, so initApi can later rebuild
		// the client from this account.
		accountManager.setAuthToken(newAccount, "android", authToken);

		setApi(authToken);

		Account account = getSyncAccount();
		if (account != null) {
			// getSyncAccount returns the first account of the type, which is the new one only when
			// it is the sole account; auto-sync stays off until enableSync or syncConfiguracion
			// turns it on.
			ContentResolver.setSyncAutomatically(account, "net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority", false);
		}

		ContentResolver.addPeriodicSync(
				newAccount,
				"net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority",
				new Bundle(),
				configManager.getSyncIntervalMinutes() * 60   // default value. It will change after remote config is obtained
		);

		return success;
	}

	/**
	 * Replaces the client for every later call; there is one shared instance per bean.
	 */
	private void setApi(String token) {
		apiAccount = new ApiAccount(context, token);
	}

	/**
	 * Turns automatic sync on for the current account; does nothing when no account exists.
	 */
	public final void enableSync() {

        Account account = getSyncAccount();
        if (account != null) {
            ContentResolver.setSyncAutomatically(account, "net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority", true);
        }
    }


	@Override
	public final void onOk() {

	}

	/**
	 * Stores the time as a decimal string in the account's user data; checkAccount throws
	 * IllegalStateException when no account exists, which is why callers test getSyncAccount
	 * first.
	 */
	private void setSyncMarker(long timeInMillis) {
        checkAccount();
        this.accountManager.setUserData(getSyncAccount(), "net.cysadex.g240.htxtermfiscalandroid.sync.marker", Long.toString(timeInMillis));
    }

	/**
	 * Returns 0 when no marker was ever written; a stored value that is not a number makes
	 * parseLong throw.
	 */
	public final long getSyncMarker() {
        checkAccount();
        String markerString = this.accountManager.getUserData(getSyncAccount(), "net.cysadex.g240.htxtermfiscalandroid.sync.marker");
        return !TextUtils.isEmpty(markerString) ? Long.parseLong(markerString) : 0L;
    }

	/**
	 * Guard for the marker methods, which need an account to hold their user data.
	 */
	private void checkAccount() {
		if (getSyncAccount() == null) {
            throw new IllegalStateException("sync account does not exist");
        }
	}
}
