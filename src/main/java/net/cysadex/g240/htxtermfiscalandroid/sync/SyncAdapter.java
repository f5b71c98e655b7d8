/*
 * Sync adapter whose every run, on the background thread the framework provides, asks the shared
 * AccountSyncManager to sync the non-editable invoices.
 */
package net.cysadex.g240.htxtermfiscalandroid.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;

/**
 * Periodic sync: sends the invoices that can no longer be edited.
 */
public final class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(final Context context, final boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		Log.i("SyncAdapter", "_SINCRO_ onPerformSync");
		// The account, extras, authority and provider are ignored, and syncResult is left
		// untouched.
		AccountSyncManager.getInstance(getContext()).syncFacturasNoEditables();
	}
}
