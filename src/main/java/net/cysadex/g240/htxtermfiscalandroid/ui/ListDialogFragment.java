/*
 * Fragment that shows a title and a list of strings and reports the chosen row's index to a
 * ListItemListener. newInstance builds the concrete subclass through ListDialogFragmentBuilder and
 * copies title and items into both fields and the arguments bundle, so onAttach can restore them
 * after recreation. onAttach picks the listener: the target fragment if there is one, else the
 * hosting activity. setup runs after the subclass binds the views; it fills the list, and any
 * click closes the dialog by popping the back stack.
 */
package net.cysadex.g240.htxtermfiscalandroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.cysadex.g240.htxtermfiscalandroid.adapter.OptionsAdapter;

public class ListDialogFragment extends Fragment
{
    ///region Data members
    private static final String ARG_TITLE = "list_dialog_title";

    private static final String ARG_ITEMS = "list_dialog_items";

    private String title;

    /**
     * Row labels; the last entry acts as a close row and is never reported.
     */
    String[] items;

    /**
     * Receiver of selected positions, chosen in onAttach.
     */
    ListItemListener listener;

    private Fragment targetFragment;
    ///endregion

    ///region UI:
			TextView titleView;

			ListView listView;
    ///endregion

    public static ListDialogFragment newInstance(String title, Fragment targetFragment, String[] items)
    {
        // The builder returns an OptionsDialogFragment, the subclass that inflates the layout and
        // binds titleView and listView.
        ListDialogFragment frag = new ListDialogFragmentBuilder().build();
        frag.title = title;
        frag.targetFragment = targetFragment;
        frag.items = items;
        Bundle args = frag.getArguments();
        if (args == null)
        {
            args = new Bundle();
        }
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items);
        frag.setArguments(args);
        // Request code 0; the saved target lets getTargetFragment find it after recreation, when
        // the field is null.
        frag.setTargetFragment(targetFragment, 0);
        return frag;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Bundle values replace the fields whenever items were stored, which holds for every
        // instance made by newInstance.
        if (args != null && args.containsKey(ARG_ITEMS))
        {
            title = args.getString(ARG_TITLE);
            items = args.getStringArray(ARG_ITEMS);
        }
        if (targetFragment == null)
        {
            targetFragment = getTargetFragment();
        }
        try
        {
            if (targetFragment != null)
            {
                // A listener that does not implement ListItemListener raises ClassCastException
                // here, rethrown with a message naming the activity.
                listener = (ListItemListener) targetFragment;
            }
            else
            {
                listener = (ListItemListener) activity;
            }
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnTFDialogFragmentClickListener");
        }
    }

    ///region UI methods:
    final void setup()
    {
        // A null or empty title closes the dialog at once, yet the list is still filled below.
        if (TextUtils.isEmpty(title))
        {
            dismissDialog();
        }
        else
        {
            titleView.setText(title);
        }

        OptionsAdapter adapter = new OptionsAdapter(getActivity(),items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id)
            {
                // popBackStack is asynchronous, so the fragment is still attached when the
                // listener is called.
                dismissDialog();

                // the last item only closes the dialog
                if (position != (items.length - 1))
                {
                    // For items {A, B, Cancel}, A reports 0 and B reports 1.
                    listener.onItemSelected(position);
                }
            }
        });

    }
    ///endregion

    ///region Helper methods:
    final void dismissDialog()
    {
        // Pops whatever the top back-stack entry of the activity is, so this closes the dialog
        // only when adding it was the last back-stack transaction.
        getActivity().getSupportFragmentManager().popBackStack();
    }
    ///endregion
}
