/*
 * Hosts the four bottom tabs, each a fragment tagged "tab0" to "tab3" inside fragment_container.
 * onCreate wires each TabbarItem to onClick(index) and then opens tab 0. onClick adds a tab's
 * fragment the first time it is chosen; after that it only shows or hides it, so each tab keeps
 * its fragment. currentIndex records the shown tab, and the title follows the selected TabbarItem.
 * The search action in the options menu opens SearchActivity.
 */
package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.fragment.CourseFragment;
import cc.mstudy.mspfm.fragment.IndexFragment;
import cc.mstudy.mspfm.fragment.PersonalFragment;
import cc.mstudy.mspfm.fragment.QuestionFragment;
import cc.mstudy.mspfm.view.TabbarItem;

/**
 * 主页面：底部四个标签（首页、课程、问答、我的），只显示当前标签的Fragment和它的菜单
 */
public class MainActivity extends BaseActivity implements IndexFragment.OnClickMenuListener {

	/**
	 * The order here fixes the tab index used by onClick and createFragment, and the fragment tag
	 * "tab" + index.
	 */
	private static final int[] TAB_IDS = new int[]{R.id.tab_index, R.id.tab_course, R.id.tab_question, R.id.tab_personal};
	private TabbarItem[] tabbarItems = new TabbarItem[TAB_IDS.length];
	/**
	 * -1 means no tab is shown yet, so the first onClick(0) from onCreate is never skipped.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Copied to a final local so each anonymous listener keeps its own tab index.
			final int index = i;
			tabbarItems[i] = (TabbarItem) findViewById(TAB_IDS[i]);
			tabbarItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.this.onClick(index);
				}
			});
		}
		onClick(0);
	}

	/**
	 * Any index other than 0, 1 or 2 falls through to PersonalFragment.
	 */
	private Fragment createFragment(int index) {
		switch (index) {
			case 0:
				return new IndexFragment();
			case 1:
				return new CourseFragment();
			case 2:
				return new QuestionFragment();
			default:
				return new PersonalFragment();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			startActivity(new Intent(this, SearchActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 切换到第menuIndex个标签：0首页，1课程，2问答，3我的
	 */
	@Override
	public void onClick(int menuIndex) {
		// Choosing the tab already shown does nothing, so no empty transaction is committed.
		if (menuIndex == currentIndex) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// The tag lookup finds fragments added on earlier switches. For example, choosing tab
			// 2 for the first time adds a QuestionFragment and hides tab 0's fragment, which was
			// added in onCreate.
			Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
			if (i == menuIndex) {
				if (fragment == null) {
					transaction.add(R.id.fragment_container, createFragment(i), "tab" + i);
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
			// Every tab item is set in the same pass, so exactly one shows as selected.
			tabbarItems[i].setSelected(i == menuIndex);
		}
		transaction.commit();
		currentIndex = menuIndex;
		setTitle(tabbarItems[menuIndex].getTitle());
	}
}
