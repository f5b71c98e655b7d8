/*
 * Fragment asking the user to confirm a reset, reporting the choice to a ResetConfirmListener;
 * both buttons notify it and then remove the fragment. newInstance stores the message in the
 * arguments bundle and sets the target fragment, and onAttach restores both when the fields are
 * empty, as after recreation. The listener is the target fragment if one exists, else the
 * activity. Button labels apply only if they are set before updateViews runs.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ResetConfirmFragment extends Fragment
{
    ///region Data members
    private static final String ARG_MESSAGE = "message";

    private String message;

    private String confirmText;

    private String cancelText;

    /**
     * Null if the cast in onAttach fails, since that failure is only logged.
     */
    private ResetConfirmListener listener;

    private boolean hideCancel = false;

    private Fragment targetFragment;
    ///endregion

    ///region UI:
			TextView messageView;

			Button cancelButton;

			Button confirmButton;
    ///endregion

    public static ResetConfirmFragment newInstance(String message, Fragment targetFragment)
    {
        // The builder returns a ResetConfirmDialog, which inflates the layout and binds the views.
        ResetConfirmFragment tfDialogFragment = new ResetConfirmFragmentBuilder().build();

        tfDialogFragment.message = message;
        tfDialogFragment.targetFragment = targetFragment;
        // Reuses the builder's bundle when it has one.
        Bundle args = tfDialogFragment.getArguments() != null ? tfDialogFragment.getArguments() : new Bundle();
        args.putString(ARG_MESSAGE, message);
        tfDialogFragment.setArguments(args);
        // Request code 0; saving the target lets getTargetFragment find it after recreation.
        tfDialogFragment.setTargetFragment(targetFragment, 0);

        return tfDialogFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Log.d("TFResetConfirmFragment", "onAttach() ");

        // The field wins when it is set; the bundle is read only when the field is null.
        if (message == null && getArguments() != null)
        {
            message = getArguments().getString(ARG_MESSAGE);
        }
        if (targetFragment == null)
        {
            targetFragment = getTargetFragment();
        }

        try
        {
            if (targetFragment != null)
            {
                listener = (ResetConfirmListener) targetFragment;
            }
            else
            {
                listener = (ResetConfirmListener) activity;
            }
        }
        catch (ClassCastException e)
        {
            Log.w("TFResetConfirmFragment", "onAttach() - ERROR", e);
        }
    }

    final void onConfirm()
    {
        // The listener is notified before removal, for both confirm and cancel.
        listener.onConfirm();
        dismissDialog();
    }

    final void onCancel()
    {
        listener.onCancel();
        dismissDialog();
    }

    final void updateViews()
    {
        // A null or empty message removes the fragment, but the later steps still run.
        if (TextUtils.isEmpty(message))
        {
            dismissDialog();
        }
        else
        {
            messageView.setText(message);
        }

        if (hideCancel == true)
        {
            cancelButton.setVisibility(View.GONE);
        }

        // The layout's labels stay unless a non-empty text was set.
        if (TextUtils.isEmpty(confirmText) == false)
        {
            confirmButton.setText(confirmText);
        }

        if (TextUtils.isEmpty(cancelText) == false)
        {
            cancelButton.setText(cancelText);
        }
    }

    public final void setConfirmText(String confirmText)
    {
        this.confirmText = confirmText;
    }

    public final void setCancelText(String cancelText)
    {
        this.cancelText = cancelText;
    }

    ///region Private methods:
    private void dismissDialog()
    {
        // Removes this fragment by a transaction; commit carries it out later on the main thread.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
    ///endregion
}
