/*
 * Builds a PerfilFragment carrying the builder's accumulated arguments and returns it under its
 * ProfileFragment supertype.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

public final class PerfilFragmentBuilder
    extends FragmentBuilder<PerfilFragmentBuilder, ProfileFragment> {
  public final ProfileFragment build() {
    PerfilFragment fragment = new PerfilFragment();
    fragment.setArguments(args);
    return fragment;
  }
}
