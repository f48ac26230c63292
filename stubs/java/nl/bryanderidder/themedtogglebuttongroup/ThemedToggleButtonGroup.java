// Stand-in for themedtogglebuttongroup's ThemedToggleButtonGroup (nl.bryanderidder:themed-togglebutton-group, not served): its ThemedButtons in
// rows that wrap; tapping one selects it alone and tells the listener.
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ThemedToggleButtonGroup extends ViewGroup {
    private final int gap = (int) (4 * getResources().getDisplayMetrics().density);
    private Function1<? super ThemedButton, Unit> selectListener;

    /**
     * The group's own XML attributes, such as the selectable and required amounts and the spacing,
     * are ignored here; the real group reads them. Here one button is selected at a time, with a
     * fixed 4dp gap.
     */
    public ThemedToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(Function1<? super ThemedButton, Unit> listener) {
        selectListener = listener;
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof ThemedButton) child.setOnClickListener(v -> select((ThemedButton) v));
    }

    private void select(ThemedButton button) {
        if (button.isSelected()) return;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(getChildAt(i) == button);
        if (selectListener != null) selectListener.invoke(button);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = arrange(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /** Places the children left to right, starting a new row when one does not fit; returns the width and height used. */
    private int[] arrange(int maxWidth, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + gap + w + gap > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) child.layout(x + gap, y + gap, x + gap + w, y + gap + h);
            x += gap + w + gap;
            rowHeight = Math.max(rowHeight, gap + h + gap);
            widest = Math.max(widest, x);
        }
        return new int[]{widest + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }
}
