/*
 * Lists the user's collected courses of the type given by the "id" argument in a pull-to-refresh
 * list, paging through a POST request. The first view with an empty adapter loads page 1. Pulling
 * down reloads page 1, pulling up asks for the page after the last successful one, and tapping the
 * tip view retries page 1. Each reply is parsed and then shown as an error, as an empty state or
 * an end-of-list toast, or saved to the local database and either replaces or extends the list.
 * List pulls stay disabled until a page succeeds. Requests carry a per-instance tag so that
 * onDestroy can cancel them.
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
import cc.mstudy.mspfm.activity.CourseDetailActivity;
import cc.mstudy.mspfm.adapter.CollectCourseListAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.CollectCourse;
import cc.mstudy.mspfm.sqlite.DBManager;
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
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Code 我的收藏子页面
 */
public class CourseCollectFragment extends BaseFragment {


    private static final String TAG = "CourseCollectFragment";
    /**
     * 数据源
     */
    private CollectCourseListAdapter mAdapter;
    /**
     * ListView控件
     */
    private PullToRefreshListView mListView;
    /**
     * Used to store each received course so the detail screen can read it locally.
     */
    DbUtils dbUtils;
    /**
     * 传进来的id号，作为请求的收藏类型
     */
    private int mId;
    /**
     * 当前的mode
     */
    private PullToRefreshBase.Mode mCurrentMode = PullToRefreshBase.Mode.DISABLED;
    /**
     * 当前显示的组件
     */
    private TipView mErrorView;
    /**
     * 当前的页码
     */
    private int mCurrentPage;

    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String mRequestTag = TAG + "@" + hashCode();


    /**
     * The adapter is built here so its rows outlive the view; onViewCreated uses its count to
     * decide whether to load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new CollectCourseListAdapter(getActivity());
        mId = getArguments().getInt("id");
        dbUtils = DBManager.getDBUtils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_course_collect, container, false);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listView);
        mErrorView = (TipView) rootView.findViewById(R.id.tipView);
        mListView.setAdapter(mAdapter);
        // Reapplies the mode from before the view was destroyed. The mode starts as DISABLED, so
        // no pull works before the first successful page.
        setListViewMode(mCurrentMode);
        initEvent();
        return rootView;
    }

    /**
     * Stores the mode as well as applying it, so a recreated view can restore it.
     */
    private void setListViewMode(PullToRefreshBase.Mode mode) {
        mCurrentMode=mode;
        mListView.setMode(mCurrentMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated");
        // A non-empty adapter means rows remain from an earlier view, so no request is made and
        // both pull directions are enabled.
        if (mAdapter.getCount() == 0) {
            mErrorView.showLoading("请稍后", "正在加载...");
            getCollectCourseListData(1);
        } else {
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
     * 获取收藏课程列表数据
     */
    private void getCollectCourseListData(final int page) {
        // The body fields come from getParams below.
        String url= HttpConstant.COLLECT.COLLECT_LIST;
        Log.i(TAG, "getCourseListData：url=" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                // A null result from the parser counts as a server failure, unlike an empty list,
                // which means no more items.
                List<CollectCourse> list = JSONTools.getCollectCourseList(response);
                if (list == null) {
                    if (mAdapter.getCount() == 0) {
                        mErrorView.showError("加载失败", "服务器发生异常");
                        setListViewMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        Toast.makeText(getActivity(), "服务器发生异常", Toast.LENGTH_SHORT).show();
                        setListViewMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else if (list.size() == 0) {
                    // 下拉刷新得到空的第一页时清空列表
                    if (page == 1) mAdapter.update(list);
                    // On page 1 the list was just cleared, so zero rows shows the empty state. On
                    // a later page it means the end. mCurrentPage is not advanced, so the next
                    // pull up asks for the same page again.
                    if (mAdapter.getCount() == 0) {
                        mErrorView.showEmpty("您还没有收藏的课程", "");
                        setListViewMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        if (page != 1) Toast.makeText(getActivity(), "已到最后", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mErrorView.hide();
                    // 课程详情页只从本地tb_course读取课程，所以收藏的课程也同检索结果一样存入本地
                    for (CollectCourse collectCourse : list) {
                        // A failed save is only logged; the other courses are still saved and the
                        // page is still shown.
                        try {
                            dbUtils.saveOrUpdate(collectCourse.getCourse());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // For example, with mCurrentPage 2 a pull up requests page 3. If page 3
                    // returns items, they are appended and mCurrentPage becomes 3.
                    if (page == 1) {
                        mAdapter.update(list);
                    } else {
                        mAdapter.addSoursesWithUpDate(list);
                    }
                    mCurrentPage = page;
                    setListViewMode(PullToRefreshBase.Mode.BOTH);
                }
                // Stops the refresh indicator on every success branch.
                mListView.onRefreshComplete();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "获取失败");
                error.printStackTrace();
                // Turns the Volley error into a code and then into a user message.
                String msg = HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(error));
                // With rows already shown, the toast leaves the rows and the pull mode as they
                // are.
                if (mAdapter.getCount() == 0) {
                    mErrorView.showError("加载失败", msg);
                    setListViewMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
                mListView.onRefreshComplete();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                int userId = UserLoginTools.getUserId(getActivity());
                map.put("type", String.valueOf(mId));
                map.put("user_id", String.valueOf(userId));
                map.put("pageIndex", String.valueOf(page));
                map.put("pageSize", String.valueOf(AppConstant.PAGE_SIZE));
                Log.i(TAG, "参数为:" + map.toString());
                return map;
            }
        };
        // The tag ties the request to this instance for cancelAll in onDestroy.
        VolleyRequest.add(request, mRequestTag);
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts one row ahead of the adapter items, so 1 is subtracted.
                CollectCourse course = (CollectCourse) mAdapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                intent.putExtra("course_id", course.getCourse().getCourse_id());
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCollectCourseListData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one that returned items.
                getCollectCourseListData(mCurrentPage + 1);
            }
        });
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the tip view restarts at page 1.
                mErrorView.showLoading("请稍后", "正在加载课程...");
                getCollectCourseListData(1);
            }
        });
    }

}
