/*
 * Shows the user's collected news of one type as a paged pull-to-refresh list. onCreate reads the
 * "id" argument and builds the adapter once, so its rows outlive the view, and onViewCreated
 * either loads page 1 or reuses those rows. getCollectNewsListData posts type, user id, page index
 * and page size through Volley under mRequestTag, which onDestroy uses to cancel pending requests.
 * Its callbacks use the full-screen TipView while the adapter is empty and a Toast once rows
 * exist, and they set the pull mode through setListViewMode. Pull-down reloads page 1, and pull-up
 * asks for the page after mCurrentPage.
 */
package cc.mstudy.mspfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import cc.mstudy.mspfm.AppConstant;
import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.NewsDetialActivity;
import cc.mstudy.mspfm.adapter.CollectNewsInfoAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.CollectNewsInfo;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.tools.JSONTools;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.view.TipView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsCollectFragment extends BaseFragment {
	protected static final String TAG = "NewsListFragment";
	private PullToRefreshListView mListView;
	private CollectNewsInfoAdapter mAdapter;
	private TipView mErrorView;
	/**
	 * Starts DISABLED so no pull gesture works before the first load brings rows; onCreateView
	 * reapplies the stored mode when the view is rebuilt.
	 */
	private Mode mCurrentMode = Mode.DISABLED;
	/**
	 * Taken from the "id" argument and sent as the "type" parameter of every request.
	 */
	private int mId;

	/** Tag of this fragment's requests: onDestroy cancels those still pending. */
	private final String mRequestTag = TAG + "@" + hashCode();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取参数
		mId = getArguments().getInt("id");
		mAdapter = new CollectNewsInfoAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collect_news_info,
				container, false);
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_to_refresh_listView);
		mErrorView = (TipView) rootView.findViewById(R.id.tipView);
		mListView.setAdapter(mAdapter);
		setListViewMode(mCurrentMode);
		mListView.setAdapter(mAdapter);
		initEvent();
		return rootView;
	}

	/**
	 * Last page number that returned rows. Empty or failed pages leave it unchanged, so if page 3
	 * comes back empty the next pull-up asks for page 3 again.
	 */
	private int mCurrentPage;

	/**
	 * Keeps the stored mode and the list view's mode in step, which onCreateView relies on when it
	 * restores the mode.
	 */
	private void setListViewMode(Mode mode) {
		mCurrentMode = mode;
		mListView.setMode(mCurrentMode);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e(TAG, "onViewCreated");
		// The adapter is built in onCreate, so a view rebuilt for the same fragment may already
		// have rows; then it skips the request and turns both pull directions on.
		if (mAdapter.getCount() == 0) {
			mErrorView.showLoading("请稍后", "正在加载...");
			// 加载数据
			getCollectNewsListData(1);
		} else {
			mErrorView.hide();
			setListViewMode(Mode.BOTH);
		}
	}

	/**
	 * 获取新闻数据
	 */
	private void getCollectNewsListData(final int page) {

		// page is final because the response listener and getParams read it later, when the
		// request runs.
		String url = HttpConstant.COLLECT.COLLECT_LIST;
		Log.i(TAG, "getCourseListData：url=" + url);
		// 创建Request对象
		Request<String> request = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.i(TAG, response);
						// A null result is handled as a server error and an empty list as "no
						// rows", so these are separate branches.
						List<CollectNewsInfo> newsInfos = JSONTools
								.getCollectNewsInfos(response);
						// With rows already on screen a failure only toasts and keeps both pull
						// directions on, so the user can retry.
						if (newsInfos == null) {
							// 没有获取数据
							if (mAdapter.getCount() == 0) {
								mErrorView.showError("加载出错", "服务器发生异常");
								setListViewMode(Mode.DISABLED);
							} else {
								Toast.makeText(getActivity(), "服务器发生异常",
										Toast.LENGTH_SHORT).show();
								setListViewMode(Mode.BOTH);
							}
						} else if (newsInfos.size() == 0) {
							// 数据为空; 下拉刷新得到空的第一页时清空列表
							if (page == 1) {
								mAdapter.update(newsInfos);
							}
							// Reached after a cleared page 1 or an empty later page; only an empty
							// adapter switches to the empty tip and disables pulls.
							if (mAdapter.getCount() == 0) {
								mErrorView.showEmpty("您还没有收藏的新闻资讯","");
								setListViewMode(Mode.DISABLED);
							} else {
								// An empty page after the first means the end of the list (an
								// empty page 1 has cleared the list above).
								if (page != 1) {
									Toast.makeText(getActivity(), "已到最后",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// 正常
							mErrorView.hide();
							// Page 1 replaces the list, as a pull-down refresh needs; any later
							// page is appended after the existing rows.
							if (page == 1) {
								mAdapter.update(newsInfos);
							} else {
								mAdapter.updateAppend(newsInfos);
							}
							mCurrentPage = page;
							setListViewMode(Mode.BOTH);
						}
						// Called in every branch so the pull indicator stops whatever the result.
						mListView.onRefreshComplete();
					}

				}, new Response.ErrorListener() {
					// 获取数据失败回调
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "获取失败");
						error.printStackTrace();
						// Volley's error is turned into a code first and then into the text shown
						// to the user.
						String errorMsg = HttpHelper.getErrorMessage(HttpHelper
								.getVolleyErrorCode(error));
						if (mAdapter.getCount() == 0) {
							// 没有数据，显示错误提示
							mErrorView.showError("加载失败", errorMsg);
							setListViewMode(Mode.DISABLED);
						} else {
							// 已经有数据，用Toast提示错误
							Toast.makeText(getActivity(), errorMsg,
									Toast.LENGTH_SHORT).show();
						}
						mListView.onRefreshComplete();
					}
				}) {
			// 在这里设置需要post的参数

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the POST body, so the user id is read when
				// the request is sent.
				Map<String, String> map = new HashMap<String, String>();

				int userId = UserLoginTools.getUserId(getActivity());
				map.put("type", String.valueOf(mId));
				map.put("user_id", String.valueOf(userId));
				map.put("pageIndex", String.valueOf(page));
				map.put("pageSize", String.valueOf(AppConstant.PAGE_SIZE));

				Log.i(TAG, "参数为:" + map.toString());
				return map;
			}

		};
		// Tagging lets onDestroy cancel this request if the fragment goes away first.
		VolleyRequest.add(request, mRequestTag);

	}

	@Override
	public void onDestroy() {
		// a reply after the screen has gone would find no activity
		VolleyRequest.cancelAll(mRequestTag);
		super.onDestroy();
	}

	private void initEvent() {
		// 点击条目
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// The pull-to-refresh list counts its refresh header as position 0, so list
				// position 1 is adapter row 0.
				CollectNewsInfo collectNewsInfo = (CollectNewsInfo) mAdapter.getItem(position - 1);
				News newsInfo = collectNewsInfo.getNewsInfo();
				 Intent intent = new Intent(getActivity(),NewsDetialActivity.class);
				 intent.putExtra("newsinfo", newsInfo);
				 startActivity(intent);
			}
		});
		// 下拉刷新，上拉加载更多
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from page 1, which replaces the list on success.
				getCollectNewsListData(1);
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one that returned rows.
				getCollectNewsListData(mCurrentPage + 1);
			}
		});
		// 当加载出错的时候
		mErrorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mErrorView.showLoading("请稍后", "正在加载课程...");
				// The error view is clickable, so tapping it shows the spinner again and reloads
				// from page 1.
				getCollectNewsListData(1);
			}
		});

	}

}
