/*
 * Builder whose build returns a ResetConfirmDialog, the view-binding subclass, carrying the
 * builder's argument bundle.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import org.androidannotations.api.builder.FragmentBuilder;

public final class ResetConfirmFragmentBuilder extends FragmentBuilder<ResetConfirmFragmentBuilder, ResetConfirmFragment>
{
	public ResetConfirmFragmentBuilder()
	{
	}
	
	public final ResetConfirmFragment build()
	{
        ResetConfirmDialog fragment = new ResetConfirmDialog();

        fragment.setArguments(args);

        return fragment;
    }
}
