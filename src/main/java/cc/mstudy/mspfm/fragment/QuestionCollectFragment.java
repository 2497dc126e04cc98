/*
 * Shows the user's saved questions of one type in a pull-to-refresh list, fetched page by page
 * from the server with POST. The type comes from the "id" argument. The adapter is built in
 * onCreate and outlives the view, so onViewCreated loads page 1 only when the adapter is empty,
 * and otherwise just re-enables pulling. The first load, a pull-down and a tap on the tip view all
 * fetch page 1, which replaces the list; a pull-up fetches mCurrentPage + 1, which is appended.
 * Both the response and error handlers choose between the full-screen tip and a toast by whether
 * the adapter already holds items, and they set the pull mode to match.
 */
package cc.mstudy.mspfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.mstudy.mspfm.AppConstant;
import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.activity.QuestionDetailActivity;
import cc.mstudy.mspfm.adapter.CollectQuestionAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.CollectQuestion;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.tools.JSONTools;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.view.TipView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答收藏界面
 */
public class QuestionCollectFragment extends BaseFragment {
    /**
     * 调试用TAG
     */
    private static final String TAG = "CourseCollectFragment";
    /**
     * 自定义错误提示View
     */
    private TipView mErrorView;
    /**
     * 收藏问答列表ListView
     */
    private PullToRefreshListView mListView;
    /**
     * 收藏问答列表适配器
     */
    private CollectQuestionAdapter mAdapter;
    /**
     * 收藏记录当前页数
     */
    private int mCurrentPage;
    /**
     * 收藏记录类型
     */
    private int mId;
    /**
     * 当前模式
     */
    private PullToRefreshBase.Mode mCurrentMode = PullToRefreshBase.Mode.DISABLED;

    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String mRequestTag = TAG + "@" + hashCode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapter is created here rather than in onCreateView, so its items survive the view
        // being torn down and rebuilt. getArguments must hold a bundle; a missing "id" reads as 0
        // and is sent as type 0.
        mAdapter = new CollectQuestionAdapter(getActivity());
        mId = getArguments().getInt("id");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.frgment_qustion_collect, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listView);
        // 初始化错误提示控件
        mErrorView = (TipView) view.findViewById(R.id.tipView);
        mListView.setAdapter(mAdapter);
        // Reapplies the mode kept in mCurrentMode, which starts as DISABLED, so pulling stays off
        // until the first page arrives.
        setListViewMode(mCurrentMode);
        // 初始化事件listener
        initEvent();
        return view;
    }

    /**
     * 设置ListView的Mode
     */
    private void setListViewMode(PullToRefreshBase.Mode mode) {
        // Keeping the mode in a field lets onCreateView restore it on a rebuilt view.
        mCurrentMode = mode;
        mListView.setMode(mCurrentMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated");
        // 如果列表为空则请求网络获取数据，否则关闭错误提示
        if (mAdapter.getCount() == 0) {
            mErrorView.showLoading("请稍后", "正在加载...");
            getCollectQuestionListData(1);
        } else {
            // Items kept from a previous view need no new request; only the tip and the pull mode
            // are restored.
            mErrorView.hide();
            setListViewMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void onDestroy() {
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(mRequestTag);
        super.onDestroy();
    }

    /**
     * 从服务器获取收藏的问答列表数据
     *
     * @param page 获取第几页的数据
     */
    private void getCollectQuestionListData(final int page) {
        final String url = HttpConstant.COLLECT.COLLECT_LIST;
        Log.i(TAG, "getCourseListData：url=" + url);
        // The page number is captured as final, so both listeners and getParams see the page this
        // call asked for.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        // A null result means the body could not be read as a question list; an
                        // empty list means the server has no items for that page.
                        List<CollectQuestion> questions = JSONTools.getCollectQuestions(response);
                        if (questions == null) {
                            // With nothing on screen, the failure takes over the list area and
                            // pulling is disabled; with items shown, they stay and only a toast is
                            // raised.
                            if (mAdapter.getCount() == 0) {
                                mErrorView.showError("加载失败", "服务器发生异常");
                                setListViewMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                Toast.makeText(getActivity(), "服务器发生异常", Toast.LENGTH_SHORT).show();
                                setListViewMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // 如果返回的列表大小为0说明已经加载全部数据
                            if (questions.size() == 0) {
                                // 下拉刷新得到空的第一页时清空列表
                                if (page == 1) {
                                    // Clearing with the empty list means a pull-down after every
                                    // favourite was removed shows the empty tip instead of stale
                                    // rows.
                                    mAdapter.update(questions);
                                }
                                if (mAdapter.getCount() == 0) {
                                    mErrorView.showEmpty("您还没有收藏的问答", "");
                                    setListViewMode(PullToRefreshBase.Mode.DISABLED);
                                } else if (page != 1) {
                                    // Trace: with pages 1 and 2 loaded, a pull-up asks for page 3;
                                    // an empty reply lands here, mCurrentPage stays 2 and the list
                                    // is unchanged.
                                    Toast.makeText(getActivity(), "已到最后", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mErrorView.hide();
                                if (page == 1) {
                                    mAdapter.update(questions);
                                } else {
                                    mAdapter.updateAppend(questions);
                                }
                                // mCurrentPage only advances on a non-empty page, so the next
                                // pull-up asks for the page after the last one that had data.
                                mCurrentPage = page;
                                setListViewMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        // 刷新完成，关闭刷新图标
                        mListView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "获取失败");
                error.printStackTrace();
                // 如果出错后adapter大小为0，显示错误View，设置ListView模式为DISABLED
                // 状态，否则弹出短通知提示获取失败原因
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                // HttpHelper turns the Volley error into a code and then into the text shown to
                // the user.
                String errorMsg = HttpHelper.getErrorMessage(errorCode);
                if (mAdapter.getCount() == 0) {
                    mErrorView.showError("加载失败", errorMsg);
                    setListViewMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // The pull mode is left as it was here, so the user can retry by pulling.
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                // 刷新完成，关闭刷新图标
                mListView.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the user id is read
                // at send time; every value is sent as a form string.
                int userId = UserLoginTools.getUserId(getActivity());
                map.put("type", mId + "");
                map.put("user_id", userId + "");
                map.put("pageIndex", page + "");
                map.put("pageSize", AppConstant.PAGE_SIZE + "");
                Log.i(TAG, "参数为:" + map.toString());
                return map;
            }
        };
        VolleyRequest.add(request, mRequestTag);
    }

    /**
     * 初始化事件listener
     */
    private void initEvent() {
        // ListView Item点击时界面跳转
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the adapter index, so one is subtracted before
                // the lookup; the stored question goes to the detail screen as the "question"
                // extra.
                CollectQuestion item = (CollectQuestion) mAdapter.getItem(position - 1);
                Question question = item.getQuestionBean();
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("question", question);
                startActivity(intent);
            }
        });
        // ListView上拉加载和下拉刷新响应
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCollectQuestionListData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last non-empty page that was loaded.
                getCollectQuestionListData(mCurrentPage + 1);
            }
        });
        // 错误提示被点击时，刷新数据
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is tappable after an error or an empty result, and a tap retries from
                // page 1.
                mErrorView.showLoading("请稍后", "正在加载课程...");
                getCollectQuestionListData(1);
            }
        });
    }
}
