package net.cysadex.g240.htxtermfiscalandroid.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Lookup and removal of the app's single sync account.
 */
public final class SyncUtils {

	public static final String ACCOUNT_TYPE = "net.cysadex.g240.htxtermfiscalandroid";

	private SyncUtils() {
	}

	/**
	 * The first account of the app's type, or null when there is none.
	 */
	public static Account getAccount(final Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		return (accounts != null && accounts.length > 0) ? accounts[0] : null;
	}

	public static void removeAccount(final Context context) {
		Account account = getAccount(context);
		if (account != null) {
			AccountManager.get(context).removeAccount(account, null, null);
		}
	}
}
