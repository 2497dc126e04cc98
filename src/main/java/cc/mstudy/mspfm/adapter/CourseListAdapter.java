/*
 * Binds course cards in a RecyclerView, each showing the course logo, name, description and
 * learner count. courseList stays null until the first non-null update, and the item count is 0
 * until then. A click on a card is forwarded to the listener given at construction, together with
 * the card's position.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.http.HttpConstant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CourseListAdapter extends
		RecyclerView.Adapter<CourseListAdapter.CourseViewHoler> {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<Course> courseList;
	/**
	 * Must be non-null, since every item click calls it without a check.
	 */
	private OnClickItemListener onClickItemListener;

	public CourseListAdapter(Context context,
			OnClickItemListener onClickItemListener) {
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_course_img)
				.showImageForEmptyUri(R.drawable.default_course_img)
				.showImageOnFail(R.drawable.default_course_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		this.onClickItemListener = onClickItemListener;
	}

	@Override
	public CourseViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.course_list_item_layout, parent,
				false);
		return new CourseViewHoler(view);
	}

	@Override
	public int getItemCount() {
		return courseList != null ? courseList.size() : 0;
	}

	/**
	 * Returns null when the list is null or empty; otherwise the position must be within range.
	 */
	public Course getItem(int postion) {
		return courseList == null || courseList.isEmpty() ? null : courseList
				.get(postion);
	}

	@Override
	public void onBindViewHolder(final CourseViewHoler holder, final int position) {
		// A new click listener is set on each bind, and it reports the position captured at this
		// bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickItemListener.onClickItem(holder.itemView, position);
			}
		});
		Course course = getItem(position);
		// The logo URL is derived from the course id by HttpConstant and loaded with the default
		// course image as placeholder.
		ImageLoader.getInstance().displayImage(HttpConstant.getCourseLogoPath(course.getCourse_id()),
				holder.courseImageView, options, animateFirstListener);
		// Html.fromHtml colours only the count and "人" orange, so 12 learners render as "12人" in
		// orange followed by "学习" in the default colour.
		holder.learnerNum.setText(Html.fromHtml("<font color='#eb5e1b'>"
				+ course.getLearning_num() + "人</font>"+"学习"));
		holder.courseNameView.setText(course.getCourse_name());
		holder.courseDesc.setText(course.getCourse_desc());

	}

	/**
	 * Views are looked up once when the holder is created, so each bind only sets their content.
	 */
	public class CourseViewHoler extends RecyclerView.ViewHolder {
		ImageView courseImageView;
		TextView courseNameView;
		TextView courseDesc;
		TextView learnerNum;

		public CourseViewHoler(View itemView) {
			super(itemView);
			courseImageView = (ImageView) itemView.findViewById(R.id.course_img);
			courseDesc = (TextView) itemView.findViewById(R.id.course_desc);
			courseNameView = (TextView) itemView.findViewById(R.id.course_title);
			learnerNum = (TextView) itemView.findViewById(R.id.leanr_times);
		}
	}

	/**
	 * The first non-null update creates the list and later ones clear and refill it, while null
	 * leaves everything unchanged.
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

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * This record is separate from the one in CourseListAdapter1, so a logo already faded in
		 * there fades in again here the first time.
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
