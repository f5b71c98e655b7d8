/*
 * Receives the zero-based index of the list row the user picked.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

public interface ListItemListener
{
    void onItemSelected(int position);
}
