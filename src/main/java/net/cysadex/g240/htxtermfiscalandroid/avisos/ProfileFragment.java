/*
 * Edits the driver's profile and payment credentials. setupForm fills the views from the stored
 * TaxistaLocal and the saved payment data, and sets up the tariff and language spinners and the
 * Saripaar validator. validateForm runs the validator only when the network is up.
 * onValidationSucceeded saves the driver locally and then chains three async API calls, each
 * started from the previous one's onSuccess. Any failure in the chain goes to showSaveError, and
 * progressDialog is shared across these callbacks. Picking a language changes the locale at once
 * and reopens the screen, and the two tabs toggle between the data and password panels.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.Screen;
import net.cysadex.g240.htxtermfiscalandroid.api.ApiAccount;
import net.cysadex.g240.htxtermfiscalandroid.api.ApiCallback;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.config.Language;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SyncAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal.TipoTarifa;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.LorlavanApi;
import net.cysadex.g240.htxtermfiscalandroid.ui.ErrorClearingTextWatcher;
import net.cysadex.g240.htxtermfiscalandroid.utils.AppUtils;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;

public class ProfileFragment extends net.cysadex.g240.htxtermfiscalandroid.avisos.BaseFragment
    implements AdapterView.OnItemSelectedListener, Validator.ValidationListener {

  /**
   * Saripaar checks rules in their order value: license (1) first, then municipality, association
   * and phone (2 to 5).
   */
  @Required(order = 2, messageResId = R.string.campo_obligatorio)
  EditText municipalityEdit;
  @Required(order = 3, messageResId = R.string.campo_obligatorio)
  EditText associationEdit;
  TextView niftaxView;
  @Required(order = 4, messageResId = R.string.campo_obligatorio)
  @TextRule(order = 5, minLength = 9, maxLength = 15, messageResId = R.string.validacion_telefono)
  EditText phoneEdit;
  Spinner languageSpinner;
  TextView dataTab;
  View dataPanel;
  TextView passwordTab;
  View passwordPanel;

  private Validator validator;

  TaxistaManager taxistaStore;
  SyncAccountManager accountService;
  LocalPrefsManager preferences;

  private TaxistaLocal taxista;
  /**
   * Spinners report their initial setSelection through onItemSelected; this flag absorbs that
   * first callback so opening the screen does not change the language.
   */
  private boolean ignoreFirstSelection = true;
  private DatosPagosDto paymentData;
  /**
   * Shown in onValidationSucceeded and dismissed on the final success, in showSaveError, or right
   * away when there is no API account.
   */
  ProgressDialog progressDialog;

  final void setupForm() {

    passwordTab.setVisibility(View.VISIBLE);

    try {

      // Carga spinner de tarifa a partir de R.array.tarifas
      ArrayAdapter<CharSequence> tiptarAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.tarifas,
          R.layout.spinner_item);
      tiptarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      tariffSpinner.setAdapter(tiptarAdapter);

      // Carga los datos del TaxistaLocal
      taxista = taxistaStore.getTaxista();

      // Without a stored driver the form cannot be filled, so the screen is popped and HOME
      // attached.
      if (taxista == null) { // Sin datos del taxista, hay que salir fuera
        getActivity().getSupportFragmentManager().popBackStack();
        switchListener.attachActivity(Screen.HOME);
      } else {

        // Renderiza los datos que hay cargados del TaxistaLocal
        fullNameView.setText(taxista.getNombreCompleto());
        niftaxView.setText(taxista.getNiftax());
        licenseEdit.setText(taxista.getLicenc());
        municipalityEdit.setText(taxista.getMunic());
        associationEdit.setText(taxista.getAsociacion());
        phoneEdit.setText(taxista.getTfntax());

        // Establece el tipo de tarifa
        if (taxista.getTiptar().equals(TipoTarifa.URBANA.getId())) {
          tariffSpinner.setSelection(0);
        } else {
          tariffSpinner.setSelection(1);
        }

        // Carga spinner de idiomas a partir de R.array.idiomas
        ArrayAdapter<CharSequence> userLanguagesSpinAdapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.idiomas, R.layout.spinner_item);
        userLanguagesSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(userLanguagesSpinAdapter);

        // The listener is set before setSelection, so the initial selection also reaches
        // onItemSelected, where ignoreFirstSelection drops it.
        languageSpinner.setOnItemSelectedListener(this);
        // The spinner position equals the language code. Language.fromCode in
        // onValidationSucceeded and onItemSelected relies on the same mapping.
        languageSpinner.setSelection(preferences.getLanguage().getCode());

        // Configura la validación de campos
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Only municipalityEdit gets an ErrorClearingTextWatcher.
        municipalityEdit.addTextChangedListener(new ErrorClearingTextWatcher(municipalityEdit));

        paymentData = preferences.loadDatosPago();
        if (paymentData != null) {
          try {
            usernameEdit.setText(paymentData.getUsuario());
            passwordEdit.setText(paymentData.getPasswd());
            merchantEdit.setText(paymentData.getMerchant());
            // The pinpad id is turned into text with String.valueOf; a failure filling these
            // fields is reported without leaving the screen.
            pinpadEdit.setText(String.valueOf(paymentData.getPinpadid()));
          } catch (Exception e) {
            ErrorReporter.report(e);
          }
        }
      }
    } catch (Exception e) {
      // Any other failure during setup, including from the driver's data accessors, logs the
      // error, pops the screen and returns to HOME.
      Log.e("MiPerfilFragment", "TODO: REPORTAR ERROR", e);
      getActivity().getSupportFragmentManager().popBackStack();
      switchListener.attachActivity(Screen.HOME);
    }
  }

  final void changeLanguage() {
    // Uses the language stored on the driver, whose name must match a Language constant for
    // valueOf to succeed.
    final Language targetLanguage = Language.valueOf(taxista.getIdioma());

    preferences.setLanguage(targetLanguage);
    AppUtils.setLocale(targetLanguage.toString(), getActivity());

    AppUtils.hideKeyboard(getActivity(), getView());
    getActivity().getSupportFragmentManager().popBackStack();
  }

  final void showDataTab() {
    dataPanel.setVisibility(View.VISIBLE);
    passwordPanel.setVisibility(View.GONE);

    // styleTabs takes the tab to highlight first and the other tab second.
    styleTabs(dataTab, passwordTab);
  }

  final void showPasswordTab() {
    passwordPanel.setVisibility(View.VISIBLE);
    dataPanel.setVisibility(View.GONE);

    styleTabs(passwordTab, dataTab);
  }

  final void validateForm() {
    // Validation, and with it the remote save, only starts with a network; otherwise a toast is
    // shown and nothing is validated.
    if (AppUtils.isNetworkAvailable(getActivity())) {
      validator.validate();
    } else {
      Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
    }
  }

  // Validación fallida: muestra el mensaje de la regla incumplida
  @Override
  public void onValidationFailed(final View failedView, Rule<?> failedRule) {
    String message = failedRule.getFailureMessage();

    // An EditText gets focus and an inline error; any other failing view gets only a short toast.
    if (failedView instanceof EditText) {
      failedView.requestFocus();
      ((EditText) failedView).setError(message);
    } else {
      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
  }

  // Validación correcta: guarda el perfil y los datos de pago
  @Override
  public void onValidationSucceeded() {

    // A non-cancelable dialog blocks input until it is dismissed: on the final success, in
    // showSaveError, or at once when there is no API account.
    progressDialog = ProgressDialog.show(getActivity(), getActivity().getResources()
        .getString(R.string.actualizar), getActivity().getResources().getString(R.string.espere_unos_instantes));
    progressDialog.setCancelable(false);
    try {
      final String newLicense = licenseEdit.getText().toString();
      final String newMunic = municipalityEdit.getText().toString();
      final String newASociation = associationEdit.getText().toString();
      final String newPhone = phoneEdit.getText().toString();

      // Actualiza los datos del Taxista

      taxista.setLicenc(newLicense);
      taxista.setMunic(newMunic);
      taxista.setAsociacion(newASociation);
      taxista.setTfntax(newPhone);

      final Language l = Language.fromCode(languageSpinner.getSelectedItemPosition());
      taxista.setIdioma(l.toString());

      // Mirrors setupForm: spinner position 0 stores URBANA and any other position stores
      // INTERURBANA.
      taxista.setTiptar(tariffSpinner.getSelectedItemPosition() == 0 ? TipoTarifa.URBANA.getId()
          : TipoTarifa.INTERURBANA.getId());

      taxistaStore.saveTaxista(taxista);

      final ApiAccount account = accountService.getApiAccount();
      if (account != null) {
        // The three calls run in sequence (driver data, then payment data, then the password
        // change date), and an error at any step stops the chain.
        account.actualizarDatosTaxistaAsync(taxista.toTaxistaDto(), new ApiCallback() {

          @Override
          public void onSuccess(Object value) {
            Log.d("MiPerfilFragment", "actualizarDatosTaxistaAsync - onSuccess()");
            // buildPaymentData returns null when it catches an exception, and that null is passed
            // on as is.
            account.actualizarDatosPagoAsync(buildPaymentData(), new ApiCallback() {

              @Override
              public void onSuccess(Object value) {
                DatosPagosDto payData = (DatosPagosDto) value;

                Log.d("MiPerfilFragment", "actualizarDatosPagoAsync - onSuccess()");

                // The DTO returned by the server is stored, not the object built locally.
                preferences.saveDatosPago(payData);

                account.obtenerFechaCambioPasswordAsync(new ApiCallback() {

                  @Override
                  public void onSuccess(Object value) {
                    FechaCambioPasswordDto dto = (FechaCambioPasswordDto) value;
                    Log.d("MiPerfilFragment", "RECORDATORIO obtenerFechaCambioPasswordAsync - onSuccess()");

                    preferences.saveFechaCambioPassword(dto);
                    try {
                      // The dialog may already be gone, so dismiss only runs when it is still
                      // showing.
                      if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                      }

                      // When the fragment is detached, the data is still saved but no toast or
                      // navigation happens.
                      if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.perfil_guardado), Toast.LENGTH_SHORT).show();

                        LorlavanApi redsyApi = LorlavanApi.getInstance(getActivity());
                        redsyApi.logOut();

                        // Two back stack entries are popped before HOME is attached.
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        switchListener.attachActivity(Screen.HOME);
                      }
                    } catch (Exception e) {
                      ErrorReporter.report(e);
                    }
                  }

                  @Override
                  public void onError(Exception error) {
                    Log.d("MiPerfilFragment", "obtenerFechaCambioPasswordAsync - onError()");
                    showSaveError();
                  }
                });

              }

              @Override
              public void onError(Exception error) {
                Log.d("MiPerfilFragment", "actualizarDatosPagoAsync - onError()");
                showSaveError();
              }
            });
          }

          @Override
          public void onError(Exception error) {
            Log.d("MiPerfilFragment", "actualizarDatosTaxistaAsync - onError()");
            showSaveError();
          }
        });
      } else if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      Log.e("MiPerfilFragment", "guardarDatosPerfil() - ERROR", e);
      ErrorReporter.report(e);
      showSaveError();
    }
  }

  /**
   * The shared failure path for every step: it closes the dialog if open and shows the not-saved
   * toast only while attached.
   */
  private void showSaveError() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (getActivity() != null) {
      Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.perfil_no_guardado),
          Toast.LENGTH_SHORT).show();
    }
  }

  final DatosPagosDto buildPaymentData() {
    try {
      DatosPagosDto datosPago = preferences.loadDatosPago();
      Long fechaCambioPass;
      // The stored change date is kept only when the typed password equals the saved one. For
      // example, saved "abc" and typed "abc" keep the old date, while typed "abd" or no saved data
      // stamps currentTimeMillis.
      if (datosPago != null && passwordEdit.getText().toString().equals(datosPago.getPasswd())) {
        fechaCambioPass = datosPago.getFechaCambioPassword();
        Log.d("MiPerfilFragment", "fechaCambioPass prefs = " + fechaCambioPass);
      } else {
        fechaCambioPass = System.currentTimeMillis();
        Log.d("MiPerfilFragment", "fechaCambioPass generada nueva = " + fechaCambioPass);
      }

      return new DatosPagosDto(taxista.getNumitax(), usernameEdit.getText().toString(), passwordEdit.getText()
          .toString(), merchantEdit.getText().toString(), pinpadEdit.getText().toString(), fechaCambioPass);
    } catch (Exception e) {
      ErrorReporter.report(e);
    }
    // Reached only after an exception was reported.
    return null;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    if (ignoreFirstSelection) {
      ignoreFirstSelection = false;
    } else {
      // The spinner position is the language code, the same mapping setupForm uses to select it.
      final Language l = Language.fromCode(pos);

      preferences.setLanguage(l);
      AppUtils.setLocale(l.toString(), getActivity());

      // The screen is popped and MI_PERFIL attached again, so it is rebuilt under the new locale.
      getActivity().getSupportFragmentManager().popBackStack();
      switchListener.attachActivity(Screen.MI_PERFIL);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Another interface callback
  }

  /**
   * Order 1 makes the license the first field checked.
   */
  @Required(order = 1, messageResId = R.string.campo_obligatorio)
  EditText licenseEdit;
  TextView fullNameView;
  Spinner tariffSpinner;
  EditText usernameEdit;
  EditText passwordEdit;
  EditText merchantEdit;
  EditText pinpadEdit;

  /**
   * Both tabs get weight 0.5 to split the row. The selected one is bold at 16sp (24sp on tablets)
   * with no top margin; the other is normal at 14sp (18sp on tablets) with tabUnselectedMargin on
   * top.
   */
  private void styleTabs(final TextView selectedTab, final TextView initiallySelectedTab) {
    // Selected tab
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    params.weight = 0.5f;
    params.setMargins(0, 0, 0, 0);

    selectedTab.setLayoutParams(params);
    selectedTab.setTypeface(null, Typeface.BOLD);
    if (!preferences.isTablet()) {
      selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    } else {
      selectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    }
    selectedTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_selected));
    // Unselected tab
    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    params.weight = 0.5f;
    params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.tabUnselectedMargin), 0, 0);

    initiallySelectedTab.setLayoutParams(params);
    initiallySelectedTab.setTypeface(null, Typeface.NORMAL);
    if (!preferences.isTablet()) {
      initiallySelectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    } else {
      initiallySelectedTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }
    initiallySelectedTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background_unselected));
  }

}
