package net.cysadex.g240.htxtermfiscalandroid.avisos;

public final class PerfilFragmentBuilder
    extends org.a.a.a.c<PerfilFragmentBuilder, ProfileFragment> {
  /**
   * Each call makes a new fragment and sets its arguments before returning it.
   */
  public final ProfileFragment a() {
    PerfilFragment fragment = new PerfilFragment();
    fragment.setArguments(a);
    return fragment;
  }
}
