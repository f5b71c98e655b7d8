/*
 * Runs the login off the UI thread. onPreExecute swaps the form for the progress area.
 * doInBackground authenticates, creates the account, and syncs the driver, clients, configuration
 * and payments, then sends the device, publishing progress 25, 50 and 100 along the way.
 * onPostExecute either restores the form with an error toast or enables sync and opens the main
 * activity. All UI and repository access goes through the fragment's package fields. loginError is
 * the only state passed from the background step to onPostExecute.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.api.ApiAccountFacade;
import net.cysadex.g240.htxtermfiscalandroid.api.exception.ApiException;
import net.cysadex.g240.htxtermfiscalandroid.config.Language;
import net.cysadex.g240.htxtermfiscalandroid.model.DatosLogin;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.utils.AppUtils;

public final class LoginTask extends AsyncTask<Void, Integer, Void> {

  /**
   * Written in doInBackground and read in onPostExecute; a non-null value selects the error
   * branch.
   */
  private Exception loginError;
  final LoginFragment fragment;

  public LoginTask(LoginFragment f) {
    super();
    fragment = f;
  }

  @Override
  protected final Void doInBackground(Void... voids) {
    return login();
  }

  @Override
  protected final void onPostExecute(final Void value) {
    super.onPostExecute(value);
    if (loginError != null) {
      // The fragment may have been detached while the task ran; then no toast is shown and the
      // form is not restored.
      if (fragment.isAdded()) {
        String msg = fragment.getString(R.string.mensaje_error_inesperado);
        if (loginError instanceof ApiException) {
          ApiException ae = (ApiException) loginError;
          // For an ApiException the toast shows both language messages joined by a dash line; any
          // other exception gets the generic unexpected-error string.
          msg = ae.getMessage_eu() + "\n-\n" + ae.getMessage_es();
        }
        Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
        fragment.usernameLayout.setVisibility(View.VISIBLE);
        fragment.passwordLayout.setVisibility(View.GONE);
      }
    } else {
      // Sync is enabled even when the fragment is no longer added; only the activity switch
      // depends on isAdded.
      fragment.horaRepository.enableSync();
      if (fragment.isAdded()) {
        MainFragmentActivity_.createBuilder(fragment.getActivity()).start();
        // Finishing the current activity keeps the user from returning to the login screen with
        // Back.
        fragment.getActivity().finish();
      }
    }
  }

  @Override
  protected final void onProgressUpdate(final Integer... percent) {
    try {
      if (fragment.getActivity() != null && fragment.isAdded()) {
        // The value is used directly as the bar's progress. Only 25 and 50 change the status text,
        // so 100 just fills the bar.
        fragment.loginProgress.setProgress(percent[0]);

        switch (percent[0]) {
          case 25:
            fragment.errorText
                .setText(fragment.getActivity().getResources()
                    .getString(R.string.obteniendo_datos_perfil));
            break;
          case 50:
            fragment.errorText.setText(fragment.getActivity().getResources()
                .getString(R.string.obteniendo_configuracion));
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      Log.e("LoginFragment", "onProgressUpdate() - Error", e);
    }
  }

  @Override
  protected final void onPreExecute() {
    // Hides usernameLayout and shows passwordLayout, which onViewChanged binds to progressLayout,
    // the area holding the progress bar and text.
    fragment.usernameLayout.setVisibility(View.GONE);
    fragment.passwordLayout.setVisibility(View.VISIBLE);
    fragment.errorText.setText(fragment.getString(R.string.comprobando_credenciales));
    fragment.loginProgress.setSecondaryProgress(0);
  }

  /**
   * Authenticates the user and then syncs the profile and configuration data.
   */
  private Void login() {
    ApiAccountFacade service = ApiAccountFacade.getInstance(fragment.getActivity(), null);
    try {
      final String username = fragment.usernameField.getText().toString();
      final String password = fragment.passwordField.getText().toString();

      // A failure in authenticate or createAccount lands in the catch below, which records it and
      // returns before any sync starts.
      String token = service.authenticate(new DatosLogin(username, password)).getToken();

      publishProgress(25);

      fragment.horaRepository.createAccount(username, token);

    } catch (Exception e) {
      Log.e("LoginFragment", "Error en el proceso de login", e);
      loginError = e;
      return null;
    }

    // Only a null result from here on is turned into loginError; the sync calls after this point
    // are outside the try.
    TaxistaLocal local = fragment.horaRepository.syncTaxista();
    if (local == null) {
      loginError = new IllegalStateException("No taxista for account");
      Log.e("LoginFragment", "Error en el proceso de login", loginError);
      return null;
    }
    // Deleting first leaves exactly the freshly synced driver stored.
    fragment.taxistaRepository.deleteAll();
    fragment.taxistaRepository.saveTaxista(local);
    // Language.valueOf needs getIdioma to equal a constant's name exactly; any other text throws
    // IllegalArgumentException.
    fragment.operadorRepository.setLanguage(Language.valueOf(local.getIdioma()));
    fragment.horaRepository.syncClientes();

    if (local != null) {
      AppUtils.setLocale(local.getIdioma(), fragment.getActivity());
    }

    // 50 marks the start of the configuration phase, which changes the status text in
    // onProgressUpdate.
    publishProgress(50);

    fragment.horaRepository.syncConfiguracion();
    fragment.horaRepository.syncPagos();
    fragment.horaRepository.sendDispositivo();

    publishProgress(100);

    return null;
  }
}
