/*
 * Builds the course home page: a tab for each course menu family, each tab holding a
 * CourseListFragment in a ViewPager. Menus are read first from the local database and fetched from
 * the server only if none are stored. A server reply is saved locally and used directly to build
 * the tabs. Tapping the tip image requests the menus from the server again.
 */
package cc.mstudy.mspfm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpCourseTools;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.model.CourseMenu;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.view.TipView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @code 课程主页面
 */
public class CourseFragment extends BaseFragment {

    DbUtils dbUtils;
    /**
     * Filled only from the local database. Server replies are not added here, so a recreated view
     * reads the database again, which by then holds the saved reply.
     */
    private List<CourseMenu> menuArray = new ArrayList<CourseMenu>();
    /**
     * These fields are injected by ViewUtils.inject in onCreateView and are null before that call.
     */
    @ViewInject(R.id.id_tabbar_layout)
    TabLayout tabLayout;
    @ViewInject(R.id.id_view_pager)
    ViewPager viewPager;
    @ViewInject(R.id.tip_view)
    TipView tipView;

    List<Fragment> fragmentList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbUtils = DBManager.getDBUtils(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course, container, false);
        ViewUtils.inject(this, rootView);
        tipView.setImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.showLoading("正在加载数据...", "");
                getCourseMenuFromServer();
            }
        });
        // A DbException is only logged and leaves localMenu null, which is handled the same as an
        // empty table.
        if (menuArray.size() == 0) {
            tipView.showLoading("正在加载数据...", "");
            List<CourseMenu> localMenu = null;
            try {
                localMenu = dbUtils.findAll(CourseMenu.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (localMenu != null && localMenu.size() > 0)
                menuArray.addAll(localMenu);
            // The network is used only when no local menu rows exist.
            if (menuArray.size() == 0)
                getCourseMenuFromServer();
            else {
                tipView.hide();
                initUI(menuArray);
            }
        } else {
            tipView.hide();
            initUI(menuArray);
        }
        return rootView;
    }

    /**
     * 当获得数据后调用初始化界面
     */
    private void initUI(List<CourseMenu> menuArray) {
        // The list is cleared before it is rebuilt, so the tab count matches the menu count after
        // each call.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        } else {
            fragmentList.clear();
        }
        for (CourseMenu m : menuArray) {
            // Each page gets its family title and id as arguments; getPageTitle below reads the
            // title back.
            CourseListFragment courseListFragment = new CourseListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", m.getFamily_name());
            bundle.putInt("id", m.getFamily_id());
            courseListFragment.setArguments(bundle);
            fragmentList.add(courseListFragment);
        }

        // The child fragment manager is used because the pages are nested inside this fragment. A
        // new adapter is set on each call.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
        // Creates the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * 从服务器获取课程菜单
     */
    private void getCourseMenuFromServer() {
        HttpDataListener dataListener = new HttpDataListener<List<CourseMenu>>() {
            @Override
            public void onDataChanged(List<CourseMenu> data) {
                // saveOrUpdateAll overwrites stored menus with the same key; a failed save is only
                // logged, and the tabs are still built from the reply.
                if (data != null && data.size() > 0) {
                    try {
                        dbUtils.saveOrUpdateAll(data);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    tipView.hide();
                    initUI(data);
                } else {
                    // An empty reply leaves the tip as the retry point, through its image click
                    // listener.
                    tipView.showEmpty("暂无课程数据", "点击刷新");
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                tipView.showEmpty(errorMessage, "点击刷新");
            }
        };
        HttpCourseTools.getCourseMenu(dataListener, null);
    }

}
