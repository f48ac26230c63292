/*
 * Supplies the two tabs of the map screen's pager. Position 0 builds an ArrivalsFragment titled
 * "En vivo", and position 1 builds a ScheduleFragment titled "Programado". getCount fixes the page
 * count at 2, so the pager asks only for those positions.
 */
package tra.developers.argentina.transportepublicoargentina;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi.ScheduleFragment;
import tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi.ArrivalsFragment;

public class MapPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public MapPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ArrivalsFragment();
            case 1:
                return new ScheduleFragment();
            default:
                // Any other position yields null.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "En vivo";
            case 1:
                return "Programado";
        }
        return null;
    }
}
