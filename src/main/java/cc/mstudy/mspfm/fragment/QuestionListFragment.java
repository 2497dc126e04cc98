/*
 * Lists questions of one type, taken from the "IndicatorIndex" argument, in a RecyclerView inside
 * a SwipeRefreshLayout. Every onStart and every swipe reloads page 1, replacing the list. The
 * request goes through HttpQuestionTools, which calls back with either the parsed questions or an
 * error message. The tip view shows the empty message whenever the adapter ends up with no items.
 * An error goes to the tip or to a toast, depending on whether items are on screen.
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
import cc.mstudy.mspfm.activity.QuestionDetailActivity;
import cc.mstudy.mspfm.adapter.OnClickItemListener;
import cc.mstudy.mspfm.adapter.QuestionListAdapter;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.HttpQuestionTools;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.view.TipView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答列表Fragment
 */
public class QuestionListFragment extends BaseFragment {
    SwipeRefreshLayout swipeRefreshLayout;
    TipView tipView;
    QuestionListAdapter adapter;
    int curPage;
    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String requestTag = "QuestionListFragment@" + hashCode();

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so the layout exists here; the list reloads every time
        // the fragment starts again, such as on return from the detail screen.
        swipeRefreshLayout.setRefreshing(true);
        getQuestionList(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the adapter survives view rebuilds; the click position indexes the
        // adapter directly.
        adapter = new QuestionListAdapter(getActivity(), new OnClickItemListener() {
            @Override
            public void onClickItem(View view, int positon) {
                Question question = adapter.getItem(positon);
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("question", question);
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
                getQuestionList(1);
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.id_list_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a horizontal divider between rows, using the line colour and line height from
        // resources.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.line_color)).sizeResId(R.dimen.line_height).build());
        recyclerView.setAdapter(adapter);
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        // Shown until the first reply arrives; the spinner started in onStart runs over it.
        tipView.showEmpty("暂无该类问答", "下拉可刷新");
        return rootView;
    }

    public void getQuestionList(final int page) {
        Map<String, String> params = new HashMap<>();
        // The tab index is sent as the question type, so tab 0 asks for type 0 and tab 1 for type
        // 1.
        params.put("type", String.valueOf(getIndicatorIndex()));
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(AppConstant.PAGE_SIZE));

        HttpQuestionTools.getQuestionList(new HttpDataListener<List<Question>>() {
            @Override
            public void onDataChanged(List<Question> data) {
                if (page == 1) {
                    // Page 1 replaces all rows; any other page is appended to them.
                    adapter.update(data);
                } else {
                    adapter.updateAppend(data);
                }
                curPage = page;
                // The tip is decided from the adapter's total, so an empty later page does not
                // hide rows already shown.
                if (adapter.getItemCount() == 0) {
                    tipView.showEmpty("暂无该类问答", "下拉可刷新");
                } else {
                    tipView.hide();
                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                // The spinner is stopped first, so it ends whichever branch follows.
                swipeRefreshLayout.setRefreshing(false);
                if (adapter.getItemCount() == 0) {
                    // When there are no rows to keep, the error text is shown in the empty-style
                    // tip.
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

    public int getIndicatorIndex() {
        // Reads the tab index that QuestionFragment sets; the arguments bundle must be present,
        // and a missing key reads as 0.
        return getArguments().getInt("IndicatorIndex");
    }
}
