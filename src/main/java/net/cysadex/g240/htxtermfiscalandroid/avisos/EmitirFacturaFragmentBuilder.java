/*
 * Gathers invoice-screen flags into the inherited args bundle through chained setters, and hands
 * that bundle to the fragment it builds.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * build() always returns EmitirFacturaFragment_, so the views are bound. The builder's bundle is
 * set as the fragment's arguments.
 */
public final class EmitirFacturaFragmentBuilder extends FragmentBuilder<EmitirFacturaFragmentBuilder, EmitirFacturaFragment>
{
  @Override
  public final EmitirFacturaFragment build()
  {
    EmitirFacturaFragment fragment = new EmitirFacturaFragment_();
    fragment.setArguments(this.args);
    return fragment;
  }

  /**
   * Each setter stores one fixed value under one key and returns this for chaining. A setter that
   * is never called leaves its key absent, so the fragment keeps that field's current value.
   */
  public final EmitirFacturaFragmentBuilder setRectificacion()
  {
    this.args.putBoolean("esRectificacion", true);
    return this;
  }

  public final EmitirFacturaFragmentBuilder setManualInvoice()
  {
    this.args.putBoolean("esFacturaManual", true);
    return this;
  }

  public final EmitirFacturaFragmentBuilder setManualService()
  {
    this.args.putBoolean("esServicioManual", true);
    return this;
  }

  public final EmitirFacturaFragmentBuilder setNotEditable()
  {
    this.args.putBoolean("esEditable", false);
    return this;
  }
}
