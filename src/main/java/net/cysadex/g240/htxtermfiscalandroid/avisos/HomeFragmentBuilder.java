/*
 * Builds a HomeFragment typed as BaseHomeFragment, carrying the builder's collected args as its
 * arguments.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

public final class HomeFragmentBuilder extends FragmentBuilder<HomeFragmentBuilder, BaseHomeFragment> {

    public final BaseHomeFragment build() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
