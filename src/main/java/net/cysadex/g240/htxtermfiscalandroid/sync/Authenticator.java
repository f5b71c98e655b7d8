/*
 * Account authenticator for the app's account type, handed to the system through a bound service.
 * Adding an account, or asking for a token when none is stored, answers with an intent for
 * LoginActivity. That intent carries the response object that the account manager passed in.
 */
package net.cysadex.g240.htxtermfiscalandroid.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.cysadex.g240.htxtermfiscalandroid.activities.LoginActivity;

/**
 * Authenticator of the app's account type. Adding an account opens the login screen; the token
 * obtained at login is kept as the account's auth token (and password).
 */
public final class Authenticator extends AbstractAccountAuthenticator {

	/**
	 * Used to reach the AccountManager on each token request and to build the login intent.
	 */
	private final Context context;

	public Authenticator(final Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		// No user name is passed, because the account does not exist yet.
		return loginIntent(response, null);
	}

	/**
	 * Answers with the stored token; without one, with the login screen for that account.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		AccountManager accountManager = AccountManager.get(context);
		String token = accountManager.peekAuthToken(account, authTokenType);
		// When no token is cached, the account password is used instead; the user is sent to log
		// in only when both are null or empty.
		if (TextUtils.isEmpty(token)) {
			token = accountManager.getPassword(account);
		}
		if (TextUtils.isEmpty(token)) {
			// The account name goes into the intent as the "username" extra.
			return loginIntent(response, account.name);
		}
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		result.putString(AccountManager.KEY_AUTHTOKEN, token);
		return result;
	}

	/**
	 * Returns a bundle holding only KEY_INTENT, which tells the account manager to start that
	 * activity instead of returning a result.
	 */
	private Bundle loginIntent(AccountAuthenticatorResponse response, String username) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		if (username != null) {
			intent.putExtra("username", username);
		}
		Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Any request to edit this account type's properties fails with this exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}
}
