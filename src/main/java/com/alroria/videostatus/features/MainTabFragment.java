/*
 * Hosts four video tabs (categories, home, popular and trending) in a ViewPager linked to a
 * TabLayout, and opens on the home tab. setupViewPager fills a pager adapter with one fragment and
 * title per tab. setupTabs then puts icons on the tabs that setupWithViewPager created from those
 * titles. On every tab change, a listener tints the selected icon, tints the old one grey and sets
 * the shared header title. The same adapter also acts as the page transformer.
 */
package com.alroria.videostatus.features;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alroria.videostatus.Activity.VideoStatusActivity;
import com.alroria.videostatus.R;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The icons are in the same order as the fragments added in setupViewPager, with index i going
     * to tab i.
     */
    private final int[] tabIcons = {
            R.mipmap.ic_category,
            R.mipmap.ic_home,
            R.mipmap.ic_popular,
            R.mipmap.ic_trending

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_videomain,container,false);




        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        setupViewPager(viewPager);
        // A limit of 4 on each side keeps all four pages alive, so no tab's fragment is destroyed
        // while switching.
        viewPager.setOffscreenPageLimit(4);
        // Page 1 is the home tab; setupTabs tints icon 1 as selected to match this.
        viewPager.setCurrentItem(1);

        tabLayout.setupWithViewPager(viewPager);
        // This must run after setupWithViewPager, which creates the four tabs that getTabAt reads
        // here; before that, getTabAt would return null.
        setupTabs();



        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    private void setupTabs() {

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);



        // set icon color
        int tabIconColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        int tabIconUnselectedColor = ContextCompat.getColor(getActivity(), R.color.tabunselect);
        tabLayout.getTabAt(0).getIcon().setColorFilter(tabIconUnselectedColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(tabIconUnselectedColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(tabIconUnselectedColor, PorterDuff.Mode.SRC_IN);



        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Each tab position sets its own header title, and an unknown position falls back
                // to the home title.
                int tabIconColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);


                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
                switch (tab.getPosition()) {
                    case 0:
                        viewPager.setCurrentItem(tab.getPosition());
                        VideoStatusActivity.headerTitle.setText(R.string.categories);
                        break;
                    case 1:
                        viewPager.setCurrentItem(tab.getPosition());
                        VideoStatusActivity.headerTitle.setText(R.string.home);
                        break;
                   case 2:
                        viewPager.setCurrentItem(tab.getPosition());
                        VideoStatusActivity.headerTitle.setText(R.string.popular);
                        break;
                    case 3:
                        viewPager.setCurrentItem(tab.getPosition());
                        VideoStatusActivity.headerTitle.setText(R.string.trending);
                        break;
                    default:
                        viewPager.setCurrentItem(tab.getPosition());
                        VideoStatusActivity.headerTitle.setText(R.string.home);
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts back the grey tint on the tab being left, so only one icon shows the
                // primary color at a time.
                int tabIconUnselectedColor = ContextCompat.getColor(getActivity(), R.color.tabunselect);
                tab.getIcon().setColorFilter(tabIconUnselectedColor, PorterDuff.Mode.SRC_IN);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }





    @Override
    public void onResume() {

        super.onResume();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The adapter is created on the fragment manager returned by o().
        MainPagerAdapter adapter = new MainPagerAdapter(o());
        adapter.addFragment(new CategoryFragment(),getString(R.string.categories));
        adapter.addFragment(new HomeFragment(),getString(R.string.home));
        adapter.addFragment(new PopularFragment(),getString(R.string.popular));
        adapter.addFragment(new TrendingFragment(),getString(R.string.trending));
        viewPager.setAdapter(adapter);
        // The true argument draws pages in reverse order, so the page with the higher index is
        // drawn on top while pages overlap during a swipe.
        viewPager.setPageTransformer(true, adapter);
    }

    class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.PageTransformer {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Fragments and titles are kept in two lists at the same index, so getItem and
         * getPageTitle for position i both refer to one tab.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // keeps pages in place and cross-fades them by their offset
        @Override
        public void transformPage(View v, float position) {

            // The negative translation cancels the pager's own slide, so every page stays at the
            // same screen position and only its alpha changes.
            v.setTranslationX(-position*v.getWidth());
            // Pages a full page width or more away are made invisible. Between those bounds, alpha
            // is 1 − |position|, so a page at 0.25 has alpha 0.75 and its neighbour at −0.75 has
            // alpha 0.25.
            if(position <= -1.0f || position >= 1.0f)
                v.setAlpha(0.0f);
            else if(position == 0.0f)
                v.setAlpha(1.0f);
            else
                v.setAlpha(1.0f - Math.abs(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
