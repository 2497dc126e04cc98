/*
 * List adapter for search history. update swaps in a new list of items and refreshes, and getView
 * shows each keyword with its result count in a new or recycled row.
 */
package cc.mstudy.mspfm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.model.SearchHistoryItem;
import cc.mstudy.mspfm.utils.AdapterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索历史的adapter：关键字和结果数
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchHistoryItem> mHistoryItems;

	public SearchHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		mHistoryItems = new ArrayList<SearchHistoryItem>();
	}

	@Override
	public int getCount() {
		return mHistoryItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistoryItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is offered.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_history_item_layout, parent, false);
		}
		SearchHistoryItem item = mHistoryItems.get(position);
		TextView keyword = AdapterUtils.get(convertView, R.id.keyword);
		keyword.setText(item.getKeyword());
		TextView resultNum = AdapterUtils.get(convertView, R.id.result_num);
		// For example, a result count of 12 shows as "12条结果".
		resultNum.setText(item.getResultNum() + "条结果");
		return convertView;
	}

	/**
	 * 替换为新的历史记录，null（还没有记录表时）当作没有记录
	 */
	public void update(List<SearchHistoryItem> historyItems) {
		// Clear and addAll keep the adapter's own list, so changes to the caller's list do not
		// show until update is called again.
		mHistoryItems.clear();
		if (historyItems != null) {
			mHistoryItems.addAll(historyItems);
		}
		notifyDataSetChanged();
	}
}
