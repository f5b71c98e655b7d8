/*
 * Concrete ResetConfirmFragment that inflates the second dialog layout and binds a message view
 * plus confirm and cancel buttons through the AndroidAnnotations view notifier. onCreate briefly
 * makes its own notifier current to register this fragment, and onViewCreated fires it.
 * onViewChanged then looks up the views, wires confirm to onConfirm and cancel to onCancel, and
 * runs updateViews. The confirm button is looked up under the same id as the OK button of the
 * other dialog.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResetConfirmDialog
extends ResetConfirmFragment
implements HasViews, OnViewChangedListener
{
  /**
   * Notifier that calls onViewChanged once the view exists.
   */
  private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

  public ResetConfirmDialog()
  {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // registers this fragment for view notifications while it is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    // Puts the earlier notifier back so that later registrations go elsewhere.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public final View findViewById(int id)
  {
    // Null whenever no view exists.
    return rootView != null ? rootView.findViewById(id) : null;
  }

  private View rootView;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base Fragment returns null here, so dialog_fragment2 is inflated.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if(rootView == null)
        rootView = inflater.inflate(net.cysadex.g240.htxtermfiscalandroid.R.layout.dialog_fragment2, container, false);
    return rootView;
  }

  @Override
  public final void onDestroyView()
  {
    // Cleared so that no destroyed view is kept or searched.
    rootView = null;
    super.onDestroyView();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    helper.notifyViewChanged(this);
  }

  // binds the views and click handlers once the layout is available
  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    confirmButton = (Button)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.dialogOkButton);
    messageView = (TextView)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.dialogMsg);
    cancelButton = (Button)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.dialogCancelButton);
    // Handlers are attached only to buttons found in the layout.
    if(confirmButton != null)
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onConfirm();
            }

        }
);
    if(cancelButton != null)
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onCancel();
            }

        }
);
    // Called last so that updateViews sees the bound views.
    updateViews();
  }
}
