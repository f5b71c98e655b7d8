package net.cysadex.g240.htxtermfiscalandroid.ui;

public final class ListDialogFragmentBuilder extends org.a.a.a.c<ListDialogFragmentBuilder, ListDialogFragment>
{
	public ListDialogFragmentBuilder()
	{
	}
	
	/**
	 * Always creates an OptionsDialogFragment so the list views get bound.
	 */
	public final ListDialogFragment a()
	{
        OptionsDialogFragment fragment = new OptionsDialogFragment();

        fragment.setArguments(a);

        return fragment;
    }
}
