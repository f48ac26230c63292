/*
 * Builds one list row per BusArrival: getView inflates row_alarm on every call, colours it from
 * the current theme through ThemeManager, fills in name, type, time and days, and plays an entry
 * animation. The animation is chosen by comparing the row's position with the position drawn last,
 * and lastPosition is the only state kept between calls. Each row stores its position as its tag.
 * A click reads the tag back, fetches the item and passes it to alarmView.scheduleAlarm unless its
 * id is -1.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter<BusArrival> implements android.view.View.OnClickListener {
    /**
     * Used only to load the row animation.
     */
    Context contexto;

    public AlarmAdapter(ArrayList<BusArrival> data, Context context) {
        super(context, R.layout.row_item, data);
        this.contexto = context;
    }

    /**
     * Starts at -1, so the first row drawn (position 0) counts as moving forward.
     */
    private int lastPosition = -1;

    private static class AlarmViewHolder {
        TextView nombreView;
        TextView tipoView;
        TextView versionView;
        TextView alarmaView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        BusArrival dataModel = getItem(position);
        // Every call makes a fresh holder and inflates a fresh view instead of reusing
        // convertView, so nothing from a recycled row carries over.
        AlarmViewHolder viewHolder = new AlarmViewHolder();

        ThemeManager.setContextTheme(getContext());
        final int pos = position;
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_alarm, parent, false);

        RelativeLayout layoutMain = convertView.findViewById(R.id.back);
        layoutMain.setBackgroundResource(ThemeManager.getThemeResourceId(getContext(), R.attr.mybutton));
        viewHolder.nombreView = convertView.findViewById(R.id.name);
        viewHolder.tipoView = convertView.findViewById(R.id.type);
        viewHolder.versionView = convertView.findViewById(R.id.version_number);
        viewHolder.alarmaView = convertView.findViewById(R.id.alarm);

        viewHolder.versionView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.primaryText));
        viewHolder.nombreView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.primaryText));
        viewHolder.tipoView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));
        viewHolder.alarmaView.setTextColor(ThemeManager.getThemeColor(getContext(), R.attr.secondaryText));

        // The click listener casts this tag back to Integer; a different tag type would make that
        // cast throw, and the listener would catch and print the error.
        convertView.setTag(Integer.valueOf(position));

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    BusArrival dat = getItem(position);

                    // Items with id -1 do nothing when clicked. Any exception inside the click is
                    // printed and swallowed.
                    if (dat.getId() != -1) {
                        alarmView.scheduleAlarm(dat);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Animate the View
        Animation animation = AnimationUtils.loadAnimation(contexto, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Moving forward (last drawn 4, now 5) uses up_from_bottom; moving back (last drawn 5, now
        // 2) uses down_from_top.
        convertView.startAnimation(animation);
        lastPosition = position;

        // Populate the data into the template view using the data object
        viewHolder.nombreView.setText(dataModel.getName());
        viewHolder.tipoView.setText(dataModel.getType());
        viewHolder.versionView.setText(dataModel.getTime());
        if (dataModel.getId() == -1000) {
            viewHolder.nombreView.setTypeface(null, Typeface.BOLD);

            convertView.setVerticalScrollbarPosition(pos);

        }
        viewHolder.alarmaView.setText(dataModel.getDays());


        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        BusArrival dataModel = getItem(position);
    }
}
