/*
 * Builder whose build returns an OkCancelDialogFragment, the view-binding subclass, carrying the
 * builder's argument bundle.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import org.androidannotations.api.builder.FragmentBuilder;

public final class MessageDialogFragmentBuilder extends FragmentBuilder<MessageDialogFragmentBuilder, MessageDialogFragment>
{
	public MessageDialogFragmentBuilder()
	{
	}
	
	public final MessageDialogFragment build()
	{
        OkCancelDialogFragment fragment = new OkCancelDialogFragment();

        fragment.setArguments(args);

        return fragment;
    }
}
