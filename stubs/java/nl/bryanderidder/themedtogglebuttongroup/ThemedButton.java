// Stand-in for themedtogglebuttongroup's ThemedButton (nl.bryanderidder:themed-togglebutton-group, not served): a rounded button whose colours show whether it is selected.
package nl.bryanderidder.themedtogglebuttongroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ThemedButton extends FrameLayout {
    private final TextView tvText;
    private final GradientDrawable background = new GradientDrawable();
    private String text = "";
    private String selectedText = "";

    public ThemedButton(Context context) {
        this(context, null);
    }

    /**
     * The library's own XML attributes in attrs, which the real button reads, are ignored here.
     */
    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        background.setCornerRadius(pad);
        setBackground(background);
        tvText = new TextView(context);
        tvText.setPadding(pad, 0, pad, 0);
        addView(tvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setSelected(false);
    }

    public String getText() {
        return text;
    }

    /** The text is shown whether or not the button is selected. */
    public void setText(String text) {
        this.text = text;
        selectedText = text;
        tvText.setText(isSelected() ? selectedText : text);
    }

    public String getSelectedText() {
        return selectedText;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Colours are fixed here; the real button takes them from its attributes.
        background.setColor(selected ? 0xff5e6fed : 0xffebebeb);
        tvText.setTextColor(selected ? 0xffffffff : 0xff5c5c5c);
        tvText.setText(selected ? selectedText : text);
    }
}
