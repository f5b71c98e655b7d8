/*
 * Concrete ListDialogFragment that inflates the options layout, binds its title and list views
 * through the same notifier pattern, and then calls setup to fill the list. The notifier is
 * current only during onCreate, which is when this fragment registers with it, and onViewCreated
 * fires it.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OptionsDialogFragment
extends ListDialogFragment
implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

  public OptionsDialogFragment()
  {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // registers this fragment for view notifications while it is created
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    super.onCreate(savedInstanceState);
    // Restores the notifier that was current before.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public final View findViewById(int id)
  {
    // Null outside the span between onCreateView and onDestroyView.
    return rootView != null ? rootView.findViewById(id) : null;
  }

  private View rootView;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The default Fragment view is null, so the options layout is inflated.
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if(rootView == null)
        rootView = inflater.inflate(net.cysadex.g240.htxtermfiscalandroid.R.layout.options_dialog_fragment, container, false);
    return rootView;
  }

  @Override
  public final void onDestroyView()
  {
    rootView = null;
    super.onDestroyView();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    helper.notifyViewChanged(this);
  }

  // binds the views once the layout is available
  @Override
  public final void onViewChanged(HasViews hasViews)
  {
    listView = (ListView)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.optionsDialogListView);
    titleView = (TextView)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.optionsDialogMsg);
    // setup needs both views bound, so it runs last.
    setup();
  }
}
