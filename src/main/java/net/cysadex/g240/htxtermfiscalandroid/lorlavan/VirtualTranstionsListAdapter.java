/*
 * Turns each RedCLSVirtualTransactionData into a row of the shared list_transaction_item layout,
 * showing order, identifier and amount. getView inflates a new row on each call. Its middle column
 * joins the transaction identifier and the operation code where the card list shows an RTS
 * identifier.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualTransactionData;

import java.util.HashMap;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;

public class VirtualTranstionsListAdapter extends
		ArrayAdapter<RedCLSVirtualTransactionData> {
	/**
	 * Holds each item's list index, keyed by the item; equal items keep only the last index.
	 */
	HashMap<RedCLSVirtualTransactionData, Integer> mIdMap = new HashMap<RedCLSVirtualTransactionData, Integer>();

	public VirtualTranstionsListAdapter(Context context, int textViewResourceId,
			List<RedCLSVirtualTransactionData> objects) {
		super(context, textViewResourceId, objects);
		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_transaction_item, parent,
				false);
		TextView order = (TextView) rowView.findViewById(R.id.order);
		TextView rts = (TextView) rowView.findViewById(R.id.rts);
		TextView amount = (TextView) rowView.findViewById(R.id.amount);

		order.setText(getItem(position).getOrder());
		// The two values are joined with + and no separator; if both are Strings, "T1" and "02"
		// show as "T102".
		rts.setText(getItem(position).getTransactionIdentifier() + getItem(position).getOperationCode());
		// getAmount() is a double, so an amount of 7 shows as "7.0".
		amount.setText(Double.toString(getItem(position).getAmount()));

		return rowView;
	}
}
