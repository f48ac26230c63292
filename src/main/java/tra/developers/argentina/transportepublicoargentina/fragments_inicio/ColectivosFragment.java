/*
 * Shows the buses tab with a native ad slot. A new view first shows the ad held in the static
 * MainSeleccionTren.nativoEXTRA, if there is one, and then starts a fresh load. When that load
 * arrives, it goes into both the static holder and this view's slot. Because the holder outlives
 * any one view, an ad loaded for one view can appear at once in the next.
 */
package tra.developers.argentina.transportepublicoargentina.fragments_inicio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import tra.developers.argentina.transportepublicoargentina.MainSeleccionTren;
import tra.developers.argentina.transportepublicoargentina.R;
import tra.developers.argentina.transportepublicoargentina.ThemeManager;

public class ColectivosFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ColectivosFragment() {

    }
    public interface ColectivosHost {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ColectivosHost) {
            ColectivosHost activity = (ColectivosHost) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.setContextTheme(getContext());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_colectivos_main, container, false);

        // A view built before any load has finished finds the holder null and leaves the template
        // empty until the callback below fills it.
        if (MainSeleccionTren.nativoEXTRA != null) {
            // This is the default style from an empty builder, and the callback uses the same
            // default.
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
            TemplateView template = v.findViewById(R.id.nativo_colectivo_main);
            template.setStyles(styles);
            template.setNativeAd(MainSeleccionTren.nativoEXTRA);
        }

        // Every onCreateView builds a new loader and request, so each rebuild of the view starts
        // another load.
        AdLoader.Builder builder = new AdLoader.Builder(v.getContext(), "ca-app-pub-0000000000000000/0000000000");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                // The newest ad replaces the cached one, so the next view can show it immediately;
                // the one it replaces is destroyed.
                if (MainSeleccionTren.nativoEXTRA != null) MainSeleccionTren.nativoEXTRA.destroy();
                MainSeleccionTren.nativoEXTRA = unifiedNativeAd;

                // The callback fills the slot of the view captured when the load started. A view
                // built later gets this ad from the static holder instead.
                if (v != null) {
                    TemplateView template = v.findViewById(R.id.nativo_colectivo_main);
                    template.setStyles(styles);
                    template.setNativeAd(unifiedNativeAd);
                }
            }

        });

        // Only the failure hook is overridden, and it does nothing. On failure the slot keeps the
        // ad it already showed, or stays empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load failures are ignored
            }
        })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();



        // This is a default request with no extra options; the ad comes back later through the
        // listener registered above.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
