/*
 * Shows a swipeable guide with one fragment page per image in GUIDE_IMAGES; getItem and getCount
 * both read that array, so its length alone sets the number of pages.
 */
package cc.mstudy.mspfm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.fragment.GuideFragment;

/**
 * 引导页：最后一页显示进入主页的按钮
 */
public class GuideActivity extends BaseActivity {

	private static final int[] GUIDE_IMAGES = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.id_view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// With three images only position 2 gets true, so only the last page is marked;
				// adding an image moves the mark to the new end.
				return GuideFragment.newInstance(GUIDE_IMAGES[position], position == GUIDE_IMAGES.length - 1);
			}

			@Override
			public int getCount() {
				return GUIDE_IMAGES.length;
			}
		});
	}
}
