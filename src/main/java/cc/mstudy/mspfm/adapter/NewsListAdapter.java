/*
 * RecyclerView adapter for news rows. Each row shows the title, the author and a friendly form of
 * the submit time. A click reports the row view and its position to the OnClickItemListener given
 * at construction. updata replaces the list for a first page and updataAppend adds later pages;
 * both end in notifyDataSetChanged, so the whole list rebinds.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表的RecyclerView adapter，点击一行时把位置交给listener
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {
    /**
     * Called without a null check on every row click, so a non-null listener must be passed in.
     */
    private OnClickItemListener onClickItemListener;
    private LayoutInflater inflater;
    private List<News> newsList = new ArrayList<>();

    public NewsListAdapter(Context context, OnClickItemListener onClickItemListener) {
        this.inflater = LayoutInflater.from(context);
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(inflater.inflate(R.layout.news_list_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {
        // The listener is set again on each bind, so a recycled row reports the position it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemListener.onClickItem(holder.itemView, position);
            }
        });
        News news = getItem(position);
        holder.title.setText(news.getInfo_title());
        holder.author.setText(news.getAuthor());
        // The raw submit_datetime string is turned into relative text by DateUtils.friendlyTime.
        holder.time.setText(DateUtils.friendlyTime(news.getSubmit_datetime()));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    public News getItem(int position) {
        return newsList.get(position);
    }

    /**
     * 整体替换（第一页），null当作空列表
     */
    public void updata(List<News> data) {
        // Clearing first and then reusing updataAppend keeps the null handling and the refresh in
        // one place; null data leaves an empty list.
        newsList.clear();
        updataAppend(data);
    }

    /**
     * 追加（后面的页）
     */
    public void updataAppend(List<News> data) {
        if (data != null) {
            newsList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the three text views found once per inflated row, so binding does not search the view
     * tree again.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView author;
        TextView time;

        public NewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            author = (TextView) itemView.findViewById(R.id.author);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
