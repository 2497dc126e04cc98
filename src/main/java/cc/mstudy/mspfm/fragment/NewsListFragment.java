/*
 * Shows one news category in a RecyclerView with swipe-to-refresh, and loads the next page when
 * the user stops scrolling at the last row. The category is the "IndicatorIndex" argument, and
 * tapping a row opens the detail screen with that News. The adapter is built in onCreate, so its
 * rows outlive a rebuilt view. getNewsList sends the category, page and page size through
 * HttpNewsTools under requestTag, and onDestroy cancels pending requests by that tag. The
 * SwipeRefreshLayout's refreshing flag also marks a load in progress, which keeps scrolling from
 * starting a second one.
 */
package cc.mstudy.mspfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.mstudy.mspfm.AppConstant;
import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.NewsDetialActivity;
import cc.mstudy.mspfm.adapter.NewsListAdapter;
import cc.mstudy.mspfm.adapter.OnClickItemListener;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.HttpNewsTools;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.view.TipView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends BaseFragment {
    LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;

    NewsListAdapter adapter;
    TipView tipView;

    /**
     * Last page that answered without error, 0 before any load; the next load-more asks for
     * curPage + 1.
     */
    int curPage;
    /**
     * Adapter index of the last visible row, updated on every scroll and read when scrolling
     * stops.
     */
    int lastVisibleItem;
    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String requestTag = "NewsListFragment@" + hashCode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NewsListAdapter(getActivity(), new OnClickItemListener() {
            @Override
            public void onClickItem(View view, int positon) {
                // The adapter passes an adapter index, so it is used as is.
                News item = adapter.getItem(positon);
                Intent intent = new Intent(getActivity(), NewsDetialActivity.class);
                intent.putExtra("newsinfo", item);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_recycle_view_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.app_main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down always asks for page 1, which replaces the list on success.
                getNewsList(1);
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.
                findViewById(R.id.id_list_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 rows the last index is 19, and 19 + 1 == 20 triggers a load.
                // The isRefreshing check skips it while a load is still running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    // Setting refreshing first holds the guard until a callback clears it.
                    swipeRefreshLayout.setRefreshing(true);
                    getNewsList(curPage + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(getResources().getColor(R.color.line_color)).sizeResId(R.dimen.line_height).build());
        recyclerView.setAdapter(adapter);

        tipView = (TipView) rootView.findViewById(R.id.tip_view);

        // The empty tip is shown first and hidden at once if the adapter already has rows.
        tipView.showEmpty("暂无该类问答", "下拉可刷新");
        if (adapter.getItemCount() == 0) {
            swipeRefreshLayout.setRefreshing(true);
            getNewsList(1);
        } else {
            tipView.hide();
        }
        return rootView;
    }

    private void getNewsList(final int page) {
        Map<String, String> params = new HashMap<>();
        // The tab index becomes the server's info_type.
        params.put("info_type", String.valueOf(getIndicatorIndex()));
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(AppConstant.PAGE_SIZE));

        HttpNewsTools.getNewsList(new HttpDataListener<List<News>>() {
            @Override
            public void onDataChanged(List<News> data) {
                // Page 1 replaces the list and later pages append. curPage is set even if the page
                // was empty, so after an empty page 3 the next scroll asks for page 4.
                if (page == 1) {
                    adapter.updata(data);
                } else {
                    adapter.updataAppend(data);
                }
                curPage = page;

                // Shows the empty tip only when no rows are left, such as after an empty page 1.
                if (adapter.getItemCount() == 0) {
                    tipView.showEmpty("暂无该类问答", "下拉可刷新");
                } else {
                    tipView.hide();
                }

                // Clearing refreshing lets the scroll check start the next load.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // curPage is unchanged on error, so the next load-more asks for the same page
                // again.
                swipeRefreshLayout.setRefreshing(false);
                // Without rows the message goes into the full-screen tip, and with rows a Toast
                // keeps the list visible.
                if (adapter.getItemCount() == 0) {
                    tipView.showEmpty(errorMessage, "");
                } else {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }, params, requestTag);
    }

    @Override
    public void onDestroy() {
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(requestTag);
        super.onDestroy();
    }

    /**
     * Read from the arguments on each call; NewsFragment sets this value when it creates each
     * page.
     */
    public int getIndicatorIndex() {
        return getArguments().getInt("IndicatorIndex");
    }
}
