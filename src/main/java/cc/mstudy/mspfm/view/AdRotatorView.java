/*
 * Shows image pages in a ViewPager that turns by itself at a fixed interval, with a row of
 * indicator dots in the bottom-right corner. Each added image becomes one adapter page and one dot
 * ImageView, so dot i matches page i. A single Runnable posted on a Handler moves to the next page
 * and posts itself again. attemptPlay keeps at most one post pending, a page change cancels it, a
 * scroll state change re-arms it, and detaching from the window cancels it. A tap on a page
 * reports the current page index to an optional listener.
 */
package cc.mstudy.mspfm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告滚动展示控件
 * 
 */
public class AdRotatorView extends FrameLayout {
	protected static final String TAG = AdRotatorView.class.getSimpleName();
	private static final int DEFAULT_AUTO_PLAY_TIME = 3000; // 自动播放默认时间
	private static final int DEFAULT_POINT_LAYOUT_PADDING = 10; // 翻页圆点默认padding值
	private ViewPagerAdapter mViewPagerAdapter; // 内部ViewPager的Adapter
	private LinearLayout mPointLayout; // 内部翻页圆点容器
	private int mPointRes; // 非选中圆点资源
	private ViewPager mViewPager; // 显示的VIewPager实例
	/**
	 * Delay in milliseconds before each automatic turn, counted again from each layout change or
	 * scroll state change.
	 */
	private int mAutoTime = DEFAULT_AUTO_PLAY_TIME; // 自动翻页间隔
	private boolean mAutoPlay = true; // 是否自动播放
	/**
	 * Set from 10dp in the constructor; it is the margin of the dot row and also the width and
	 * height of each dot.
	 */
	private int mPointPadding; // 翻页圆点占据的相对位置
	private OnClickItemListener mClickItemListener; // 点击回调接口
	private Handler mHandler = new Handler(); // 用于控制异步反馈
	private int mSelectedPointRes; // 选中圆点资源

	public AdRotatorView(Context context) {
		this(context, null);
	}

