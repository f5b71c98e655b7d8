/*
 * Base for screens that need an account of this app's type. Each time it resumes it checks
 * AccountManager and, if there is none, finishes and asks AccountCreator to create one. The final
 * account callbacks report the outcome with a toast, and a missing account also finishes the
 * activity.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.sync.AccountListener;

public abstract class AuthenticatedFragmentActivity extends FragmentActivity implements AccountListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Check that an account is setup
        boolean haveAccounts = AccountManager.get(this).getAccountsByType("net.cysadex.g240.htxtermfiscalandroid").length > 0;
        if (!haveAccounts) {
            finish();
            net.cysadex.g240.htxtermfiscalandroid.sync.AccountCreator.createAccount(this);
        }

    }

    @Override
    public final void onAccountCreated() {
        Toast.makeText(this, R.string.account_created_msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onNoAccount() {
        Toast.makeText(this, R.string.no_account_msg, Toast.LENGTH_LONG).show();
        finish();
    }

}
