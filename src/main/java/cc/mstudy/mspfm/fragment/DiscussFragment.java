/*
 * Shows the discussion posts of one course in a pull-to-refresh list that loads pages from the
 * server with POST requests. getDiscussFormNet builds each request, getCourseDiscussList turns the
 * JSON reply into Discuss objects, and the reply callback picks among error, empty and data states
 * for the tip view, the list mode and the adapter. Pulling down reloads page 1 and replaces the
 * list; pulling up asks for the page after mCurPage and appends it. mIsLoadingData is raised
 * before every request and cleared by both callbacks, and onViewCreated uses it to avoid starting
 * a second first load.
 */
package cc.mstudy.mspfm.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.adapter.CourseDiscussAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.Discuss;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.view.TipView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussFragment extends BaseFragment {
    /**
     * Used for log output and as the prefix of the request tag.
     */
    protected static final String TAG = "CourseDiscussFragment";

    private static final String PARAM_COURSE_ID = "param_course_id";

    private PullToRefreshListView mListView;
    private TipView mErrorView;
    private CourseDiscussAdapter mAdapter;

    /**
     * Raised before each request and cleared in both Volley callbacks. Only onViewCreated reads
     * it, to skip its first load while one is still running; the pull handlers set it but do not
     * check it.
     */
    private boolean mIsLoadingData = false;

    /**
     * Last page that returned at least one post; it stays 0 until then and does not move on empty
     * or failed replies, so after an empty page 3 the next pull-up asks for page 3 again.
     */
    private int mCurPage;
    private int courseId;

    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String mRequestTag = TAG + "@" + hashCode();

    /**
     * The only shown way to set the course id: onCreate reads it from the arguments, and
     * getArguments() is null for a fragment built with the plain constructor.
     */
    public static DiscussFragment newInstance(int courseId) {
        DiscussFragment dis = new DiscussFragment();

        Bundle args = new Bundle();
        args.putInt(PARAM_COURSE_ID, courseId);
        dis.setArguments(args);

        return dis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getArguments().getInt(PARAM_COURSE_ID);
        // The adapter lives as long as the fragment, so rows survive a recreated view and
        // onViewCreated can skip reloading.
        mAdapter = new CourseDiscussAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout
                .course_discuss_fragment_layout, container, false);

        mErrorView = (TipView) rootView.findViewById(R.id.tipView);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.discuss_list_view);

        // Must run after both views are found, since it attaches listeners to them.
        initEvent();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setAdapter(mAdapter);

        // When the view is rebuilt with rows already in the adapter, the list is shown as is and
        // both pull directions are enabled; a request still running leaves the tip and mode to its
        // callback.
        if (!mIsLoadingData) {
            if (mAdapter.getCount() == 0) {
                mIsLoadingData = true;
                mErrorView.showLoading("请稍后", "正在该课程的讨论信息...");
                getDiscussFormNet(1);
            } else {
                mErrorView.hide();
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    /**
     * 解析出CourseDiscussList列表
     */
    public static List<Discuss> getCourseDiscussList(String result) {
        // Returns null both for a null input and for any JSON error, including a missing key or
        // wrong type in a single item, which drops the whole page; an array with no items gives an
        // empty list. The reply callback treats null as a failure and an empty list as no more
        // data.
        if (result == null) {
            return null;
        }

        try {
            JSONObject jsonResult = new JSONObject(result);
            JSONArray jsonArray = jsonResult.getJSONArray("course_discusslist");

            List<Discuss> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Discuss info = new Discuss();
                info.setContent(jsonObject.getString("content"));
                info.setDateTime(jsonObject.getString("submit_datetime"));

                User userInfo = new User();
                userInfo.setUser_id(jsonObject.getInt("user_id"));
                userInfo.setPhoto_url(jsonObject.getString("photo_url"));
                userInfo.setUser_level(jsonObject.getInt("user_level"));
                userInfo.setUser_name(jsonObject.getString("user_name"));
                info.setUserInfo(userInfo);

                list.add(info);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取该课程的讨论
     *
     * @param page 当前加载第几页 分页
     */
    private void getDiscussFormNet(final int page) {
        // page is final so that the listener and getParams, which run later, use the page that was
        // asked for.
        final StringRequest discussRequest = new StringRequest(Request.Method.POST, HttpConstant.COURSE.COURSE_DISCUSS_LIST, new

                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);

                        List<Discuss> discusses = getCourseDiscussList(response);

                        // Three outcomes, each split on whether rows are already shown: with none,
                        // the tip takes over and pulling is disabled, so only the tip's image
                        // click can retry; with rows, a toast reports it and the list stays.
                        if (discusses == null) {
                            if (mAdapter.getCount() == 0) {
                                mErrorView.showError("加载失败", "网络错误");
                                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                                mErrorView.hide();
                            }
                        } else if (discusses.size() == 0) {
                            if (mAdapter.getCount() == 0) {
                                mErrorView.showEmpty("暂时没有该课程的讨论", "");
                                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            } else {
                                Toast.makeText(getActivity(), "已到最后", Toast.LENGTH_SHORT).show();
                                mErrorView.hide();
                            }
                        } else {
                            // Page 1 replaces the rows, so a pull-down refresh drops any later
                            // pages loaded before; other pages append.
                            if (page == 1) {
                                mAdapter.update(discusses);
                            } else {
                                mAdapter.updateAppend(discusses);
                            }
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);

                            // Only a non-empty reply advances mCurPage.
                            mCurPage = page;
                            mErrorView.hide();
                        }

                        // Runs after every parsed outcome, so the flag and the pull indicator are
                        // reset even on a null or empty page.
                        mIsLoadingData = false;
                        mListView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "获取失败");
                error.printStackTrace();
                // Same split as a failed parse: the tip and a disabled list only when nothing is
                // shown, otherwise a toast.
                if (mAdapter.getCount() == 0) {
                    mErrorView.showError("加载失败", "网络错误");
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
                mListView.onRefreshComplete();
                mIsLoadingData = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("course_id", String.valueOf(courseId));
                params.put("pageno", String.valueOf(page));

                Log.i(TAG, "参数为:" + params.toString());
                return params;
            }
        };

        VolleyRequest.add(discussRequest, mRequestTag);
    }


    @Override
    public void onDestroy() {
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(mRequestTag);
        super.onDestroy();
    }

    /**
     * The tip image click is the retry path once pulling has been disabled after an empty or
     * failed first load; it always restarts from page 1.
     */
    private void initEvent() {
        mErrorView.setImageViewOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mIsLoadingData = true;

                mErrorView.showLoading("请稍后", "正在该课程的讨论信息...");
                getDiscussFormNet(1);
            }
        });

        // OnRefreshListener2 gives separate callbacks for the two pull directions.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsLoadingData = true;
                getDiscussFormNet(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsLoadingData = true;
                // Next page after the last one that had posts; with mCurPage 2 this asks for page
                // 3.
                getDiscussFormNet(mCurPage+1);
            }
        });
    }
}
