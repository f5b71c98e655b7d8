package net.cysadex.g240.htxtermfiscalandroid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManager;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.LocaleFormatter;
import net.cysadex.g240.htxtermfiscalandroid.config.RemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedLocaleFormatter;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

import org.joda.time.DateTime;

/**
 * Esta clase adaptadora se encarga de {@link #getView(int, View, ViewGroup) dar forma} a las entradas del listado
 * de facturas.
 *
 */
public final class FacturaAdapter extends ArrayAdapter<FacturaLocal> {

    private final Activity activity;
    private List<FacturaLocal> facturas = new ArrayList<FacturaLocal>();
    private RemoteConfigManager taxistaProvider;
    private FacturasManager facturaLookup;
    private LocaleFormatter amountFormatter;

    /**
     * Constructor de la clase. Asigna el layout y carga el listado de facturas.
     *
     * @param activity donde se encuentra el listado
     * @param facturas del listado
     */
    public FacturaAdapter(
            final Activity activity,
            final List<FacturaLocal> facturas) {

        super(activity,
                R.layout.ticket_list_item,
                facturas);

        this.facturas = facturas;
        this.activity = activity;

        // Fetched once per adapter: the edit window, the lookup of the rectified factura and
        // the amount formatting.
        taxistaProvider = SharedRemoteConfigManager.getInstance(activity);
        facturaLookup = FacturasManagerSingleton.getInstance(activity);
        amountFormatter = SharedLocaleFormatter.getInstance(activity);

    }

    /**
     * Este método crea un objeto {@link View} a partir del layout con identificador
     * ticket_list_item que contiene lo necesario para mostrar una factura: qué tipo
     * de factura es, cuándo se emitió, qué importe tiene, si es editable y qué factura
     * rectifica.
     * <p>
     * La fecha se muestra con día, mes y año y la hora con horas y minutos en formato
     * de 24 horas.
     *
     * @param posicion entrada del listado
     * @param viejaVista con el objeto view a reutilizar si está disponible.
     * @param padre de la vista.
     * @return vista completa de la factura en su conjunto
     */
    @Override
    public View getView(
            final int posicion,
            View viejaVista,
            final ViewGroup padre) {

        View vista = viejaVista;
        FacturaHolder facturaHolder;

        // Views are looked up only when a row is inflated and kept in the tag. Reused rows take
        // them from there, so every field has to be reset below.
        if (vista == null) {
            LayoutInflater inflador = activity.getLayoutInflater();
            vista = inflador.inflate(R.layout.ticket_list_item,
                    padre,
                    false);
            facturaHolder = new FacturaHolder();

            TextView tipoFactura = (TextView) vista.findViewById(R.id.ticketId);
            facturaHolder.titulo = tipoFactura;

            TextView fecha = (TextView) vista.findViewById(R.id.facturaFecha);
            facturaHolder.fecha = fecha;

            TextView importe = (TextView) vista.findViewById(R.id.facturaImporte);
            facturaHolder.importe = importe;

            TextView situacion = (TextView) vista.findViewById(R.id.facturaEditable);
            facturaHolder.editable = situacion;

            TextView corrige = (TextView) vista.findViewById(R.id.facturaRectificada);
            facturaHolder.rectificada = corrige;

            View indicadorLateral = vista.findViewById(R.id.indicadorLateral);
            facturaHolder.indicadorLateral = indicadorLateral;

            vista.setTag(facturaHolder);

        } else {
            facturaHolder = (FacturaHolder) vista.getTag();
        }

        FacturaLocal factura = facturas.get(posicion);

        // Decidimos qué texto se muestra en el título
        //  en base a si la serie es numérica
        //  (factura) o no (servicio)
        if (isNumeric(factura.getSerie())) {

            facturaHolder.titulo.setText(activity.getString(R.string.factura) + factura.getNumeroYSerieFacturaFormateado());

        } else {

            facturaHolder.titulo.setText(activity.getString(R.string.servicio) + factura.getNumeroYSerieFacturaFormateado());

        }

        // TextUtils.equals tolerates a null serie, which simply takes the else branch.
        if(TextUtils.equals(factura.getSerie(), "3")) { // Factura rectificativa

            FacturaLocal facturaOriginal = facturaLookup.findById(factura.getRecta());

            // If the original is not found, the line is hidden, so a recycled row never shows
            // its previous value.
            if(facturaOriginal != null) {

                facturaHolder.rectificada.setVisibility(View.VISIBLE);
                facturaHolder.rectificada.setText(activity.getResources().getString(R.string.numero_factura_rectificada, facturaOriginal.getNumeroYSerieFacturaFormateado()));

            } else {

                facturaHolder.rectificada.setVisibility(View.GONE);

            }

        } else {

            facturaHolder.rectificada.setVisibility(View.GONE);

        }

        // A factura is shown greyed out as no editable when it is past the edit window or
        // getRectpor is set.
        if (!factura.esEditable(taxistaProvider.getEditWindowDays()) || factura.getRectpor() != null) {

            facturaHolder.editable.setText(activity.getResources().getString(R.string.no_editable));

            facturaHolder.indicadorLateral.setBackgroundResource(R.drawable.indicador_gris);

            // Both branches set every text color, so a recycled row never keeps the colors of the
            // other state.
            facturaHolder.titulo.setTextColor(getContext().getResources().getColor(R.color.white50));

            facturaHolder.editable.setTextColor(getContext().getResources().getColor(R.color.white50));

            facturaHolder.fecha.setTextColor(getContext().getResources().getColor(R.color.white50));

            facturaHolder.rectificada.setTextColor(getContext().getResources().getColor(R.color.white50));

            facturaHolder.importe.setTextColor(getContext().getResources().getColor(R.color.white50));

        } else {

            facturaHolder.editable.setText(activity.getResources().getString(R.string.editable));

            facturaHolder.indicadorLateral.setBackgroundResource(R.drawable.indicador_verde);

            facturaHolder.titulo.setTextColor(getContext().getResources().getColor(android.R.color.white));

            facturaHolder.editable.setTextColor(getContext().getResources().getColor(android.R.color.white));

            facturaHolder.fecha.setTextColor(getContext().getResources().getColor(android.R.color.white));

            facturaHolder.rectificada.setTextColor(getContext().getResources().getColor(R.color.blanco_roto));

            facturaHolder.importe.setTextColor(getContext().getResources().getColor(android.R.color.white));

        }

        DateTime fechaFactura = new DateTime(factura.getFecemi());
        facturaHolder.fecha.setText(fechaFactura.toString("dd/MM/yyyy HH:mm"));
        // The left operand is a String, so the euro sign char is appended, not added numerically.
        // No space goes between amount and sign.
        facturaHolder.importe.setText(amountFormatter.formatAmount(factura.getImptot()) + '\u20AC');

        return vista;

    }

    /**
     * Esta función comprueba si la serie es o no numérica.
     *
     * @param entrada serie
     * @return resultado de la comprobación
     */
    private static boolean isNumeric(String entrada) {

        try {

            // Any value Integer.parseInt rejects counts as non-numeric. "12" and "-3" are numeric.
            // "A1", "", null and "99999999999" (beyond int range) are not, so they show as
            // servicio.
            Integer.parseInt(entrada);

            return true;

        } catch (NumberFormatException numberFormatException) {

            return false;

        }

    }

    /**
     * Esta función devuelve el número de facturas en el listado.
     *
     * @return número de facturas
     */
    public int getCount() {

        // Counts the list passed in, not a copy, so later additions to it are counted.
        return facturas.size();

    }
}
