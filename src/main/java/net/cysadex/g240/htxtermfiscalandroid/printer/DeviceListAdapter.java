/*
 * Backs the device ListView with an in-memory list of DeviceItem rows, kept in the order they were
 * added. addDevice appends a row and refreshes the list. findByAddress lets the activity's
 * discovery receiver update an existing row instead of appending a duplicate.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;

public final class DeviceListAdapter extends BaseAdapter {

    private List<DeviceItem> items;
    final DeviceListActivity activity;

    public DeviceListAdapter(DeviceListActivity activity) {
        items = new ArrayList<DeviceItem>();
        this.activity = activity;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The row position doubles as its id.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        // A recycled row view is reused; only when none is given is a new one inflated, with no
        // parent.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            v = inflater.inflate(R.layout.device_node, null);
        }

        DeviceItem item = (DeviceItem)getItem(i);

        ((ImageView)v.findViewById(R.id.icon)).setImageResource(item.getIconRes());
        ((TextView)v.findViewById(R.id.name)).setText(item.getName());
        ((TextView)v.findViewById(R.id.address)).setText(item.getAddress());

        return v;
    }

    public void addDevice(String name, String address, int iconRes) {
        DeviceItem item = new DeviceItem(activity, name, address, iconRes);
        items.add(item);
        // Tells the ListView to redraw so the new row appears.
        notifyDataSetChanged();
    }

    /**
     * Linear search returning the first row whose address equals the argument, or null if none
     * matches; address must be non-null, since equals is called on it.
     */
    public DeviceItem findByAddress(String address) {
        DeviceItem deviceItem = null;

        for(DeviceItem item : items) {
            if(address.equals(item.getAddress())) {
                deviceItem = item;
                break;
            }
        }

        return deviceItem;
    }

}
