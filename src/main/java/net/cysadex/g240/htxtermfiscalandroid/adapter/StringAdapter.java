/*
 * Supplies the rows of a filterable string dropdown. getView shows each string as it is, and the
 * Filter matches the typed text against a copy of the initial list, then replaces the contents of
 * the shown list with the matches. A picked entry is turned back into text as the string itself.
 */
package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Esta clase adaptadora se encarga de {@link #getView(int, View, ViewGroup) dar forma} a las entradas de un
 *  desplegable de cadenas que se puede filtrar.
 *
 */
public final class StringAdapter extends ArrayAdapter<String> implements Filterable {

    private Activity activity;
    /**
     * Shown list; it is the same list given to the superclass, cleared and refilled in place by
     * publishResults.
     */
    List<String> items = new ArrayList<String>();
    /**
     * Copy taken at construction; each filtering pass searches all of it, so a wider query can
     * restore entries that an earlier one hid.
     */
    List<String> filteredItems;

    public StringAdapter(Activity activity, List<String> items) {

        super(activity, android.R.layout.simple_dropdown_item_1line, items);

        this.activity = activity;
        this.items = items;
        this.filteredItems = new ArrayList<String>(items);

    }

    @Override
    public View getView(int posicion, View viejaVista, ViewGroup padre) {

        View vista = viejaVista;
        StringHolder stringHolder;

        if (vista == null) {

            LayoutInflater inflator = activity.getLayoutInflater();
            vista = inflator.inflate(android.R.layout.simple_dropdown_item_1line, padre, false);

            stringHolder = new StringHolder();
            stringHolder.texto = (TextView) vista.findViewById(android.R.id.text1);

            vista.setTag(stringHolder);

        } else {

            stringHolder = (StringHolder) vista.getTag();

        }

        String cadena = items.get(posicion);

        stringHolder.texto.setText(cadena);

        return vista;

    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();

                // A null query yields count 0, so publishResults leaves the shown list unchanged
                // and only invalidates.
                if (charSequence != null) {
                    List<String> filteredList = new ArrayList<String>();

                    for (String cadena : filteredItems) {

                        String tag = cadena;

                        // Case-insensitive substring match in the default locale; for example the
                        // query MAD matches Madrid.
                        if (tag.toLowerCase(Locale.getDefault())
                                .contains(
                                        String.valueOf(charSequence).toLowerCase(Locale.getDefault()))) {
                            filteredList.add(cadena);
                        }
                    }

                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();

                }

                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence sq, FilterResults filterResults) {

                // Only a non-empty result replaces the shown list; when nothing matches, the
                // previous entries stay and the view is only invalidated.
                if ((filterResults != null) && (filterResults.count > 0)) {

                    items.clear();
                    items.addAll((List<String>) filterResults.values);

                    StringAdapter.this.notifyDataSetChanged();

                } else

                    StringAdapter.this.notifyDataSetInvalidated();

            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {

                // The string itself is the text given back for a chosen entry.
                String nombreRepresentativo = (String) resultValue;

                return nombreRepresentativo;

            }

        };

    }

}
