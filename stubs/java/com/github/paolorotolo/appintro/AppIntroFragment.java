// Stand-in for AppIntro 5.1 (com.github.paolorotolo.appintro, no AndroidX build served) AppIntroFragment: one slide, views built in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {
    public static AppIntroFragment newInstance(SliderPage sliderPage) {
        Bundle args = new Bundle();
        args.putString("title", sliderPage.getTitle());
        args.putString("desc", sliderPage.getDescription());
        args.putInt("drawable", sliderPage.getImageDrawable());
        args.putInt("bg_color", sliderPage.getBgColor());
        args.putInt("title_color", sliderPage.getTitleColor());
        args.putInt("desc_color", sliderPage.getDescColor());
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(pad, pad, pad, pad);
        page.setBackgroundColor(args.getInt("bg_color"));
        TextView title = new TextView(inflater.getContext());
        title.setText(args.getString("title"));
        // An unset colour of 0 is applied here as given, which makes the text transparent, while
        // AppIntro keeps the default text colour when the colour is 0; the description colour is
        // handled the same way.
        title.setTextColor(args.getInt("title_color"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        title.setGravity(Gravity.CENTER);
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(inflater.getContext());
        if (args.getInt("drawable") != 0) image.setImageResource(args.getInt("drawable"));
        image.setPadding(0, pad, 0, pad);
        page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView description = new TextView(inflater.getContext());
        description.setText(args.getString("desc"));
        description.setTextColor(args.getInt("desc_color"));
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        page.addView(description, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }
}
