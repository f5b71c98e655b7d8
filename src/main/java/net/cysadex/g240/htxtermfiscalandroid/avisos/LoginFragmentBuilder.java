package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

public final class LoginFragmentBuilder extends FragmentBuilder<LoginFragmentBuilder, LoginFragment> {

  /**
   * Builds the LoginFragment_ subclass so that injection and view binding happen.
   */
  public LoginFragment build() {
    LoginFragment_ fragment = new LoginFragment_();
    fragment.setArguments(args);
    return fragment;
  }
}
