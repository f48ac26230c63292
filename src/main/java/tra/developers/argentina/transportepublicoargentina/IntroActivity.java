/*
 * Builds an onboarding carousel with the AppIntro library. onCreate adds one slide per feature,
 * each with a title, description, image and background, and every slide uses the same two text
 * colors read once from the theme. A location slide, and a location permission request tied to it,
 * are added only on Android 6.0 (API 23) and later, so older devices see one slide fewer. The done
 * and skip buttons both open MainSeleccionTren and close the intro.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeManager.applyIntroTheme(this);
        // Enables AppCompat's support for vector drawables loaded from resources, which the slide
        // images may rely on because each is set by resource id.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle("Elegi tu linea");
        sliderPage.setDescription("Selecciona tu ramal, linea y por ultimo tu estacion!");
        // The title and description colors are resolved once from theme attributes through the
        // application context and reused on every slide, so a new slide should get the same
        // setTitleColor and setDescColor calls to match.
        int titleColor = ThemeManager.getThemeColor(getApplicationContext(), R.attr.primaryText);
        sliderPage.setTitleColor(titleColor);
        int descColor = ThemeManager.getThemeColor(getApplicationContext(), R.attr.secondaryText);
        sliderPage.setDescColor(descColor);
        sliderPage.setImageDrawable(R.drawable.elegi_ramal);
        sliderPage.setBgColor(Color.parseColor("#FFA726"));
        addSlide(AppIntroFragment.newInstance(sliderPage));
        SliderPage sliderPage2 = new SliderPage();
        sliderPage2.setTitle("Alertas en vivo");
        sliderPage2.setDescription("Activa las alertas en vivo de tu ramal de tren o subte para saber sobre inconvenientes en tu ramal");
        sliderPage2.setImageDrawable(R.drawable.alertas_activa);
        sliderPage2.setTitleColor(titleColor);
        sliderPage2.setDescColor(descColor);
        sliderPage2.setBgColor(Color.parseColor("#FFEE58"));
        addSlide(AppIntroFragment.newInstance(sliderPage2));
        SliderPage sliderPage3 = new SliderPage();
        sliderPage3.setTitle("Subtes y colectivos en vivo");
        sliderPage3.setDescription("Mira cuanto falta, donde esta tu colectivo y subte!\nEsto en la pestaña de colectivos y subtes.");
        sliderPage3.setImageDrawable(R.drawable.subtes_colectivos);
        sliderPage3.setTitleColor(titleColor);
        sliderPage3.setDescColor(descColor);
        sliderPage3.setBgColor(Color.parseColor("#26C6DA"));
        addSlide(AppIntroFragment.newInstance(sliderPage3));
        SliderPage sliderPage4 = new SliderPage();
        sliderPage4.setTitle("¿Donde esta mi tren?");
        sliderPage4.setDescription("Busca donde esta tu tren EN VIVO");
        sliderPage4.setImageDrawable(R.drawable.mapa_tren);
        sliderPage4.setTitleColor(titleColor);
        sliderPage4.setDescColor(descColor);
        sliderPage4.setBgColor(Color.parseColor("#FFCA28"));
        addSlide(AppIntroFragment.newInstance(sliderPage4));
        SliderPage sliderPage42 = new SliderPage();
        sliderPage42.setTitle("¿Donde esta mi colectivo?");
        sliderPage42.setDescription("Busca donde esta tu colectivo y cuanto tiempo falta para su arribo haciendo click en las paradas (iconos azules)");
        sliderPage42.setImageDrawable(R.drawable.map_bondi);
        sliderPage42.setTitleColor(titleColor);
        sliderPage42.setDescColor(descColor);
        sliderPage42.setBgColor(Color.parseColor("#29B6F6"));
        addSlide(AppIntroFragment.newInstance(sliderPage42));
        // The location slide and its permission prompt exist only on API 23 and up, where
        // permissions are requested at runtime, so the carousel has seven slides there and six
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SliderPage sliderPage5 = new SliderPage();
            sliderPage5.setTitle("Acceso a Ubicacion");
            sliderPage5.setDescription("Te vamos a solicitar acceso para mostrarte los datos mas rapido.");
            sliderPage5.setImageDrawable(R.drawable.ubicacion);
            sliderPage5.setTitleColor(titleColor);
            sliderPage5.setDescColor(descColor);
            sliderPage5.setBgColor(Color.parseColor("#29B6F6"));
            addSlide(AppIntroFragment.newInstance(sliderPage5));
            // AppIntro requests the permission when the user reaches the slide number given. Here
            // 6 is the location slide's position, because five slides are added before it, so
            // adding or removing an earlier slide means updating this number.
            askForPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 6);
        }
        SliderPage sliderPage6 = new SliderPage();
        sliderPage6.setTitle("Todo esto y mas lo tenes en\n\rTransporte YA");
        sliderPage6.setDescription("Recomendala a tus amigos!\n\rEn cualquier momento podes contactarnos haciendo click en la pestaña izquierda.");
        sliderPage6.setImageDrawable(R.mipmap.ic_launcher_round);
        sliderPage6.setTitleColor(titleColor);
        sliderPage6.setDescColor(descColor);
        sliderPage6.setBgColor(Color.parseColor("#FFEE58"));
        addSlide(AppIntroFragment.newInstance(sliderPage6));
        // The bottom bar and separator colors are fixed values, unlike the slide text colors,
        // which follow the theme.
        setBarColor(Color.parseColor("#3F51B5"));
        setSeparatorColor(Color.parseColor("#2196F3"));
        // Each of these two calls sets the slide transition, so the later one, the flow animation,
        // is the one that applies.
        setFadeAnimation();
        setFlowAnimation();
        // The framework and support action bars are checked separately because either getter can
        // return null depending on the theme.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Shows the skip button and the next/done buttons, and turns on button vibration with
        // intensity 30.
        showSkipButton(true);
        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        // Calling finish() after starting the main screen removes the intro from the back stack,
        // so pressing back from MainSeleccionTren does not return here.
        startActivity(new Intent().setClass(this, MainSeleccionTren.class));
        finish();
        super.onDonePressed(fragment);
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        // Skipping has the same result as finishing, whichever slide is current: the main screen
        // opens and the intro closes.
        startActivity(new Intent().setClass(this, MainSeleccionTren.class));
        finish();
        super.onSkipPressed(fragment);
    }

    @Override
    public void onSlideChanged(Fragment fragment, Fragment fragment2) {
        // Only defers to AppIntro, with no handling of its own for individual slides.
        super.onSlideChanged(fragment, fragment2);
    }
}
