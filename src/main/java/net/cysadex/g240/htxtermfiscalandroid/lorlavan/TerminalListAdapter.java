/*
 * Turns each terminal of a login into a row of list_terminal_item. getView builds its own row
 * layout, so the textViewResourceId given to the constructor is passed to ArrayAdapter but never
 * used to draw rows here.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;

/**
 * Row adapter for the terminals of a login. Each row shows the FUC and the terminal id.
 */
public class TerminalListAdapter extends ArrayAdapter<RedCLSTerminalData> {

	public TerminalListAdapter(Context context, int textViewResourceId,
			List<RedCLSTerminalData> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call and convertView is ignored. attachToRoot is false
		// because the list adds the row itself.
		View rowView = inflater.inflate(R.layout.list_terminal_item,
				parent, false);
		TextView fuc = (TextView) rowView.findViewById(R.id.fuc);
		TextView terminal = (TextView) rowView.findViewById(R.id.terminal);

		// getItem is looked up once per text. The list must not change between the two lookups.
		fuc.setText(getItem(position).getFuc());
		terminal.setText(getItem(position).getTerminalId());

		return rowView;
	}

}
