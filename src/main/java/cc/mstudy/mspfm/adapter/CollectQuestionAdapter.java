/*
 * Feeds a list view with the user's collected questions; each row shows the asker's photo, the
 * title, tag name, reply count, reward, asker name and a friendly update time. update replaces the
 * list and updateAppend extends it, each only when given a non-null list, and each refreshes the
 * view. Photos load through the shared ImageLoader, with the default user photo for loading, empty
 * and failed cases, and fade in only on a URI's first successful load.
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
import cc.mstudy.mspfm.model.CollectQuestion;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.tools.UserTools;
import cc.mstudy.mspfm.utils.AdapterUtils;
import cc.mstudy.mspfm.utils.DateUtils;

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
 * 我收藏的问答 适配器
 * </pre>
 */
public class CollectQuestionAdapter extends BaseAdapter {

	private Context mContext;
	private List<CollectQuestion> mQuestions;

	public CollectQuestionAdapter(Context context) {
		mContext = context;
		mQuestions = new ArrayList<CollectQuestion>();
		// The placeholder options are built once here and reused for every row.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_photo).showImageForEmptyUri(R.drawable.default_user_photo)
				.showImageOnFail(R.drawable.default_user_photo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mQuestions == null ? 0 : mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestions == null ? null : mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.question_list_item_layout, parent, false);
		}
		// Reads the list directly rather than through getItem.
		CollectQuestion collectQuestion = mQuestions.get(position);
		Question question = collectQuestion.getQuestionBean();
		ImageView headImg = AdapterUtils.get(convertView, R.id.head_img);
		// UserTools builds the photo URL from the question's photo_url.
		ImageLoader.getInstance().displayImage(UserTools.getUserPhotoUrl(question.getPhoto_url()), headImg, options, animateFirstListener);

		TextView questionTitle = AdapterUtils.get(convertView, R.id.question_title);
		questionTitle.setText(question.getTitle());

		TextView tagName = AdapterUtils.get(convertView, R.id.tag_name);
		tagName.setText(question.getQuestiontag_name());

		TextView replyNum = AdapterUtils.get(convertView, R.id.reply_num);
		// Both counts show as plain decimal text, so 3 replies shows "3".
		replyNum.setText(String.valueOf(question.getReply_num()));

		TextView rawardNum = AdapterUtils.get(convertView, R.id.reward);
		rawardNum.setText(question.getReward() + "");

		TextView userName = AdapterUtils.get(convertView, R.id.user_name);
		userName.setText(question.getUser_name());

		TextView date = AdapterUtils.get(convertView, R.id.date);
		// DateUtils turns the update time into a friendly relative form.
		date.setText(DateUtils.friendlyTime(question.getUpdate_datetime()));

		return convertView;
	}

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 更新数据
	 * 
	 * @param questions
	 */
	public void update(List<CollectQuestion> questions) {
		// A null argument leaves the rows as they are.
		if (mQuestions != null && questions != null) {
			mQuestions.clear();
			mQuestions.addAll(questions);
			notifyDataSetChanged();
		}
	}

	/**
	 * 更新,追加
	 * 
	 * @param questions
	 */
	public void updateAppend(List<CollectQuestion> questions) {
		// New rows go after the existing ones; a null argument changes nothing and skips the
		// refresh.
		if (mQuestions != null && questions != null) {
			mQuestions.addAll(questions);
			notifyDataSetChanged();
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Kept apart from the course adapter's list: each adapter class has its own static set of
		 * faded-in URIs, shared by all instances of that class.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a non-null bitmap whose URI is new fades in, over 500 ms. The URI is then
				// recorded, so later rebinds show that photo at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
