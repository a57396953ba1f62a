/*
 * Hosts two ticket pages in a ViewPager with two tab strips above it: page 0 is
 * BoradcastingAirTimeTicket and page 1 is TicketFragment. Tab taps and swipes end in the same
 * state, in which only the selected tab's indicator image is visible. A tab click sets the
 * indicators and the page, and the page-change listener sets the indicators again when the user
 * swipes. The toggle icon asks the host Dashboard to open its drawer.
 */
package com.beltavia.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class TicketActivity extends Fragment {
    LinearLayout tab1, tab2;
    ImageView tab1_image, tab2_image;
    private ViewPager viewPager;

    public TicketActivity() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_ticket, container, false);
        ImageView toggle = v.findViewById(R.id.toggle);
        toggle.setOnClickListener(view -> {
            ((Dashboard) getActivity()).openDrawer();
        });
        tab1 = v.findViewById(R.id.tab1);
        tab2 = v.findViewById(R.id.tab2);
        tab1_image = v.findViewById(R.id.tab1_image);
        tab2_image = v.findViewById(R.id.tab2_image);
        viewPager = v.findViewById(R.id.pager);
        // The child fragment manager is used because the pages are nested in this fragment. A
        // count of 2 limits the pages to positions 0 and 1.
        Pager adapter = new Pager(getChildFragmentManager(), 2);
        viewPager.setAdapter(adapter);

        tab1.setOnClickListener(view -> {
            tab1_image.setVisibility(View.VISIBLE);
            tab2_image.setVisibility(View.INVISIBLE);

            viewPager.setCurrentItem(0);
        });

        tab2.setOnClickListener(view -> {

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
                // Only positions 0 and 1 can arrive, because getCount returns 2.
                switch (i) {
                    case 0:
                        tab1_image.setVisibility(View.VISIBLE);
                        tab2_image.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tab2_image.setVisibility(View.VISIBLE);
                        tab1_image.setVisibility(View.INVISIBLE);
                        break;
                    default:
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
     * FragmentStatePagerAdapter can destroy pages that are off screen and calls getItem again to
     * recreate them, so every call returns a new instance.
     */
    private class Pager extends FragmentStatePagerAdapter {

        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return new BoradcastingAirTimeTicket();

                case 1:
                    return new TicketFragment();


                default:
                    // Not reached while the count is 2; any other position gets the first page
                    // type.
                    return new BoradcastingAirTimeTicket();
            }

        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }


}
