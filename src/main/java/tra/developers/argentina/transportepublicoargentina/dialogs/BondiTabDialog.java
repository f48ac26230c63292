package tra.developers.argentina.transportepublicoargentina.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;
import tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi.ViewPagerBondi;

public class BondiTabDialog extends androidx.fragment.app.DialogFragment {
  int index;
  TabLayout tabLayout;
  ViewPagerBondi viewPager;
  Context context;
  HashMap<String, ArrayList<String>> lines;
  /**
   * The system makes the dialog again (rotation, process death) with this constructor; index and
   * lines come back from the arguments.
   */
  public BondiTabDialog() {
  }

  /**
   * context, index and lines are kept only to be handed to each tab's BondiToggleDialog. index and
   * lines go in the arguments; context is the activity the dialog is shown in.
   */
  public BondiTabDialog(Context context,int index,
      HashMap<String, ArrayList<String>> lines) {
    Bundle arguments = new Bundle();
    arguments.putInt("index", index);
    arguments.putSerializable("lines", lines);
    setArguments(arguments);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    index = getArguments().getInt("index");
    lines = (HashMap<String, ArrayList<String>>) getArguments().getSerializable("lines");
    context = getActivity();
    View vista = null;
    ContextThemeWrapper contextThemeWrapper =
        new ContextThemeWrapper(getActivity(), ThemeManager.themeRes);
    LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
    vista = localInflater.inflate(R.layout.dialog_tabed, container, false);
    tabLayout = (TabLayout) vista.findViewById(R.id.tabLayout);
    viewPager = vista.findViewById(R.id.masterViewPager);

    // The child fragment manager is used because the pages are nested inside this fragment.
    BondiPagerAdapter adapter = new BondiPagerAdapter(getChildFragmentManager());

    // There is one tab per map entry, titled by its key. HashMap iteration order is unspecified,
    // so tab order need not match how lines was filled.
    for (Map.Entry<String,ArrayList<String>> entry : lines.entrySet()) {
      adapter.addFragment(entry.getKey(),BondiToggleDialog.newInstance(entry.getValue(),context,index));
    }
    viewPager.setAdapter(adapter);
    // This call comes after setAdapter so the tabs are built from the adapter's getPageTitle
    // values.
    tabLayout.setupWithViewPager(viewPager);
    return vista;
  }
  
}
