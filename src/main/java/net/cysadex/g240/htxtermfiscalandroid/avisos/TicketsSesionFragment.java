/*
 * Concrete FacturasFragment for the tickets_sesion_fragment layout. onCreate supplies the four
 * repositories, and onViewChanged binds the detail views and buttons, then calls setupList.
 * refreshFacturas is moved to a BackgroundExecutor task and showFacturas to a main-looper Handler:
 * the background task calls super.refreshFacturas, whose call to showFacturas reaches the override
 * here and is posted back, so the query runs off the UI thread and the adapter list changes on the
 * main thread.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

import org.androidannotations.api.BackgroundExecutor;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketsSesionFragment extends FacturasFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * showFacturas.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle bundle) {
        // Swapped in only for onCreate, so the registration below reaches viewHelper; the previous
        // notifier is restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.taxistaRepository = TaxistaDatabaseManager.getInstance(getActivity());
        this.facturaRepository = FacturasManagerSingleton.getInstance(getActivity());
        this.sesionRepository = SharedRemoteConfigManager.getInstance(getActivity());
        this.horaRepository = AccountSyncManager.getInstance(getActivity());
        // After the repositories are set, so they are in place before setupList can use them.
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView sets rootView and after onDestroyView, so the lookups in
     * onViewChanged only find views while the view exists.
     */
    @Override
    public final View findViewById(int i) {
        // The lookups in onViewChanged depend on this answering from rootView.
        return rootView == null ? null : rootView.findViewById(i);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // A view from the base class wins; otherwise the layout is inflated without attaching it
        // to the container.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null)
            rootView = layoutinflater.inflate(R.layout.tickets_sesion_fragment, viewgroup, false);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared so findViewById returns null after the view is destroyed.
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Triggers onViewChanged once super.onViewCreated has run.
        viewHelper.notifyViewChanged(this);
    }

    public static TicketsSesionFragmentBuilder createBuilder() {
        return new TicketsSesionFragmentBuilder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // A missing ID leaves the field null; FacturasFragment only writes these detail views when
        // R.bool.isTablet is true.
        nombreClienteText = (TextView) hasViews.findViewById(R.id.facturasSesionNombreClient);
        rectificarButton = (Button) hasViews.findViewById(R.id.facturasSesionRectificar);
        tarifaText = (TextView) hasViews.findViewById(R.id.facturasSesionTarifa);
        facturasList = (ListView) hasViews.findViewById(R.id.listaFacturas);
        fechaText = (TextView) hasViews.findViewById(R.id.facturasSesionFecha);
        importeText = (TextView) hasViews.findViewById(R.id.facturasSesionImporte);
        horaText = (TextView) hasViews.findViewById(R.id.ticketsSesionHora);
        View imprimirButton = hasViews.findViewById(R.id.facturasSesionImprimir);
        // Each listener is attached only when its view exists in the layout.
        if(imprimirButton != null) {
            imprimirButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    imprimirFactura();
                }
            });
        }

        View backButton = hasViews.findViewById(R.id.ticketsSesionBackButton);
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    goBack();
                }
            });
        }

        View justificanteManualButton = hasViews.findViewById(R.id.emitirJustificanteManualButton);
        if(justificanteManualButton != null) {
            justificanteManualButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    emitirServicioManual();
                }
            });
        }

        View facturaManualButton = hasViews.findViewById(R.id.emitirFacturaManualButton);
        if(facturaManualButton != null) {
            facturaManualButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    emitirFacturaManual();
                }
            });
        }

        // The same button onItemClick enables or disables for the selected invoice.
        if(rectificarButton != null) {
            rectificarButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    rectificarFactura();
                }
            });
        }

        View verDetalleButton = hasViews.findViewById(R.id.facturasSesionVerDetalle);
        if(verDetalleButton != null) {
            verDetalleButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    verFacturaManual();
                }
            });
        }

        // Last, because setupList needs facturasList bound; it also starts the first background
        // load.
        this.setupList();
    }

    // Updates the list on the main thread
    @Override
    public final void showFacturas(final List<FacturaLocal> list) {
        // Posted because the caller is the background task from refreshFacturas, and the adapter's
        // list must only change on the main thread.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                TicketsSesionFragment.super.showFacturas(list);
            }
        });
    }

    // Loads the facturas in the background
    @Override
    public final void refreshFacturas() {
        // The repository query runs inside this task instead of on the caller's thread.
        BackgroundExecutor.Task runnable = new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    // Its call to showFacturas dispatches to the override above, which hands the
                    // result back to the main thread.
                    TicketsSesionFragment.super.refreshFacturas();
                    return;
                }
                catch(Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler, so a failed
                    // load is not silently dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                            e);
                    return;
                }
            }
        };
        BackgroundExecutor.execute(runnable);
    }
}
