/*
 * Shows the subway tab. The inflated layout and its inner container are stored in
 * MainSeleccionTren's static fields, and MainSeleccionTren.load_nativo_SUBTE is then called with
 * the view's context, so shared static code works on the view. The fragment keeps no field of its
 * own for the view and returns the static reference. onCreate reloads and applies the theme and
 * reads two optional string arguments.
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

public class SubtesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SubtesFragment() {
    }

    public interface SubtesHost {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SubtesHost) {
            SubtesHost activity = (SubtesHost) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme preference is loaded first and then applied to the context, the same order the
        // services tab uses.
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

        // The view and its container are stored statically before load_nativo_SUBTE runs, and that
        // call gets this view's context. The returned view is that same static reference.
        MainSeleccionTren.subteView = inflater.inflate(R.layout.fragment_subtes_main, container, false);
        MainSeleccionTren.stationsLayout = MainSeleccionTren.subteView.findViewById(R.id.linear_main_1);
        MainSeleccionTren.load_nativo_SUBTE(MainSeleccionTren.subteView.getContext());
        return MainSeleccionTren.subteView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
