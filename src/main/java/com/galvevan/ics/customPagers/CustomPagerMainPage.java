/*
 * Feeds the main page's ViewPager. getCount and getItem both follow SECTIONS, and each page is a
 * SectionPage that shows its section name centred in a TextView.
 */
package com.galvevan.ics.customPagers;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

// The main page's pages, in the order of its tabs.
public class CustomPagerMainPage extends FragmentPagerAdapter {

    /**
     * The order sets each page's position, for example index 6 is NEWS. Adding a name adds a page,
     * because getCount reads the array's length.
     */
    static final String[] SECTIONS = {"DASHBOARD", "LECTURES", "MCQS", "PAST PAPERS", "COLLEGES", "ADMISSIONS", "NEWS"};

    public CustomPagerMainPage(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The name goes in the arguments Bundle, which the fragment manager keeps when it
        // recreates the page.
        Fragment page = new SectionPage();
        Bundle args = new Bundle();
        args.putString("section", SECTIONS[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return SECTIONS.length;
    }

    public static class SectionPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(getArguments().getString("section"));
            return view;
        }
    }
}
