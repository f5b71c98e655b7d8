/*
 * Builder whose build returns an OptionsDialogFragment, the view-binding subclass, carrying the
 * builder's argument bundle.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import org.androidannotations.api.builder.FragmentBuilder;

public final class ListDialogFragmentBuilder extends FragmentBuilder<ListDialogFragmentBuilder, ListDialogFragment>
{
	public ListDialogFragmentBuilder()
	{
	}
	
	public final ListDialogFragment build()
	{
        OptionsDialogFragment fragment = new OptionsDialogFragment();

        fragment.setArguments(args);

        return fragment;
    }
}
