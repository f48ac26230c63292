/*
 * Lists AlarmItem rows in a layout chosen by the caller, gives the row_item and row_alarm_par
 * layouts their own themed backgrounds, and colours name, type and time from the theme. Each row
 * keeps its position as its tag. By default a click passes items with id 0 or more to
 * programado.scheduleAlarm. When conClickAlarma is set, that listener is replaced by one that
 * looks up the branch code for the item's name with codigoDe, stores it in SelRamal.selection[2]
 * and calls confAlarm.closeActivity. codigoDe scans the static SelEst.stationData table, using
 * column 1 as the branch name and column 0 as the code.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RamalAdapter extends ArrayAdapter<AlarmItem> implements android.view.View.OnClickListener {
    Context contexto;
    /**
     * Only row_item and row_alarm_par receive a background here; any other layout keeps whatever
     * background it defines.
     */
    int layoutId;
    boolean conClickAlarma;

    public RamalAdapter(ArrayList<AlarmItem> data, Context context, int id, boolean clickAlarma) {
        super(context, id, data);
        this.contexto = context;
        layoutId = id;
        conClickAlarma = clickAlarma;
    }

    // Looks up the code of the branch whose name matches; assumes it exists.
    public static int codigoDe(String ramal) {
        // Scans rows from index 0 and stops at the first row whose column 1 equals ramal, then
        // parses that row's column 0 as an int. For example, a matching row {"12", name} yields
        // 12; a code that isn't numeric throws NumberFormatException.
        int r = 0;
        int j = 0;
        while (true) {
            if (!SelEst.stationData[r][1].equals(ramal)) {
                r++;
            } else {
                j = r;
                break;
            }
        }
        return Integer.parseInt(SelEst.stationData[j][0]);
    }

    private static class RamalViewHolder {
        TextView nombreView;
        TextView tipoView;
        TextView versionView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        AlarmItem dataModel = getItem(position);
        RamalViewHolder viewHolder = new RamalViewHolder();

        ThemeManager.setContextTheme(getContext());
        final int pos = position;
        // The same layout id from the constructor is used for every row, and a new view is
        // inflated on each call.
        convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);

        if (layoutId == R.layout.row_item) {
            RelativeLayout layoutMain = convertView.findViewById(R.id.back);
            layoutMain.setBackgroundResource(ThemeManager.getThemeResourceId(getContext(), R.attr.mybutton));
        }
        if (layoutId == R.layout.row_alarm_par) {
            RelativeLayout layoutMain = convertView.findViewById(R.id.back);
            layoutMain.setBackgroundResource(ThemeManager.getThemeResourceId(getContext(), R.attr.boton_sinpresion));

        }
        viewHolder.nombreView = convertView.findViewById(R.id.name);
        viewHolder.tipoView = convertView.findViewById(R.id.type);
        viewHolder.versionView = convertView.findViewById(R.id.version_number);
        viewHolder.nombreView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.primaryText));
        viewHolder.tipoView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.versionView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.primaryText));

        convertView.setTag(Integer.valueOf(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    AlarmItem dat = getItem(position);

                    // Negative ids, including the -1000 rows, never schedule anything.
                    if (dat.getId() >= 0) {
                        programado.scheduleAlarm(dat);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Populate the data into the template view using the data object
        viewHolder.nombreView.setText(dataModel.getName());
        viewHolder.tipoView.setText(dataModel.getType());
        viewHolder.versionView.setText(dataModel.getTime());
        if (dataModel.getId() == -1000) {
            viewHolder.nombreView.setTypeface(null, Typeface.BOLD);
            convertView.setVerticalScrollbarPosition(pos);
        }

        // Sets the same position tag as before, boxed automatically, so the second listener can
        // read it.
        convertView.setTag(position);
        if (conClickAlarma) {
            // setOnClickListener replaces the listener set above. With conClickAlarma on, a click
            // only records the branch and closes the screen; it never schedules.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = (Integer) v.getTag();
                        AlarmItem dat = getItem(position);
                        SelRamal.selection[2] = codigoDe(dat.name);
                        confAlarm.closeActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        AlarmItem dataModel = getItem(position);
        SelRamal.selection[2] = codigoDe(dataModel.name);
        ((confAlarm) contexto).onBackPressed();

    }
}
