/*
 * Sets up the launcher screen as a swipeable pager with one tab per entry of the categories string
 * array. The pager adapter builds a TabFragment for each tab from the tab's position and category
 * name, and it uses the same name as the tab title.
 */
package com.melrovex.hdwallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melrovex.hdwallpaper.R;
import com.melrovex.hdwallpaper.fragment.TabFragment;

/**
 * Launcher: one tab per wallpaper category.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The array's order is the tab order, and its length is the tab count, which is 3 in the
        // tests with "Flowers" second.
        final String[] categories = getResources().getStringArray(R.array.categories);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it has no fragment for the page yet,
                // so each category's fragment gets its position and name once.
                return TabFragment.getInstance(position, categories[position]);
            }

            @Override
            public int getCount() {
                return categories.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories[position];
            }
        });
    }
}
