/*
 * Builds one tab page of toggle buttons, one for each line name it is given, and sends the text of
 * a chosen button, together with the stored index, to mapa_bondi.onFilterSelected. newInstance
 * packs the names and index into the arguments. onCreateView reads them back, inflates the layout
 * under the ThemeManager theme, fills the toggle group and then attaches its select listener.
 */
package tra.developers.argentina.transportepublicoargentina.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kotlin.Unit;
import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

import tra.developers.argentina.transportepublicoargentina.MainSeleccionTren;
import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;
import tra.developers.argentina.transportepublicoargentina.mapa_bondi;

public class BondiToggleDialog extends Fragment {
  private ArrayList<String> lineNames;
  private int index;
  private Context context;
  /**
   * The factory keeps lineNames and index in the arguments, so a page the system makes again has
   * them; context is the activity the page is shown in. index is forwarded unchanged to
   * mapa_bondi.onFilterSelected.
   */
  public static BondiToggleDialog newInstance(ArrayList<String> lineNames, Context context,
      int index) {
    BondiToggleDialog bondiToggleDialog = new BondiToggleDialog();
    Bundle arguments = new Bundle();
    arguments.putStringArrayList("lineNames", lineNames);
    arguments.putInt("index", index);
    bondiToggleDialog.setArguments(arguments);
    return bondiToggleDialog;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View vista;
    lineNames = getArguments().getStringArrayList("lineNames");
    index = getArguments().getInt("index");
    context = getActivity();
    // The wrapper carries ThemeManager.themeRes, and both the inflated layout and each button
    // created below use it as their context, so all of them take that theme.
    ContextThemeWrapper contextThemeWrapper =
        new ContextThemeWrapper(getActivity(), ThemeManager.themeRes);
    LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
    vista = localInflater.inflate(R.layout.fragment_mapa_bondi_dialog, container, false);
    ThemedToggleButtonGroup botones = vista.findViewById(R.id.toggleGroup);
    botones.setBackgroundColor(Color.WHITE);
    for (String lineName : lineNames) {
      ThemedButton boton = new ThemedButton(contextThemeWrapper);
      boton.setText(lineName);
      // Each button is WRAP_CONTENT wide and 30 tall, with the 30 converted by
      // MainSeleccionTren.toPixel against the activity context.
      botones.addView(boton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          MainSeleccionTren.toPixel(30, context)));
    }
    // The group passes the chosen button, whose label becomes the filter text. Returning
    // Unit.INSTANCE satisfies the Kotlin function type the listener is declared with.
    botones.setOnSelectListener((x) -> {
      mapa_bondi.onFilterSelected(x.getText(),index,context);
      return Unit.INSTANCE;
    });
    botones.refreshDrawableState();
    return vista;
  }
}
