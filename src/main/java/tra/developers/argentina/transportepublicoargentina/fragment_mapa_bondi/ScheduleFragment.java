/*
 * Fragment with a date field and a time field for choosing a scheduled moment; it inflates
 * fragment_programados_mapa and publishes the root through mapa_bondi.controlView. Both fields
 * start at the current date and time, formatted as dd/MM/yyyy and HH:mm. Clicking a field parses
 * its current text by fixed character positions to seed a picker dialog. The chosen date is stored
 * in the static calendar and reformatted into the date field, while the chosen time is only
 * written as text into the time field. The calendar and both fields are static, so every instance
 * shares them.
 */
package tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;
import tra.developers.argentina.transportepublicoargentina.mapa_bondi;

public class ScheduleFragment extends Fragment {

    /**
     * Holds only the date picked in the dialog; its time-of-day fields are not set here, and the
     * initial field text does not come from it.
     */
    public static Calendar calendar = Calendar.getInstance();
    public DatePickerDialog.OnDateSetListener dateSetListener;

    public static EditText dateField;
    public static EditText timeField;

    /**
     * Reformats the static calendar as dd/MM/yyyy. Locale.US keeps the digits in the form that the
     * click handler parses back by position.
     */
    private void updateDateField(){
        String format = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        dateField.setText(sdf.format(calendar.getTime()));
    }


    public ScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScheduleListener) {
            ScheduleListener listener = (ScheduleListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.setContextTheme(getContext());

        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 =getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_programados_mapa, container, false);

        mapa_bondi.controlView = view;
        //Obtenemos la hora actual para establecer por defecto aca
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1; //Los meses van del 00 al 11 de ahi el +1
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int milisec = c.get(Calendar.MILLISECOND);
        
        //Definimos los campos de fecha y hora de la vista
        //y les establecemos unos eventos para cuando los clickean

        dateField = (EditText)view.findViewById(R.id.fecha_bondi);

        // The %02d padding keeps the layout fixed, so 5 March 2024 becomes "05/03/2024", which the
        // click handler below depends on.
        String strDate = String.format("%02d/%02d/%04d", day, month, year);
        dateField.setText(strDate);

        dateSetListener= new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(Calendar.YEAR,year);
                // DatePicker reports months from 0, the same as Calendar.MONTH, so no shift is
                // needed here, unlike the +1 and -1 used for the text.
                calendar.set(Calendar.MONTH,month);
                calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                updateDateField();
            }
        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creamos el dialog con el calendario poniendo por defecto la fecha seleccionada actualmente

                char[] dateString = dateField.getText().toString().toCharArray();
                // timeField is assigned later in onCreateView, but clicks only arrive after the
                // view has been returned, so it is set by then.
                char[] timeString = timeField.getText().toString().toCharArray();

                // Digits are taken from fixed offsets of dd/MM/yyyy: in "05/03/2024", positions
                // 0-1 give 5, 3-4 give 3 and 6-9 give 2024. Text in any other shape throws here.
                int day= Integer.parseInt(""+dateString[0]+dateString[1]);
                int month= Integer.parseInt(""+dateString[3]+dateString[4]);
                int year= Integer.parseInt(""+dateString[6]+dateString[7]+dateString[8]+dateString[9]);

                int hour= Integer.parseInt(""+timeString[0]+timeString[1]);
                int minute= Integer.parseInt(""+timeString[3]+timeString[4]);

                // The text month runs from 1 to 12, so 1 is subtracted for the dialog's 0-based
                // month.
                DatePickerDialog dp= new DatePickerDialog(v.getContext(),dateSetListener,year,month-1,day);
                dp.show(); //muestra el dialog
            }
        });

        timeField = (EditText)view.findViewById(R.id.hora_bondi);

        String strTime = String.format("%02d:%02d", hour, minute);

        timeField.setText(strTime);


        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Calendar mcurrentTime = Calendar.getInstance();
                //Extraemos la hora seleccionada
                char[] timeString = timeField.getText().toString().toCharArray();
                // Hour and minute come from positions 0-1 and 3-4 of HH:mm, so "09:45" gives 9 and
                // 45.
                int hour = Integer.parseInt(""+timeString[0]+timeString[1]);
                int minute= Integer.parseInt(""+timeString[3]+timeString[4]);
                //creamos el dialog con las horas, minutos y definimos que se muestre en formato 24 horas
                TimePickerDialog mTimePicker=new TimePickerDialog(v.getContext(),new TimePickerDialog.OnTimeSetListener(){
                    // The chosen time is written only to the field's text; the static calendar is
                    // not updated.
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,int selectedMinute){
                        //cuando se define la hora y se acepta
                        timeField.setText(String.format("%02d:%02d", selectedHour, selectedMinute));

                    }
                },hour,minute,true);
                mTimePicker.setTitle("Seleccion hora estimada"); //Titulo del dialog
                mTimePicker.show();
            }
        });






        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ScheduleListener {

    }
}
