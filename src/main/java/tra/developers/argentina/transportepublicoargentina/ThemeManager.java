package tra.developers.argentina.transportepublicoargentina;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The theme the user chose in the file temausado.bin ("dark", "light" or "default", written by
 * configuracion and the first-run theme dialog), and the theme attribute look-ups.
 */
public class ThemeManager {

    /**
     * R.style.DarkTheme or R.style.LightTheme, set by loadThemePreference.
     */
    public static int themeRes = R.style.LightTheme;

    /**
     * Reads temausado.bin into themeRes. "default" (or no file) follows the system's night mode.
     */
    public static void loadThemePreference(Context ctx) {
        String tema = "default";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.openFileInput("temausado.bin")));
            tema = reader.readLine();
            reader.close();
        } catch (Exception ignore) {
        }
        boolean dark;
        if ("dark".equals(tema)) {
            dark = true;
        } else if ("light".equals(tema)) {
            dark = false;
        } else {
            dark = (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        themeRes = dark ? R.style.DarkTheme : R.style.LightTheme;
        // the application context, which many screens resolve colours through, follows it too
        ctx.getApplicationContext().setTheme(themeRes);
    }

    /**
     * The saved theme without an action bar, for screens that set their own toolbar.
     */
    public static void applyNoActionTheme(Activity activity) {
        loadThemePreference(activity);
        activity.setTheme(themeRes == R.style.DarkTheme ? R.style.noActionDark : R.style.noActionLight);
    }

    /**
     * The saved theme, with its action bar.
     */
    public static void setActivityTheme(Activity activity) {
        loadThemePreference(activity);
        activity.setTheme(themeRes);
    }

    public static void setContextTheme(Context ctx) {
        ctx.setTheme(themeRes);
    }

    public static void applyIntroTheme(Activity activity) {
        activity.setTheme(R.style.IntroTheme);
    }

    /**
     * The resource a theme attribute points to (a drawable or colour id), 0 when unset.
     */
    public static int getThemeResourceId(Context ctx, int attr) {
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    /**
     * The colour of a theme attribute, whether it holds a colour or a colour resource.
     */
    public static int getThemeColor(Context ctx, int attr) {
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ContextCompat.getColor(ctx, value.resourceId) : value.data;
    }

    public static int getColorFromResource(Context ctx, int resId) {
        return ContextCompat.getColor(ctx, resId);
    }

    /**
     * The name of the theme the context currently has ("dark" or "light"), so a screen can tell
     * whether the saved choice changed since it was themed.
     */
    public static String getThemeName(Context ctx) {
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0 ? "light" : "dark";
    }
}
