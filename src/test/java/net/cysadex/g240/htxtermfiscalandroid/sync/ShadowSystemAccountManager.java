/*
 * Tests that add an account get the app's own account flow started as a side effect, while the
 * returned future still comes from the stock shadow. Any failure along the way surfaces as an
 * IllegalStateException.
 */
package net.cysadex.g240.htxtermfiscalandroid.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Plays the part of the system account service that Robolectric's ShadowAccountManager leaves out:
 * addAccount binds the authenticator service the manifest declares, asks it to add an account and
 * starts the activity it answers with from the calling activity. Use with
 * {@code @Config(shadows = ShadowSystemAccountManager.class)}.
 */
@Implements(AccountManager.class)
public class ShadowSystemAccountManager extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, final Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        try {
            // Takes the first service in the package that answers the authenticator intent; if
            // there is none, get(0) throws and the catch below wraps the exception.
            ResolveInfo info = app.getPackageManager().queryIntentServices(bind, 0).get(0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            Service service = Robolectric.buildService(type, bind).create().get();
            // The permission is granted before the authenticator is called, so a permission check
            // on its side passes.
            shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
            // Null options are replaced by an empty Bundle before the authenticator's addAccount
            // is called.
            IAccountAuthenticator.Stub.asInterface(service.onBind(bind)).addAccount(
                    new IAccountAuthenticatorResponse.Stub() {
                        @Override
                        public void onResult(Bundle result) {
                            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                            // A reply without an intent, or a call made with no activity, starts
                            // nothing.
                            if (intent != null && activity != null) {
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onRequestContinued() {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // An error reply is raised as an exception instead of being passed on.
                            throw new IllegalStateException(errorMessage);
                        }
                    }, accountType, authTokenType, requiredFeatures,
                    addAccountOptions == null ? new Bundle() : addAccountOptions);
        } catch (Exception e) {
            // Any failure in the lookup, class loading, binding or the call is rethrown unchecked,
            // with the original as its cause.
            throw new IllegalStateException(e);
        }
        // The stock shadow's addAccount supplies the returned future, after the authenticator has
        // already run.
        return super.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity,
                callback, handler);
    }
}
