/*
 * Supplies the rows of a client dropdown and filters them as the user types, matching either the
 * NIF or the name according to the SearchField given at construction. getView shows both values
 * with the chosen field first. The Filter searches a copy of the initial list and then replaces
 * the contents of the shown list with the matches. The text given back for a picked entry is the
 * chosen field alone.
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

import net.cysadex.g240.htxtermfiscalandroid.model.ClienteLocal;

public final class ClienteAdapter extends ArrayAdapter<ClienteLocal> implements Filterable {

    private Activity activity;
    /**
     * Shown list; it is the same list handed to the superclass, and publishResults clears and
     * refills it in place.
     */
    List<ClienteLocal> items = new ArrayList<ClienteLocal>();
    /**
     * Copy of the list as given to the constructor; every filtering pass searches this full set,
     * so widening a query after narrowing it can bring entries back.
     */
    List<ClienteLocal> filteredItems;
    SearchField searchBy;

    public ClienteAdapter(Activity activity, List<ClienteLocal> items, SearchField searchBy) {

        super(activity, android.R.layout.simple_dropdown_item_1line, items);

        this.activity = activity;
        this.items = items;
        this.filteredItems = new ArrayList<ClienteLocal>(items);
        this.searchBy = searchBy;

    }

    @Override
    public View getView(int posicion, View viejaVista, ViewGroup padre) {

        View vista = viejaVista;
        ClienteHolder optionsHolder;

        // A null view means there is no row to reuse, so the layout is inflated once and its
        // TextView is kept in the tag; otherwise the holder is read back from the tag.
        if (vista == null) {

            LayoutInflater inflator = activity.getLayoutInflater();
            vista = inflator.inflate(android.R.layout.simple_dropdown_item_1line, padre, false);

            optionsHolder = new ClienteHolder();
            optionsHolder.texto = (TextView) vista.findViewById(android.R.id.text1);

            vista.setTag(optionsHolder);

        } else {

            optionsHolder = (ClienteHolder) vista.getTag();

        }

        ClienteLocal cliente = items.get(posicion);

        // Null values become empty strings so the row never shows the word null; for example NIF
        // 12345678Z with name Ana gives 12345678Z - Ana under NIF and Ana - 12345678Z under
        // NOMBRE.
        String nif = cliente.getNif() != null ? cliente.getNif() : "";
        String nombre = cliente.getNombre() != null ? cliente.getNombre() : "";

        String texto = "";

        switch (searchBy) {
            case NIF:
                texto = nif + " - " + nombre;
                break;
            case NOMBRE:
                texto = nombre + " - " + nif;
                break;
        }

        optionsHolder.texto.setText(texto);

        return vista;

    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();

                // A null query leaves the results with count 0, so publishResults only invalidates
                // and the shown list keeps its contents.
                if (charSequence != null) {
                    List<ClienteLocal> filteredList = new ArrayList<ClienteLocal>();

                    for (ClienteLocal cliente : filteredItems) {

                        String tag = "";

                        switch (searchBy) {
                            case NIF:
                                tag = cliente.getNif();
                                break;
                            case NOMBRE:
                                tag = cliente.getNombre();
                                break;
                        }
                        // Case-insensitive substring match in the default locale, skipping clients
                        // whose chosen field is null; for example the query ana matches the name
                        // Mariana.
                        if (tag != null && tag.toLowerCase(Locale.getDefault())
                                .contains(
                                        String.valueOf(charSequence).toLowerCase(Locale.getDefault()))) {
                            filteredList.add(cliente);
                        }
                    }

                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();

                }

                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence sq, FilterResults filterResults) {

                // With one or more matches the shown list is replaced; with none it is left as it
                // was and the view is only invalidated.
                if ((filterResults != null) && (filterResults.count > 0)) {

                    items.clear();
                    // The cast holds because values is only set in performFiltering, to a list of
                    // clients.
                    items.addAll((List<ClienteLocal>) filterResults.values);

                    ClienteAdapter.this.notifyDataSetChanged();

                } else

                    ClienteAdapter.this.notifyDataSetInvalidated();

            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {

                String nombreRepresentativo = "";

                ClienteLocal cliente = (ClienteLocal) resultValue;

                switch (searchBy) {
                    case NIF:
                        nombreRepresentativo = cliente.getNif();
                        break;
                    case NOMBRE:
                        nombreRepresentativo = cliente.getNombre();
                        break;
                }

                return nombreRepresentativo;

            }

        };

    }

}
