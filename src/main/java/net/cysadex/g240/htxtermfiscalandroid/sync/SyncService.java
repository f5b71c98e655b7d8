/*
 * Service that builds one sync adapter per process and returns its binder to the sync manager.
 */
package net.cysadex.g240.htxtermfiscalandroid.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync adapter to the system sync manager.
 */
public final class SyncService extends Service {

	private static final Object LOCK = new Object();

	private static SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		// The lock and the null check stop a second adapter from being built when the service is
		// recreated.
		synchronized (LOCK) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
