/*
 * Binds each StopArrival of a list to a row of the row_arrivos layout for a ListView. getView
 * inflates the row, looks up its text views and colors them from the current theme. It then fills
 * in the stop name, the sequence number, the arrival clock time and an early or late text built
 * from the delay in seconds. A favorite stop gets the accent color and an "Estacion favorita"
 * note. Each row stores its list position as its tag, which the click handlers read back to fetch
 * the item.
 */
package tra.developers.argentina.transportepublicoargentina.Colectivos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;

public class ArrivalAdapter extends ArrayAdapter<StopArrival> implements View.OnClickListener {
    // View lookup cache
    private static class ViewHolder {

        TextView destination;
        TextView type;
        TextView platform;
        TextView arrivalTime;
        TextView plate;
        TextView delay;

    }

    public ArrivalAdapter(ArrayList<StopArrival> data, Context context) {
        super(context, R.layout.row_arrivos, data);

    }

    @Override
    public void onClick(View v) {

        // Relies on the clicked view's tag being an Integer position, which getView sets on every
        // row it builds.
        int position=(Integer) v.getTag();
        StopArrival dataModel = getItem(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final StopArrival dataModel = getItem(position);
        // A new row view is inflated on every call
        ViewHolder viewHolder;

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_arrivos, parent, false);

        viewHolder.destination = (TextView) convertView.findViewById(R.id.destino);
        viewHolder.type = (TextView) convertView.findViewById(R.id.tipo);
        viewHolder.platform = (TextView) convertView.findViewById(R.id.anden);
        viewHolder.arrivalTime = (TextView) convertView.findViewById(R.id.arrivo);
        viewHolder.plate = (TextView) convertView.findViewById(R.id.patente);
        viewHolder.delay = (TextView) convertView.findViewById(R.id.demora);

        // Theme colors are applied before the favorite check below, so the accent color set there
        // overrides the primary text color for favorite stops.
        viewHolder.destination.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.primaryText));
        viewHolder.type.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.platform.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.plate.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.delay.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));


        convertView.setTag(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    int position = (Integer) v.getTag();
                    StopArrival model = getItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });




        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        // The time is taken as epoch seconds and multiplied up to the milliseconds Calendar
        // expects; formatting then uses the device's default time zone.
        cal.setTimeInMillis(dataModel.time*1000);



        String delay = "";

        // A negative delay means early and a positive one means late. Minutes come from integer
        // division, so -90 gives -1 and shows 1min, -60 falls to the seconds branch as 60sec, 59
        // shows 59sec and 150 shows 2min.
        if(dataModel.delay < -60){
            delay = Math.abs(dataModel.delay/60) + "min adelandado";
        }else if(dataModel.delay < 0){
            delay = Math.abs(dataModel.delay) + "sec adelandado";
        }else if(dataModel.delay < 60){
            delay = Math.abs(dataModel.delay) + "sec demorado";
        }else{
            delay = Math.abs(dataModel.delay/60) + "min demorado";
        }
        if(dataModel.favorite){
            viewHolder.destination.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            viewHolder.plate.setText("Estacion favorita");
        }else{
            // The plate view only ever shows the favorite note or nothing.
            viewHolder.plate.setText("");
        }
        viewHolder.destination.setText(dataModel.stopName);
        viewHolder.type.setText("Parada N°" + dataModel.stopSequence);
        viewHolder.arrivalTime.setText(sdf.format(cal.getTime()));
        viewHolder.platform.setText("");
        viewHolder.delay.setText(delay);
        return convertView;
    }



}
