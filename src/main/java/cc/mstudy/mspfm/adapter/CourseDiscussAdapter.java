/*
 * Shows discussion posts, each row holding the poster's photo, name, level, time and content.
 * update replaces the whole list, while updateAppend adds a page to the end, and both notify the
 * view. Photos load asynchronously through Universal Image Loader, with a default photo shown
 * while loading, for empty URIs and on failure. A static listener fades an image in only the first
 * time its URI finishes loading within the process.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.Discuss;
import cc.mstudy.mspfm.tools.UserTools;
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

public class CourseDiscussAdapter extends BaseAdapter {

	private Context mContext;
	private List<Discuss> mDiscussList;
	private DisplayImageOptions options;
	/**
	 * One listener serves all rows, and because its record is static, it is also shared by every
	 * instance of this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public CourseDiscussAdapter(Context context) {
		this.mContext = context;
		this.mDiscussList = new ArrayList<Discuss>();
		// Images are cached in memory and on disk, and considerExifParams lets the loader respect
		// the EXIF orientation of photos.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_photo)
				.showImageForEmptyUri(R.drawable.default_user_photo)
				.showImageOnFail(R.drawable.default_user_photo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mDiscussList == null ? 0 : mDiscussList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDiscussList == null ? null : mDiscussList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.course_discuss_list_item_layout, parent, false);
		}
		Discuss discuss = mDiscussList.get(position);
		ImageView headImg = (ImageView) AdapterUtils.get(convertView,
				R.id.head_img);
		// The photo URL is built by UserTools from the stored photo path; getUserInfo() must be
		// non-null because it is dereferenced for each field of the row.
		ImageLoader.getInstance().displayImage(UserTools.getUserPhotoUrl(discuss.getUserInfo().getPhoto_url()),
				headImg, options, animateFirstListener);

		TextView userName = (TextView) AdapterUtils.get(convertView,
				R.id.user_name);
		userName.setText(discuss.getUserInfo().getUser_name());

		TextView level = (TextView) AdapterUtils.get(convertView,
				R.id.user_level);
		// Appending an empty string turns the level into its string form before display.
		level.setText(discuss.getUserInfo().getUser_level() + "");

		TextView time = (TextView) AdapterUtils.get(convertView,
				R.id.discuss_time);
		time.setText(discuss.getDateTime());

		TextView content = (TextView) AdapterUtils.get(convertView,
				R.id.discuss_content);
		content.setText(discuss.getContent());

		return convertView;
	}

	
	public void update(List<Discuss> discusses) {
		if (discusses != null) {
			mDiscussList.clear();
			mDiscussList.addAll(discusses);
			notifyDataSetChanged();
		}
	}
	
	public void updateAppend(List<Discuss> discusses) {
		// A null or empty page is ignored, so appending nothing does not trigger a redundant
		// refresh.
		if (discusses != null&&discusses.size()>0) {
			mDiscussList.addAll(discusses);
			notifyDataSetChanged();
		}
	}
	
	
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The record is a synchronized list that is only added to here, so it grows by one entry
		 * per distinct URI, and each contains check scans it linearly.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completion for a URI fades it in over 500 ms and records it;
				// a later completion for the same URI, such as when the row is scrolled back into
				// view, shows it without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
