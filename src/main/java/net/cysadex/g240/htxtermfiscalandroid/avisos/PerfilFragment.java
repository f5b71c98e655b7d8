/*
 * Binds the profile screen to its layout through the AndroidAnnotations view-change pattern.
 * onCreate installs this fragment's own notifier, registers the fragment as a listener and injects
 * the account, driver-store and preference managers before the superclass runs. onCreateView keeps
 * the root view so that findViewById can search it. onViewCreated then fires the notifier, which
 * calls onViewChanged to look up each widget, attach the click handlers and finally call
 * setupForm. The root view is cleared in onDestroyView, so lookups made outside the created-view
 * window return null.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PerfilFragment extends ProfileFragment implements HasViews, OnViewChangedListener {
	
	/**
	 * Root of the inflated layout and the only view that findViewById searches.
	 */
	private View rootView;
	
	/**
	 * Notifier owned by this fragment: the listener registered during onCreate attaches to it, and
	 * onViewCreated fires it.
	 */
	private final OnViewChangedNotifier eventbus = new OnViewChangedNotifier();

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so the registration below lands on it. The previous
		// notifier is restored after super.onCreate, so other components keep theirs.
		final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.eventbus);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// The managers are assigned before super.onCreate so that superclass code run from it can
		// already use them.
		accountService = AccountSyncManager.getInstance(getActivity());
		taxistaStore = TaxistaDatabaseManager.getInstance(getActivity());
		preferences = AppLocalPrefsManager.getInstance(getActivity());

		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);

	}

	@Override
	public final View findViewById(int id) {
		return this.rootView == null ? null : this.rootView.findViewById(id);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the superclass view if it supplies one. Otherwise it inflates mi_perfil_fragment
		// without attaching it, because the framework adds the returned view to the container.
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.mi_perfil_fragment, container, false);
		}
		return this.rootView;
	}

	@Override
	public final void onDestroyView() {
		// Cleared before the superclass call so that lookups after the view is destroyed return
		// null rather than stale widgets.
		this.rootView = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Triggers onViewChanged with this fragment as the view finder, so ids are resolved
		// against rootView.
		this.eventbus.notifyViewChanged((HasViews) this);
	}



	public static PerfilFragmentBuilder createBuilder() {
		return new PerfilFragmentBuilder();
	}

	@Override
	public final void onViewChanged(final HasViews viewFinder) {

		// Any lookup returns null if the layout lacks that id. The fields are assigned as found,
		// and the listener hookups below check for null before attaching.
		phoneEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilTelefono));
		passwordPanel = viewFinder.findViewById(R.id.miPerfilPagosLayout);
		licenseEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilLicencia));
		pinpadEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilIdPinpad));
		passwordTab = ((TextView) viewFinder.findViewById(R.id.miPerfilPagos));

		dataPanel = viewFinder.findViewById(R.id.miPerfilDatosLayout);
		languageSpinner = ((Spinner) viewFinder.findViewById(R.id.miPerfilIdioma));
		usernameEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilUsuarioPinpad));
		merchantEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilIdComercio));
		niftaxView = ((TextView) viewFinder.findViewById(R.id.miPerfilNif));
		associationEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilAsociacion));
		passwordEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilContrasenaPinpad));
		dataTab = ((TextView) viewFinder.findViewById(R.id.miPerfilDatos));
		fullNameView = ((TextView) viewFinder.findViewById(R.id.miPerfilNombreCompleto));
		municipalityEdit = ((EditText) viewFinder.findViewById(R.id.miPerfilMunicipio));
		tariffSpinner = ((Spinner) viewFinder.findViewById(R.id.miPerfilTarifa));
		
		final View botonGuardar = viewFinder.findViewById(R.id.miPerfilGuardarButton);
		if (botonGuardar != null) {
			botonGuardar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					validateForm();
				}
			});
		}
		
		if (dataTab != null) {
			dataTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					showDataTab();
				}
			});
		}
		
		if (passwordTab != null) {
			passwordTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					showPasswordTab();
				}
			});
		}
		
		// The back button's handler calls changeLanguage.
		final View volverButton = viewFinder.findViewById(R.id.miPerfilBackButton);
		if (volverButton != null) {
	      volverButton.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(final View view) {
	            changeLanguage();
	          }
	      });
	 	}
		
		// Runs last so that setupForm sees every field already bound.
		setupForm();

	}
}
