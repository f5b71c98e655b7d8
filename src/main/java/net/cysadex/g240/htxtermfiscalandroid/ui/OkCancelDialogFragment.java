/*
 * Concrete MessageDialogFragment that inflates the dialog layout and binds its message view and
 * two buttons through the AndroidAnnotations view notifier. During onCreate its own notifier is
 * made current so this fragment registers with it. onViewCreated then fires that notifier, which
 * calls onViewChanged to look up the views by id, attach the click handlers and run updateViews.
 * findViewById works only between onCreateView and onDestroyView, while rootView is set.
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

public final class OkCancelDialogFragment
extends MessageDialogFragment
implements HasViews, OnViewChangedListener
{
  /**
   * Private notifier holding this fragment as its listener; fired each time a view is created.
   */
  private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

  public OkCancelDialogFragment()
  {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // registers this fragment for view notifications while it is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    // Restores the previous notifier so that registrations made elsewhere do not reach this one.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public final View findViewById(int id)
  {
    // Returns null before the view exists or after it is destroyed.
    return rootView != null ? rootView.findViewById(id) : null;
  }

  private View rootView;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The base Fragment's onCreateView returns null, so the layout below is normally inflated.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if(rootView == null)
        rootView = inflater.inflate(net.cysadex.g240.htxtermfiscalandroid.R.layout.dialog_fragment, container, false);
    return rootView;
  }

  @Override
  public final void onDestroyView()
  {
    // Dropped so that lookups after destruction return null instead of stale views.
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
    okButton = (Button)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.dialogOkButton);
    cancelButton = (Button)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.dialogCancelButton);
    messageView = (TextView)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.dialogMsg);
    // Each handler is attached only if its button exists in the layout.
    if(cancelButton != null)
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onCancel();
            }

        }
);
    if(okButton != null)
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onOk();
            }

        }
);
    // Runs after binding because updateViews writes into messageView and the buttons.
    updateViews();
  }
}
