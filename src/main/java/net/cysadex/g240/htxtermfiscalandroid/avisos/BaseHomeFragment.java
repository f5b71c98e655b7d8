/*
 * Home menu screen logic. Its navigation actions pass a Screen to switchListener, inherited from
 * BaseFragment, while logOut and sincronizar hand the activity to the SyncAccountManager held in
 * horaRepository. setupViews fills the header views from taxistaRepository, FechaFormatter, the
 * package manager and avisosRepository. The repository and view fields are package-private and
 * start null, so horaRepository, taxistaRepository and avisosRepository must be assigned before
 * the methods that use them run.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.activities.Screen;
import net.cysadex.g240.htxtermfiscalandroid.config.ActualizacionesNotifier;
import net.cysadex.g240.htxtermfiscalandroid.config.AvisosManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.Notifier;
import net.cysadex.g240.htxtermfiscalandroid.config.RemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SyncAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.utils.ErrorReporter;
import net.cysadex.g240.htxtermfiscalandroid.utils.FechaFormatter;

/**
 * Home menu logic. HomeFragment fills the repositories and binds the views, then calls setupViews.
 */
public class BaseHomeFragment extends BaseFragment {

	TaxistaManager taxistaRepository;

	ActualizacionesNotifier actualizacionesNotifier;

	SyncAccountManager horaRepository;

	AvisosManager avisosRepository;

	RemoteConfigManager sesionRepository;

	Notifier notifier;

	LocalPrefsManager operadorRepository;

	LinearLayout gestionarTicketsLayout;
	LinearLayout miPerfilLayout;
	LinearLayout emitirTicketLayout;

	TextView usuarioText;
	TextView fechaText;
	TextView versionText;

	ImageView notificacionIcon;

	/**
	 * Each navigation action only passes its Screen constant to switchListener.attachActivity, and
	 * the screen change itself happens there.
	 */
	final void verMiPerfil() {
		switchListener.attachActivity(Screen.MI_PERFIL);
	}

	final void gestionarTickets() {
		switchListener.attachActivity(Screen.FACTURAS_SESION);
	}

	final void emitirTicket() {
		switchListener.attachActivity(Screen.EMITIR_FACTURA);
	}

	final void verAvisos() {
		switchListener.attachActivity(Screen.AVISOS);
	}

	final void logOut() {
		horaRepository.syncAndSignOut(getActivity());
	}

	/**
	 * Unlike logOut, sync also receives the fragment manager and switchListener.
	 */
	final void sincronizar() {
		horaRepository.syncAll(getActivity(), getFragmentManager(), switchListener);
	}

	/**
	 * Driver name, today's date, app version, and the notice icon only while unread notices exist.
	 */
	final void setupViews() {
		final TaxistaLocal taxista = taxistaRepository.getTaxista();
		// Each view may be null and is then skipped. A null taxista leaves the name unset.
		if (usuarioText != null && taxista != null) {
			usuarioText.setText(taxista.getNombreCompleto());
		}
		if (fechaText != null) {
			fechaText.setText(FechaFormatter.formatNow());
		}
		if (versionText != null) {
			// Catching Exception covers the NameNotFoundException of getPackageInfo and a null
			// getActivity(). Either one is logged and reported, and the version text stays as it
			// was.
			try {
				versionText.setText(getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0).versionName);
			} catch (Exception e) {
				Log.e("HomeFragment", "setupViews() - versionName", e);
				ErrorReporter.report(e);
			}
		}
		if (notificacionIcon != null) {
			final List<AvisoLocal> noLeidos = avisosRepository.getAvisosNoLeidos();
			// A null or empty list hides the icon with INVISIBLE, which, unlike GONE, keeps its
			// layout space.
			notificacionIcon.setVisibility(noLeidos != null && !noLeidos.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
