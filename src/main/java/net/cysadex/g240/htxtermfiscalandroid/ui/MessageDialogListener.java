/*
 * Receives the OK press from MessageDialogFragment; Cancel is not reported.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

public interface MessageDialogListener
{
    void onOk();
}
