/*
 * Screen listing the stored avisos: once its view exists it binds the list view and back button,
 * cancels all notifications, shows every aviso from the repository and then marks each one as
 * read. View lookup runs through the AndroidAnnotations notifier, whose callback onViewChanged
 * fires after the view is created; newInstance returns a builder that creates the fragment.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.adapter.AvisoAdapter;
import net.cysadex.g240.htxtermfiscalandroid.config.AvisosDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedNotifier;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AvisosFragment extends BaseListFragment implements HasViews, OnViewChangedListener {

	private View rootView;
	
	private final OnViewChangedNotifier eventBus = new OnViewChangedNotifier();	
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so the listener registration below lands on eventBus;
		// the previous notifier is restored after super.onCreate.
		OnViewChangedNotifier previousEventBus = OnViewChangedNotifier.replaceNotifier(eventBus);
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
		// Repository and notifier are set here, before any view exists, so both are ready when
		// onViewChanged uses them.
		this.avisoRepository = AvisosDatabaseManager.getInstance(getActivity());
		this.session = SharedNotifier.getInstance(getActivity());
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousEventBus);
	}

	@Override
	public final View findViewById(int id) {
		// Null before onCreateView and after onDestroyView, which clears rootView.
		if (rootView==null) {
			return null;
		}
		return rootView.findViewById(id);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView==null) {
			rootView = inflater.inflate(R.layout.avisos_fragment, container, false);
		}
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged with this fragment as holder, so lookups go through findViewById
		// above.
		eventBus.notifyViewChanged(this);
	}

	/**
	 * A convenient builder for creating the {@link AvisosFragment} fragment.
	 * 
	 * @return A builder for configuring and creating a {@link AvisosFragment} fragment.
	 */
	public static AvisosFragmentBuilder newInstance() {
		return new AvisosFragmentBuilder();
	}

	@Override
	public final void onViewChanged(HasViews holder) {
		this.listView = (ListView) holder.findViewById(R.id.listaAvisos);
		View view;
		if ((view = holder.findViewById(R.id.avisosBackButton))!= null) {
			view.setOnClickListener(new View.OnClickListener() {			
				@Override
				public final void onClick(View view) {
					AvisosFragment.this.closeFragment();
				}
			});
		}
		this.session.cancelAllNotifications();
		
		// A null result leaves the list without an adapter and marks nothing as read.
		final List<AvisoLocal> avisos = avisoRepository.getAllAvisos();
		if (avisos != null) {
			listView.setAdapter(new AvisoAdapter(getActivity(), avisos));
			
			//Cambio la cola de avisos de no leidos a leidos
			for(final AvisoLocal aviso : avisos) {
				avisoRepository.markAsRead(aviso);
			}
			
		}
		
	}
}
