/*
 * Singleton ActualizacionesNotifier that wires its collaborators from application-wide managers
 * and moves work onto the right thread. The install dialog is posted to the main looper, while
 * notifyUpdate runs on the AndroidAnnotations background executor.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;


public final class MainThreadActualizacionesNotifier extends ActualizacionesNotifier {

	private static MainThreadActualizacionesNotifier instance;

	/**
	 * Application context captured at construction and copied into the inherited context field
	 * during getInstance.
	 */
	private Context context_;
	
	private MainThreadActualizacionesNotifier(final Context context) {
		this.context_ = context;
	}
	
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread makes the
	 * call.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
    /**
     * Synchronized so that concurrent first calls build only one instance. The view notifier is
     * set to null during wiring and restored afterwards.
     */
    public static synchronized MainThreadActualizacionesNotifier getInstance(final Context context) {

        if (MainThreadActualizacionesNotifier.instance == null) {
            final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);

            final MainThreadActualizacionesNotifier notifier = new MainThreadActualizacionesNotifier(context.getApplicationContext());
            MainThreadActualizacionesNotifier.instance = notifier;

            notifier.context = notifier.context_;
            notifier.facturaManager = FacturasManagerSingleton.getInstance(notifier.context_);
            notifier.updater = AccountSyncManager.getInstance(notifier.context_);
            notifier.serverConfig = SharedRemoteConfigManager.getInstance(notifier.context_);

            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return MainThreadActualizacionesNotifier.instance;
    }
	
	@Override
	public final void notifyUpdateInstallation(final String apkPath, final Activity activity) {

		// Dialog creation has to happen on the UI thread, so the superclass call is posted and
		// runs asynchronously after this method returns.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				MainThreadActualizacionesNotifier.super.notifyUpdateInstallation(apkPath, activity);
			}
		});

	}
	
	@Override
	public final void notifyUpdate(final Activity activity) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

			@Override
			public void execute() {
				try {
					MainThreadActualizacionesNotifier.super.notifyUpdate(activity);
				} catch (Throwable e) {
					// Errors from the background task are handed to the default uncaught-exception
					// handler instead of being lost inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
