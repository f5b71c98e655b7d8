package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

public final class LoginFragmentBuilder extends FragmentBuilder<LoginFragmentBuilder, LoginFragment> {

  /**
   * Builds the LoginFragment2 subclass so that injection and view binding happen.
   */
  public LoginFragment build() {
    LoginFragment2 fragment = new LoginFragment2();
    fragment.setArguments(args);
    return fragment;
  }
}
