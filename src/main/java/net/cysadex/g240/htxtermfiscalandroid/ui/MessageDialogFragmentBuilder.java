package net.cysadex.g240.htxtermfiscalandroid.ui;

public final class MessageDialogFragmentBuilder extends org.a.a.a.c<MessageDialogFragmentBuilder, MessageDialogFragment>
{
	public MessageDialogFragmentBuilder()
	{
	}
	
	/**
	 * Always creates an OkCancelDialogFragment, so the returned MessageDialogFragment has its
	 * views bound.
	 */
	public final MessageDialogFragment a()
	{
        OkCancelDialogFragment fragment = new OkCancelDialogFragment();

        fragment.setArguments(a);

        return fragment;
    }
}
