/*
 * Supplies the rows of an Android ListView of replies to a question, each showing the replier's
 * photo, user name, reply text with its HTML markup reduced to plain text, and submit time.
 * Replies live in an ArrayList created in the constructor. update replaces them, updateAppend adds
 * to them, and deletePage cuts the list back to the pages before a given page of 20. update and
 * updateAppend always call notifyDataSetChanged, while deletePage does not, so the ListView sees a
 * trimmed list only after a later update, updateAppend or notification. Photos load through the
 * shared Universal Image Loader with default-photo fallbacks and a one-time fade per URI.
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
import cc.mstudy.mspfm.model.QuestionReplyBean;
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

public class QuestionReplyAdapter extends BaseAdapter {
    private List<QuestionReplyBean> mReplyBeans;
    /**
     * Kept so getView can obtain a LayoutInflater whenever a new row must be inflated.
     */
    private Context mContext;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public QuestionReplyAdapter(Context context) {
        mContext = context;
        mReplyBeans = new ArrayList<>();
        // The default user photo covers loading, empty URIs and failures. Images are cached in
        // memory and on disk, with EXIF orientation applied.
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
        return mReplyBeans == null ? 0 : mReplyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must be in 0..getCount()-1, or get throws IndexOutOfBoundsException.
        return mReplyBeans == null ? null : mReplyBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are cleared or pages deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and inflates a new one only when none is given, with attachToRoot
        // false so the ListView attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.question_reply_list_item_layout, parent, false);
        }
        QuestionReplyBean bean = mReplyBeans.get(position);
        ImageView headImg = (ImageView) AdapterUtils.get(convertView, R.id.user_photo);
        ImageLoader.getInstance().displayImage(UserTools.getUserPhotoUrl(bean.getPhoto_url()), headImg, options, animateFirstListener);
        TextView userName = (TextView) AdapterUtils.get(convertView, R.id.user_name);
        userName.setText(bean.getUser_name());
        TextView content = (TextView) AdapterUtils.get(convertView, R.id.reply_content);
        // fromHtml parses the reply's markup, toString drops the styling, and trim removes leading
        // and trailing whitespace left by the markup.
        content.setText(Html.fromHtml(bean.getContent()).toString().trim());
        TextView time = (TextView) AdapterUtils.get(convertView, R.id.reply_time);
        // The submit datetime string is shown exactly as stored.
        time.setText(bean.getSubmit_datetime());
        return convertView;
    }

    /**
     * The old rows are always cleared, even when replyBeans is null. New rows are appended only
     * when replyBeans is not null. The change is notified either way.
     */
    public void update(List<QuestionReplyBean> replyBeans) {
        mReplyBeans.clear();
        updateAppend(replyBeans);
    }

    // Keeps only the replies of the pages before the given one (20 per page).
    public void deletePage(int page) {
        // Keeps the first (page - 1) * 20 rows, so page 3 keeps 40 rows and page 1 keeps none.
        // subList returns a view backed by the previous list. It throws IndexOutOfBoundsException
        // when page is below 1 or fewer rows exist than would be kept.
        mReplyBeans = mReplyBeans.subList(0, (page - 1) * 20);
    }

    public void updateAppend(List<QuestionReplyBean> replyBeans) {
        if (replyBeans != null) {
            mReplyBeans.addAll(replyBeans);
        }
        // Runs even for null input, so calling updateAppend(null) after deletePage redraws the
        // trimmed list.
        notifyDataSetChanged();
    }

    // Fades an image in only the first time its URI is displayed.
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Shared by every instance of this adapter through the static field. Each add and contains
         * call is synchronized, and the list only grows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade and leaves the URI unrecorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms. Recording the URI afterwards makes recycled rows
                    // showing the same photo appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
