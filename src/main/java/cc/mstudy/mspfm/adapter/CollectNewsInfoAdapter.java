/*
 * Feeds a list view with the user's collected news items, showing each item's title, author and a
 * friendly form of its submit time from DateUtils. The list starts empty. update replaces it and
 * updateAppend adds to its end; both refresh the view and both ignore a null argument.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.CollectNewsInfo;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.utils.AdapterUtils;
import cc.mstudy.mspfm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 我收藏的新闻 适配器
 * </pre>
 */
public class CollectNewsInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<CollectNewsInfo> mNewsInfos;

	public CollectNewsInfoAdapter(Context context) {
		mContext = context;
		mNewsInfos = new ArrayList<CollectNewsInfo>();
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

		if (convertView == null) {
			// Only a missing view is inflated; a recycled one is fully rebound below, since all
			// three fields are set on every call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item_layout, parent, false);
		}

		CollectNewsInfo collectNewsInfo = (CollectNewsInfo) getItem(position);

		News bean = collectNewsInfo.getNewsInfo();

		TextView title = AdapterUtils.get(convertView, R.id.title);
		title.setText(bean.getInfo_title());

		TextView author = AdapterUtils.get(convertView, R.id.author);
		author.setText(bean.getAuthor());

		TextView time = AdapterUtils.get(convertView, R.id.time);
		time.setText(DateUtils.friendlyTime(bean.getSubmit_datetime()));

		return convertView;
	}

	/**
	 * 更新数据集
	 * 
	 * @param newsInfos
	 */
	public void update(List<CollectNewsInfo> newsInfos) {
		// A null list leaves the current rows in place, while an empty list clears them.
		if (newsInfos != null) {
			mNewsInfos.clear();
			mNewsInfos.addAll(newsInfos);
			notifyDataSetChanged();
		}
	}



	/**
	 * Keeps the existing rows and adds the new ones after them, so rows appear in the order of the
	 * calls.
	 */
	public void updateAppend(List<CollectNewsInfo> newsInfos) {
		if (newsInfos != null) {
			mNewsInfos.addAll(newsInfos);
			notifyDataSetChanged();
		}
	}
}
