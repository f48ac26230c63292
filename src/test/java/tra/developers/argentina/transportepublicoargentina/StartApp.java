/*
 * Runs the app from SplashScreenActivity on a 360×640 dp xhdpi screen with native graphics, prints
 * the text of each screen it reaches and saves a picture. next() follows each started screen:
 * splash, then intro, where every slide is shown and "DONE" is clicked, then the main screen,
 * where every tab is shown. After returning to the first tab, the decor view is drawn into a
 * bitmap and written as a PNG. pointAtServer is left empty, so the splash alone decides the server
 * base.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as a new install does (SplashScreenActivity, with the
 * stand-in server running and stubs/remote-config.json pointing the server base at it), follows it
 * through the intro to the main screen, prints what each screen shows and saves target/main-screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Override
    public void pointAtServer() {
        // a new install: the splash writes the server base from remote config
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show("Splash", splash);
        Activity intro = next(splash);
        ViewPager slides = find(intro.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; i < slides.getAdapter().getCount(); i++) {
            // Passing false switches slides without a smooth scroll, so each slide is fully in
            // place when its text is printed.
            slides.setCurrentItem(i, false);
            show("Intro slide " + (i + 1), intro);
        }
        clickText(intro.getWindow().getDecorView(), "DONE");
        final Activity main = next(intro);
        // The tabs are printed only after the main screen has filled its static alerts text.
        waitFor(() -> !MainSeleccionTren.alertsJS.equals(""));
        ViewPager tabs = main.findViewById(R.id.viewpager);
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            tabs.setCurrentItem(i, false);
            // One waitFor pass after each tab switch lets the newly shown page lay out and load.
            waitFor(() -> true);
            show("Main screen, tab " + tabs.getAdapter().getPageTitle(i), main);
        }
        tabs.setCurrentItem(0, false);
        waitFor(() -> true);
        View root = main.getWindow().getDecorView();
        // The size comes from the configured qualifiers: 360×640 dp at xhdpi density 2 gives a
        // 720×1280 pixel bitmap.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream png = new FileOutputStream("target/main-screen.png");
        // PNG is lossless, so the quality argument has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("Saved target/main-screen.png");
    }

    private static void show(String name, Activity activity) {
        System.out.println("===== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(texts(activity.getWindow().getDecorView()));
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly. It returns
     * performClick's result, so a match with no click listener reports false and the search goes
     * on through the remaining siblings.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
