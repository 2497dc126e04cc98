/*
 * Backs a list of news entries, each row showing the title, author and a friendly form of the
 * submit time. Entries live in the adapter's own list: update() replaces them all, updateAppend()
 * adds more at the end, and both redraw.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.utils.AdapterUtils;
import cc.mstudy.mspfm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表的adapter
 */

public class NewsInfoAdapter extends BaseAdapter{

	LayoutInflater inflater;
	private List<News> mNewsInfos;
	public NewsInfoAdapter(Context context){
		inflater = LayoutInflater.from(context);
		// Starts as an empty list, so update() can clear it before the first data arrives.
		mNewsInfos = new ArrayList<News>();
	}
	@Override
	public int getCount() {
		return mNewsInfos == null ? 0 : mNewsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsInfos == null ? null : mNewsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.news_list_item_layout, parent,false);
		}
		News bean =(News) getItem(position);
		TextView titleView = AdapterUtils.get(convertView, R.id.title);
		titleView.setText(bean.getInfo_title());
		TextView authorView = AdapterUtils.get(convertView, R.id.author);
		authorView.setText(bean.getAuthor());
		TextView timeView = AdapterUtils.get(convertView, R.id.time);
		timeView.setText(DateUtils.friendlyTime(bean.getSubmit_datetime()));
		return convertView;
	}

	public void update(List<News> newsInfos) {
		// Clearing first turns an append into a full replace, and a null list leaves the adapter
		// empty.
		mNewsInfos.clear();
		updateAppend(newsInfos);
	}
	public void updateAppend(List<News> newsInfos) {
		if (newsInfos != null) {
			mNewsInfos.addAll(newsInfos);
		}
		notifyDataSetChanged();
	}
}
