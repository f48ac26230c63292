package tra.developers.argentina.transportepublicoargentina.fragments_inicio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import tra.developers.argentina.transportepublicoargentina.MainSeleccionTren;
import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;

public class TrenFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public interface TrenHost {}

    private String mParam1;
    private String mParam2;
    /**
     * Returns the first line of a private app file, or predeterminado if the file cannot be
     * opened or is empty.
     */
    private String readFirstLine(String fichero, String predeterminado,Context contexto) {
        String linea = predeterminado;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(contexto.openFileInput(fichero)));
            String leida = bufferedReader.readLine();
            if (leida != null) linea = leida;
            bufferedReader.close();
        } catch(Exception e) {
            // Missing or unreadable file: keep what was read so far
        }
        return linea;
    }
    /**
     * MODE_PRIVATE replaces any existing content, so the file holds only linea, in the platform
     * default charset. Failures are only printed.
     */
    public void writeFile(String linea, String fichero,Context contexto) {
        try
        {
            FileOutputStream fou = contexto.openFileOutput(fichero, Context.MODE_PRIVATE);

            fou.write(linea.getBytes());
            fou.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public TrenFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TrenHost) {
            TrenHost activity = (TrenHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.setContextTheme(getContext());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View vis = inflater.inflate(R.layout.fragment_tren_main, container, false);
        MainSeleccionTren.vatren = vis;
        Context contexto = container.getContext();
        // Location handling runs only while the main activity instance exists; load_nativo_TREN
        // below runs either way.
        if (MainSeleccionTren.instance!=null){
            // The permission prompt is shown once. The flag file is set to "true" before
            // requesting, so later views without the permission go to cargarlocalizacion instead
            // of asking again.
            if (!MainSeleccionTren.comprobarPermisos_ACCESS_FINE_LOCATION(contexto) && readFirstLine("pregunto-ubic.ini", "false", contexto).equals("false")) {
                writeFile("true","pregunto-ubic.ini",contexto);
                MainSeleccionTren.pedirpermisos_location(contexto);
                // Both nearest-station views stay hidden while the request is pending.
                vis.findViewById(R.id.estCercanafram).setVisibility(View.GONE);
                vis.findViewById(R.id.estCercana).setVisibility(View.GONE);
            }else {
                MainSeleccionTren.cargarlocalizacion(contexto);
            }
        }
        MainSeleccionTren.load_nativo_TREN();
        return vis;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
