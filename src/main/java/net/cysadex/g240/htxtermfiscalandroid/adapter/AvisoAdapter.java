package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.Language;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaManager;
import net.cysadex.g240.htxtermfiscalandroid.model.AvisoLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

import org.joda.time.DateTime;

/**
 * Esta clase adaptadora se encarga de {@link #getView(int, View, ViewGroup) dar forma} a las
 * entradas del listado de avisos.
 *
 */
public final class AvisoAdapter extends ArrayAdapter<AvisoLocal> {

    private final Activity activity;
    private List<AvisoLocal> avisos = new ArrayList<AvisoLocal>();
    private TaxistaManager taxistaProvider;


    /**
     * Constructor de la clase. Asigna el layout y carga la lista de avisos.
     *
     * @param activity donde se encuentra el listado.
     * @param avisos del listado.
     */
    public AvisoAdapter(
            final Activity activity,
            final List<AvisoLocal> avisos) {

        // The same list is handed to ArrayAdapter and kept in avisos, so getCount and getView read
        // the entries the base adapter holds.
        super(activity,
                R.layout.aviso_list_item,
                avisos);

        this.avisos = avisos;
        this.activity = activity;

        taxistaProvider = TaxistaDatabaseManager.getInstance(activity);

    }


    /**
     * Este método crea un objeto {@link View} a partir del layout con identificador
     * aviso_list_item que contiene el título, el texto y la fecha del aviso, en el
     * idioma del taxista.
     *
     * @param posicion entrada del listado.
     * @param viejaVista con el objeto view a reutilizar si está disponible.
     * @param padre de la vista.
     * @return vista construida con parte visual de cada aviso.
     */
    @Override
    public View getView(
            final int posicion,
            View viejaVista,
            final ViewGroup padre) {

        View vista = viejaVista;
        AvisoHolder avisoHolder;

        // A row is inflated only when no recycled view is supplied. Its holder goes into the tag
        // so that reused rows skip the findViewById lookups.
        if (vista == null) {
            LayoutInflater inflator = activity.getLayoutInflater();
            vista = inflator.inflate(R.layout.aviso_list_item,
                    padre,
                    false);

            avisoHolder = new AvisoHolder();
            TextView texto = (TextView) vista.findViewById(R.id.avisoTexto);
            avisoHolder.texto = texto;

            TextView fecha = (TextView) vista.findViewById(R.id.avisoFecha);
            avisoHolder.fecha = fecha;

            TextView titulo = (TextView) vista.findViewById(R.id.avisoTitulo);
            avisoHolder.titulo = titulo;

            View indicadorLateral = vista.findViewById(R.id.indicadorLateral);
            avisoHolder.indicadorLateral = indicadorLateral;

            vista.setTag(avisoHolder);
        } else {
            avisoHolder = (AvisoHolder) vista.getTag();
        }

        AvisoLocal aviso = avisos.get(posicion);

        TaxistaLocal taxista = taxistaProvider.getTaxista();

        // Without a taxista no text is set, so a recycled row keeps the title, text and date it
        // showed before.
        if (taxista != null) {

            String asunto = null;
            String texto = null;

            // getIdioma must hold the exact name of a Language constant. Enum.valueOf throws on
            // any other value, including null.
            Language language = Language.valueOf(taxista.getIdioma());

            switch (language) {
                case es:
                    asunto = aviso.getTites();
                    texto = aviso.getTextes();
                    break;
                case eu:
                    asunto = aviso.getTiteu();
                    texto = aviso.getTexteu();
                    break;
                // Any language other than eu falls back to the Spanish title and text.
                default:
                    asunto = aviso.getTites();
                    texto = aviso.getTextes();
            }

            avisoHolder.titulo.setText(asunto);
            avisoHolder.texto.setText(texto);

            DateTime li = new DateTime(aviso.getFecenvio());
            avisoHolder.fecha.setText(li.toString("dd/MM/yyyy HH:mm"));

        }

        return vista;

    }


    /**
     * Esta función devuelve el número de avisos en el listado.
     *
     * @return número de avisos
     */
    public int getCount() {
        // Counts the list passed in, not a copy, so entries added to that list later are counted
        // too.
        return avisos.size();
    }
    
}
