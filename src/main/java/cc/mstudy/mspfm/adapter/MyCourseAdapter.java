/*
 * Feeds the downloaded-course list. update replaces the whole list and refreshes the view. getView
 * fills a new or recycled row with the course logo, the name and the downloaded/total chapter
 * count.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.model.DownloadedCourse;
import cc.mstudy.mspfm.utils.AdapterUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的课程”列表：已下载的课程
 */
public class MyCourseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter's own list: update clears and refills it, so later changes to the caller's list
	 * do not show until update is called again.
	 */
	private List<DownloadedCourse> courseList = new ArrayList<DownloadedCourse>();
	/**
	 * One shared set of display options: the default course image is used while loading, for an
	 * empty URI and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;

	public MyCourseAdapter(Context context) {
		this.mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_course_img)
				.showImageForEmptyUri(R.drawable.default_course_img)
				.showImageOnFail(R.drawable.default_course_img).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * null表示没有已下载的课程
	 */
	public void update(List<DownloadedCourse> list) {
		courseList.clear();
		if (list != null) {
			courseList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public DownloadedCourse getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not kept across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list offers no view to recycle; AdapterUtils.get then
		// fetches its child views by id.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_course_item_layout, parent, false);
		}
		DownloadedCourse course = getItem(position);
		ImageView imageView = AdapterUtils.get(convertView, R.id.my_course_img);
		// The logo address is built from the course id alone.
		ImageLoader.getInstance().displayImage(HttpConstant.getCourseLogoPath(course.getCourseId()), imageView, options);
		TextView nameView = AdapterUtils.get(convertView, R.id.my_course_name);
		nameView.setText(course.getCourseName());
		TextView numView = AdapterUtils.get(convertView, R.id.my_course_down_num);
		// Shows downloaded over total chapters; for example, 3 of 10 gives "已下载3/10节".
		numView.setText("已下载" + course.getChpaterNumDown() + "/" + course.getChapterNum() + "节");
		return convertView;
	}
}
