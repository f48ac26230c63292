/*
 * Feeds a pager its pages and tab titles from two lists that addFragment appends to together, so
 * one position names both a fragment and its title.
 */
package tra.developers.argentina.transportepublicoargentina.dialogs;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BondiPagerAdapter extends FragmentPagerAdapter {

  List<Fragment> fragments = new ArrayList<>();
  List<String> titles = new ArrayList<>();

  public BondiPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * The order of calls becomes the tab order, and getCount grows by one with each call.
   */
  public void addFragment(String title,Fragment fragment) {
    titles.add(title);
    fragments.add(fragment);
  }
  @Override public int getCount() {
    return fragments.size();
  }

  @Override public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Nullable @Override public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }
}
