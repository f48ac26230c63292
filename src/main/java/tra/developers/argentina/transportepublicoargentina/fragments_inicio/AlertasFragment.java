/*
 * Shows the alerts tab. Each time its view is built, it inflates the alerts layout, hands the
 * inner container to MainSeleccionTren and calls MainSeleccionTren.loadalerts to fill it, so the
 * content is drawn by shared static code and not by this fragment. onCreate applies the theme
 * through ThemeManager and reads two optional string arguments.
 */
package tra.developers.argentina.transportepublicoargentina.fragments_inicio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tra.developers.argentina.transportepublicoargentina.MainSeleccionTren;
import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;

public class AlertasFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Handler novedadesHandler;

    private String mParam1;
    private String mParam2;

    public interface AlertasHost {}

    public AlertasFragment() {
        novedadesHandler = new Handler();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlertasHost) {
            AlertasHost activity = (AlertasHost) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView in the fragment lifecycle, so the theme is applied
        // ahead of inflation.
        ThemeManager.setContextTheme(getContext());
        // The arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View alertasview = inflater.inflate(R.layout.fragment_alertas_main, container, false);
        // The view is published to the static field before loadalerts runs, so the update
        // draws into this fragment's current layout. Each new view replaces the previous
        // reference.
        MainSeleccionTren.alertLayout = alertasview.findViewById(R.id.alertas_fragment_main);
        MainSeleccionTren.loadalerts();
        return alertasview;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