	public AdRotatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdRotatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 设置翻页圆点距离边框距离
		mPointPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DEFAULT_POINT_LAYOUT_PADDING,
				getResources().getDisplayMetrics());
		initView();
		initData();
		initEvent();
		// The Handler and the move Runnable are field initializers, which run before this
		// constructor body, so posting here already works.
		attemptPlay();
	}

	private Runnable mMoveRunable = new Runnable() {
		public void run() {
			// Wraps from the last page back to page 0, otherwise moves one page forward; with 3
			// pages the order is 0, 1, 2, 0.
			if (mViewPager.getCurrentItem() == mViewPagerAdapter.getCount() - 1) {
				mViewPager.setCurrentItem(0);
			} else {
				mViewPager
						.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}

			// attemptPlay first removes any pending post, so this call and the re-post from the
			// scroll listener never stack into two timers.
			attemptPlay();
		};
	};

	/**
	 * 界面布局内容变更时调用播放,只保留一个待执行的翻页
	 */
	private void attemptPlay() {
		if (mAutoPlay) {
			// The interval restarts from now on each call, so the next turn comes mAutoTime ms
			// after the latest trigger.
			mHandler.removeCallbacks(mMoveRunable);
			mHandler.postDelayed(mMoveRunable, mAutoTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attemptPlay(); // 重新显示时继续播放
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mMoveRunable); // 移出界面时停止播放
		super.onDetachedFromWindow();
	}

	/**
	 * 设置自动播放选择,打开时会重置起始播放时间
	 * 
	 * @param auto
	 */
	public void setAutoPlay(boolean auto) {
		if (mAutoPlay != auto) {
			if (mAutoPlay) {
				mHandler.removeCallbacks(mMoveRunable); // 移除当前正在进行的播放
			} else {
				// Posts directly because attemptPlay would still see mAutoPlay as false at this
				// point.
				mHandler.postDelayed(mMoveRunable, mAutoTime); // 修改后进行播放
			}
			mAutoPlay = auto;
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				refreshPoint();
				// A page change cancels the pending turn and onPageScrollStateChanged arms it
				// again, so a swipe by the user delays the next automatic turn by a full interval.
				mHandler.removeCallbacks(mMoveRunable); // 修改后移除播放
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
				attemptPlay(); // 修改后进行播放
			}
		});
	}

	/**
	 * 设置用户点击回调接口
	 * 
	 * @param clickItemListener
	 */
	public void setClickItemListener(OnClickItemListener clickItemListener) {
		this.mClickItemListener = clickItemListener;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mViewPagerAdapter = new ViewPagerAdapter();
	}

	/**
	 * 设置翻页小点的资源图片
	 * 
	 * @param selectResId
	 *            代表选中时的显示效果
	 * @param unselectResId
	 *            代表未选中时的显示效果
	 */
	public void setPointImage(int selectResId, int unselectResId) {
		this.mPointRes = unselectResId;
		this.mSelectedPointRes = selectResId;
		refreshPoint();
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("RtlHardcoded")
	private void initView() {
		// 添加中间容器
		mViewPager = new ViewPager(getContext());
		mViewPager.setHorizontalFadingEdgeEnabled(false);
		addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// 添加翻页圆点
		mPointLayout = new LinearLayout(getContext());
		LayoutParams pointLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// FrameLayout draws later children on top, so the dot row sits over the pager at the
		// bottom-right.
		pointLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		pointLayoutParams.setMargins(mPointPadding, mPointPadding, mPointPadding,
				mPointPadding);
		addView(mPointLayout, pointLayoutParams);
	}

	/**
	 * 添加显示界面
	 * 
	 * @param imageView
	 */
	private void addViewToAdapter(View imageView) {
		mViewPagerAdapter.addView(imageView);
		ImageView pointView = new ImageView(getContext());
		pointView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each dot is a square mPointPadding pixels wide with a half-size left gap; at density 2,
		// 10dp gives 20px dots spaced 10px apart.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mPointPadding, mPointPadding);
		lp.setMargins((int)(mPointPadding * 0.5),0,0,0);
		mPointLayout.addView(pointView,lp);
		refreshPoint();
	}

	/**
	 * 刷新翻页圆点显示
	 */
	private void refreshPoint() {
		// 显示内部选择项
		for (int i = 0; i < mPointLayout.getChildCount(); i++) {
			ImageView pointView = (ImageView) mPointLayout.getChildAt(i);
			// Every dot is first reset to the unselected image, then the one at the pager's
			// current item is marked, which relies on there being as many dots as pages.
			pointView.setImageResource(mPointRes);
		}
		// Skipped when no image has been added, since there is then no dot to mark.
		if (mPointLayout.getChildCount() != 0) {
			ImageView pointView = (ImageView) mPointLayout
					.getChildAt(mViewPager.getCurrentItem());
			pointView.setImageResource(mSelectedPointRes);
		}
	}

	/**
	 * 用于ViewPager内容显示的适配器
	 * 
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		// A list of views in view pager.
		private List<View> mViewList = new ArrayList<View>();

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the View itself because instantiateItem returns the view it
			// added.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		public Object getItem(int position) {
			if (position >= 0 && position < mViewList.size()) {
				return mViewList.get(position);
			}
			return null;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			View view = mViewList.get(position);
			// The click reports mViewPager's current item, read when the tap happens, not the
			// position captured here.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 调用用户定义的点击回调接口
					if (mClickItemListener != null) {
						mClickItemListener.onClickItem(mViewPager
								.getCurrentItem());
					}
				}
			});
			return view;
		}

		public void addView(View view) {
			// Null views are ignored; notifyDataSetChanged lets the pager pick up the new count.
			if (view != null) {
				mViewList.add(view);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 用户点击回调项
	 * 
	 */
	public interface OnClickItemListener {
		/**
		 * 发生点击事件
		 * 
		 * @param currentItem
		 *            当前显示内容项位置
		 */
		public void onClickItem(int currentItem);
	}

	/**
	 * 创建图片显示View
	 * 
	 * @param resId
	 *            资源id
	 * @return
	 */
	private ImageView createImageView(int resId) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(resId);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	/**
	 * 添加一个拥有图片的项
	 * 
	 * @param resId
	 *            拥有图片的资源id
	 */
	public void addImage(int resId) {
		addViewToAdapter(createImageView(resId));
	}

}
