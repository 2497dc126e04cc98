/*
 * Shows the same course cards as the RecyclerView adapter, this time in a ListView, reusing the
 * same row layout, image options and learner-count text. Row views are found through
 * AdapterUtils.get on the recycled convertView. update replaces the courses, while updateAppend
 * adds more to the end.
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
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.http.HttpConstant;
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

public class CourseListAdapter1 extends BaseAdapter {

	LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<Course> courseList;

	public CourseListAdapter1(Context context) {
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_course_img)
				.showImageForEmptyUri(R.drawable.default_course_img)
				.showImageOnFail(R.drawable.default_course_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		courseList = new ArrayList<Course>();
	}

	@Override
	public int getCount() {

		// Both branches yield the list size in effect, and a null list gives 0.
		return courseList == null || courseList.size() == 0 ? 0 : courseList
				.size();
	}

	@Override
	public Object getItem(int position) {

		return courseList == null ? null : courseList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_list_item_layout,
					parent, false);
		}
		// getItem returns null only for a null list; in that case the row is returned without
		// being bound.
		Course course = ((Course) getItem(position));
		if (course != null) {
			ImageView courseImg = (ImageView) AdapterUtils.get(convertView,
					R.id.course_img);
			ImageLoader.getInstance().displayImage(
					HttpConstant.getCourseLogoPath(course.getCourse_id()),
					courseImg, options, animateFirstListener);

			TextView courseTitle = (TextView) AdapterUtils.get(convertView,
					R.id.course_title);
			courseTitle.setText(course.getCourse_name());

			TextView courseLearnTimes = (TextView) AdapterUtils.get(convertView,
					R.id.leanr_times);
			// For 12 learners this renders "12人" in orange followed by "学习" in the default colour.
			courseLearnTimes.setText(Html.fromHtml("<font color='#eb5e1b'>"
					+ course.getLearning_num() + "人</font>"+"学习"));

			TextView courseDesc = (TextView) AdapterUtils.get(convertView,
					R.id.course_desc);
			courseDesc.setText(course.getCourse_desc());
		}

		return convertView;
	}

	/**
	 * A null argument is ignored; otherwise the contents are cleared and refilled from the
	 * argument, then the view is notified.
	 */
	public void update(List<Course> data) {
		if (data != null) {
			if (courseList == null) {
				courseList = new ArrayList<Course>();
			} else {
				courseList.clear();
			}
			courseList.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void updateAppend(List<Course> courses) {
		// Unlike the discussion adapter, an empty list here still triggers a refresh.
		if (courses != null) {
			courseList.addAll(courses);
			notifyDataSetChanged();
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This static record is shared by every instance of this adapter but kept apart from the
		 * other adapters' records.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
