/*
 * Receives the user's choice from ResetConfirmFragment: confirm or cancel.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

public interface ResetConfirmListener
{
    void onConfirm();

    void onCancel();
}
