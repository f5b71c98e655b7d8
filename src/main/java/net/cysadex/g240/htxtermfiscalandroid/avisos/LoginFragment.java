/*
 * Login form backed by the Saripaar Validator. setupForm must run once the fields are bound: it
 * creates the validator, clears a field's error as it is edited, starts a login from the password
 * field's editor action and prefills the username from the activity intent's "username" extra.
 * attemptLogin checks connectivity before validating; the validator then calls onValidationFailed
 * or onValidationSucceeded, and success starts a LoginTask.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.RemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SyncAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.ui.ErrorClearingTextWatcher;
import net.cysadex.g240.htxtermfiscalandroid.utils.AppUtils;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

public class LoginFragment extends Fragment implements Validator.ValidationListener {
    /**
     * Required fields are checked by order, username (1) before password (2).
     */
    @Required(order = 1, messageResId = R.string.campo_obligatorio)
    EditText usernameField;
    @Required(order = 2, messageResId = R.string.campo_obligatorio)
    EditText passwordField;
    TextView errorText;
    ProgressBar loginProgress;
    ProgressBar syncProgress;
    LinearLayout usernameLayout;
    LinearLayout passwordLayout;
    TaxistaManager taxistaRepository;
    FacturasManager facturaRepository;
    LocalPrefsManager operadorRepository;
    RemoteConfigManager sesionRepository;
    SyncAccountManager horaRepository;
    private Validator validator;

    final void setupForm() {
        this.validator = new Validator(this);
        this.validator.setValidationListener(this);

        this.usernameField.addTextChangedListener(new ErrorClearingTextWatcher(this.usernameField));
        this.passwordField.addTextChangedListener(new ErrorClearingTextWatcher(this.passwordField));

        // Submitting from the password field logs in once both fields are filled
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Only logs in when both fields are filled; otherwise the action does nothing
                // here.
                if (!TextUtils.isEmpty(LoginFragment.this.usernameField.getText().toString()) && !TextUtils.isEmpty(LoginFragment.this.passwordField.getText().toString())) {
                    LoginFragment.this.attemptLogin();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        String username = getActivity().getIntent().getStringExtra("username");
        this.usernameField.setText(username);
    }

    final void attemptLogin() {
        // Offline, only a long toast is shown and no validation or login happens.
        if (AppUtils.isOnline(getActivity())) {
            this.validator.validate();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onValidationFailed(final View view, final Rule<?> rule) {
        final String message = rule.getFailureMessage();
        // An EditText that fails gets focus and an inline error; any other view reports the
        // message in a short toast.
        if (view instanceof EditText) {
            view.requestFocus();
            ((EditText) view).setError(message);
            return;
        }
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onValidationSucceeded() {
        // The task gets this fragment, so it runs only after both required fields passed.
        new LoginTask(this).execute(new Void[0]);
    }
}
