package app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvovik.btsworld.R;
import com.torvovik.btsworld.activities.MainActivity;

import app.ui.fragments.CategoryFragment;
import app.ui.fragments.RecentWallpaperFragment;
import app.ui.fragments.RecentWallpapersFragment;

/**
 * MainActivity's home: the toolbar (handed to the activity as its action bar and drawer toggle)
 * over a tab strip and a pager with the latest, popular and category tabs.
 */
public class TabsFragment extends Fragment {

    private static final int[] TAB_TITLES = {R.string.tab_latest, R.string.tab_popular, R.string.tab_categories};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((MainActivity) getActivity()).setupDrawer(toolbar);

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // The child manager keeps the tabs inside this fragment. FragmentPagerAdapter marks the
        // shown tab with setUserVisibleHint/setMenuVisibility, which makes it the activity's
        // search listener and shows its menu.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new RecentWallpapersFragment();
                case 1:
                    return new RecentWallpaperFragment();
                default:
                    return new CategoryFragment();
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
