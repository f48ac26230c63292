/*
 * Shows the services tab. It inflates the services layout, places the inner container in
 * MainSeleccionTren.servicesLayout and has MainSeleccionTren load a native ad and add the service
 * entries, so shared static code fills the view. onCreate prepares the theme and reads two
 * optional string arguments.
 */
package tra.developers.argentina.transportepublicoargentina.fragments_inicio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tra.developers.argentina.transportepublicoargentina.MainSeleccionTren;
import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;

public class ServiciosFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ServiciosFragment() {
    }
    public interface ServiciosHost {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServiciosHost) {
            ServiciosHost activity = (ServiciosHost) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Of the tabs shown, only this one and the subway tab reload the theme preference before
        // setContextTheme; the alerts, buses and train tabs call setContextTheme alone.
        ThemeManager.loadThemePreference(getContext());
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

        // With attachToRoot set to false, the view is only inflated here. The fragment manager
        // attaches the returned view to container.
        View servicios = inflater.inflate(R.layout.fragment_ba_servicios, container, false);
        // servicesLayout must be set before the updates run. load_nativo_SUBTE and then
        // addservices both receive the inflated view's context.
        MainSeleccionTren.servicesLayout = servicios.findViewById(R.id.linear_main_4);
        MainSeleccionTren.load_nativo_SUBTE(servicios.getContext());
        MainSeleccionTren.addservices(servicios.getContext());
        return servicios;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
