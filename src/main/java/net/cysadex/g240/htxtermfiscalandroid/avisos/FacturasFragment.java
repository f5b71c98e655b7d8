/*
 * Lists the stored invoices (FacturaLocal) and lets the user view, print or rectify the one last
 * clicked, or open the manual invoice and manual service screens. setupList needs facturasList
 * bound and facturaRepository set; it hands the adapter the shared facturas list, which
 * showFacturas refills in place. A click stores selectedFactura, and viewing, printing and
 * rectifying do nothing until one is stored. Between onResume and onPause, a local broadcast with
 * ACTION_FACTURAS_ACTUALIZADAS reaches FacturasUpdatedReceiver, which reloads the list and the
 * sync time.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.Screen;
import net.cysadex.g240.htxtermfiscalandroid.adapter.FacturaAdapter;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManager;
import net.cysadex.g240.htxtermfiscalandroid.config.RemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SyncAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.printer.PrintDialogFragmentImpl;
import net.cysadex.g240.htxtermfiscalandroid.ui.ListDialogFragment;
import net.cysadex.g240.htxtermfiscalandroid.ui.ListItemListener;
import net.cysadex.g240.htxtermfiscalandroid.utils.FechaFormatter;

public class FacturasFragment extends BaseFragment implements AdapterView.OnItemClickListener, ListItemListener {
    /**
     * Action the receiver is registered for in onResume; a local broadcast with this action
     * triggers refreshFacturas and updateHora.
     */
    public static String ACTION_FACTURAS_ACTUALIZADAS = "facturas_actualizadas";
    ListView facturasList;
    TextView horaText;
    TextView nombreClienteText;
    TextView fechaText;
    TextView tarifaText;
    TextView importeText;
    /**
     * None of these repositories is set in this class; TicketsSesionFragment assigns them in
     * onCreate before the list is set up.
     */
    TaxistaManager taxistaRepository;
    FacturasManager facturaRepository;
    RemoteConfigManager sesionRepository;
    SyncAccountManager horaRepository;
    Button rectificarButton;
    private ListDialogFragment operacionDialog;
    /**
     * Set to this in setupList and passed to ListDialogFragment, so the index chosen in the phone
     * dialog comes back to onItemSelected.
     */
    private FacturasFragment owner;
    private FacturaAdapter facturasAdapter;
    private FacturaLocal selectedFactura;
    /**
     * Holds a reference to this fragment; it is registered in onResume and unregistered in
     * onPause, so it only fires while the fragment is resumed.
     */
    private BroadcastReceiver facturasUpdatedReceiver =
            new FacturasUpdatedReceiver(this);
    /**
     * The adapter keeps this exact instance, so showFacturas changes its contents in place and
     * never replaces it.
     */
    private List<FacturaLocal> facturas = new ArrayList<>();

    /**
     * Ends with refreshFacturas, so the first load happens as soon as the adapter and click
     * listener are in place.
     */
    final void setupList() {
        this.owner = this;
        this.facturasAdapter = new FacturaAdapter(getActivity(), this.facturas);
        this.facturasList.setAdapter(this.facturasAdapter);
        this.facturasList.setSelector(R.drawable.facturas_selector);
        this.facturasList.setOnItemClickListener(this);
        refreshFacturas();
    }

    final void goBack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    final void verFacturaManual() {
        verFactura();
    }

    final void rectificarFactura() {
        rectificarFactura2();
    }

    final void emitirFacturaManual() {
        switchListener.attachActivity(Screen.FACTURA_MANUAL);
    }

    final void emitirServicioManual() {
        switchListener.attachActivity(Screen.SERVICIO_MANUAL);
    }

    final void imprimirFactura() {
        imprimirFactura2();
    }

    /**
     * Queries the repository on the caller's thread; TicketsSesionFragment overrides this to run
     * the query in the background.
     */
    protected void refreshFacturas() {
        showFacturas(this.facturaRepository.getAllFacturas());
    }

    /**
     * Clearing, refilling and then notifying keeps the adapter's list and its displayed rows in
     * step; this touches adapter data, so TicketsSesionFragment posts it to the main looper.
     */
    protected void showFacturas(List<FacturaLocal> list) {
        this.facturas.clear();
        this.facturas.addAll(list);
        this.facturasAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the adapter at the clicked position and kept, so later buttons or dialog
        // choices act on this invoice.
        this.selectedFactura = ((FacturaAdapter) parent.getAdapter()).getItem(position);

        // On tablets the details are shown inline; on phones the operations are offered in a dialog
        if (getResources().getBoolean(R.bool.isTablet)) {
            String nom = this.selectedFactura.getNomcli();
            String fecha = FechaFormatter.format(this.selectedFactura.getFecemi().getTime());
            String tarifa = FacturaLocal.TipoTarifa.fromInt(this.selectedFactura.getIdtarif()).toString();
            String importe = String.valueOf(this.selectedFactura.getImptot());
            // A null or empty client name shows R.string.empty instead.
            if (!TextUtils.isEmpty(nom)) {
                this.nombreClienteText.setText(nom);
            } else {
                this.nombreClienteText.setText(getString(R.string.empty));
            }
            this.fechaText.setText(fecha);
            this.tarifaText.setText(tarifa);
            this.importeText.setText(importe);
            // Rectify is enabled only when the invoice is still editable within the remote
            // edit-window days, has no rectpor yet and its serie is not "2"; any one failing
            // disables it.
            if ((this.selectedFactura.esEditable(this.sesionRepository.getEditWindowDays())) && (this.selectedFactura.getRectpor() == null) && (!this.selectedFactura.getSerie().equals("2"))) {
                this.rectificarButton.setEnabled(true);
            } else {
                this.rectificarButton.setEnabled(false);
            }
        } else {
            String[] opciones;
            // Picks one of four option arrays: editable and not yet rectified, or not, crossed
            // with service or invoice. For example, a service outside the edit window gets
            // opciones_servicio_no_editable.
            if (this.selectedFactura.esEditable(this.sesionRepository.getEditWindowDays()) && (this.selectedFactura.getRectpor() == null)) {
                if (this.selectedFactura.esUnServicio()) {
                    opciones = getResources().getStringArray(R.array.opciones_servicio_editable);
                } else {
                    opciones = getResources().getStringArray(R.array.opciones_factura_editable);
                }
            } else if (this.selectedFactura.esUnServicio()) {
                opciones = getResources().getStringArray(R.array.opciones_servicio_no_editable);
            } else {
                opciones = getResources().getStringArray(R.array.opciones_factura_no_editable);
            }
            this.operacionDialog = ListDialogFragment.newInstance(getString(R.string.seleccione_operacion), this.owner, opciones);

            this.switchListener.attachFragment(this.operacionDialog, Screen.DIALOG);
        }
    }

    @Override
    public final void onItemSelected(int position) {
        // Index 0 views, 1 prints and 2 rectifies; any other index does nothing, so the order of
        // entries in the option arrays decides which action each row triggers.
        switch (position) {
            case 0:
                verFactura();
                break;
            case 1:
                imprimirFactura2();
                break;
            case 2:
                rectificarFactura2();
        }

    }

    private void rectificarFactura2() {
        if (this.selectedFactura != null) {
            // The rectifying invoice built from the selection, not the selection itself, becomes
            // the repository's current factura before the rectify screen is attached.
            FacturaLocal rect = this.facturaRepository.crearRectificativa(this.selectedFactura);
            this.facturaRepository.setFactura(rect);
            this.switchListener.attachActivity(Screen.RECTIFICAR_FACTURA);
        }
    }

    private void verFactura() {
        if (this.selectedFactura != null) {
            // Set before switching, so the current factura is already in place when the view
            // screen is attached.
            this.facturaRepository.setFactura(this.selectedFactura);
            this.switchListener.attachActivity(Screen.VER_FACTURA);
        }
    }

    private void imprimirFactura2() {
        if (this.selectedFactura != null) {
            // The print dialog gets both the driver record and the selected invoice, and is shown
            // on the activity's fragment manager under the tag "dialog".
            TaxistaLocal tax = this.taxistaRepository.getTaxista();
            PrintDialogFragmentImpl.builder().setTaxista(tax).setFactura(this.selectedFactura).build().show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    final void updateHora() {
        // Shows the formatted sync marker held by horaRepository.
        this.horaText.setText(FechaFormatter.format(this.horaRepository.getSyncMarker()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed registration is only logged, so resuming continues and the time is still
        // updated below.
        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.facturasUpdatedReceiver, new IntentFilter(ACTION_FACTURAS_ACTUALIZADAS));
        } catch (Exception e) {
            Log.e("FacturasSesionFragment", "onResume() - Error al iniciar facturasUpdatedReceiver", e);
        }
        updateHora();
    }

    @Override
    public void onPause() {
        try {
            // Unregistered before super.onPause; a failure here is logged rather than rethrown.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.facturasUpdatedReceiver);
        } catch (Exception e) {
            Log.e("FacturasSesionFragment", "onPause() - Error al detener facturasUpdatedReceiver", e);
        }
        super.onPause();
    }
}
