/*
 * Shows a tab bar over a ViewPager with one NewsListFragment per title in menuAarry. Each child
 * gets its index as the "IndicatorIndex" argument, and it sends that index as the news type.
 */
package cc.mstudy.mspfm.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;

public class NewsFragment extends BaseFragment {

    private static String[] menuAarry = new String[]{"最新资讯", "互联网", "智能家居", "在线教育", "IT通讯", "名企教育"};

    TabLayout tabLayout;
    ViewPager viewPager;

    Fragment[] fragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_layout_viewpager_layout, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.id_tabbar_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.id_view_pager);

        // The pages are built again each time the view is made, and index i of fragments matches
        // title i of menuAarry.
        fragments = new Fragment[menuAarry.length];
        for (int i = 0; i < menuAarry.length; i++) {
            Fragment fragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("IndicatorIndex", i);
            fragment.setArguments(bundle);
            fragments[i] = fragment;
        }
        // Uses the child fragment manager so the pages belong to this fragment and are destroyed
        // with it.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return menuAarry[position];
            }
        });

        // Builds one tab per page from getPageTitle and keeps tab selection and the current page
        // in step.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

}
