/*
 * Fills the fragment's fields from its argument bundle and from FacturasManagerSingleton before
 * the base onCreate starts connecting. It also keeps the view reference and the view-change
 * notifier that the androidannotations HasViews contract uses.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public final class PrintDialogFragmentImpl
        extends PrintDialogFragment implements org.androidannotations.api.view.HasViews {
    public final void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed for the length of onCreate, and the previous
        // one is restored afterwards.
        final org.androidannotations.api.view.OnViewChangedNotifier __helper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(helper);
        Bundle args = getArguments();
        // Each key is optional here and an absent key leaves its field untouched; the base
        // onCreate then rejects a missing factura or taxista.
        if (args != null) {
            if (args.containsKey("taxista")) {
                taxista = (TaxistaLocal) args.getSerializable("taxista");
            }
            if (args.containsKey("terminal_data")) {
                terminalData = (RedCLSTerminalData)
                        args.getParcelable("terminal_data");
            }
            if (args.containsKey("factura")) {
                factura = (FacturaLocal) args.getSerializable("factura");
            }
            if (args.containsKey("transaction_data")) {
                transactionData = (RedCLSTransactionData)
                        args.getParcelable("transaction_data");
            }

        }
        // The fields are set before super.onCreate because the base onCreate validates factura and
        // taxista and starts connecting at once.
        template = FacturasManagerSingleton.getInstance(getActivity());
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(__helper);
    }

    public final View findViewById(int id) {
        // view is set only between onCreateView and onDestroyView, so lookups outside that window
        // return null.
        return (view == null) ? null : view.findViewById(id);
    }

    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public final void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.helper.notifyViewChanged(this);
    }

    private View view;
    private final org.androidannotations.api.view.OnViewChangedNotifier helper = ((org.androidannotations.api.view.OnViewChangedNotifier) (new org.androidannotations.api.view.OnViewChangedNotifier()));

    /**
     * Entry point for building the dialog together with its arguments.
     */
    public static PrintDialogFragmentBuilder builder() {
        return new PrintDialogFragmentBuilder();
    }
}
