/*
 * Callback that ClearableAutoCompleteTextView runs when its clear icon is tapped.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

public interface ClearListener
{
    void onClear();
}
