package tra.developers.argentina.transportepublicoargentina;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Works out whether the soft keyboard is shown from how much of the root view the visible window
 * frame leaves uncovered, checked on every layout pass.
 */
public class KeyboardVisibility implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Holds one instance per listener. attach replaces any earlier instance, so a listener never
     * gets duplicate callbacks.
     */
    private static HashMap<OnKeyboardVisibilityListener, KeyboardVisibility> listeners = new HashMap<>();
    private View contentView;
    private OnKeyboardVisibilityListener callback;
    private float density;

    private Boolean wasOpen = null;

    private KeyboardVisibility(final Activity activity, OnKeyboardVisibilityListener listener) {
        callback = listener;
        contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static void attach(Activity activity, OnKeyboardVisibilityListener listener) {
        detach(listener); /* detach from any previously linked objects, just in case */
        listeners.put(listener, new KeyboardVisibility(activity, listener));
    }


    public static void detachAll() {
        for (OnKeyboardVisibilityListener listener : listeners.keySet()) {
            listeners.get(listener).release();
        }
        listeners.clear();
    }

    public static void detach(OnKeyboardVisibilityListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.get(listener).release();
            listeners.remove(listener);
        }
    }

    /**
     * After release, callback is null, so a layout pass that is already queued reports nothing.
     */
    private void release() { /* release all references */
        callback = null;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //r will be populated with the coordinates of the area of the view that is still visible.
        contentView.getWindowVisibleDisplayFrame(r);

        final int sizeIndicatorDp = 200;

        int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
        // The gap is converted to dp so the 200 threshold means the same on every density. For
        // example, 600 px at density 3 is 200 dp, which is not over the threshold, so it counts as
        // closed.
        boolean isOpen = heightDiff / density > sizeIndicatorDp;

        // wasOpen starts null, so the first layout pass always reports. After that, only changes
        // are reported.
        if (callback != null && (wasOpen == null || isOpen != wasOpen)) { /* call the callback if we detected the very first state or the current state is different than the previous one */
            wasOpen = isOpen;
            callback.onVisibilityChanged(isOpen);
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

}
