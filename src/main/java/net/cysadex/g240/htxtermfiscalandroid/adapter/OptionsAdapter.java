/*
 * Shows each string of the options array as the text of a button in a dialog list, reusing rows
 * through an OptionsHolder kept in the view tag.
 */
package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import net.cysadex.g240.htxtermfiscalandroid.R;

/**
 * Esta clase adaptadora se encarga de {@link #getView(int, View, ViewGroup) dar forma} a las entradas del listado de
 * opciones de un diálogo, cada una mostrada como un botón.
 *
 */
public final class OptionsAdapter extends ArrayAdapter<String> {

    private final Activity activity;

    /**
     * Array read by getView and counted by getCount; position n shows options[n].
     */
    private String[] options;

    public OptionsAdapter(Activity activity, String[] options) {
        super(activity, R.layout.dialog_options_list_item, options);
        this.options = options;
        this.activity = activity;
    }

    @Override
    public View getView(int posicion, View viejaVista, ViewGroup padre) {
        View vista = viejaVista;
        OptionsHolder optionsHolder;
        // The layout is inflated and the button looked up only when no row is offered for reuse;
        // reused rows get the holder back from their tag and just have their text replaced.
        if (vista == null) {
            LayoutInflater inflator = activity.getLayoutInflater();
            vista = inflator.inflate(R.layout.dialog_options_list_item,
                    padre,
                    false);
            optionsHolder = new OptionsHolder();
            Button boton = (Button) vista.findViewById(R.id.optionsDialogButton);
            optionsHolder.boton = boton;
            vista.setTag(optionsHolder);
        } else {
            optionsHolder = (OptionsHolder) vista.getTag();
        }


        String texto = options[posicion];

        optionsHolder.boton.setText(texto);

        return vista;
    }

    /**
     * The count is the array length, so positions run from 0 to options.length - 1.
     */
    public int getCount() {
        return options.length;
    }
}
