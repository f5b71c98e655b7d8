/*
 * Builder that creates an AvisosFragment and gives it the arguments collected by the
 * FragmentBuilder base class.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

public final class AvisosFragmentBuilder extends FragmentBuilder<AvisosFragmentBuilder, BaseListFragment> {

	@Override
	public final BaseListFragment build() {
		AvisosFragment frag = new AvisosFragment();
		frag.setArguments(args);
		return frag;
	}

}
