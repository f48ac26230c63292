package tra.developers.argentina.transportepublicoargentina.fragment_mapa_bondi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the line filter dialog (dialog_tabed). A plain ViewPager takes no height from its
 * pages, so inside a dialog it would show nothing: this one is as tall as its tallest page.
 */
public class ViewPagerBondi extends ViewPager {

    public ViewPagerBondi(Context context) {
        super(context);
    }

    public ViewPagerBondi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int alto = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View pagina = getChildAt(i);
            pagina.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            alto = Math.max(alto, pagina.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(alto, MeasureSpec.EXACTLY));
    }
}
