/*
 * Hosts a tab bar over a ViewPager whose two pages are question lists, one per title in menuAarry,
 * and adds a toolbar action that opens the screen for asking a new question. Each page is a
 * QuestionListFragment whose "IndicatorIndex" argument is its tab position, and that fragment
 * sends the index as the question type.
 */
package cc.mstudy.mspfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.AddQuestionActivity;

/**
 * 问答界面Fragment
 */
public class QuestionFragment extends BaseFragment {
    /**
     * Tab titles; their count sets the number of pages, and each title's index becomes that page's
     * IndicatorIndex.
     */
    private static String[] menuAarry = new String[]{"最新问答", "基础语言类"};
    Fragment[] fragments;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu, so the add action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_question_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_add_questuion) {
            Intent intent = new Intent(getActivity(), AddQuestionActivity.class);
            startActivity(intent);
            result = true;
        } else {
            // Any other item goes to the default handling.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_layout_viewpager_layout, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.id_tabbar_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.id_view_pager);
        // The page fragments are built afresh each time the view is created, and they are placed
        // in the child fragment manager, so they nest inside this fragment rather than the
        // activity.
        fragments = new Fragment[menuAarry.length];
        for (int i = 0; i < menuAarry.length; i++) {
            Fragment fragment = new QuestionListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("IndicatorIndex", i);
            fragment.setArguments(bundle);
            fragments[i] = fragment;
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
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

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

        });
        // Builds one tab per page, labelled from getPageTitle, and keeps the selected tab and the
        // selected page in step.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }
}
