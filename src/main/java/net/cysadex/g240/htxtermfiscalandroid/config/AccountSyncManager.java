/*
 * Creates a single AccountSyncManager on the first getInstance call. That call fills the inherited
 * fields from other shared managers, then calls reinit. Sync result callbacks are posted to the
 * main thread, and initApi is sent to a background executor, so none of these overrides blocks its
 * caller or waits for the superclass work to finish.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

public final class AccountSyncManager extends SyncAccountManager {

    // region Singleton

    private static AccountSyncManager instance;

    public static AccountSyncManager getInstance(Context context) {
        if (instance == null) {
            // The current view-change notifier is replaced with null while the object is wired,
            // and put back once reinit has returned.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);

            AccountSyncManager manager = new AccountSyncManager(context.getApplicationContext());
            // The instance is published before the dependencies are fetched. Any getInstance call
            // that loops back here during that setup gets this partly wired object rather than
            // building a second one.
            instance = manager;

            manager.accountManager = (AccountManager) manager.context_.
                    getSystemService(Context.ACCOUNT_SERVICE);
            manager.context = manager.context_;
            manager.avisosManager = AvisosDatabaseManager.getInstance(manager.context_);
            manager.facturasManager = FacturasManagerSingleton.getInstance(manager.context_);

            manager.cambiosFacturaManager = CambiosFacturaDatabaseManager.getInstance(manager.context_);
            manager.notifications = SharedNotifier.getInstance(manager.context_);
            manager.clientesManager = ClientesManager_.getInstance(manager.context_);
            manager.taxistaManager = TaxistaDatabaseManager.getInstance(manager.context_);
            manager.preferencias = AppLocalPrefsManager.getInstance(manager.context_);
            manager.configManager = SharedRemoteConfigManager.getInstance(manager.context_);
            manager.navigator = MainThreadActualizacionesNotifier.getInstance(manager.context_);

            // reinit runs only after every field above is assigned, so it can rely on them.
            manager.reinit();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private Handler mainHandler;

    private Context context_;

    /**
     * The Handler is bound to the main looper whichever thread first calls getInstance.
     */
    private AccountSyncManager(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.context_ = context;
    }


    @Override
    public final void notifySyncError() {
        // This returns at once. The inherited error handling runs later on the main thread, even
        // when the error is reported from a worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccountSyncManager.super.notifySyncError();
            }
        });
    }


    @Override
    public final void notifySyncOk() {
        // This is the same main-thread hop as notifySyncError, applied to the success callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccountSyncManager.super.notifySyncOk();
            }
        });
    }

    @Override
    public final void initApi() {
        // The inherited initApi runs on a background thread, and this method returns before it
        // completes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AccountSyncManager.super.initApi();
                } catch (Throwable e) {
                    // A Throwable thrown in the background cannot reach the caller, so it is
                    // handed to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().
                            uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
    // endregion
}
