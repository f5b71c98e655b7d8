package net.cysadex.g240.htxtermfiscalandroid.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Starts the creation of the sync account through the app's own authenticator, which answers
 * with the login screen. The outcome reaches the activity through AccountListener.
 */
public final class AccountCreator {

	private AccountCreator() {
	}

	public static <T extends Activity & AccountListener> void createAccount(final T activity) {
		AccountManager.get(activity).addAccount(SyncUtils.ACCOUNT_TYPE, "android", null, null, activity,
				new AccountManagerCallback<Bundle>() {
					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							future.getResult();
							activity.onAccountCreated();
						} catch (OperationCanceledException e) {
							activity.onNoAccount();
						} catch (Exception e) {
							Log.e("AccountCreator", "createAccount() - Error", e);
							activity.onNoAccount();
						}
					}
				}, null);
	}
}
