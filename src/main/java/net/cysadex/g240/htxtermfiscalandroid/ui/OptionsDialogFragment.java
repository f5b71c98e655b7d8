package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Inflates options_dialog_fragment and binds the title and list views for ListDialogFragment.
 */
public final class OptionsDialogFragment
extends ListDialogFragment
implements org.a.a.c.a, org.a.a.c.b
{

  private final org.a.a.c.c helper = new org.a.a.c.c();

  public OptionsDialogFragment()
  {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // registers this fragment for view notifications while it is created
    org.a.a.c.c previousNotifier = org.a.a.c.c.a(helper);
    org.a.a.c.c.a((org.a.a.c.b) this);
    super.onCreate(savedInstanceState);
    // Passes back the value the first call returned, limiting the swap to super.onCreate.
    org.a.a.c.c.a(previousNotifier);
  }

  @Override
  public final View findViewById(int id)
  {
    // Returns null before onCreateView and after onDestroyView.
    return rootView != null ? rootView.findViewById(id) : null;
  }

  private View rootView;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Fragment's default onCreateView returns null, so this layout is normally inflated.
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
    helper.a((org.a.a.c.a) this);
  }

  // binds the views once the layout is available
  @Override
  public final void a(org.a.a.c.a hasViews)
  {
    listView = (ListView)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.optionsDialogListView);
    titleView = (TextView)hasViews.findViewById(net.cysadex.g240.htxtermfiscalandroid.R.id.optionsDialogMsg);
    // setup uses both views without null checks, so the layout must contain both ids.
    setup();
  }
}
