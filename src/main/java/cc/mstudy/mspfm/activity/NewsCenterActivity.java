/*
 * Shows news in six tabs, one NewsListFragment per entry in menuAarry, each given its tab index
 * under IndicatorIndex. The fragment array is filled once in onCreate and served by position
 * through a FragmentPagerAdapter. The TabLayout is linked to the pager to show the titles.
 */
package cc.mstudy.mspfm.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.fragment.NewsListFragment;

/**
 * “资讯” activity
 *
 * */
public class NewsCenterActivity extends BaseActivity {

    private static String[] menuAarry = new String[]{"最新资讯","互联网", "智能家居", "在线教育", "IT通讯", "名企教育"};

    TabLayout tabLayout;
    ViewPager viewPager;
    Fragment[] fragments;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsCenterActivity.this.finish();
            }
        });

        tabLayout=(TabLayout) findViewById(R.id.id_tabbar_layout);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);

        // Sized from the title array, so adding a title adds a tab and page with the next index;
        // for example, a seventh title gets IndicatorIndex 6.
        fragments=new Fragment[menuAarry.length];
        NewsListFragment fragment;
        Bundle bundle;
        for (int i = 0; i < menuAarry.length; i++) {
            fragment=new NewsListFragment();
            bundle=new Bundle();
            bundle.putInt("IndicatorIndex",i);
            fragment.setArguments(bundle);
            fragments[i]=fragment;
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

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

        // Linked after the adapter is set, so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }



}
