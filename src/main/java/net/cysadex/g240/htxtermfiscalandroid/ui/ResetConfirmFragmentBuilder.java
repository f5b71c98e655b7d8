package net.cysadex.g240.htxtermfiscalandroid.ui;

public final class ResetConfirmFragmentBuilder extends org.a.a.a.c<ResetConfirmFragmentBuilder, ResetConfirmFragment>
{
	public ResetConfirmFragmentBuilder()
	{
	}
	
	/**
	 * Always creates a ResetConfirmDialog, so the returned fragment has its views bound.
	 */
	public final ResetConfirmFragment a()
	{
        ResetConfirmDialog fragment = new ResetConfirmDialog();

        fragment.setArguments(a);

        return fragment;
    }
}
