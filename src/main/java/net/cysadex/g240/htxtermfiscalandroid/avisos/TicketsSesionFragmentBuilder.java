package net.cysadex.g240.htxtermfiscalandroid.avisos;

/**
 * Each call creates a new TicketsSesionFragment, returned as FacturasFragment.
 */
public final class TicketsSesionFragmentBuilder extends org.a.a.a.c<TicketsSesionFragmentBuilder, FacturasFragment> {
    public final FacturasFragment a() {
        TicketsSesionFragment fragment = new TicketsSesionFragment();
        fragment.setArguments(this.a);
        return fragment;
    }
}
