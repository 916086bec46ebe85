/*
 * An activity that builds one slide fragment for each guide step and shows them in a swipeable
 * pager. Each step's type is handed to its fragment as an argument. The pager adapter receives
 * this activity, and fragments must be filled before the adapter is set. Each time the screen
 * becomes visible, a screen view is reported.
 */
package com.calbevan.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.calbevan.analytics.Analytics;
import com.calbevan.widget.R;

import java.util.ArrayList;

/**
 * Shows the guide's slides in a pager: notifications, shortcuts, unlock and the branding slide with
 * the launch button.
 */
public class GuideActivity extends android.support.v7.app.AppCompatActivity
{
    /**
     * Filled once in onCreate in slide order; it is the adapter's source of pages.
     */
    final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // The order of this array is the page order, with the branding slide last.
        GuideSlideType[] slides = { GuideSlideType.NOTIFICATION, GuideSlideType.SHORTCUT, GuideSlideType.UNLOCK, GuideSlideType.BRANDING };
        for (GuideSlideType slideType : slides) {
            Bundle args = new Bundle();
            // Passing the type as an argument lets the fragment recover it after the system
            // recreates it.
            args.putSerializable(GuideSlideFragment.slideTypeKey, slideType);
            GuideSlideFragment slide = new GuideSlideFragment();
            slide.setArguments(args);
            fragments.add(slide);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        // The support fragment manager is used because the slides are support-library fragments.
        pager.setAdapter(new GuidePagerAdapter(this, getSupportFragmentManager()));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Sent from onStart, so coming back to the guide counts as another view.
        Analytics.sendScreenView("GuideActivity");
    }
}
