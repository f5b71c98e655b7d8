/*
 * Runs the login screen's lifecycle: the fragment's repositories are assigned in onCreate, and its
 * view is inflated in onCreateView. Once the view exists, onViewCreated notifies onViewChanged,
 * which binds the widget fields, wires the login button to attemptLogin and finally calls
 * setupForm. findViewById reads from rootView, which is set only between onCreateView and
 * onDestroyView.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_ extends net.cysadex.g240.htxtermfiscalandroid.avisos.LoginFragment implements HasViews,
    OnViewChangedListener {
  private View rootView;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static current notifier is swapped for this fragment's own during onCreate and restored
    // at the end, so listeners registered here go to onViewChangedNotifier_ and not to another
    // component's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Registering here is what makes the notifyViewChanged call in onViewCreated reach
    // onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Inyecta los gestores usados por el fragmento
    facturaRepository = FacturasManagerSingleton.getInstance(getActivity());
    // All repositories are assigned before super.onCreate, so LoginFragment's own onCreate can
    // already use them.
    operadorRepository = AppLocalPrefsManager.getInstance(getActivity());
    sesionRepository = SharedRemoteConfigManager.getInstance(getActivity());
    horaRepository = AccountSyncManager.getInstance(getActivity());
    taxistaRepository = TaxistaDatabaseManager.getInstance(getActivity());
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView and after onDestroyView there is no view, so every lookup returns null.
    if (rootView == null) {
      return null;
    }
    return rootView.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
    // The superclass may supply its own view; only when it returns null is login_fragment
    // inflated, with attachToRoot false because the fragment manager attaches it.
    if (rootView == null) {
      rootView = layoutInflater.inflate(R.layout.login_fragment, viewGroup, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Clearing rootView makes findViewById return null once the view is gone and stops the
    // fragment from holding the destroyed hierarchy.
    rootView = null;
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static net.cysadex.g240.htxtermfiscalandroid.avisos.LoginFragmentBuilder builder() {
    return new net.cysadex.g240.htxtermfiscalandroid.avisos.LoginFragmentBuilder();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    usernameLayout = (LinearLayout) hasViews.findViewById(R.id.loginLayout);
    syncProgress = (ProgressBar) hasViews.findViewById(R.id.progressBar2);
    passwordLayout = (LinearLayout) hasViews.findViewById(R.id.progressLayout);
    loginProgress = (ProgressBar) hasViews.findViewById(R.id.progressBar1);
    errorText = (TextView) hasViews.findViewById(R.id.loginProgressText);
    usernameField = (EditText) hasViews.findViewById(R.id.loginNombre);
    passwordField = (EditText) hasViews.findViewById(R.id.loginPass);
    View view_loginButton = hasViews.findViewById(R.id.loginButton);
    // Without a loginButton in the layout, no click listener is set and attemptLogin cannot be
    // reached from here.
    if (view_loginButton != null) {
      view_loginButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          LoginFragment_.this.attemptLogin();
        }
      });
    }
    // setupForm runs last, after every field above has been bound.
    setupForm();
  }
}
