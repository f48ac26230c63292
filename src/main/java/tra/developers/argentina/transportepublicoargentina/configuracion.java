/*
 * Settings screen that keeps each option as a one-line text file in app-private storage.
 * readArchivo loads a value with a fallback, and writeArchivo overwrites the file whenever a
 * switch or spinner changes. onCreate registers each control's listener first and only then
 * restores the saved state, so restoring a switch through setChecked runs its listener and writes
 * the same value back. Three switches store "verdadero" or "falso", and two spinners store counts.
 * The theme spinner stores dark, light or default, and recreates the activity when the choice
 * differs from the one the screen opened with.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class configuracion extends AppCompatActivity {
    Switch formatoSwitch;
    Switch arrivosSwitch;
    Switch pantallaSwitch;
    Spinner cantDatosSpinner;
    Spinner mapSpinner;
    Spinner temaSpinner;
    /**
     * Theme spinner position captured after the saved theme is restored; onItemSelected compares
     * against it to decide whether to recreate.
     */
    int temaSeleccionado;

    /**
     * Returns the first line of the app-private file. If the file cannot be opened or read (the
     * exception is swallowed) or is empty, the given default is returned.
     */
    private String readArchivo(String NombreArchivo, String preterminado) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(NombreArchivo)))) {
            String contenido = reader.readLine();
            if (contenido != null) preterminado = contenido;
        } catch (Exception ignore) {
        }
        return preterminado;
    }

    /**
     * Replaces the whole file with the string's bytes in MODE_PRIVATE. Open and write failures are
     * printed rather than thrown, so callers can't tell when a value was not saved.
     */
    public void writeArchivo(String output, String NombreArchivo) {
        try {
            // MODE_WORLD_READABLE = 1 , MODE_WORLD_WRITEABLE = 2,
            FileOutputStream fos = openFileOutput(NombreArchivo, MODE_PRIVATE);

            try {
                fos.write(output.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            fos.close();
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling to replace the exit transition with slide
        // animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ThemeManager.setActivityTheme(this);
        setContentView(R.layout.activity_configuracion);

        formatoSwitch = (Switch) findViewById(R.id.switchFormato);
        formatoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Is the toggle on?
                if (isChecked) {
                    formatoSwitch.setText(getString(R.string.mostrando_hora_arribo));
                    // Checked means the arrival hour is shown, which is stored inverted as
                    // "falso"; unchecked stores "verdadero" for minutes remaining.
                    writeArchivo("falso", "confRestante");
                } else {

                    formatoSwitch.setText(getString(R.string.mostrando_minutos_restantes));
                    writeArchivo("verdadero", "confRestante");
                }
            }
        });

        // A missing file reads as "verdadero" and leaves the switch unchecked; only "falso" checks
        // it.
        String viejo = readArchivo("confRestante", "verdadero");

        if (viejo.equals("falso")) {
            formatoSwitch.setChecked(true);
        }

        cantDatosSpinner = (Spinner) findViewById(R.id.spinn4);

        cantDatosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (cantDatosSpinner.getSelectedItem() != null) {
                    // The spinner's items are the strings "3" to "5", so parsing them cannot fail.
                    int cant = Integer.parseInt(cantDatosSpinner.getSelectedItem().toString());
                    writeArchivo(cant + "", "cantDatos");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Defaults to "5"; a stored "5" becomes index 5 - 3 = 2 in the setSelection call below.
        String first = readArchivo("cantDatos", "5");
        int cantt = Integer.parseInt(first);

        String[] arr = new String[3];

        // Fills arr from the top: a = 5 goes to arr[2], 4 to arr[1] and 3 to arr[0]. This gives
        // the items "3", "4", "5" in order, so each index equals the value minus 3.
        int a = 5;
        while (a > 2) {
            arr[a - 3] = a + "";
            a--;
        }

        ArrayList<String> array_spinner = new ArrayList<String>(Arrays.asList(arr));

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item, array_spinner);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        cantDatosSpinner.setAdapter(adapter);
        cantDatosSpinner.setSelection(cantt - 3);

        mapSpinner = (Spinner) findViewById(R.id.spinnmap);

        mapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (mapSpinner.getSelectedItem() != null) {
                    int cant = Integer.parseInt(mapSpinner.getSelectedItem().toString());
                    writeArchivo(cant + "", "cantest.tr");

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Defaults to "8", which is index 8 - 4 = 4 among the items "4" to "19" built below.
        String mapa = readArchivo("cantest.tr", "8");
        int cant2 = Integer.parseInt(mapa);

        String[] arr2 = new String[16];

        // Sixteen entries, with value i at index i - 4, matching setSelection(cant2 - 4).
        for (int i = 4; i < 20; i++) {
            arr2[i - 4] = i + "";
        }


        ArrayList<String> array_spinner2 = new ArrayList<String>(Arrays.asList(arr2));

        ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.spinner_item, array_spinner2);

        adapter2.setDropDownViewResource(R.layout.spinner_item);
        mapSpinner.setAdapter(adapter2);
        mapSpinner.setSelection(cant2 - 4);
        mapSpinner.setScrollContainer(true);

        arrivosSwitch = (Switch) findViewById(R.id.switchArrivos);
        arrivosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Is the toggle on?
                if (!isChecked) {
                    // The sense is direct here: checked stores "verdadero" (the arrival box) and
                    // unchecked stores "falso" (the list).
                    arrivosSwitch.setText(getString(R.string.mostrando_lista_arr));
                    writeArchivo("falso", "viejo");
                } else {
                    arrivosSwitch.setText(getString(R.string.mostrando_cuadro_arr));
                    writeArchivo("verdadero", "viejo");
                }
            }
        });

        // Defaults to "falso", the list; only "verdadero" checks the switch.
        String arrivoVisual = readArchivo("viejo", "falso");//esto es para abrir la tabla vieja o la nueva
        if (arrivoVisual.equals("verdadero")) {
            arrivosSwitch.setChecked(true);
        }

        pantallaSwitch = (Switch) findViewById(R.id.switchPantalla);
        pantallaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Is the toggle on?
                if (!isChecked) {
                    // Inverted like the format switch: checked means the start screen is hidden
                    // and stores "falso".
                    pantallaSwitch.setText(getString(R.string.mostrando_pant_ini));
                    writeArchivo("verdadero", "pantalla");
                } else {
                    pantallaSwitch.setText(getString(R.string.ocultando_pant_ini));
                    writeArchivo("falso", "pantalla");
                }
            }
        });

        String pant = readArchivo("pantalla", "verdadero");
        if (pant.equals("falso")) {
            pantallaSwitch.setChecked(true);
        }

        try {
            setTitle("Configuración");
        } catch (Exception e) {
            e.printStackTrace();
        }

        temaSpinner = findViewById(R.id.spinmodoosc);
        temaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
                //arg2 es entero
                if (temaSpinner.getSelectedItem() != null) {
                    // Positions follow the order in which items are added below: 0 is dark, 1 is
                    // light and 2 is the system default. Any other position also stores default.
                    switch (arg2) {
                        case 0:
                            writeArchivo("dark", "temausado.bin");
                            break;
                        case 1:
                            writeArchivo("light", "temausado.bin");
                            break;
                        case 2:
                            writeArchivo("default", "temausado.bin");
                            break;
                        default:
                            writeArchivo("default", "temausado.bin");
                    }
                    //cargar tema
                    ThemeManager.loadThemePreference(getApplicationContext());
                    // Only a position different from the one restored at startup applies
                    // ThemeManager.themeRes and recreates. A selection equal to the opening one
                    // writes the file but doesn't restart the screen.
                    if (temaSeleccionado != arg2) {

                        setTheme(ThemeManager.themeRes);
                        recreate();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        List<String> items = new ArrayList<>();

        // This order must match the switch in onItemSelected and the setSelection calls below.
        items.add("Forzar modo oscuro");
        items.add("Forzar modo claro");
        items.add("Predeterminado sistema");

        ArrayAdapter adapter3 = new ArrayAdapter(this, R.layout.spinner_item, items);

        adapter3.setDropDownViewResource(R.layout.spinner_item);
        temaSpinner.setAdapter(adapter3);
        String temaseleccionado = readArchivo("temausado.bin", "default");
        // A stored string that matches none of these leaves the spinner at position 0.
        if (temaseleccionado.equals("default")) {
            temaSpinner.setSelection(2);
        }
        if (temaseleccionado.equals("dark")) {
            temaSpinner.setSelection(0);
        }
        if (temaseleccionado.equals("light")) {
            temaSpinner.setSelection(1);
        }

        // Read after the restore so it reflects the saved theme rather than the spinner's initial
        // position.
        temaSeleccionado = temaSpinner.getSelectedItemPosition();

        temaSpinner.setScrollContainer(true);
    }
}
