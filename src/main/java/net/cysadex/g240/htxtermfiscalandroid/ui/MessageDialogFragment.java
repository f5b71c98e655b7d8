/*
 * Fragment that shows a message with OK and Cancel buttons. OK notifies a MessageDialogListener
 * and then removes the fragment; Cancel only removes it. Message and target are held only in
 * fields, set by newInstance. Button labels and hiding of Cancel must be set before the views are
 * bound, since updateViews applies them then.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialogFragment extends Fragment
{
    ///region Data members
    private String message;

    private String okText;

    private String cancelText;

    /**
     * Chosen in onAttach; stays null if neither target nor activity implements
     * MessageDialogListener, because the cast failure is only logged.
     */
    private MessageDialogListener listener;

    private boolean hideCancel = false;

    private Fragment targetFragment;
    ///endregion

    ///region UI:
			TextView messageView;

			Button cancelButton;

			Button okButton;
    ///endregion

    public static MessageDialogFragment newInstance(String message, Fragment targetFragment)
    {
        // The builder returns an OkCancelDialogFragment, which inflates the layout and calls
        // updateViews.
        MessageDialogFragment tfDialogFragment = new MessageDialogFragmentBuilder().build();

        tfDialogFragment.message = message;
        tfDialogFragment.targetFragment = targetFragment;

        return tfDialogFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Log.d("TFDialogFragment", "onAttach() ");

        try
        {
            if (targetFragment != null)
            {
                listener = (MessageDialogListener) targetFragment;
            }
            else
            {
                listener = (MessageDialogListener) activity;
            }
        }
        catch (ClassCastException e)
        {
            Log.w("TFDialogFragment", "onAttach() - ERROR", e);
        }
    }

    final void onOk()
    {
        // The listener runs before removal, while the fragment is still attached.
        listener.onOk();
        dismissDialog();
    }

    final void onCancel()
    {
        dismissDialog();
    }

    final void updateViews()
    {
        // A null or empty message removes the dialog, but the remaining steps still run.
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

        // A custom label replaces the layout's text only when it is non-empty.
        if (TextUtils.isEmpty(okText) == false)
        {
            okButton.setText(okText);
        }

        if (TextUtils.isEmpty(cancelText) == false)
        {
            cancelButton.setText(cancelText);
        }
    }

    public final void setOkText(String okText)
    {
        this.okText = okText;
    }

    public final void setCancelText(String cancelText)
    {
        this.cancelText = cancelText;
    }

    public final void hideCancelButton()
    {
        hideCancel = true;
    }

    ///region Private methods:
    private void dismissDialog()
    {
        // Removes just this fragment by a transaction, not through the back stack; commit carries
        // it out later on the main thread.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
    ///endregion
}
