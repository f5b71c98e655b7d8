/*
 * Collects a taxi fare, an optional PEA amount, client and route data, and saves the result as a
 * new invoice or service record, or as a rectification of the record held in facturaRepository,
 * paid in cash or by card. initialize wires the views for one of several modes chosen by the flags
 * enEdicion, esManual, esSesion and esJustificante. validateAndProcessPayment checks client data
 * and runs the Saripaar validator, whose success shows the summary. payCash and payCard then save
 * through processPayment, either directly or after ProcesarPagoTarjetaActivity returns to
 * onActivityResult. processPayment navigates away, offers printing, broadcasts the change and
 * clears the shared in-memory factura, which is also cleared in onDestroy.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.ProcesarPagoTarjetaActivity;
import net.cysadex.g240.htxtermfiscalandroid.activities.Screen;
import net.cysadex.g240.htxtermfiscalandroid.adapter.ClienteAdapter;
import net.cysadex.g240.htxtermfiscalandroid.adapter.SearchField;
import net.cysadex.g240.htxtermfiscalandroid.adapter.StringAdapter;
import net.cysadex.g240.htxtermfiscalandroid.config.CambiosFacturaManager;
import net.cysadex.g240.htxtermfiscalandroid.config.ClientesManager;
import net.cysadex.g240.htxtermfiscalandroid.config.DireccionesManager;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocaleFormatter;
import net.cysadex.g240.htxtermfiscalandroid.config.RemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.ClienteLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.printer.PrintDialogFragmentImpl;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.LorlavanApi;
import net.cysadex.g240.htxtermfiscalandroid.ui.ClearableAutoCompleteTextView;
import net.cysadex.g240.htxtermfiscalandroid.ui.ErrorClearingTextWatcher;
import net.cysadex.g240.htxtermfiscalandroid.ui.MessageDialogFragment;
import net.cysadex.g240.htxtermfiscalandroid.ui.MessageDialogListener;
import net.cysadex.g240.htxtermfiscalandroid.ui.ResetConfirmFragment;
import net.cysadex.g240.htxtermfiscalandroid.ui.ResetConfirmListener;
import net.cysadex.g240.htxtermfiscalandroid.utils.AmountUtils;
import net.cysadex.g240.htxtermfiscalandroid.utils.AppUtils;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;
import net.cysadex.g240.htxtermfiscalandroid.utils.FechaFormatter;
import net.cysadex.g240.htxtermfiscalandroid.utils.InputLengthFilter;
import net.cysadex.g240.htxtermfiscalandroid.utils.NifValidator;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class EmitirFacturaFragment extends BaseFragment implements
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, Validator.ValidationListener,
		MessageDialogListener, ResetConfirmListener {

	/**
	 * Fare amount without PEA for non-manual mode; getBaseAmount reads this field unless esManual
	 * is set.
	 */
	@Required(order = 4, messageResId = R.string.campo_obligatorio)
	EditText importeEfectivo;

	Button resumenButton;

	// tarifa
	Button urbanaButton;
	Button interurbanaButton;

	Button siguienteButton;

	// guardado
	Button guardarFacturaButton;
	Button guardarJustificanteButton;

	View pagoView;
	View cabeceraView;
	View tarjetaView;

	ClearableAutoCompleteTextView nifField;
	CheckBox nifCheckBox;
	CheckBox recapitulativoCheckBox;
	ClearableAutoCompleteTextView nombreField;
	ClearableAutoCompleteTextView destinoField;
	ClearableAutoCompleteTextView origenField;
	EditText observacionesField;
	EditText peaField;
	LinearLayout buttonsLayout;
	LinearLayout tarjetaLayout;
	LinearLayout resumenLayout;

	TextView totalResumenText;
	EditText importeRecibidoField;
	TextView baseResumenText;
	TextView peaResumenText;
	TextView baseImponibleText;
	TextView ivaResumenText;

	/**
	 * Set only by a successful 5000 card result. processPayment takes the RTS identifier and the
	 * CHIP or BANDA payment type from it; while it is null the record is saved as METALICO with no
	 * idrts.
	 */
	private RedCLSTransactionData transaccionTarjeta;
	/**
	 * Set by both the 5000 and 5001 card results and passed with the transaction to the saved
	 * record and to the print dialog.
	 */
	private RedCLSTerminalData terminalTarjeta;

	/**
	 * Built once in initialize and reused each time the device-date check fails.
	 */
	private MessageDialogFragment avisoAntifraude;
	/**
	 * Replaced by a fresh instance in onResume each time a pending renewal is found.
	 */
	private MessageDialogFragment avisoReset;
	/**
	 * Shown by checkPreconditions; its two buttons call back into onConfirm and onCancel.
	 */
	private ResetConfirmFragment confirmarReset;

	/**
	 * Mirrors recapitulativoCheckBox through its change listener; validateClientData refreshes it
	 * again before using it.
	 */
	boolean recapitulativoMarcado;

	TextView cuotaIvaText;
	TextView totalLabel;
	TextView totalPagoText;
	TextView propinaText;

	Button reiniciarButton;

	FacturasManager facturaRepository;

	CambiosFacturaManager cambioRepository;

	TaxistaManager taxistaRepository;

	RemoteConfigManager configManager;

	LocalPrefsManager preferencesManager;

	LocaleFormatter amountFormatter;

	ClientesManager clienteRepository;

	DireccionesManager historialRepository;

	/**
	 * Target of the on-screen numpad keys sent by dispatchKey; the focus methods and
	 * showSummaryLayout move it, and null falls back to importeEfectivo.
	 */
	private TextView campoActual;

	/**
	 * Kept so onDestroy can cancel the self-reposting subtitle runnable.
	 */
	private Handler subtituloHandler;

	private Validator validador;

	private DatePickerDialog fechaDialog;
	private TimePickerDialog horaDialog;
	/**
	 * anio, mes and dia hold the date picked in onDateSet until onTimeSet adds the time; mes is
	 * 1-based because onDateSet adds one to the picker month.
	 */
	private int anio;
	private int mes;
	private int dia;
	/**
	 * Built in onTimeSet; the manual branch of processPayment reads it for the issue date and
	 * year, so a manual save needs both a date and a time to have been picked.
	 */
	private DateTime fechaSeleccionada;


	ImageView iconoView;

	View manualPanel;

	/**
	 * Manual record number; processPayment and getInvoiceNumberLabel parse it with
	 * Integer.valueOf.
	 */
	@Required(order = 1, messageResId = R.string.campo_obligatorio)
	EditText numeroField;

	@Required(order = 2, messageResId = R.string.campo_obligatorio)
	EditText fechaField;

	Spinner tarifasSpinner;

	@Required(order = 3, messageResId = R.string.campo_obligatorio)
	EditText importeManualField;

	EditText peaManualField;

	TextView numeroServicioLabel;
	TextView serieLabel;
	TextView numeroFacturaLabel;

	LinearLayout camposLayout;

	View clienteView;
	View fechaView;
	View ivaView;
	View tarifaView;

	TextView tituloLabel;

	TextView cashTab;
	TextView cardTab;

	View pagoEfectivoPanel;

	TextSwitcher subtituloSwitcher;

	TextView fechaLabel;

	/**
	 * True for an editable record; false turns the screen into a read-only summary view in
	 * initialize and validateAndProcessPayment.
	 */
	boolean enEdicion = true;

	/**
	 * When set, there is no subtitle rotation and no clock receiver, and after saving the flow
	 * pops twice and opens FACTURAS_SESION.
	 */
	boolean esSesion = false;

	/**
	 * Manual mode shows manualPanel instead of the cash panel, takes the number and date from the
	 * user, leaves the counters untouched and skips the print dialog.
	 */
	boolean esManual = false;

	/**
	 * A manual receipt in series B; validateClientData requires client data for it.
	 */
	boolean esJustificante = false;

	/**
	 * Set in initialize when the loaded record is a service; it makes client data required and
	 * selects the recapitulative client list.
	 */
	private boolean esFacturaServicio = false;

	/**
	 * Recomputed by validateClientData on every validation and drives the series, counters,
	 * summary label and card amount.
	 */
	boolean esServicio = false;

	/**
	 * Index into the two rotating subtitles. Starting at 1 makes the first toggle show index 0,
	 * the invoice subtitle.
	 */
	int indiceSubtitulo = 1;
	
	/**
	 * True while the summary layout is visible; handleBack and the subtitle runnable branch on it.
	 */
	boolean mostrandoResumen = false;

	// Indica si, tras recuperar el cobro previo, hay que iniciar un nuevo cobro con tarjeta
	private boolean tarjetaPendiente = false;
	
	// Campos auxiliares para el autocompletado de nif y nombre
	String nifAnterior = "";
	String nifPrevio = "";
	boolean nombreBorrado = false;
	boolean nifBorrandoNombre = false;
	boolean clienteSeleccionado = false;

	/**
	 * Aborts with the antifraud notice when the device date is rejected. Without a stored taxista
	 * it pops the back stack and goes HOME. Otherwise it wires filters, watchers, autocomplete and
	 * tariff, applies read-only or manual mode, and then loads any factura held in
	 * facturaRepository for rectification.
	 */
	final void initialize() {
		Log.d("EmitirFacturaFragment", "init()");

		avisoAntifraude = MessageDialogFragment.newInstance(
				getString(R.string.aviso_antifraude), this);
		avisoAntifraude.setOkText(getString(R.string.aceptar));
		avisoAntifraude.hideCancelButton();

		confirmarReset = ResetConfirmFragment.newInstance(
				getString(R.string.aviso_reset_confirm), this);
		confirmarReset.setConfirmText(getString(R.string.si));
		confirmarReset.setCancelText(getString(R.string.no));

		avisoReset = MessageDialogFragment.newInstance(
				getString(R.string.aviso_reset), this);
		avisoReset.setOkText(getString(R.string.aceptar));
		avisoReset.hideCancelButton();

		// The antifraud dialog is attached and nothing else is wired, so the screen stays without
		// listeners or a validator.
		if (!configManager.isDeviceDateCorrect()) {
			switchListener.attachFragment(avisoAntifraude, Screen.DIALOG);
		} else {

			TaxistaLocal taxista = taxistaRepository.getTaxista();

			if (taxista != null) {
				
				showView(reiniciarButton);
				
				validador = new Validator(this);
				validador.setValidationListener(this);

				// Each amount field gets an InputLengthFilter; setFilters replaces any filters set
				// before on the field.
				applyInputFilter(peaField);
				applyInputFilter(importeEfectivo);
				applyInputFilter(peaManualField);
				applyInputFilter(importeManualField);
				applyInputFilter(importeRecibidoField);

				// On phones the big amount fields shrink their font as they grow, through
				// adjustFontSize.
				if (!preferencesManager.isTablet()) {
					float mediumFont = getResources().getDimension(R.dimen.mediumFont);
					float bigFont = getResources().getDimension(R.dimen.bigFont);

					this.adjustFontSize(importeEfectivo, bigFont);
					this.adjustFontSize(peaField, bigFont);
					this.adjustFontSize(importeManualField, bigFont);
					this.adjustFontSize(peaManualField, bigFont);
					this.adjustFontSize(importeRecibidoField, mediumFont);
				}

				importeEfectivo
						.addTextChangedListener(new ErrorClearingTextWatcher(
								importeEfectivo));

				nifField.addTextChangedListener(new ErrorClearingTextWatcher(
						nifField));

				nombreField
						.addTextChangedListener(new ErrorClearingTextWatcher(
								nombreField));

				destinoField
						.addTextChangedListener(new ErrorClearingTextWatcher(
								destinoField));

				origenField
						.addTextChangedListener(new ErrorClearingTextWatcher(
								origenField));

				fechaField.addTextChangedListener(new ErrorClearingTextWatcher(
						fechaField));

				importeRecibidoField
						.addTextChangedListener(new ErrorClearingTextWatcher(
								importeRecibidoField));

				// The tip is recomputed on every change of the received amount, so the summary tip
				// always follows the typed value.
				importeRecibidoField.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						recalculateTip();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable text) {
					}
				});


				nifField.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// Captured before the change so onTextChanged can tell a deletion from an
						// insertion.
						nifPrevio = s.toString();
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String newText = s.toString();
						// Shortening the NIF of a known client flags that the name about to be
						// cleared was cleared by the NIF side, so the name watcher does not clear
						// the NIF back.
						if (newText.length() < nifPrevio.length()) {
							if(clienteRepository.existsByNif(nifPrevio)) {
								nifBorrandoNombre = true;
							}
						}
						
						String nif = nifField.getText().toString();
						
						// The recapitulative box is ticked and enabled only for a recapitulative
						// client on a new record; for a rectification it is left as loaded.
						if (clienteRepository.existsByNif(nif)) {
							// esRecapitulativo() == true
							if (clienteRepository.findByNif(nif).esRecapitulativo()) {
								// Marcamos el check al cumplirse la condición y 
								// solo dejamos activa la opción si es una nueva factura
								if(facturaRepository.getFactura()==null){
									recapitulativoCheckBox.setChecked(true);
									recapitulativoCheckBox.setEnabled(true);
								}
							}else{
								// esRecapitulativo() == false
								recapitulativoCheckBox.setChecked(false);
								recapitulativoCheckBox.setEnabled(false);
							}
						} else {
							recapitulativoCheckBox.setChecked(false);
							recapitulativoCheckBox.setEnabled(false);
							// The NIF no longer matches a client, so a name filled from a
							// selection is cleared, unless the name deletion itself started this
							// change, in which case only the flag is reset.
							if(!nombreBorrado && clienteSeleccionado) {
								nombreField.setText("");
								clienteSeleccionado = false;
							} else {
								nombreBorrado = false;
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				
				
				nombreField
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						nifAnterior = s.toString();
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						String newText = s.toString();
						// Shortening a name that came from a selection clears the NIF and the
						// selection. A shortening caused by the NIF watcher only resets
						// nifBorrandoNombre.
						if (newText.length() < nifAnterior.length() && !nifBorrandoNombre && clienteSeleccionado) {
							nombreBorrado = true;
							clienteSeleccionado = false;
							nifField.setText("");
						} else {
							nifBorrandoNombre = false;
						}
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});					
				

				
				importeRecibidoField.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Returning false lets the key reach the field normally; the tip is
						// recalculated from the text as it is before this key is applied.
						recalculateTip();

						return false;
					}
				});

				recapitulativoCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean cheked) {
								recapitulativoMarcado = recapitulativoCheckBox
										.isChecked();
							}
						});

				// Selección de tipo de tarifa por defecto
				FacturaLocal.TipoTarifa tarifaDefecto = FacturaLocal.TipoTarifa
						.fromInt(taxista.getTiptar());
				// Any tariff other than INTERURBANA, including unknown codes, starts on URBANA.
				switch (tarifaDefecto) {
				case URBANA:
					selectUrbana();
					break;

				case INTERURBANA:
					selectInterurbana();
					break;

				default:
					selectUrbana();
					break;
				}

				try {

					List<ClienteLocal> clientes = new ArrayList<ClienteLocal>();

					// Justificantes and service records list only recapitulative clients, manual
					// and session records only non-recapitulative ones, and any other case lists
					// all clients.
					if (esJustificante || esServicio || esFacturaServicio) {
						
						clientes = clienteRepository.getClientesRecapitulativos();
					} else {
						if (esManual || esSesion) {

							clientes = clienteRepository
									.getClientesNoRecapitulativos();

						} else {

							clientes = clienteRepository.getAllClientes();
						}
					}

					// Both autocompletes share one client list and differ only in the field they
					// search.
					ClienteAdapter adapterNif = new ClienteAdapter(
							getActivity(), clientes, SearchField.NIF);
					ClienteAdapter adapterNombre = new ClienteAdapter(
							getActivity(), clientes, SearchField.NOMBRE);

					List<String> direcciones = historialRepository
							.getDirecciones();

					StringAdapter adapterDestinos = new StringAdapter(
							getActivity(), direcciones);

					StringAdapter adapterOrigenes = new StringAdapter(
							getActivity(), direcciones);

					destinoField.setAdapter(adapterDestinos);
					origenField.setAdapter(adapterOrigenes);

					nifField.setAdapter(adapterNif);
					nombreField.setAdapter(adapterNombre);

					nombreField
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// Marked before setting the NIF so the NIF watcher treats a
									// later NIF change as editing a selected client.
									clienteSeleccionado = true;

									ClienteAdapter adapter = (ClienteAdapter) parent
											.getAdapter();
									ClienteLocal cliente = adapter
											.getItem(position);
									nifField.setText(cliente.getNif());

									destinoField.requestFocus();

									Log.d("EmitirFacturaFragment",
											"esRecapitulativo() "
													+ cliente
															.esRecapitulativo());
									// Recapitulative clients tick and enable the box only for a
									// new record; others always untick and disable it.
									if (cliente.esRecapitulativo()) {
										// Marcamos el check al cumplirse la condición y 
										// solo dejamos activa la opción si es una nueva factura
										if(facturaRepository.getFactura()==null){
											recapitulativoCheckBox.setChecked(true);
											recapitulativoCheckBox.setEnabled(true);
										}
									} else {
										recapitulativoCheckBox.setEnabled(false);
										recapitulativoCheckBox.setChecked(false);
									}
								}
							});

					nifField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							clienteSeleccionado = true;
							
							ClienteAdapter adapter = (ClienteAdapter) parent
									.getAdapter();
							ClienteLocal cliente = adapter.getItem(position);
							nombreField.setText(cliente.getNombre());

							destinoField.requestFocus();
							
							Log.d("EmitirFacturaFragment",
									"esRecapitulativo() "
											+ cliente.esRecapitulativo());
							if (cliente.esRecapitulativo()) {
								// Marcamos el check al cumplirse la condición y 
								// solo dejamos activa la opción si es una nueva factura
								if(facturaRepository.getFactura()==null){
									recapitulativoCheckBox.setChecked(true);
									recapitulativoCheckBox.setEnabled(true);
								}
							} else {
								recapitulativoCheckBox.setEnabled(false);
								recapitulativoCheckBox.setChecked(false);
							}

						}

					});

					// The keyboard action moves focus in a fixed chain: name, NIF, destination,
					// origin, observations.
					nombreField.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {

							nifField.requestFocus();

							return true;
						}
					});
					nifField.setOnEditorActionListener(new OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {

							destinoField.requestFocus();

							return true;
						}
					});

					destinoField
							.setOnEditorActionListener(new OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {

									origenField.requestFocus();

									return true;
								}
							});

					origenField
							.setOnEditorActionListener(new OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {

									observacionesField.requestFocus();

									return true;
								}
							});

				} catch (Exception e) {
					Log.e("EmitirFacturaFragment",
							"cargarValoresAutocompleteNifYNombre() - Error", e);
					
					ErrorReporter.report(e);
				}

				// Read-only mode hides saving, reset and next buttons and disables every input, so
				// only the summary can be reached.
				if (!enEdicion) {
					hideView(guardarFacturaButton);
					disableView(importeEfectivo);
					disableView(peaField);
					disableView(urbanaButton);
					disableView(interurbanaButton);

					resumenButton.setText(getString(R.string.ver_resumen));

					hideView(tarifaView);
					disableView(clienteView);
					disableView(fechaView);
					disableView(numeroField);
					disableView(fechaField);
					disableView(tarifasSpinner);
					disableView(importeManualField);
					disableView(peaManualField);
					disableView(nifField);
					disableView(nombreField);
					disableView(destinoField);
					disableView(origenField);
					disableView(observacionesField);
					disableView(importeRecibidoField);
					disableView(ivaView);
					
					hideView(reiniciarButton);
					hideView(siguienteButton);
				}

				if (esManual) {
					iconoView.setImageResource(R.drawable.ico_head_manual);
					tituloLabel
							.setText((esJustificante) ? getString(R.string.justificante_manual)
									: getString(R.string.factura_manual));

					// Justificantes use series B; the else branch sets series 2 for manual
					// invoices. The phone-only block also hides the save button for the other
					// type.
					if (esJustificante) {
						serieLabel
								.setText((getString(R.string.serie_factura_manual,
										"B")));
						numeroFacturaLabel
								.setText(getString(
										R.string.numero_factura_hint_long, "B"));
						numeroField
								.setHint(getString(R.string.numero_servicio_hint));
						
						if(!preferencesManager.isTablet()) {
							numeroServicioLabel
							.setText((getString(R.string.numero_servicio)));
						guardarJustificanteButton
								.setText(getString(R.string.guardar_justificante));

						guardarFacturaButton.setVisibility(View.INVISIBLE);
						guardarFacturaButton.setEnabled(false);
						}
					} else {
						serieLabel
								.setText((getString(R.string.serie_factura_manual,
										"2")));
						numeroFacturaLabel
								.setText(getString(
										R.string.numero_factura_hint_long, "2"));

						if(!preferencesManager.isTablet()) {
						
						guardarFacturaButton
								.setText(getString(R.string.guardar_factura));

						guardarJustificanteButton.setVisibility(View.INVISIBLE);
						guardarJustificanteButton.setEnabled(false);
						}
					}

					manualPanel.setVisibility(View.VISIBLE);
					pagoEfectivoPanel.setVisibility(View.GONE);

					subtituloSwitcher.setVisibility(View.GONE);

					if(!preferencesManager.isTablet()) {
					ArrayAdapter<CharSequence> adapter = ArrayAdapter
							.createFromResource(getActivity(),
									R.array.tarifas, R.layout.spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					tarifasSpinner.setAdapter(adapter);
					}

					DateTime fecha = new DateTime();
					int anio = fecha.getYear();
					int mes = fecha.getMonthOfYear();
					int dia = fecha.getDayOfMonth();

					// DatePickerDialog months are 0-based, hence mes - 1 from the 1-based Joda
					// month.
					fechaDialog = new DatePickerDialog(getActivity(), this,
							anio, mes - 1, dia);

					int hora = fecha.hourOfDay().get();
					int minuto = fecha.minuteOfHour().get();
					boolean is24Horas = true;

					horaDialog = new TimePickerDialog(getActivity(), this,
							hora, minuto, is24Horas);

					Log.i("EmitirFacturaFragment", "es actual mes = " + mes);

					// In months 1 and 2 the earliest selectable date is the first of January of
					// the previous year; from month 3 it is the first of January of the current
					// year. The latest is the current moment.
					DateTime minFecha = (mes < 3) ? new DateTime(
							anio - 1, 1, 1, 0, 0) : new DateTime(anio, 1,
							1, 0, 0);
					DateTime maxFecha = fecha;

					long minimo = minFecha.getMillis();
					long maximo = maxFecha.getMillis();

					fechaDialog.getDatePicker().setMinDate(minimo);
					fechaDialog.getDatePicker().setMaxDate(maximo);

					numeroField
							.setOnEditorActionListener(new OnEditorActionListener() {

								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {

									// The number's keyboard action opens the date picker;
									// returning false keeps the default editor action too.
									showDatePicker();

									return false;
								}
							});

				} else {

					if (enEdicion) {
						if(!preferencesManager.isTablet()) {
							AppUtils.showKeyboard(getActivity(),
									importeEfectivo);
						}
					}

					subtituloSwitcher
							.setFactory(new ViewSwitcher.ViewFactory() {
								@Override
								public View makeView() {
									TextView myText = (TextView) View
											.inflate(
													getActivity(),
													R.layout.emitir_factura_subtitle,
													null);

									return myText;
								}
							});

					// Subtitles rotate only while editing outside a session. They show the next
					// invoice number in series 1 and the next service number in series A, each
					// being the last stored number plus one.
					if (enEdicion && !esSesion) {
						try {

							int numero = configManager.getLastInvoiceId() + 1;

							String idArchivo = FacturaLocal
									.obtenerNumeroFacturaFormateado(numero);

							int numeroServicio = configManager
									.getLastServiceNumber() + 1;
							String idArchivoServicio = FacturaLocal
									.obtenerNumeroFacturaFormateado(numeroServicio);

							final String[] subTitulos = {
									getString(R.string.emitir_factura_subtitle,
											"1", idArchivo),
									getString(
											R.string.emitir_servicio_subtitle,
											"A", idArchivoServicio) };

							final Animation animacionEntrada = AnimationUtils
									.loadAnimation(getActivity(),
											android.R.anim.slide_in_left);
							final Animation animacionSalida = AnimationUtils
									.loadAnimation(getActivity(),
											android.R.anim.slide_out_right);

							final Handler handler = new Handler();
							subtituloHandler = handler;

							// Runs at once and then reposts itself every 5000 ms. While the
							// summary is visible it stops animating and pins the subtitle that
							// matches esServicio; otherwise it alternates between the two.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									try {
										
										if (mostrandoResumen) {
											subtituloSwitcher.setInAnimation(null);
											subtituloSwitcher.setOutAnimation(null);

											indiceSubtitulo = (!esServicio) ? 0 : 1;
										} else {
											subtituloSwitcher.setInAnimation(animacionEntrada);
											subtituloSwitcher.setOutAnimation(animacionSalida);
											
											indiceSubtitulo = (indiceSubtitulo == 0) ? 1 : 0;
										}

										subtituloSwitcher
												.setText(subTitulos[indiceSubtitulo]);

										handler.postDelayed(this, 5000);
									} catch (Exception e) {
										Log.e("EmitirFacturaFragment", "Error al actualizar el numero de factura/servicio", e);	
									}
								}
							}, 0);

						} catch (Exception e) {
							Log.e("EmitirFacturaFragment", "Error al actualizar el numero de factura/servicio", e);	
						}
					}

					recapitulativoCheckBox.setChecked(false);
					recapitulativoCheckBox.setEnabled(false);

					// A factura already held in facturaRepository means this screen is editing
					// that record, so its fields, tariff and client are reloaded below.
					FacturaLocal factura = facturaRepository.getFactura();

					if (factura != null) {

						DateTime fecha = new DateTime(factura.getFecemi());

						// A loaded service locks the client fields and ticks the recapitulative
						// box; a loaded invoice unticks it and hides the receipt button.
						if (factura.esUnServicio()) {

							esFacturaServicio = true;

							String idArchivo = FacturaLocal
									.obtenerNumeroFacturaFormateado(factura
											.getNumero());

							String subtitulo = getString(R.string.emitir_servicio_subtitle,
									factura.getSerie(), idArchivo);

							if (guardarFacturaButton != null) {
								guardarFacturaButton.setVisibility(View.INVISIBLE);
								guardarFacturaButton.setEnabled(false);
							}
							
							if (recapitulativoCheckBox != null) {
								recapitulativoCheckBox.setChecked(true);
								nombreField.setEnabled(false);
								nifField.setEnabled(false);
								
								nifCheckBox.setEnabled(false);
							}

							subtituloSwitcher.setText(subtitulo);

						} else {

							String idArchivo = FacturaLocal
									.obtenerNumeroFacturaFormateado(factura
											.getNumero());

							String subtitulo = getString(R.string.emitir_factura_subtitle,
									factura.getSerie(), idArchivo);

							if(guardarJustificanteButton!=null) {
								guardarJustificanteButton.setVisibility(View.INVISIBLE);
								guardarJustificanteButton.setEnabled(false);
							}
							
							if(recapitulativoCheckBox!=null) {
								recapitulativoCheckBox.setChecked(false);
								nombreField.setEnabled(true);
								nifField.setEnabled(true);
							}
							
							subtituloSwitcher.setText(subtitulo);

						}

						if (!TextUtils.isEmpty(factura.getCaldsd())) {
							destinoField.setText(factura.getCaldsd());
						}

						if (!TextUtils.isEmpty(factura.getCalhst())) {
							origenField.setText(factura.getCalhst());
						}

						if (!TextUtils.isEmpty(factura.getObserva())) {
							observacionesField.setText(factura.getObserva());
						}

						// The meter field gets total minus PEA, for example 12.50 total with 2.00
						// PEA shows 10.50; zero amounts leave their fields empty.
						BigDecimal importeTotal = factura.getImptot();
						BigDecimal importePea = factura.getImppea();
						BigDecimal importeCarreraContadorSinIva = importeTotal
								.subtract(importePea);

						if (BigDecimal.ZERO.compareTo(importeCarreraContadorSinIva) != 0) {
							importeEfectivo.setText(amountFormatter
									.formatAmountDot(importeCarreraContadorSinIva));
						}

						if (BigDecimal.ZERO.compareTo(importePea) != 0) {
							peaField.setText(amountFormatter
									.formatAmountDot(importePea));
						}

						// Received amount is rebuilt as total plus the stored tip, so
						// recalculateTip yields the same tip again.
						BigDecimal importeRecibido = importeTotal.add(factura
								.getImppropina());

						importeRecibidoField.setText(importeRecibido.toString());
						propinaText.setText(factura.getImppropina().toString());

						FacturaLocal.TipoTarifa tarifaFactura = FacturaLocal.TipoTarifa
								.fromInt(factura.getIdtarif());
						if (tarifaFactura.equals(FacturaLocal.TipoTarifa.URBANA)) {
							selectUrbana();
						} else {
							selectInterurbana();
						}

						if (!TextUtils.isEmpty(factura.getNifcli())) {
							nifField.setText(factura.getNifcli());
							nombreField.setText(factura.getNomcli());

							NifValidator nifValidator = new NifValidator();

							// A stored NIF that fails NifValidator ticks nifCheckBox, which later
							// makes validateClientData accept it as typed.
							nifCheckBox.setChecked(!nifValidator
									.isValid(factura.getNifcli()));
						}

						// For series 3 and C the title names the record found through getRecta,
						// and the subtitle shows the loaded record's own number.
						if (TextUtils.equals(factura.getSerie(), "3")) {
							FacturaLocal rectificada = facturaRepository
									.findById(factura.getRecta().intValue());

							if (rectificada != null) {
								tituloLabel
										.setText(getString(
												R.string.factura_rectificada,
												rectificada
														.getNumeroYSerieFacturaFormateado()));
								subtituloSwitcher.setText(getString(
										R.string.numero_factura_rectificativa,
										factura.getNumeroYSerieFacturaFormateado()));
							}
						}

						if (TextUtils.equals(factura.getSerie(), "C")) {
							FacturaLocal rectificada = facturaRepository
									.findById(factura.getRecta().intValue());

							if (rectificada != null) {
								tituloLabel
										.setText(getString(
												R.string.servicio_rectificado,
												rectificada
														.getNumeroYSerieFacturaFormateado()));
								subtituloSwitcher.setText(getString(
										R.string.numero_factura_rectificativa,
										factura.getNumeroYSerieFacturaFormateado()));
							}
						}

						peaField.setSelection(peaField.getText().toString()
								.length());
						importeEfectivo.setSelection(importeEfectivo.getText()
								.toString().length());

						// The label shows the loaded record's issue date instead of the live
						// clock.
						fecha = new DateTime(factura.getFecemi());
						fechaLabel.setText(fecha
								.toString("dd/MM/yyyy HH:mm"));
					}
				}
			} else {
				getActivity().getSupportFragmentManager().popBackStack();

				switchListener.attachActivity(Screen.HOME);
			}
		}
	}

	/**
	 * Skips null views so the same calls work whichever of these views the layout provides.
	 */
	private static void disableView(View view) {
		if (view != null) {
			view.setEnabled(false);
		}
	}

	private static void hideView(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * The numpad methods synthesise key-down events and hand them to dispatchKey, which types into
	 * campoActual.
	 */
	final void pressNumpad0() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_0));
	}

	final void pressNumpad1() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_1));
	}

	final void pressNumpad2() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_2));
	}

	final void pressNumpad3() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_3));
	}

	final void pressNumpad4() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_4));
	}

	final void pressNumpad5() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_5));
	}

	final void pressNumpad6() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_6));
	}

	final void pressNumpad7() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_7));
	}

	final void pressNumpad8() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_8));
	}

	final void pressNumpad9() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_9));
	}

	final void pressNumpadDot() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_DOT));
	}

	final void pressDelete() {
		dispatchKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	final void focusImporte() {
		importeEfectivo.requestFocus();
		campoActual = importeEfectivo;
		importeEfectivo.setSelection(importeEfectivo.getText().toString()
				.length());
	}

	final void focusPea() {
		peaField.requestFocus();
		campoActual = peaField;
		peaField.setSelection(peaField.getText().toString().length());
	}

	final void focusRecibido() {
		importeRecibidoField.requestFocus();
		campoActual = importeRecibidoField;
		// Unlike the other focus methods, this one empties the received amount so a new value can
		// be typed.
		importeRecibidoField.setText("");
	}

	/**
	 * From the summary it restores the entry layout and focuses the meter amount; otherwise it
	 * hides the keyboard and leaves the screen.
	 */
	final void handleBack() {
		if(mostrandoResumen) {
			mostrandoResumen = false;

			collapseView(cabeceraView);
			collapseView(resumenLayout);
			
			collapseView(tarjetaLayout);
			
			
			showView(pagoView);
			showView(camposLayout);
			
			showView(buttonsLayout);
			
			focusImporte();

		} else {
			AppUtils.hideKeyboard(getActivity(), getView());
	
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * The button selection state is the only tariff source; processPayment reads
	 * urbanaButton.isSelected().
	 */
	final void selectUrbana() {
		urbanaButton.setSelected(true);
		interurbanaButton.setSelected(false);
	}

	final void selectInterurbana() {
		interurbanaButton.setSelected(true);
		urbanaButton.setSelected(false);
	}

	final void validateAndProcessPayment() {
		Log.i("EmitirFacturaFragment", "validarDatosYProcesarPago()");
		

		// The device date is checked before every attempt, not only in initialize.
		if (!configManager.isDeviceDateCorrect()) {
			switchListener.attachFragment(avisoAntifraude, Screen.DIALOG);
		} else {

			// Read-only mode shows the summary directly and ignores the result of the client
			// check. Edit mode shows the summary only after the client check passes, through the
			// validator and onValidationSucceeded.
			if (!enEdicion) {
				showSummary();

				validateClientData();
				
				showSummaryLayout();
			} else {
				if (validateClientData()) {
					// Phones switch back to the first tab before the field validator runs;
					// onValidationSucceeded then shows the summary.
					showTabOne();

					validador.validate();
				}
			}
		}
	}

	/**
	 * Needs a received amount of at least the total. A loaded record with a card transaction goes
	 * back to the card activity with request 5001 and tarjetaPendiente cleared, so its result
	 * saves directly. Otherwise the date and counter checks must pass before saving as cash.
	 */
	final void payCash() {
		if (isReceivedAmountValid()) {

			if (!hasCardTransaction()) {
				if (checkPreconditions()) {
					processPayment();
				}
			} else {
				tarjetaPendiente=false;
				processExistingCardPayment();
			}
		}
	}

	final void payCard() {
		if (isReceivedAmountValid()) {

			if (!hasCardTransaction()) {
				if (checkPreconditions()) {
					processCardPayment();
				}
			} else {
				// Same as payCash, but tarjetaPendiente set to true makes the 5001 result close
				// the Lorlavan connections and start a new card charge before saving.
				tarjetaPendiente = true;
				processExistingCardPayment();
			}
		}
	}	

	/**
	 * Tabs apply only on phones. Tab one shows the amount panel for the mode and hides the
	 * card/client view, and showTabTwo does the reverse.
	 */
	final void showTabOne() {
		if(!preferencesManager.isTablet()) {
			
			if(esManual) {
				manualPanel.setVisibility(View.VISIBLE);
				
				tarjetaView.setVisibility(View.GONE);
			} else {
				pagoEfectivoPanel.setVisibility(View.VISIBLE);
				
				tarjetaView.setVisibility(View.GONE);
			}
			
			styleTabs(cashTab, cardTab);
		}
	}
	
	final void showTabTwo() {
		if(!preferencesManager.isTablet()) {
			if(esManual) {
				manualPanel.setVisibility(View.GONE);
				
				tarjetaView.setVisibility(View.VISIBLE);
			} else {			
				
				pagoEfectivoPanel.setVisibility(View.GONE);
				
				tarjetaView.setVisibility(View.VISIBLE);
			}
			
			styleTabs(cardTab, cashTab);
		}
	}
	
	final void showDatePicker() {
		fechaField.requestFocus();
		fechaDialog.show();
	}

	private static void applyInputFilter(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputLengthFilter() });
	}

	/**
	 * Both tabs take half the width. The active one is bold 16sp with no top margin; the inactive
	 * one is 14sp and pushed down by tabUnselectedMargin.
	 */
	private void styleTabs(TextView active, TextView inactive) {
		LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT);
		selectedParams.weight = 0.5f;
		selectedParams.setMargins(0, 
				0, 
				0, 
				0);
		active.setLayoutParams(selectedParams);
		active.setTypeface(null, Typeface.BOLD);
		active.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		active.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tab_background_selected));

		LinearLayout.LayoutParams unselectedParams = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT);
		unselectedParams.weight = 0.5f;
		unselectedParams.setMargins(0, 
				getResources().getDimensionPixelSize(R.dimen.tabUnselectedMargin), 
				0, 
				0);

		inactive.setLayoutParams(unselectedParams);
		inactive.setTypeface(null, Typeface.NORMAL);
		inactive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		inactive.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tab_background_unselected));
	}

	/**
	 * Sets esServicio and the total label, then checks client data and returns whether it passes.
	 * A service needs a known recapitulative client and a ticked box. NIF and name must be both
	 * empty or both filled; one alone focuses the empty one. A filled NIF must pass NifValidator
	 * unless nifCheckBox is ticked.
	 */
	private boolean validateClientData() {
		String nif = StringUtils.trim(this.nifField.getText().toString());
		String nombre = this.nombreField.getText().toString();

		recapitulativoMarcado = recapitulativoCheckBox.isChecked();

		if(!TextUtils.isEmpty(nif)) {
			ClienteLocal cliente = clienteRepository.findByNif(nif);
		
			if (cliente != null && cliente.esRecapitulativo() && recapitulativoMarcado) {
				esServicio = true;
				totalLabel.setText(getString(R.string.resumen_total_servicio));
			} else {
				esServicio = false;
				totalLabel.setText(getString(R.string.resumen_total_factura));
			}
		} else {
			esServicio = false;
			totalLabel.setText(getString(R.string.resumen_total_factura));		
		}
	
		Log.i("EmitirFacturaFragment", "Validando datos adicionales, servicio: "
				+ esServicio);

		// Services, receipts and loaded services need client data; with both fields empty a toast
		// is shown and nothing is focused.
		if ((esServicio || esJustificante || esFacturaServicio)
				&& TextUtils.isEmpty(nif) && TextUtils.isEmpty(nombre)) {
			Toast.makeText(getActivity(),
					getString(R.string.introducir_datos_cliente),
					Toast.LENGTH_SHORT).show();

			return false;
		} else if (!TextUtils.isEmpty(nif) && TextUtils.isEmpty(nombre)
				|| TextUtils.isEmpty(nif) && !TextUtils.isEmpty(nombre)) {
			showTabTwo();

			if (TextUtils.isEmpty(nif)) {
				nifField.setError(getString(R.string.campo_obligatorio));
				nifField.requestFocus();
			} else {
				nombreField.setError(getString(R.string.campo_obligatorio));
				nombreField.requestFocus();
			}

			return false;
		} else {
			if (nifCheckBox.isChecked()) {
				if (TextUtils.isEmpty(nif)) {
					nifField.setError(getString(R.string.error_nif));
					nifField.requestFocus();

					return false;
				}
			} else {
				NifValidator nifValidator = new NifValidator();

				if (!TextUtils.isEmpty(nif) && !nifValidator.isValid(nif)) {
					nifField.setError(getString(R.string.error_nif));
					nifField.requestFocus();

					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Called by the Saripaar validator for a failing rule: text fields get focus and an inline
	 * error, other views a toast.
	 */
	@Override
	public final void onValidationFailed(View view, Rule<?> rule) {
		String message = rule.getFailureMessage();

		if (view instanceof EditText) {
			view.requestFocus();
			((EditText) view).setError(message);
		} else {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onValidationSucceeded() {
		Log.d("EmitirFacturaFragment", "Datos correctos, mostrando resumen...");
		showSummary();
		
		showSummaryLayout();
	}
	
	/**
	 * Shows meter amount, PEA and their sum, with the sum split by the VAT rate into taxable base
	 * and VAT. In edit mode it also prefills the received amount with the sum, so the tip starts
	 * at zero.
	 */
	private void showSummary() {
		try {
			// getVatRate is used as the tax rate that splits the total with PEA into taxable
			// base and VAT for the summary.
			BigDecimal tipoImpositivo = configManager.getVatRate();

			BigDecimal importePea = getPeaAmount();
			BigDecimal importeCarreraContadorSinIva = getBaseAmount();

			BigDecimal importeConPea = importeCarreraContadorSinIva
					.add(importePea);

			BigDecimal[] montos = AmountUtils.splitAmount(importeConPea,
					tipoImpositivo);

			BigDecimal baseImponible = montos[0];
			BigDecimal cuotaIva = montos[1];

			totalResumenText.setText(importeConPea.toString());
			
			if(enEdicion) {
				importeRecibidoField.setText(importeConPea.toString());
			}
			
			baseResumenText.setText(importeCarreraContadorSinIva.toString());
			peaResumenText.setText(importePea.toString());

			baseImponibleText.setText(baseImponible.toString());

			String iva = "";

			try {
				// The rate times 100 is shown as a whole percentage. setScale(0) without rounding
				// throws if the percentage has a fraction, and then the label shows an empty rate.
				BigDecimal tipoIva = configManager.getVatRate().multiply(
						new BigDecimal(100));
				iva = tipoIva.setScale(0).toString();

			} catch (Exception e) {
				Log.e("EmitirFacturaFragment", "Error leyendo el iva", e);
				ErrorReporter.report(e);
			}

			ivaResumenText
					.setText(getResources().getString(R.string.resumen_iva, iva));

			cuotaIvaText.setText(cuotaIva.toString());
			totalPagoText.setText(importeConPea.toString());

			importeRecibidoField.requestFocus();
			// Tapping the received amount clears it for typing a new value.
			importeRecibidoField.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					importeRecibidoField.setText("");
				}
			});
		} catch (Exception e) {
			ErrorReporter.report(e);
			Log.e("EmitirFacturaFragment", "obtenerDatosFactura - Error", e);
			Toast.makeText(getActivity(),
					"Se ha producido un error al obtener los datos de la factura",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Valid only if the parsed received amount is at least meter plus PEA; for example 11.99
	 * against 12.00 fails. Any parse error also counts as invalid and sets the field error.
	 */
	private boolean isReceivedAmountValid() {
		boolean isValid = false;

		try {
			BigDecimal peaValue = getPeaAmount();
			BigDecimal importeCarreraContadorSinIva = getBaseAmount();

			BigDecimal priceConPea = importeCarreraContadorSinIva
					.add(peaValue);

			isValid = amountFormatter.parseAmount(
					importeRecibidoField.getText().toString()).compareTo(
					priceConPea) >= 0;

			if (isValid) {
				recalculateTip();
			}

		} catch (Exception e) {
			Log.e("EmitirFacturaFragment", "importeRecibidoEsCorrecto() - Error",
					e);
		}

		if (!isValid) {
			importeRecibidoField
					.setError("El importe recibido no puede ser inferior al importe total");
		}

		return isValid;
	}
	
	/**
	 * Tip equals received minus meter plus PEA, floored at zero. For example 15.00 received on
	 * 12.00 gives 3.00, and 11.00 gives 0. An empty field or a parse error gives 0, and nothing
	 * changes in read-only mode.
	 */
	final void recalculateTip() {
		Log.d("EmitirFacturaFragment", "recalcularPropina()");

		if (enEdicion) {

			BigDecimal importePropina = new BigDecimal(BigInteger.ZERO);

			try {
				if (!TextUtils.isEmpty(importeRecibidoField.getText()
						.toString())) {
					BigDecimal importePea = getPeaAmount();

					BigDecimal importeConPea = getBaseAmount().add(importePea);

					importePropina = amountFormatter.parseAmount(importeRecibidoField
							.getText().toString()).subtract(
							importeConPea);

					if (importePropina.compareTo(BigDecimal.ZERO) < 0) {
						importePropina = new BigDecimal(BigInteger.ZERO);
					}
				}

				propinaText.setText(importePropina.toString());
			} catch (Exception e) {
				importePropina = new BigDecimal(BigInteger.ZERO);
				propinaText.setText(importePropina.toString());
			}
		}
	}

	/**
	 * Services charge only the tip by card and other records the received amount. A zero amount
	 * skips the card activity and saves straight away; otherwise request 5000 starts, carrying the
	 * amount and the number label.
	 */
	private void processCardPayment() {
		Intent localIntent = new Intent(getActivity(),
				ProcesarPagoTarjetaActivity.class);

		BigDecimal importe = new BigDecimal(0);

		// En los servicios se cobra la propina; en el resto, el importe recibido
		if (esServicio) {
			importe = amountFormatter.parseAmount(
					propinaText.getText().toString());
		} else {
			importe = amountFormatter.parseAmount(importeRecibidoField
					.getText().toString());
		}

		if (importe.compareTo(BigDecimal.ZERO) == 0) {
			processPayment();
		} else {
			localIntent.putExtra("EXTRA_TRANSACTION_IMPORTE",
					importe);
			
			localIntent.putExtra("EXTRA_TRANSACTION_NUM_FACTURA",
					getInvoiceNumberLabel());

			startActivityForResult(localIntent,
					5000);
		}
	}

	/**
	 * Callers reach this only after hasCardTransaction, so the held factura and its idrts are
	 * present; the card activity is asked about that transaction with request 5001.
	 */
	private void processExistingCardPayment() {

		String idrts = facturaRepository.getFactura().getIdrts();

		Intent localIntent = new Intent(getActivity(),
				ProcesarPagoTarjetaActivity.class);

		localIntent.putExtra("EXTRA_TRANSACTION_ID", idrts);

		startActivityForResult(localIntent,
				5001);
	}

	/**
	 * Saves and then leaves the screen. A held factura is stored as a rectification: the rectified
	 * record gets rectpor, change records are saved, and rectified counters advance. Otherwise a
	 * new record is built, numbered from the manual fields or the next counter value, saved, and
	 * its counter incremented. Any exception shows a toast and returns before navigation, so the
	 * screen stays.
	 */
	private void processPayment() {
		try {
			Log.i("EmitirFacturaFragment", "procesarPago()");
			
			TaxistaLocal taxista = taxistaRepository.getTaxista();
			BigDecimal tipoImpositivo = configManager.getVatRate();
			int idTarifa = (urbanaButton.isSelected()) ? FacturaLocal.TipoTarifa.URBANA
					.getId()
					: FacturaLocal.TipoTarifa.INTERURBANA.getId();
			int idPago = FacturaLocal.TipoPago.METALICO.getId();
			String idrts = null;

			if (transaccionTarjeta != null) {
				idrts = transaccionTarjeta.getIdentifierRts();

				// Card payments are CHIP when the PIN was authenticated, BANDA otherwise.
				idPago = transaccionTarjeta.getPinAuthenticated() ? FacturaLocal.TipoPago.CHIP
						.getId() : FacturaLocal.TipoPago.BANDA.getId();
			}

			BigDecimal importePea = getPeaAmount();
			BigDecimal importeCarreraContadorSinIva = getBaseAmount();

			BigDecimal importeConPea = importeCarreraContadorSinIva
					.add(importePea);

			String importePropinaText = propinaText.getText().toString();

			BigDecimal importePropina = BigDecimal.ZERO;

			if (!TextUtils.isEmpty(importePropinaText)) {
				importePropina = amountFormatter.parseAmount(importePropinaText);
			}

			BigDecimal[] montos = AmountUtils.splitAmount(importeConPea,
					tipoImpositivo);

			BigDecimal baseImponible = montos[0];
			BigDecimal cuotaIva = montos[1];

			BigDecimal pea = getPeaAmount();
			
			// The PEA VAT share is split with getTollVatRate, while the total with PEA is split with
			// getVatRate.
			montos = AmountUtils.splitAmount(pea, configManager.getTollVatRate());

			BigDecimal ivaPea = montos[1];

			// Actualizar los datos de la factura
			if (facturaRepository.getFactura() != null) {
				FacturaLocal factura = facturaRepository.getFactura();
																		
				factura.setCaldsd(destinoField.getText().toString());
				factura.setCalhst(origenField.getText().toString());
				factura.setObserva(observacionesField.getText().toString());
				factura.setIdtarif(idTarifa);
				factura.setImpbas(baseImponible);
				factura.setIva(cuotaIva);
				factura.setImptot(importeConPea);
				factura.setIvapea(ivaPea);
				factura.setImppea(importePea);
				factura.setImppropina(importePropina);
				factura.setIdpago(idPago);
				factura.setIdrts(idrts);
					
				if (!TextUtils.isEmpty(nifField.getText().toString())) {
					factura.setNifcli(StringUtils.trim(nifField
							.getText().toString()));
					factura.setNomcli(nombreField.getText().toString());
				}
				
				factura.setTransacionData(transaccionTarjeta, terminalTarjeta);
				// Saved before linking because the rectified record's rectpor needs this record's
				// id.
				facturaRepository.createFactura(factura);

				// Asignar rectifpor factura rectificada
				FacturaLocal rectificada = facturaRepository.findById(factura
						.getRecta().intValue());
				rectificada.setRectpor(factura.getId());
				facturaRepository.updateFactura(rectificada);

				// Comparar factura local con rectificada y generar registros
				// cambios_factura
				List<CambioFacturaLocal> cambios = facturaRepository
						.compareFacturas(rectificada, factura);
				cambioRepository.saveAll(cambios);

				if (esServicio) {
					configManager.incrementRectifiedServiceNumber();
				} else {
					configManager.incrementRectifiedInvoiceNumber();
				}

				facturaRepository.setFactura(factura);

				historialRepository.saveDireccion(factura.getCaldsd());
				historialRepository.saveDireccion(factura.getCalhst());

			} else {
				// Guardar una nueva factura
				FacturaLocal factura = new FacturaLocal();

				factura.setNumitax(taxista.getNumitax());
				if (esManual) {
					factura
							.setSerie((esServicio || esJustificante) ? "B" : "2");
					factura.setNumero(Integer.valueOf(numeroField.getText()
							.toString()));
					factura.setFecemi(fechaSeleccionada.toDate());
					factura.setFecimp(fechaSeleccionada.toDate());
					factura.setAno(fechaSeleccionada.getYear());
				} else {
					factura.setSerie((esServicio) ? "A" : "1");

					// Automatic numbering reads last number plus one here and increments the
					// counter only after the record is saved.
					int numero = (esServicio) ? configManager
							.getLastServiceNumber() + 1
							: configManager.getLastInvoiceId() + 1;

					factura.setNumero(numero);
					factura.setFecemi(new DateTime().toDate());
					factura
							.setAno(new DateTime().getYear());
				}

				factura.setServicio((esServicio) ? (short) 1 : (short) 0);
				factura.setImpbas(baseImponible);
				factura.setIva(cuotaIva);
				factura.setImptot(importeConPea);
				factura.setIvapea(ivaPea);
				factura.setImppea(importePea);
				factura.setImppropina(importePropina);
				factura.setRecta(null);
				factura.setRectpor(null);
				factura.setDuplic((short) 0);
				factura.setIdpago(idPago);
				factura.setIdrts(idrts);
				factura.setIdtarif(idTarifa);
				factura.setPatron(configManager.getCompanyId());

				if (!TextUtils.isEmpty(nifField.getText().toString())) {
					factura.setNifcli(StringUtils.trim(nifField
							.getText().toString()));
					factura.setNomcli(nombreField.getText().toString());
				}

				factura.setCaldsd(destinoField.getText().toString());
				factura.setCalhst(origenField.getText().toString());
				factura.setObserva(observacionesField.getText().toString());
				factura.setFecsin(null);
				factura.setListaCambiosFactura(null);
				factura.setTransacionData(transaccionTarjeta, terminalTarjeta);

				facturaRepository.createFactura(factura);

				// facorig can only point to the record itself after createFactura has given it an
				// id, hence the second update.
				factura.setFacorig(factura.getId());
				facturaRepository.updateFactura(factura);

				if (!esManual) {
					if (esServicio) {
						configManager.incrementServiceNumber();
					} else {
						configManager.incrementInvoiceNumber();
					}
					
					int anio=factura.getAno();
					Log.d("EmitirFacturaFragment", "actualizar año ultima Factura/Servicio automaticos: "+anio);
					
					// The year of the last automatic record is stored so later checks can compare
					// it with the current year.
					preferencesManager.setStoredInt(anio);
				}

				facturaRepository.setFactura(factura);

				historialRepository.saveDireccion(factura.getCaldsd());
				historialRepository.saveDireccion(factura.getCalhst());
			}

		} catch (Exception e) {
			Log.e("EmitirFacturaFragment", "onValidationSucceeded() - Error", e);
			ErrorReporter.report(e);
			Toast.makeText(getActivity(),
					"Se ha producido un error al guardar la factura",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Navegar a la pantalla correspondiente
		try {
			// One pop leaves this screen; session and manual flows pop a second time and open
			// FACTURAS_SESION, others reopen EMITIR_FACTURA.
			getActivity().getSupportFragmentManager().popBackStack();

			if (esSesion || esManual) {
				getActivity().getSupportFragmentManager().popBackStack();

				switchListener.attachActivity(Screen.FACTURAS_SESION);
			} else {
				switchListener.attachActivity(Screen.EMITIR_FACTURA);
			}
		} catch (Exception e) {
			Log.e("EmitirFacturaFragment", "Error al cambiar de fragmento", e);
			ErrorReporter.report(e);
		}

		// Mostrar el diálogo de impresión
		if (!esManual) {
			boolean esSimplificado = esServicio;

			// The print dialog reads the factura set above, so clearFactura must stay after this
			// block.
			FacturaLocal factura = facturaRepository.getFactura();

			TaxistaLocal taxista = taxistaRepository.getTaxista();

			PrintDialogFragmentImpl.builder()
					.setTaxista(taxista)
					.setFactura(factura)
					.setTransactionData(transaccionTarjeta)
					.setTerminalData(terminalTarjeta)
					.build()
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}

		// Avisar de que la pantalla debe actualizar la lista de facturas
		Intent notificacion = new Intent(
				FacturasFragment.ACTION_FACTURAS_ACTUALIZADAS);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
				notificacion);

		// Borrar factura de memoria
		facturaRepository.clearFactura();
	}
	
	/**
	 * Swaps the entry layout for the summary and points the numpad at the received amount.
	 */
	private void showSummaryLayout() {
		// Mostrar el resumen
		mostrandoResumen = true;
		
		importeRecibidoField.requestFocus();
		campoActual = importeRecibidoField;

		collapseView(pagoView);
		collapseView(camposLayout);
		collapseView(buttonsLayout);

		showView(cabeceraView);
		showView(resumenLayout);
		
		showView(tarjetaLayout);
	}
	
	private static void collapseView(View view) {
		if(view!=null) {
			view.setVisibility(View.GONE);
		}
	}
	
	private static void showView(View view) {
		if(view!=null) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Saves no fragment state of its own.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		Log.i("EmitirFacturaFragment", "onSaveInstanceState() - init");

		super.onSaveInstanceState(state);

		Log.i("EmitirFacturaFragment", "onSaveInstanceState() - end");
	}

	/**
	 * Keys go to the focused amount field, or importeEfectivo when none was chosen, and focus
	 * returns to it afterwards.
	 */
	private void dispatchKey(KeyEvent event) {
		if (campoActual == null) {
			campoActual = importeEfectivo;
		}

		campoActual.dispatchKeyEvent(event);
		campoActual.requestFocus();
	}

	/**
	 * Label sent to the card activity: the held record's number and series, or a preview built on
	 * a throwaway FacturaLocal with the series and number a save would use. Any error, such as an
	 * empty manual number, is reported and leaves the label empty.
	 */
	private String getInvoiceNumberLabel() {
		String idArchivo = "";
		
		FacturaLocal factura = facturaRepository.getFactura();

		try {
			
			if (factura != null) {
				idArchivo = factura.getNumeroYSerieFacturaFormateado();
			} else {
				FacturaLocal nuevaFactura = new FacturaLocal();

				if (esManual) {
					nuevaFactura
							.setSerie((esServicio || esJustificante) ? "B" : "2");
					nuevaFactura.setNumero(Integer.valueOf(numeroField.getText()
							.toString()));

				} else {
					nuevaFactura.setSerie((esServicio) ? "A" : "1");
					nuevaFactura
							.setNumero((esServicio) ? configManager
									.getLastServiceNumber() + 1
									: configManager.getLastInvoiceId() + 1);
				}

				idArchivo = nuevaFactura
						.getNumeroYSerieFacturaFormateado();
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		
		return idArchivo;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Clears the field until the time is also chosen, then opens the time picker; the picker
		// month is 0-based, hence the plus one.
		fechaField.setText(null);

		anio = year;
		mes = monthOfYear + 1;
		dia = dayOfMonth;

		horaDialog.show();
	}

	/**
	 * Completes the manual date and time. Tablets move on to the PEA field, phones to the amount
	 * field with the keyboard.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		fechaSeleccionada = new DateTime(anio, mes, dia, hourOfDay,
				minute);

		fechaField.setText(null);
		fechaField.setText(FechaFormatter.formatField(fechaSeleccionada.getMillis()));

		if(preferencesManager.isTablet()) {
			peaManualField.requestFocus();
		} else {
			importeManualField.requestFocus();
			AppUtils.showKeyboard(getActivity(), importeManualField);
		}
		
		fechaLabel.setText(FechaFormatter.formatLabel(fechaSeleccionada.getMillis()));
	}

	/**
	 * Manual mode reads the manual fields; the others read the cash panel fields.
	 */
	private BigDecimal getBaseAmount() {
		return parseAmount((esManual) ? importeManualField : importeEfectivo);
	}

	private BigDecimal getPeaAmount() {
		return parseAmount((esManual) ? peaManualField : peaField);
	}

	/**
	 * An empty field counts as zero; parse errors from amountFormatter are passed to the caller.
	 */
	private BigDecimal parseAmount(EditText amountField) {
		BigDecimal result = BigDecimal.ZERO;

		String text = amountField.getText().toString();

		if (!TextUtils.isEmpty(text)) {
			result = amountFormatter.parseAmount(text);
		}

		return result;
	}

	/**
	 * True when a factura is held and already carries an RTS transaction id.
	 */
	private boolean hasCardTransaction() {
		return facturaRepository.getFactura() != null
				&& !TextUtils.isEmpty(facturaRepository.getFactura().getIdrts());
	}

	/**
	 * Sizes are in pixels from getDimension. Above 6 characters the font is the normal size
	 * divided by 1.4, at exactly 6 it is divided by 1.2, and otherwise it is the normal size; for
	 * example 42px becomes 30px at 7 characters.
	 */
	private void adjustFontSize(final EditText text, final float normalSize) {
		try {
			
			text.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

							if (text.getText().length() > 6) {
								text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										normalSize / 1.4f);
							} else if (text.getText().length() > 5) {
								text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										normalSize / 1.2f);
							} else {
								text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										normalSize);
							}

							Log.d("EmitirFacturaFragment",
									"Updating font size: " + text.getTextSize());
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable editable) {
						}
					});

		} catch (Exception e) {
			Log.e("EmitirFacturaFragment", "ajustarTamanioFuenteAutomaticamente() - Error");
			
			ErrorReporter.report(e);
		}
	}

	/**
	 * Stops the subtitle loop and drops the held factura, so a rectification left unfinished is
	 * not picked up by the next screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (subtituloHandler != null) {
			subtituloHandler.removeCallbacksAndMessages(null);
		}

		facturaRepository.clearFactura();
	}

	/**
	 * Results with any other code than RESULT_OK, or without transaction data, do nothing for 5000
	 * and 5001; an unknown request code shows a failure toast. A valid 5000 result stores
	 * transaction and terminal and saves.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 5000:
			if (resultCode == Activity.RESULT_OK
					&& data != null
					&& data.getExtras() != null
					&& data.getExtras().getParcelable(
							"transaction_data") != null) {
				transaccionTarjeta = (RedCLSTransactionData) data.getExtras()
						.getParcelable(
								"transaction_data");
				terminalTarjeta = (RedCLSTerminalData) data.getExtras()
						.getParcelable(
								"terminal_data");

				Log.i("EmitirFacturaFragment", "TRANSACION COMPLETED");
				Log.i("EmitirFacturaFragment", "=====================================");
				Log.i("EmitirFacturaFragment", "=====================================");

				processPayment();
			}
			break;
		case 5001:
			if (resultCode == Activity.RESULT_OK
					&& data != null
					&& data.getExtras() != null
					&& data.getExtras().getParcelable(
							"transaction_data") != null) {
				
				// On 5001 only the terminal data is kept. With tarjetaPendiente set, the Lorlavan
				// connections are closed and a new card charge starts; otherwise the record is
				// saved.
				data.getExtras().getParcelable(
						"transaction_data");
				
				terminalTarjeta = (RedCLSTerminalData) data.getExtras()
						.getParcelable(
								"terminal_data");

				Log.i("EmitirFacturaFragment", "TRANSACION COMPLETED");
				Log.i("EmitirFacturaFragment", "=====================================");
				Log.i("EmitirFacturaFragment", "=====================================");
				
				if(tarjetaPendiente==true){
					LorlavanApi.getInstance(getActivity()).closeConnections();
					processCardPayment();
				} else {
				processPayment();
				}
			}
			break;
		default:
			Toast.makeText(getActivity(), "No se ha podido realizar el cobro con tarjeta", 
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * OK on the notices removes this fragment in a transaction and then runs handleBack.
	 */
	@Override
	public final void onOk() {
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

		handleBack();
	}

	@Override
	public void onStart() {
		Log.d("EmitirFacturaFragment", "onStart()");
		super.onStart();

		// The live clock and its receiver apply only while editing outside a session, matching the
		// subtitle rotation.
		if (enEdicion && !esSesion) {
			fechaLabel.setText(FechaFormatter.formatNow());

			try {
				IntentFilter filter = new IntentFilter();

				filter.addAction(Intent.ACTION_TIME_TICK);
				filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
				filter.addAction(Intent.ACTION_TIME_CHANGED);

				getActivity().registerReceiver(timeTickReceiver, filter);
			} catch (Exception e) {
				Log.e("EmitirFacturaFragment", "registerTimeUpdateEventReceiver() - error", e);
			}
		}
	}

	@Override
	public void onStop() {
		Log.d("EmitirFacturaFragment", "onStop()");

		super.onStop();

		// Unregisters whenever editing; in session mode the receiver was never registered, so the
		// call throws and the catch logs it.
		if (enEdicion) {
			try {
				if (enEdicion) {
					getActivity().unregisterReceiver(timeTickReceiver);
				}
			} catch (Exception e) {
				Log.e("EmitirFacturaFragment", "unRegisterTimeUpdateEventReceiver() - error",
						e);
			}
		}
	}

	/**
	 * Refreshes the clock label on every minute tick and on time or time zone changes, except in
	 * session mode.
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!esSesion) {
				fechaLabel.setText(FechaFormatter.formatNow());
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("EmitirFacturaFragment", "onResume()");

			// A pending renewal is consumed once: the flag is cleared before the notice is shown.
			if (configManager.isRenewalPending()) {
				configManager.setRenewalPending(false);
				
				avisoReset = MessageDialogFragment.newInstance(getString(R.string.aviso_reset), this);
				avisoReset.setOkText(getString(R.string.aceptar));
				avisoReset.hideCancelButton();

				switchListener.attachFragment(avisoReset, Screen.DIALOG);
			}

			// The stored flag shows the antifraud alert once and is then cleared.
			if (preferencesManager.isFlag()) {
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.atencion))
						.setMessage(getString(R.string.aviso_antifraude))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(getString(R.string.aceptar), null)
						.show();

				preferencesManager.setFlag(false);
			}
	}

	/**
	 * Blocks payment when the device date is rejected, or when isNextInvoiceNumberValid returns
	 * true for the current year; the latter asks for confirmation to reset the counters.
	 */
	private boolean checkPreconditions() {
		boolean preconditionsMet = true;

		if (!configManager.isDeviceDateCorrect()) {
			preconditionsMet = false;

			switchListener.attachFragment(avisoAntifraude, Screen.DIALOG);
		} else {
			int currentYear = new DateTime().getYear();

			if (configManager.isNextInvoiceNumberValid(currentYear)) {
				preconditionsMet = false;
				switchListener.attachFragment(confirmarReset, Screen.DIALOG);
			}
		}

		return preconditionsMet;
	}

	@Override
	public final void onConfirm() {

		Log.d("EmitirFacturaFragment", "onResetAcceptButtonClick");

		// Counters are reset before the fragment is removed and the screen goes back.
		configManager.resetCounters();

		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();

		handleBack();
	}

	/**
	 * Leaves the counters unchanged but still removes the fragment and goes back, so no payment is
	 * made.
	 */
	@Override
	public final void onCancel() {

		Log.d("EmitirFacturaFragment", "onResetCancelButtonClick");

		getActivity().getSupportFragmentManager().beginTransaction()
				.remove(this).commit();

		handleBack();
	}
}
