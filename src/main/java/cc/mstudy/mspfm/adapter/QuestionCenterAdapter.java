/*
 * Supplies the rows of an Android ListView of questions, each showing the asker's photo, the
 * title, tag name, reply count, reward, user name and a friendly form of the update time. The rows
 * come from an ArrayList created in the constructor. update replaces its contents and updateAppend
 * adds to it, and both then call notifyDataSetChanged so the ListView asks getCount and getView
 * again. Photos load through the shared Universal Image Loader instance, using one set of display
 * options and a listener that fades each URI in only the first time it is shown.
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

public class QuestionCenterAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private List<Question> mQuestions;
    private DisplayImageOptions options;
    /**
     * Passed with every photo request. Its record of shown URIs is a static list, so all instances
     * of this adapter share it.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public QuestionCenterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mQuestions = new ArrayList<>();
        // The default user photo is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_photo)
                .showImageForEmptyUri(R.drawable.default_user_photo)
                .showImageOnFail(R.drawable.default_user_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return mQuestions == null ? 0 : mQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must lie in 0..getCount()-1, or the list's get throws
        // IndexOutOfBoundsException.
        return mQuestions == null ? null : mQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids do not follow a question across update calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        // attachToRoot is false because the ListView attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.question_list_item_layout, parent, false);
        }
        Question bean = mQuestions.get(position);
        ImageView headImg = (ImageView) AdapterUtils.get(convertView, R.id.head_img);
        // Every view is set on each call, because a recycled row still shows the previous
        // question's photo and text.
        ImageLoader.getInstance().displayImage(UserTools.getUserPhotoUrl(bean.getPhoto_url()), headImg, options, animateFirstListener);
        TextView questionTitle = (TextView) AdapterUtils.get(convertView, R.id.question_title);
        questionTitle.setText(bean.getTitle());
        TextView tagName = (TextView) AdapterUtils.get(convertView, R.id.tag_name);
        tagName.setText(bean.getQuestiontag_name());
        TextView replyNum = (TextView) AdapterUtils.get(convertView, R.id.reply_num);
        replyNum.setText(String.valueOf(bean.getReply_num()));
        TextView rawardNum = (TextView) AdapterUtils.get(convertView, R.id.reward);
        // The reward becomes text by concatenation with an empty string.
        rawardNum.setText("" + bean.getReward());
        TextView userName = (TextView) AdapterUtils.get(convertView, R.id.user_name);
        userName.setText(bean.getUser_name());
        TextView date = (TextView) AdapterUtils.get(convertView, R.id.date);
        // Unlike QuestionListAdapter, the raw update datetime is passed through
        // DateUtils.friendlyTime before display.
        date.setText(DateUtils.friendlyTime(bean.getUpdate_datetime()));
        return convertView;
    }

    /**
     * A null list leaves the current rows and sends no notification. Otherwise the old rows are
     * cleared and the new ones appended, with a single notifyDataSetChanged from updateAppend.
     */
    public void update(List<Question> questions) {
        if (questions != null) {
            mQuestions.clear();
            updateAppend(questions);
        }
    }

    /**
     * Adds to the end of the current rows, so 20 rows plus a page of 20 gives getCount 40. A null
     * argument is ignored without notification.
     */
    public void updateAppend(List<Question> questions) {
        if (mQuestions != null && questions != null) {
            mQuestions.addAll(questions);
            notifyDataSetChanged();
        }
    }


    // Fades an image in only the first time its URI is displayed.
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * The synchronized wrapper makes each contains and add call atomic. The list only grows,
         * and contains scans it linearly.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade and leaves the URI unrecorded, so a later successful
            // load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The URI is recorded after a 500 ms fade, so a later display of the same URI,
                    // such as a recycled row scrolling back, shows without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
