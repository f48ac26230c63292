/*
 * Fragment that inflates the fragment_proximos_arribos layout and publishes its root view through
 * the static mapa_bondi.arrivalsView, so code elsewhere can reach its widgets. That field is
 * replaced each time the view is created again.
 */
package tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;
import tra.developers.argentina.transportepublicoargentina.mapa_bondi;

public class ArrivalsFragment extends Fragment {

    public ArrivalsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ArrivalsListener) {
            ArrivalsListener listener = (ArrivalsListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the app theme to the context in onCreate, which runs before onCreateView
        // inflates the layout.
        ThemeManager.setContextTheme(getContext());

        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 =getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is stored before it is returned, so the static field holds the same view the
        // fragment displays.
        mapa_bondi.arrivalsView = inflater.inflate(R.layout.fragment_proximos_arribos, container, false);
        return mapa_bondi.arrivalsView;
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ArrivalsListener {

    }
}
