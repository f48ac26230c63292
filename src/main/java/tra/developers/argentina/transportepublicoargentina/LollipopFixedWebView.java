package tra.developers.argentina.transportepublicoargentina;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {
    // Wraps the context with a fresh configuration before handing it to the WebView
    public static Context createConfigContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

    /**
     * Only this two-argument constructor exists, so the view is built through XML inflation, not
     * from a bare Context.
     */
    public LollipopFixedWebView(Context context, AttributeSet attributeSet) {
        super(createConfigContext(context), attributeSet);
    }
}
