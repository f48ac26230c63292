/*
 * Shows StopInfo arrivals as row_arrivos rows. Destination, type, platform, plate and delay take
 * their colours from the theme, while the arrival time takes the colour carried by the item. What
 * a click does depends on modo, which is fixed at construction: mode 0 passes the item to
 * Estacion.establecerAlarma unless its id is -1, mode 2 opens proximas_paradas_bondi with the
 * item's ruta as trip_id, and any other mode ignores the click. The row's position reaches the
 * listener through the view tag.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tra.developers.argentina.transportepublicoargentina.Colectivos.proximas_paradas_bondi;

public class ArrivalAdapter extends ArrayAdapter<StopInfo> implements View.OnClickListener {

    /**
     * Each adapter keeps the mode it was made with: 0 sets alarms, 2 opens a bus trip's stops.
     */
    public int modo = 1;

    public ArrivalAdapter(ArrayList<StopInfo> data, Context context, int Modo) {
        super(context, R.layout.row_arrivos, data);
        // This always overwrites the field's default of 1; a caller that passes 1 gets rows that
        // ignore clicks.
        modo = Modo;
    }

    private static class ArrivalViewHolder {
        TextView destinoView;
        TextView tipoView;
        TextView andenView;
        TextView arriboView;
        TextView patenteView;
        TextView demoraView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        StopInfo item = getItem(position);
        ThemeManager.setContextTheme(getContext());
        // Each call inflates a new row instead of reusing convertView, so every row gets its own
        // tag and listener.
        ArrivalViewHolder viewHolder = new ArrivalViewHolder();
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_arrivos, parent, false);

        viewHolder.destinoView = convertView.findViewById(R.id.destino);
        viewHolder.tipoView = convertView.findViewById(R.id.tipo);
        viewHolder.andenView = convertView.findViewById(R.id.anden);
        viewHolder.arriboView = convertView.findViewById(R.id.arrivo);
        viewHolder.patenteView = convertView.findViewById(R.id.patente);
        viewHolder.demoraView = convertView.findViewById(R.id.demora);
        viewHolder.destinoView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.primaryText));
        viewHolder.tipoView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.andenView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.patenteView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.demoraView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));

        convertView.setTag(Integer.valueOf(position));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 0 runs inside try, so a bad tag or a failing alarm call is printed instead
                // of propagating out of the click.
                if (modo == 0) {
                    try {
                        int position = (Integer) v.getTag();
                        StopInfo dat = getItem(position);

                        if (dat.getId() != -1) {
                            Estacion.establecerAlarma(dat);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (modo == 2) {

                    int position = (Integer) v.getTag();
                    StopInfo dat = getItem(position);
                    String ruta = dat.ruta;
                    // A row whose ruta is null or empty stays inert in mode 2.
                    if ((ruta != null) && !ruta.equals("")) {

                        Intent dat_ruta = new Intent(v.getContext(), proximas_paradas_bondi.class);
                        dat_ruta.putExtra("trip_id", dat.ruta);
                        // NEW_TASK lets startActivity work even when the view's context is not an
                        // Activity.
                        dat_ruta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(dat_ruta);
                    }
                }

            }
        });


        viewHolder.destinoView.setText(item.getDestino());
        viewHolder.tipoView.setText(item.getTipo());
        // The arrival time is the only text whose colour comes from the data rather than the
        // theme.
        viewHolder.arriboView.setText(item.getTiempo());
        // The color value is used as the text color and must be a string Color.parseColor
        // accepts, such as "#RRGGBB". Otherwise it throws IllegalArgumentException.
        viewHolder.arriboView.setTextColor(Color.parseColor(item.getColor()));
        viewHolder.andenView.setText(item.getAnden());
        viewHolder.demoraView.setText(item.getDemora());
        viewHolder.patenteView.setText(item.getIdLabel());

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }
}
