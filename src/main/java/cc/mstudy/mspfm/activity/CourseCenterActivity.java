/*
 * Course center screen that shows one tab per course category, each a CourseListFragment given the
 * category name and id. Categories come from the local xUtils database when any are stored.
 * Otherwise HttpCourseTools fetches them, the result is saved to the database and the tabs are
 * built. Both paths hide the progress bar, and a fetch error only shows a toast.
 */
package cc.mstudy.mspfm.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.fragment.CourseListFragment;
import cc.mstudy.mspfm.http.HttpCourseTools;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.model.CourseMenu;
import cc.mstudy.mspfm.sqlite.DBManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下的所有课程
 */
public class CourseCenterActivity extends BaseActivity implements View.OnClickListener {

    TabLayout tabLayout;
    ViewPager viewPager;

    List<Fragment> fragmentList;
    ProgressBar progressBar;
    DbUtils dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_center);

        findViewById(R.id.navigationBack).setOnClickListener(this);

        dbUtils = DBManager.getDBUtils(this);
        tabLayout = (TabLayout) findViewById(R.id.id_tabbar_layout);
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        List<CourseMenu> courseMenuList = null;
        try {
            // A database error is printed and leaves the list null, which sends the screen to the
            // server just as an empty table does.
            courseMenuList = dbUtils.findAll(CourseMenu.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (courseMenuList == null || courseMenuList.size() == 0) {
            getCourseMenuFromServer();
        } else {
            progressBar.setVisibility(View.GONE);
            initUI(courseMenuList);
        }
    }


    private void initUI(List<CourseMenu> courseMenuList) {
        // Reuses the list when initUI runs again, clearing it first so tabs are not duplicated.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        } else {
            fragmentList.clear();
        }
        for (CourseMenu courseMenu : courseMenuList) {
            Fragment fragment = new CourseListFragment();
            Bundle bundle = new Bundle();
            // The title stored here is what getPageTitle reads back, so each tab's text is the
            // category's family name.
            bundle.putString("title", courseMenu.getFamily_name());
            bundle.putInt("id", courseMenu.getFamily_id());
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        // A new adapter is set on each call, replacing any earlier pages.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Fragment fragment = getItem(position);
                return fragment.getArguments().getString("title");
            }
        });
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
    }

    private void getCourseMenuFromServer() {
        HttpCourseTools.getCourseMenu(new HttpDataListener<List<CourseMenu>>() {
            @Override
            public void onDataChanged(List<CourseMenu> data) {
                progressBar.setVisibility(View.GONE);
                try {
                    // A save failure is only printed; the tabs are still built from the fetched
                    // data, and a later launch fetches again if nothing was stored.
                    dbUtils.saveOrUpdateAll(data);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                initUI(data);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // On error no tabs are built, so the screen shows only the toast.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CourseCenterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigationBack:
                finish();
                break;
        }
    }
}
