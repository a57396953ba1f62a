/*
 * Despite its name this is a Fragment: it hosts a two-page ViewPager, with past competitions at
 * position 0 and past events at position 1, and two clickable tabs above it. Each tab has an
 * indicator image; the tab click handlers and the page-change listener, which also runs on swipes,
 * show one indicator and hide the other. The country id received in the "id" argument is passed on
 * only to the competitions page.
 */
package com.beltavia.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltavia.Activity.Dashboard;
import com.beltavia.R;

public class PastEventActivity extends Fragment {

    String country_id;

    LinearLayout tab_past_competition, tab_past_events;
    ImageView tab1_image, tab2_image;
    private ViewPager viewPager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_past_event, container, false);


        ImageView toggle = v.findViewById(R.id.toggle);
        // Assumes the host activity is Dashboard; the cast throws ClassCastException under any
        // other activity.
        toggle.setOnClickListener(view -> ((Dashboard) getActivity()).openDrawer());

        Bundle args = getArguments();
        if (args != null) {

            country_id = args.getString("id");
        }

        tab_past_competition = v.findViewById(R.id.tab_past_competition);
        tab_past_events = v.findViewById(R.id.tab_past_events);
        tab1_image = v.findViewById(R.id.tab1_image);
        tab2_image = v.findViewById(R.id.tab2_image);
        viewPager = v.findViewById(R.id.pager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new Pager(getChildFragmentManager(), 2));
        tab_past_competition.setOnClickListener(view -> {
            tab1_image.setVisibility(View.VISIBLE);
            tab2_image.setVisibility(View.INVISIBLE);
            // setCurrentItem also fires onPageSelected below, which sets the same indicator state
            // a second time.
            viewPager.setCurrentItem(0);
        });
        tab_past_events.setOnClickListener(view -> {
            tab2_image.setVisibility(View.VISIBLE);
            tab1_image.setVisibility(View.INVISIBLE);
            viewPager.setCurrentItem(1);
        });
        // Page 0 is shown first, so its indicator starts visible; tab2_image keeps whatever
        // visibility the layout gives it.
        tab1_image.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only pages 0 and 1 exist, so these two cases cover every selection.
                switch (i) {
                    case 0:
                        tab1_image.setVisibility(View.VISIBLE);
                        tab2_image.setVisibility(View.INVISIBLE);

                        break;

                    case 1:
                        tab2_image.setVisibility(View.VISIBLE);
                        tab1_image.setVisibility(View.INVISIBLE);


                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        return v;
    }


    /**
     * State pager adapter: pages can be destroyed and rebuilt through getItem, so each call
     * constructs a new fragment.
     */
    private class Pager extends FragmentStatePagerAdapter {
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            //Returning the current tabs
            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();
                    Fragment fragment = new PastCompetitionFragment();
                    // country_id is read when the page is built, not when the pager was created.
                    bundle.putString("id", country_id);
                    fragment.setArguments(bundle);
                    return fragment;

                case 1:
                    return new PastEventsFragment();

                default:
                    // Not reached while getCount returns 2, since positions then run from 0 to 1.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
