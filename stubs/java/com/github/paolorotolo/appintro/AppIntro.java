// Stand-in for AppIntro 5.1 (com.github.paolorotolo.appintro, no AndroidX build served) AppIntro: the slides in a ViewPager
// with a bottom bar of skip / next / done, built in code.
package com.github.paolorotolo.appintro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No page indicator dots are shown in this stub, unlike AppIntro, which shows them in the bottom
 * bar by default.
 */
public abstract class AppIntro extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    private final List<Fragment> slides = new ArrayList<>();
    /** Permissions to ask for when the user moves past a slide, keyed by slide number (1 = first). */
    private final Map<Integer, String[]> permissionSlides = new HashMap<>();
    private ViewPager pager;
    private View separator;
    private FrameLayout bar;
    private TextView skipButton, nextButton, doneButton;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private boolean vibrate;
    private int vibrateIntensity = 20;
    private int currentSlide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        // A slide that asks for permissions can only be left with the next button.
        pager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return !permissionSlides.containsKey(getCurrentItem() + 1) && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return !permissionSlides.containsKey(getCurrentItem() + 1) && super.onTouchEvent(ev);
            }
        };
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = currentSlide < slides.size() ? slides.get(currentSlide) : null;
                currentSlide = position;
                updateButtons();
                onSlideChanged(old, slides.get(position));
            }
        });
        skipButton = barButton("SKIP", Gravity.START, v -> onSkipPressed(slides.get(pager.getCurrentItem())));
        // This stub never asks the current slide whether it may be left, unlike AppIntro, which
        // checks slides that implement ISlidePolicy before moving on.
        nextButton = barButton("NEXT", Gravity.END, v -> {
            String[] permissions = permissionSlides.remove(pager.getCurrentItem() + 1);
            if (permissions != null) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        doneButton = barButton("DONE", Gravity.END, v -> onDonePressed(slides.get(pager.getCurrentItem())));
        bar = new FrameLayout(this);
        bar.addView(skipButton);
        bar.addView(nextButton);
        bar.addView(doneButton);
        separator = new View(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) density));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        setContentView(root);
        updateButtons();
    }

    private TextView barButton(String text, int gravity, View.OnClickListener action) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, 0, pad, 0);
        button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity | Gravity.CENTER_VERTICAL));
        button.setOnClickListener(v -> {
            if (vibrate) ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateIntensity);
            action.onClick(v);
        });
        return button;
    }

    private void updateButtons() {
        boolean lastSlide = pager.getCurrentItem() >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !lastSlide ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(progressButtonEnabled && !lastSlide ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && lastSlide ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    /** Asks for the permissions when the user moves on from slide number slidesNumber (1 = first). */
    public void askForPermissions(String[] permissions, int slidesNumber) {
        // This stub accepts a slide number of 0 without complaint, while AppIntro throws a
        // RuntimeException for it.
        permissionSlides.put(slidesNumber, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_ALL_PERMISSIONS) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        updateButtons();
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateButtons();
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVibrateIntensity(int intensity) {
        vibrateIntensity = intensity;
    }

    /** Slides cross-fade. */
    public void setFadeAnimation() {
        pager.setPageTransformer(true, (page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
        });
    }

    /** Slides turn about their vertical axis. */
    public void setFlowAnimation() {
        pager.setPageTransformer(true, (page, position) -> page.setRotationY(position * -30f));
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
