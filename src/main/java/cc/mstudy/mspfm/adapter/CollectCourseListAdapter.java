/*
 * Feeds a list view with the user's collected courses, one row per CollectCourse showing the
 * course logo, name, learner count and description. The backing list starts empty. update replaces
 * it and addSoursesWithUpDate extends it, each followed by notifyDataSetChanged. Logos load
 * through the shared ImageLoader, with the default course image for loading, empty and failed
 * cases, and a listener fades in each URI only the first time it loads.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.model.CollectCourse;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.utils.AdapterUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <pre>
 * 收藏的课程适配器
 * </pre>
 */
public class CollectCourseListAdapter extends BaseAdapter {

	private Context mContext;

	private List<CollectCourse> mSourseData;

	public CollectCourseListAdapter(Context context) {
		mContext = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_course_img).showImageForEmptyUri(R.drawable.default_course_img)
				.showImageOnFail(R.drawable.default_course_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		mSourseData = new ArrayList<CollectCourse>();
	}

	@Override
	public int getCount() {
		// The list is created in the constructor, so this is simply its size, 0 when empty.
		return (mSourseData != null) && (mSourseData.size() != 0) ? mSourseData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mSourseData == null ? null : mSourseData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			// Inflated against the parent without attaching; recycled views skip this and are
			// rebound below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_list_item_layout, parent, false);
		}

		CollectCourse collectCourse = (CollectCourse) getItem(position);
		// A null course empties the row, so a recycled view keeps nothing of the previous row.
		Course bean = collectCourse.getCourse();
		if (bean != null) {
			ImageView courseImg = AdapterUtils.get(convertView, R.id.course_img);

			// HttpConstant derives the logo URL from the course id.
			ImageLoader.getInstance().displayImage(HttpConstant.getCourseLogoPath(bean.getCourse_id()), courseImg, options, animateFirstListener);

			TextView courseTitle = AdapterUtils.get(convertView, R.id.course_title);
			courseTitle.setText(bean.getCourse_name());

			TextView courseLearnTimes = AdapterUtils.get(convertView, R.id.leanr_times);
			// Shows the learner count in colored text followed by a suffix; a count of 12 renders
			// as a colored "12人" followed by "学习".
			courseLearnTimes.setText(Html.fromHtml("<font color='#eb5e1b'>" + bean.getLearning_num() + "人</font>学习"));

			TextView courseDesc = AdapterUtils.get(convertView, R.id.course_desc);
			courseDesc.setText(bean.getCourse_desc());

		} else {
			// A null URI makes the loader show its empty-URI image, which here is the default
			// course picture.
			ImageLoader.getInstance().displayImage(null, (ImageView) AdapterUtils.get(convertView, R.id.course_img), options);
			((TextView) AdapterUtils.get(convertView, R.id.course_title)).setText("");
			((TextView) AdapterUtils.get(convertView, R.id.leanr_times)).setText("");
			((TextView) AdapterUtils.get(convertView, R.id.course_desc)).setText("");
		}

		return convertView;
	}

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 添加数据集
	 * 
	 * @param sourseData
	 */
	public void addSoursesWithUpDate(List<CollectCourse> sourseData) {
		// Null or empty input changes nothing and skips the refresh.
		if (sourseData != null && sourseData.size() > 0) {
			mSourseData.addAll(sourseData);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces all rows; sourseData must be non-null, because addAll is called on it without a
	 * check.
	 */
	public void update(List<CollectCourse> sourseData) {
		mSourseData.clear();
		mSourseData.addAll(sourseData);
		notifyDataSetChanged();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Remembers the URIs already faded in. Being static, it is shared by every instance of
		 * this adapter and only grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A failed load (null bitmap) is not recorded, so the next successful load of that
				// URI still fades in over 500 ms.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
