/*
 * Home screen built on BaseHomeFragment. onCreate fills the base class repositories and notifiers
 * from their getInstance calls before super.onCreate; onCreateView keeps the base view or inflates
 * home_fragment. onViewCreated makes viewHelper call onViewChanged, which binds the base class
 * views, attaches click listeners for profile, tickets, issuing, notices, logout and sync, and
 * ends with setupViews. The static OnViewChangedNotifier is swapped for viewHelper only during
 * onCreate, so this fragment is registered with viewHelper alone.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AvisosDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.config.MainThreadActualizacionesNotifier;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedNotifier;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment extends BaseHomeFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    /**
     * Holds this fragment as its listener after onCreate; notifyViewChanged in onViewCreated is
     * what calls onViewChanged.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier that was active; it is kept in c_1 and restored at
        // the end of onCreate, so the registration below reaches viewHelper and nothing else.
        OnViewChangedNotifier c_1 = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.taxistaRepository = TaxistaDatabaseManager.getInstance(getActivity());
        this.actualizacionesNotifier = MainThreadActualizacionesNotifier.getInstance(getActivity());
        this.horaRepository = AccountSyncManager.getInstance(getActivity());
        this.avisosRepository = AvisosDatabaseManager.getInstance(getActivity());
        this.sesionRepository = SharedRemoteConfigManager.getInstance(getActivity());
        this.notifier = SharedNotifier.getInstance(getActivity());
        this.operadorRepository = AppLocalPrefsManager.getInstance(getActivity());
        // Runs after the fields are set, so the base class sees every repository and notifier from
        // its own onCreate.
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(c_1);
    }

    @Override
    public final View findViewById(int i) {
        // Null before onCreateView and after onDestroyView, so the lookups in onViewChanged only
        // find views while the view exists.
        return this.rootView == null ? null : this.rootView.findViewById(i);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // A view from the base class wins; otherwise the layout is inflated without attaching it
        // to the container, which the fragment manager adds.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null)
            rootView = layoutinflater.inflate(R.layout.home_fragment, viewgroup, false);
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared so findViewById returns null once the view is gone.
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Called after super.onViewCreated, so the base class finishes first; onViewChanged then
        // looks up views through this fragment's findViewById.
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    public static HomeFragmentBuilder createBuilder() {
        return new HomeFragmentBuilder();
    }

    @Override
    public final void onViewChanged(HasViews hasViews) {
        // Each field is null when its ID is missing from the layout.
        this.gestionarTicketsLayout = (LinearLayout) hasViews.findViewById(R.id.homeGestionarTickets);
        this.usuarioText = (TextView) hasViews.findViewById(R.id.homeUsuario);
        this.notificacionIcon = (ImageView) hasViews.findViewById(R.id.homeIconoNotificacion);
        this.fechaText = (TextView) hasViews.findViewById(R.id.homeFecha);
        this.miPerfilLayout = (LinearLayout) hasViews.findViewById(R.id.homeMiPerfilButton);
        this.versionText = (TextView) hasViews.findViewById(R.id.homeVersionName);
        this.emitirTicketLayout = (LinearLayout) hasViews.findViewById(R.id.homeEmitirTicket);

        // Each listener is attached only when its view exists, so a layout without a button simply
        // has no handler for it.
        if(this.miPerfilLayout != null) {
            this.miPerfilLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    verMiPerfil();
                }
            });
        }

        if(this.gestionarTicketsLayout != null) {
            this.gestionarTicketsLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    gestionarTickets();
                }
            });
        }

        if(this.emitirTicketLayout != null) {
            this.emitirTicketLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    emitirTicket();
                }
            });
        }

        View avisosButton = hasViews.findViewById(R.id.homeAvisosButton);
        if(avisosButton != null) {
            avisosButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    verAvisos();
                }
            });
        }

        View logOutButton = hasViews.findViewById(R.id.homeLogOutButton);
        if(logOutButton != null) {
            logOutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    logOut();
                }
            });
        }

        View syncButton = hasViews.findViewById(R.id.homeSyncButton);
        if(syncButton != null) {
            syncButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sincronizar();
                }
            });
        }

        // Last, so it runs with every view field already bound.
        this.setupViews();
    }
}
