/*
 * Feeds a RecyclerView with question rows built from the same item layout as the ListView adapter.
 * A holder finds each row's child views once, and onBindViewHolder fills them and sets a click
 * handler that reports the row view and its position to the listener given to the constructor.
 * questionList starts as null and is created by the first update call; until then getItemCount
 * returns 0. After that, update replaces the rows and updateAppend adds to them, each followed by
 * notifyDataSetChanged. Photos load through the shared Universal Image Loader with default-photo
 * fallbacks and a fade on first display of each URI.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.tools.UserTools;
import cc.mstudy.mspfm.view.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionViewHoler> {
    /**
     * The click handler calls this directly, so it must be non-null whenever rows can be tapped.
     */
    private OnClickItemListener onClickItemListener;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    /**
     * Stays null until update first runs.
     */
    private List<Question> questionList;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public QuestionListAdapter(Context context, OnClickItemListener onClickItemListener) {
        this.inflater = LayoutInflater.from(context);
        this.onClickItemListener = onClickItemListener;
        // The default user photo is used while loading, for an empty URI and on failure. Results
        // are cached in memory and on disk, with EXIF orientation applied.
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
    public QuestionViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself. The
        // holder's constructor performs the view lookups once per inflated row.
        View view = inflater.inflate(R.layout.question_list_item_layout, parent, false);
        return new QuestionViewHoler(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the first update, when the list is still null.
        return questionList != null ? questionList.size() : 0;
    }

    public Question getItem(int postion) {
        // Returns null for a null or empty list. Otherwise the position must be in range, or get
        // throws IndexOutOfBoundsException.
        return questionList == null || questionList.isEmpty() ? null : questionList.get(postion);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHoler holder, final int position) {
        // A fresh listener replaces the one from the holder's previous binding. The position it
        // reports is the one captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.onClickItem(holder.itemView, position);
            }
        });
        // The views are filled on every bind, because a reused holder still shows the previous
        // question.
        Question question = getItem(position);
        ImageLoader.getInstance().displayImage(UserTools.getUserPhotoUrl(question.getPhoto_url()),
                holder.headImg, options, animateFirstListener);
        // The update datetime string is shown exactly as stored, with no friendly formatting.
        holder.date.setText(question.getUpdate_datetime());
        holder.tagName.setText(question.getQuestiontag_name());
        holder.questionTitle.setText(question.getTitle());
        // The reward and reply count become text by concatenation with an empty string.
        holder.rawardNum.setText(question.getReward() + "");
        holder.replyNum.setText(question.getReply_num() + "");
        holder.userName.setText(question.getUser_name());
    }

    /**
     * This call creates the list on first use, and later calls clear it. Even with null data the
     * rows are cleared, but updateAppend then sends no notification.
     */
    public void update(List<Question> data) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        } else {
            questionList.clear();
        }
        updateAppend(data);
    }

    /**
     * Needs questionList to exist, so update must have run at least once. Non-null data is
     * appended and the RecyclerView is told to rebind.
     */
    public void updateAppend(List<Question> data) {
        if (data != null) {
            questionList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the child views of one inflated row so that binding does not search the layout again.
     */
    public class QuestionViewHoler extends RecyclerView.ViewHolder {
        RoundImageView headImg;
        TextView questionTitle;
        TextView tagName;
        TextView replyNum;
        TextView rawardNum;
        TextView userName;
        TextView date;

        public QuestionViewHoler(View itemView) {
            super(itemView);
            // Cast to RoundImageView, so the layout's head_img view must be of that type.
            headImg = (RoundImageView) itemView.findViewById(R.id.head_img);
            questionTitle = (TextView) itemView.findViewById(R.id.question_title);
            tagName = (TextView) itemView.findViewById(R.id.tag_name);
            replyNum = (TextView) itemView.findViewById(R.id.reply_num);
            rawardNum = (TextView) itemView.findViewById(R.id.reward);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }

    // Fades an image in only the first time its URI is displayed.
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This static list belongs to this nested class alone, so a URI already faded in by
         * another adapter still fades here the first time.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms. Recording the URI afterwards makes later displays of
                    // the same photo appear without animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
