/*
 * Collections screen with three tabs, for saved courses, questions and news, each one a fragment
 * in a ViewPager linked to a TabLayout. initPageView builds the fragments once, each with an id
 * argument naming the collection kind it lists, and the adapter hands back those same instances.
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
import cc.mstudy.mspfm.fragment.CourseCollectFragment;
import cc.mstudy.mspfm.fragment.NewsCollectFragment;
import cc.mstudy.mspfm.fragment.QuestionCollectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页面
 */

public class CollectActivity extends BaseActivity {

    private static final String TAG = "CollectActivity";
    private List<Fragment> mFragmentsList;
    /**
     * Tab titles are matched to mFragmentsList by position, so both must keep the same order and
     * length.
     */
    private static final String[] mMenuArray = {
            "课程收藏", "问答收藏", "新闻资讯"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initPageView();
    }

    private void initPageView() {
        mFragmentsList = new ArrayList<>();

        Fragment courseCollectFragment = new CourseCollectFragment();
        Bundle bundle = new Bundle();
        // Course collections use id 1, questions 2 and news 4; the value 3 is not used on this
        // screen.
        bundle.putInt("id", 1);
        courseCollectFragment.setArguments(bundle);
        mFragmentsList.add(courseCollectFragment);

        QuestionCollectFragment questionCollectFragment = new QuestionCollectFragment();
        Bundle questionBundle = new Bundle();
        questionBundle.putInt("id", 2);
        questionCollectFragment.setArguments(questionBundle);
        mFragmentsList.add(questionCollectFragment);

        NewsCollectFragment newsCollectFragment = new NewsCollectFragment();
        Bundle newsBundle = new Bundle();
        newsBundle.putInt("id", 4);//4代表新闻资讯收藏
        newsCollectFragment.setArguments(newsBundle);
        mFragmentsList.add(newsCollectFragment);

        ViewPager viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentsList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mMenuArray[position];
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance rather than a new one; FragmentPagerAdapter calls
                // this only when the fragment manager holds no fragment for that position yet.
                return mFragmentsList.get(position);
            }
        });
        // Give the TabLayout the ViewPager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.id_tabbar_layout);
        // setupWithViewPager creates one tab per adapter page and takes each tab's text from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

}
