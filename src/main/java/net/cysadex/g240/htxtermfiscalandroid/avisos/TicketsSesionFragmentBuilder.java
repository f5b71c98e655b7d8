/*
 * Builds a TicketsSesionFragment typed as FacturasFragment, carrying the builder's collected args
 * as its arguments.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

public final class TicketsSesionFragmentBuilder extends FragmentBuilder<TicketsSesionFragmentBuilder, FacturasFragment> {
    public final FacturasFragment build() {
        TicketsSesionFragment fragment = new TicketsSesionFragment();
        fragment.setArguments(this.args);
        return fragment;
    }
}
