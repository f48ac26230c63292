package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // Measures with the largest AT_MOST height so every row is shown
    @Override
    public void onMeasure(int i, int i2) {
        // 536870911 is Integer.MAX_VALUE >> 2, fitting the spec's size bits; Integer.MIN_VALUE is
        // AT_MOST.
        super.onMeasure(i, View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
    }
}
