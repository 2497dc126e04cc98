/*
 * Shows a search start screen with a list of past search keywords, a footer row under that list,
 * and a flow of hot keyword chips. History comes either from a caller's list or from the xUtils
 * database filtered by a category number, and is pushed into the history adapter; the footer's
 * text and clickability then follow whether that adapter is empty. Taps on a history row or a hot
 * keyword chip become the keyword string, which is handed to the matching listener if one is set.
 * The list and flow layout are looked up in onFinishInflate, so the setters that use them work
 * only after inflation.
 */
package cc.mstudy.mspfm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.adapter.SearchHistoryAdapter;
import cc.mstudy.mspfm.model.SearchHistoryItem;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.utils.DensityUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SearchInitView extends LinearLayout {
	protected static final String TAG = "SearchInitView";
	/**
	 * Built in init and attached to the list in onFinishInflate; it serves both as the empty
	 * notice and as the clear-history button.
	 */
	private ListFooterView mListFooterView;
	private ListView mListView;
	private SearchHistoryAdapter mHistoryAdapter;
	/**
	 * Taken from DBManager in the constructor and used only by setSearchHistory(int).
	 */
	DbUtils dbUtils;
	/**
	 * Null until onFinishInflate assigns it from the layout, so setHotKeys needs inflation to have
	 * finished.
	 */
	private FlowLayout mFlowLayout; 

	private OnClickHotKeysItemListener mOnClickHotKeysItemListener;
	private OnClickSearchHistoryItemListener mOnClickSearchHistoryItemListener;
	public SearchInitView(Context context) {
		this(context, null);
	}

	public SearchInitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dbUtils = DBManager.getDBUtils(context);
		init();
	}

	private void init() {
		mHistoryAdapter = new SearchHistoryAdapter(getContext());
		mListFooterView = new ListFooterView(getContext());
		mListFooterView.setBackgroundColor(getResources().getColor(
				android.R.color.white));
	}

	/**
	 * Loads history for the category from the database, then rebuilds the hot keyword chips.
	 */
	public void setData(int category,String[] hotkeys) {
		setSearchHistory(category);
		setHotKeys(hotkeys);
	}

	public void setData(List<SearchHistoryItem> datas,String[] hotkeys) {
		setSearchHistory(datas);
		setHotKeys(hotkeys);
	}

	public void setSearchHistory(int category) {
		List<SearchHistoryItem> datas = null;
		try {
			// Selects every SearchHistoryItem row whose mCategory column equals category; on
			// DbException the stack trace is printed and datas stays null, which is still passed
			// on below.
			datas = dbUtils.findAll(Selector.from(SearchHistoryItem.class)
					.where("mCategory", "=", category));

		} catch (DbException e) {
			e.printStackTrace();
		}
		setSearchHistory(datas);	
	}

	public void setSearchHistory(List<SearchHistoryItem>datas){
		mHistoryAdapter.update(datas);
		// The footer is made visible whatever the count; with zero items it shows an empty-history
		// message and ignores clicks, otherwise it shows a clear-history prompt and accepts
		// clicks.
		mListFooterView.setVisibility(VISIBLE);
		if (mHistoryAdapter.getCount() == 0) {
			mListFooterView.showMessage("历史检索记录为空");
			mListFooterView.setClickable(false);
		} else {
			mListFooterView.showMessage("清空历史检索记录");
			mListFooterView.setClickable(true);
		}		
	}
	
	/**
	 * The listener receives footer clicks only while history is non-empty, because the footer is
	 * set not clickable when the adapter is empty.
	 */
	public void setOnListFooterViewClickListener(OnClickListener onClickListener){
		mListFooterView.setOnClickListener(onClickListener);
	}
	
	public void setHotKeys(String[] hotkeys) {
		// Old chips are removed first, so each call replaces the whole set; one TextView chip is
		// then added per array entry, in array order.
		mFlowLayout.removeAllViews();
		for (int i = 0; i < hotkeys.length; i++) {
			final TextView tv = new TextView(getContext());
			setHotKeywordTextViewStyle(tv);
			tv.setText(hotkeys[i]);
			mFlowLayout.addView(tv);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (ListView) findViewById(R.id.search_history_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Log.i(TAG, "position = " + pos);
				// With no history items there is no row to read, so the tap is ignored.
				int historySize=mHistoryAdapter.getCount();
				if(historySize==0){
					return;
				}
				// Reads the keyword from the adapter item at the tapped position; the callback is
				// skipped when no listener is set.
				String keywords=((SearchHistoryItem)mHistoryAdapter.getItem(pos)).getKeyword();
				if(mOnClickSearchHistoryItemListener!=null){
					mOnClickSearchHistoryItemListener.onClick(keywords);
				}
			}
		});
		mFlowLayout = (FlowLayout)findViewById(R.id.search_fragment_hotword_layout);
		mFlowLayout.setOnItemClickListener(new FlowLayout.OnFlowlayoutItemClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				// The chip's displayed text is its keyword, so it is read back from the tapped
				// TextView.
				String keyword = ((TextView) v).getText().toString();
				if(mOnClickHotKeysItemListener!=null){
					mOnClickHotKeysItemListener.onClick(keyword);
				}
			}
		});
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mHistoryAdapter);
	}

	private void setHotKeywordTextViewStyle(TextView tv) {
		// Each chip wraps its text width and is 30dp high, with 5dp margins on all sides and 10dp
		// horizontal padding, all converted to pixels; the text is 15sp, centered, white on a red
		// background.
		MarginLayoutParams mlp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
				(int)DensityUtil.dip2px(getContext(), 30));
		mlp.setMargins((int)DensityUtil.dip2px(getContext(), 5), 
						(int)DensityUtil.dip2px(getContext(), 5),
						(int)DensityUtil.dip2px(getContext(), 5),
						(int)DensityUtil.dip2px(getContext(), 5));
		tv.setLayoutParams(mlp);
		tv.setPadding((int)DensityUtil.dip2px(getContext(), 10), 0,(int)DensityUtil.dip2px(getContext(), 10), 0);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(15);
		tv.setTextColor(Color.rgb(255, 255, 255));
		tv.setBackgroundColor(Color.rgb(255, 102, 102));
	}
	public void setOnClickHotKeysItemListener(
			OnClickHotKeysItemListener onClickHotKeysItemListener) {
		mOnClickHotKeysItemListener = onClickHotKeysItemListener;
	}




	/**
	 * the interface for the hot keyword item click 
	 */
	public interface OnClickHotKeysItemListener {
		public void onClick(String keywords);
	}
	/**
	 * the interface for the SearchHistory item click
	 */
	public interface OnClickSearchHistoryItemListener{
		void onClick(String keyword);
	}

	public void setOnClickSearchHistoryItemListener(
			OnClickSearchHistoryItemListener onClickSearchHistoryItemListener) {
		this.mOnClickSearchHistoryItemListener = onClickSearchHistoryItemListener;
	}
}
