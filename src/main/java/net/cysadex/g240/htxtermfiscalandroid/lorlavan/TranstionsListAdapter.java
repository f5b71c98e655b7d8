/*
 * Turns each RedCLSTransactionData into a list row showing its order, RTS identifier and amount.
 * getView inflates list_transaction_item anew on every call and reads the item at that position.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.util.HashMap;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;

public class TranstionsListAdapter extends ArrayAdapter<RedCLSTransactionData> {
	/**
	 * Filled in the constructor with each transaction's index in the list; items that are equal
	 * under equals and hashCode share one key, so the later index wins.
	 */
	HashMap<RedCLSTransactionData, Integer> mIdMap = new HashMap<RedCLSTransactionData, Integer>();

	public TranstionsListAdapter(Context context, int textViewResourceId,
			List<RedCLSTransactionData> objects) {
		super(context, textViewResourceId, objects);
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing parent with attachToRoot false lets the row take its layout params from the list
		// without being added to it, since the ListView adds the row itself.
		View rowView = inflater.inflate(R.layout.list_transaction_item,
				parent, false);
		TextView order = (TextView) rowView.findViewById(R.id.order);
		TextView rts = (TextView) rowView.findViewById(R.id.rts);
		TextView amount = (TextView) rowView.findViewById(R.id.amount);

		// These are the same getters the detail screen shows as order, identifierRTS and amount.
		order.setText(getItem(position).getOrder());
		rts.setText(getItem(position).getIdentifierRts());
		amount.setText(getItem(position).getAmount());

		return rowView;
	}

}
