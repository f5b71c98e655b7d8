package net.cysadex.g240.htxtermfiscalandroid.avisos;

/**
 * Each call creates a new HomeFragment, returned as BaseHomeFragment.
 */
public final class HomeFragmentBuilder extends org.a.a.a.c<HomeFragmentBuilder, BaseHomeFragment> {

    public final BaseHomeFragment a() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(a);
        return fragment;
    }
}
