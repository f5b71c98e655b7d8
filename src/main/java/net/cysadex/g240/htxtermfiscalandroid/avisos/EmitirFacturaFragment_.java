/*
 * Extends the invoice-issuing fragment with argument unpacking, manager injection, layout
 * inflation and view binding, using the AndroidAnnotations view-notification API. onCreate makes
 * this instance's OnViewChangedNotifier the current one and registers the fragment on it. It then
 * copies bundle flags and manager instances into inherited fields, runs the superclass onCreate
 * and restores the previous notifier. onCreateView keeps the root view so findViewById can search
 * it. onViewCreated then fires the notifier, which calls onViewChanged to look up views, attach
 * click handlers and finally call initialize(). onDestroyView drops the root view, so lookups
 * return null until the next onCreateView.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.CambiosFacturaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.config.ClientesManager_;
import net.cysadex.g240.htxtermfiscalandroid.config.DireccionesManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedLocaleFormatter;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.ui.ClearableAutoCompleteTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmitirFacturaFragment_ extends EmitirFacturaFragment implements HasViews, OnViewChangedListener
{
  /**
   * Set by onCreateView and cleared by onDestroyView; findViewById searches only inside it.
   */
  private View rootView;
  /**
   * Owned by this instance and made current only during onCreate, so only listeners registered in
   * that span, this fragment among them, are notified when the view is created.
   */
  private final OnViewChangedNotifier binder;

  public EmitirFacturaFragment_()
  {
    this.binder = new OnViewChangedNotifier();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier that was current, which is kept so it can be put back
    // at the end of onCreate; until then, registration calls go to this fragment's binder.
    OnViewChangedNotifier oldBinder = OnViewChangedNotifier.replaceNotifier(this.binder);
    // Registration makes the notifyViewChanged call in onViewCreated reach onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Bundle args = getArguments();
    // A fragment created without the builder may have no arguments, and every flag then keeps the
    // value its field already holds.
    if (args != null)
    {
      // Each flag is read only if its key is present. Keys map to fields with other names:
      // esRectificacion to esSesion, esFacturaManual to esManual, esServicioManual to
      // esJustificante and esEditable to enEdicion. For example, a builder that only calls
      // setNotEditable sets enEdicion to false and leaves the other three fields unchanged.
      if (args.containsKey("esRectificacion"))
        this.esSesion = args.getBoolean("esRectificacion");
      if (args.containsKey("esFacturaManual"))
        this.esManual = args.getBoolean("esFacturaManual");
      if (args.containsKey("esServicioManual"))
        this.esJustificante = args.getBoolean("esServicioManual");
      if (args.containsKey("esEditable"))
        this.enEdicion = args.getBoolean("esEditable");
    }
    // The managers are fetched with the hosting activity as context and stored before
    // super.onCreate runs, so the superclass onCreate can already use them.
    this.amountFormatter = SharedLocaleFormatter.getInstance(getActivity());
    this.preferencesManager = AppLocalPrefsManager.getInstance(getActivity());
    this.facturaRepository = FacturasManagerSingleton.getInstance(getActivity());
    this.historialRepository = DireccionesManagerSingleton.getInstance(getActivity());
    this.clienteRepository = ClientesManager_.getInstance(getActivity());
    this.taxistaRepository = TaxistaDatabaseManager.getInstance(getActivity());
    this.cambioRepository = CambiosFacturaDatabaseManager.getInstance(getActivity());
    this.configManager = SharedRemoteConfigManager.getInstance(getActivity());
    super.onCreate(savedInstanceState);

    // Restores the notifier saved at the start, so registrations made elsewhere after this
    // onCreate do not attach to this fragment's binder.
    OnViewChangedNotifier.replaceNotifier(oldBinder);
  }

  @Override
  public final View findViewById(int id)
  {
    // Lookups work only between onCreateView and onDestroyView; outside that span every id yields
    // null.
    if (this.rootView == null)
      return null;
    return this.rootView.findViewById(id);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A view returned by the superclass wins. The default layout is inflated only when the
    // superclass returns null, with attachToRoot false so the container only supplies layout
    // parameters and the view is not attached here.
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.rootView == null)
      this.rootView = inflater.inflate(R.layout.emitir_factura_fragment, container, false);
    return this.rootView;
  }

  @Override
  public final void onDestroyView()
  {
    // Cleared before the superclass call so the destroyed hierarchy is no longer referenced and
    // later lookups return null.
    this.rootView = null;
    super.onDestroyView();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    // The superclass runs first and the notifier second, so the view fields are still unbound for
    // this view while the superclass onViewCreated executes.
    super.onViewCreated(view, savedInstanceState);
    this.binder.notifyViewChanged(this);
  }

  /**
   * Callers set flags on the returned builder and call build() to get an instance of this subclass
   * with those arguments.
   */
  public static EmitirFacturaFragmentBuilder newBuilder()
  {
    return new EmitirFacturaFragmentBuilder();
  }

  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    // hasViews is this fragment, so each lookup goes through findViewById on the root view. A
    // missing id yields null, which the cast lets through; a view of another type at that id
    // throws ClassCastException.
    this.iconoView = ((ImageView)hasViews.findViewById(R.id.emitirFacturaHeaderIco));
    this.subtituloSwitcher = ((TextSwitcher)hasViews.findViewById(R.id.emitirFacturaSubtitle));
    this.tarjetaView = hasViews.findViewById(R.id.emitirDatosAdicionalesLayout);
    this.numeroServicioLabel = ((TextView)hasViews.findViewById(R.id.emitirFacturaManualText));
    this.recapitulativoCheckBox = ((CheckBox)hasViews.findViewById(R.id.checkServicio));
    this.baseResumenText = ((TextView)hasViews.findViewById(R.id.resumenFacturaImporte));
    this.tarifaView = hasViews.findViewById(R.id.keypadLayout);
    // Views held only in locals, like this one, are not kept as fields; they are looked up solely
    // to receive click listeners below.
    View emitirFacturaImporteDummyView = hasViews.findViewById(R.id.emitirFacturaImporteDummyView);
    this.manualPanel = hasViews.findViewById(R.id.emitirDatosGeneralesManualLayout);
    this.interurbanaButton = ((Button)hasViews.findViewById(R.id.emitirFacturaInterUrbana));
    this.serieLabel = ((TextView)hasViews.findViewById(R.id.emitirFacturaManualSerieTip));
    this.nombreField = ((ClearableAutoCompleteTextView)hasViews.findViewById(R.id.emitirFacturaNombreCliente));
    this.totalLabel = ((TextView)hasViews.findViewById(R.id.resumenTotalFacturaText));
    this.baseImponibleText = ((TextView)hasViews.findViewById(R.id.resumenFacturaBaseImponible));
    this.propinaText = ((TextView)hasViews.findViewById(R.id.resumenFacturaPropina));
    this.ivaResumenText = ((TextView)hasViews.findViewById(R.id.resumenFacturaIvaLabel));
    this.resumenLayout = ((LinearLayout)hasViews.findViewById(R.id.emitirFacturaResumenLayout));
    Button pagoTarjetaButton = ((Button)hasViews.findViewById(R.id.pagoTarjetaButton));
    this.cabeceraView = hasViews.findViewById(R.id.emitirFacturaImporteTotalYRecibidoLayout);
    View emitirFacturaRecibidoDummyView = hasViews.findViewById(R.id.emitirFacturaRecibidoDummyView);
    this.importeManualField = ((EditText)hasViews.findViewById(R.id.emitirFacturaManualImporte));
    this.origenField = ((ClearableAutoCompleteTextView)hasViews.findViewById(R.id.emitirFacturaHasta));
    this.peaManualField = ((EditText)hasViews.findViewById(R.id.emitirFacturaManualPeaje));
    this.pagoView = hasViews.findViewById(R.id.emitirFacturaPeajeImporteLayout);
    this.cardTab = ((TextView)hasViews.findViewById(R.id.emitirDatosAdicionalesButton));
    this.buttonsLayout = ((LinearLayout)hasViews.findViewById(R.id.emitirFacturaLayout));
    this.tituloLabel = ((TextView)hasViews.findViewById(R.id.emitirFacturaTitle));
    this.nifField = ((ClearableAutoCompleteTextView)hasViews.findViewById(R.id.emitirFacturaNifCliente));
    this.nifCheckBox = ((CheckBox)hasViews.findViewById(R.id.emitirFacturaNifClienteExtranjero));
    this.cuotaIvaText = ((TextView)hasViews.findViewById(R.id.resumenFacturaIva));
    this.pagoEfectivoPanel = hasViews.findViewById(R.id.emitirDatosGeneralesLayout);
    this.urbanaButton = ((Button)hasViews.findViewById(R.id.emitirFacturaUrbana));
    this.guardarJustificanteButton = ((Button)hasViews.findViewById(R.id.emitirJustificanteButton));
    this.cashTab = ((TextView)hasViews.findViewById(R.id.emitirDatosGeneralesButton));
    this.peaResumenText = ((TextView)hasViews.findViewById(R.id.resumenFacturaPeaje));
    this.numeroFacturaLabel = ((TextView)hasViews.findViewById(R.id.emitirFacturaManualTip));
    this.numeroField = ((EditText)hasViews.findViewById(R.id.emitirFacturaManualNumero));
    this.camposLayout = ((LinearLayout)hasViews.findViewById(R.id.emitirFacturaButtonsLayout));
    this.totalResumenText = ((TextView)hasViews.findViewById(R.id.resumenFacturaImporteTotal));
    this.tarjetaLayout = ((LinearLayout)hasViews.findViewById(R.id.resumenFacturaButtonsLayout));
    this.fechaField = ((EditText)hasViews.findViewById(R.id.emitirFacturaManualFecha));
    this.fechaLabel = ((TextView)hasViews.findViewById(R.id.emitirFacturaFecha));
    View emitirFacturaImportePeajeDummyView = hasViews.findViewById(R.id.emitirFacturaImportePeajeDummyView);
    this.tarifasSpinner = ((Spinner)hasViews.findViewById(R.id.emitirFacturaManualTipoTarifa));
    this.peaField = ((EditText)hasViews.findViewById(R.id.emitirFacturaPeajes));
    this.importeEfectivo = ((EditText)hasViews.findViewById(R.id.emitirFacturaImporte));
    this.importeRecibidoField = ((EditText)hasViews.findViewById(R.id.resumenFacturaImporteRecibido));
    this.observacionesField = ((EditText)hasViews.findViewById(R.id.emitirFacturaObservaciones));
    this.destinoField = ((ClearableAutoCompleteTextView)hasViews.findViewById(R.id.emitirFacturaDesde));
    this.guardarFacturaButton = ((Button)hasViews.findViewById(R.id.emitirFacturaButton));
    Button pagoMetalicoButton = ((Button)hasViews.findViewById(R.id.pagoMetalicoButton));
    this.totalPagoText = ((TextView)hasViews.findViewById(R.id.resumenFacturaTotalFactura));
    this.resumenButton = ((Button)hasViews.findViewById(R.id.procesarPago));
    View calc3View = hasViews.findViewById(R.id.calc3);
    // Each listener is attached only when its view exists in the layout, so a layout without a
    // given id simply skips that handler. Digit keys calc0 to calc9 each call their own
    // pressNumpad method.
    if (calc3View != null)
      calc3View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad3();
        }
      });
    View backButtonView = hasViews.findViewById(R.id.emitirFacturaBackButton);
    if (backButtonView != null)
      backButtonView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.handleBack();
        }
      });
    // The erase key is routed to pressDelete, and the comma key, calcComma, further down is routed
    // to pressNumpadDot.
    View calcEraseView = hasViews.findViewById(R.id.calcErase);
    if (calcEraseView != null)
      calcEraseView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressDelete();
        }
      });
    View calc6View = hasViews.findViewById(R.id.calc6);
    if (calc6View != null)
      calc6View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad6();
        }
      });
    // The cash payment button calls payCash; pagoTarjetaButton gets its payCard listener further
    // down.
    if (pagoMetalicoButton != null)
      pagoMetalicoButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.payCash();
        }
      });
    if (this.interurbanaButton != null)
      this.interurbanaButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.selectInterurbana();
        }
      });
    View calc1View = hasViews.findViewById(R.id.calc1);
    if (calc1View != null)
      calc1View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad1();
        }
      });
    // Each dummy view passes its tap to a focus method: this one calls focusRecibido, the peaje
    // one calls focusPea and the importe one calls focusImporte.
    if (emitirFacturaRecibidoDummyView != null)
      emitirFacturaRecibidoDummyView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.focusRecibido();
        }
      });
    View calc5View = hasViews.findViewById(R.id.calc5);
    if (calc5View != null)
      calc5View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad5();
        }
      });
    View calcCommaView = hasViews.findViewById(R.id.calcComma);
    if (calcCommaView != null)
      calcCommaView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpadDot();
        }
      });
    View calc0View = hasViews.findViewById(R.id.calc0);
    if (calc0View != null)
      calc0View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad0();
        }
      });
    if (this.urbanaButton != null)
      this.urbanaButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.selectUrbana();
        }
      });
    // resumenButton, bound from the procesarPago id, runs validateAndProcessPayment.
    if (this.resumenButton != null)
      this.resumenButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.validateAndProcessPayment();
        }
      });
    View calc9View = hasViews.findViewById(R.id.calc9);
    if (calc9View != null)
      calc9View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad9();
        }
      });
    if (emitirFacturaImportePeajeDummyView != null)
      emitirFacturaImportePeajeDummyView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.focusPea();
        }
      });
    // A tap on the manual-date dummy view opens showDatePicker; that view is kept only in a local.
    View fechaDummyView = hasViews.findViewById(R.id.emitirFacturaManualFechaDummyView);
    if (fechaDummyView != null)
      fechaDummyView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.showDatePicker();
        }
      });
    if (emitirFacturaImporteDummyView != null)
      emitirFacturaImporteDummyView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.focusImporte();
        }
      });
    // The two tab labels switch panels: cardTab calls showTabTwo, and cashTab, wired further down,
    // calls showTabOne.
    if (this.cardTab != null)
      this.cardTab.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.showTabTwo();
        }
      });
    View calc4View = hasViews.findViewById(R.id.calc4);
    if (calc4View != null)
      calc4View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad4();
        }
      });
    if (this.cashTab != null)
      this.cashTab.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.showTabOne();
        }
      });
    View calc8View = hasViews.findViewById(R.id.calc8);
    if (calc8View != null)
      calc8View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad8();
        }
      });
    if (pagoTarjetaButton != null)
      pagoTarjetaButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.payCard();
        }
      });
    View calc7View = hasViews.findViewById(R.id.calc7);
    if (calc7View != null)
      calc7View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad7();
        }
      });
    View calc2View = hasViews.findViewById(R.id.calc2);
    if (calc2View != null)
      calc2View.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          EmitirFacturaFragment_.this.pressNumpad2();
        }
      });
    // Runs last, after every field is bound and every available listener is set, so initialize can
    // read and change any bound view; calling it earlier would find fields not yet bound to this
    // view.
    initialize();
  }
}
