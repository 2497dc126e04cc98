/*
 * Shows two tabs, my questions and my answers. Each tab is a MyQuestionFragment told which one it
 * is by an id argument of 0 or 1. The fragments are built once in onCreate and handed to a
 * FragmentPagerAdapter, and the TabLayout takes its tab titles from that adapter.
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
import cc.mstudy.mspfm.fragment.MyQuestionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的问答” activity
 *
 * */
public class MyQuestionActivity extends BaseActivity {

    /**
     * Titles are looked up by page position, so their order must match the fragments added to
     * mFragmentsList: index 0 with id 0, index 1 with id 1.
     */
    private static String[] menuArray={"我的提问" , "我的回答"};
    List<Fragment> mFragmentsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyQuestionActivity.this.finish();
            }
        });

        mFragmentsList = new ArrayList<>();
        Fragment fragment;
        Bundle bundle ;

        fragment=new MyQuestionFragment();
        bundle=new Bundle();
        bundle.putInt("id",0);
        fragment.setArguments(bundle);
        mFragmentsList.add(fragment);

        fragment=new MyQuestionFragment();
        bundle=new Bundle();
        bundle.putInt("id",1);
        fragment.setArguments(bundle);
        mFragmentsList.add(fragment);

        ViewPager viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentsList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return menuArray[position];
            }

            @Override
            public Fragment getItem(int position) {

                return mFragmentsList.get(position);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.id_tabbar_layout);
        // Called after setAdapter, so the tabs are created from the adapter's two page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
