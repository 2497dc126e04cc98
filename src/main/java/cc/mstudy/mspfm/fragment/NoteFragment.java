/*
 * Shows the logged-in user's notes for one course, fetched by a POST through the shared Volley
 * queue and parsed from a JSON array into the list adapter. The course id travels from newInstance
 * through the fragment arguments into onCreate, and from there into every request body. A fetch
 * starts from onViewCreated when the adapter is empty, from a tap on the tip view, from a
 * pull-to-refresh, or from a login-success broadcast. Each reply or error then sets the tip view
 * and the list's pull mode. The broadcast receiver lives from onCreateView to onDestroyView, and
 * requests still pending are cancelled by tag in onDestroy.
 */
package cc.mstudy.mspfm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import cc.mstudy.mspfm.activity.LoginActivity;
import cc.mstudy.mspfm.adapter.CourseNoteAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.CourseNote;
import cc.mstudy.mspfm.tools.UserLoginTools;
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

public class NoteFragment extends BaseFragment {

    protected static final String TAG = "NoteFragment";
    protected static final int WHAT_MSG_NOTE_LIST = 0;
    private static final String PARAM_COURSE_ID = "param_course_id";

    /**
     * Set to true before each fetch and cleared by both reply listeners; only onViewCreated reads
     * it, so a recreated view does not start a second fetch while one is still pending.
     */
    private boolean mIsLoadingData = false;

    private TipView mErrorView;
    private PullToRefreshListView mListView;
    private CourseNoteAdapter mAdapter;

    /**
     * Read once in onCreate and sent as course_id with every request.
     */
    private int courseId;

    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String mRequestTag = TAG + "@" + hashCode();
    
    /**
     * The id goes into the arguments bundle rather than a field because the framework restores the
     * arguments when it recreates the fragment.
     */
    public static NoteFragment newInstance(int courseId) {
        NoteFragment fragment = new NoteFragment();
        Bundle data = new Bundle();
        data.putInt(PARAM_COURSE_ID, courseId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be made through newInstance; otherwise getArguments() returns null and
        // this line throws.
        courseId = getArguments().getInt(PARAM_COURSE_ID);
        
        // The adapter is built here rather than in onCreateView so its rows outlive a destroyed
        // view, which lets onViewCreated skip the fetch when rows are already present.
        mAdapter = new CourseNoteAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.course_note_fragment_layout, container, false);
        mErrorView = (TipView) view.findViewById(R.id.tipView);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(mAdapter);
        initEvent();
        
        // Each onCreateView registers the receiver once, matching the single unregister in
        // onDestroyView, so the receiver is active only while a view exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_USER_LOGIN_SUCCESS");
        registerAppReceiver(filter);
        
        return view;
    }

    /**
     * The RECEIVER_NOT_EXPORTED flag exists from API 33 (TIRAMISU), so older versions fall back to
     * the two-argument form.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        // This must pair with the register in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(mRequestTag);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A logged-out user sees a prompt, and the tap handler set in initEvent turns a tap on it
        // into a trip to LoginActivity.
        if (!UserLoginTools.isLogin(getActivity())) {
            mErrorView.showEmpty("您还没有登录/注册", "点击登录/注册");
        } else {
            // With an empty adapter, the loading tip shows and a fetch starts. If the view was
            // recreated and the adapter still holds, say, five notes, the tip is hidden and
            // pull-to-refresh is re-enabled with no network call.
            if (!mIsLoadingData) {
                if (mAdapter.getCount() == 0) {
                    mIsLoadingData = true;
                    mErrorView.showLoading("请稍后", "正在加载您的笔记...");
                    getNoteFormNet();
                } else {
                    mErrorView.hide();
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }
    }

    private void initEvent() {
        // The tip image acts as the retry button after an error or empty result, and as the login
        // entry when logged out.
        mErrorView.setImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserLoginTools.isLogin(getActivity())) {
                    mIsLoadingData = true;
                    mErrorView.showLoading("请稍后", "正在加载您的笔记...");
                    getNoteFormNet();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unlike the tip tap, a pull shows no loading tip, because the list's own pull
                // indicator shows until onRefreshComplete in the listeners.
                mIsLoadingData = true;
                getNoteFormNet();
            }
        });
    }
    
    /**
     * After a login elsewhere this fetches without showing the loading tip, so the login prompt
     * stays until the reply's branch replaces it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("ACTION_USER_LOGIN_SUCCESS")) {
                    if(UserLoginTools.isLogin(getActivity())) {
                        mIsLoadingData = true;
                        getNoteFormNet();
                    }
                }
            }
        }
    };

    /**
     * Each array element needs string fields chapter_name, submit_datetime and content, mapped to
     * title, time and content. Null input or any JSONException yields null, so one bad element
     * discards the whole list, while "[]" yields an empty list. For example,
     * [{"chapter_name":"c1","submit_datetime":"t","content":"x"}] yields one note.
     */
    public static List<CourseNote> getCourseNoteList(String result) {
        List<CourseNote> courseNoteList;
        if (result == null) {
            courseNoteList = null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(result);
                courseNoteList = new ArrayList<CourseNote>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);
                    CourseNote info = new CourseNote();
                    info.setTitle(json_data.getString("chapter_name"));
                    info.setTime(json_data.getString("submit_datetime"));
                    info.setContent(json_data.getString("content"));
                    courseNoteList.add(info);
                }
            } catch (JSONException e) {
                courseNoteList = null;
                e.printStackTrace();
            }
        }
        return courseNoteList;
    }

    private void getNoteFormNet() {
        VolleyRequest.add(
                new StringRequest(Request.Method.POST,
                        HttpConstant.COURSE.COURSE_NOTE_LIST,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.i(TAG, response);
                                // Three outcomes follow: null means the parse failed, an empty
                                // list means the course has no notes, and anything else means rows
                                // to show.
                                List<CourseNote> datas = getCourseNoteList(response);
                                if (datas == null) {
                                    // Pull is disabled only when nothing is on screen, leaving the
                                    // tip tap as the way to retry; when rows already show, they
                                    // stay and only a toast appears.
                                    if (mAdapter.getCount() == 0) {
                                        mErrorView.showError("加载失败", "网络连接错误");
                                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    } else {
                                        Toast.makeText(getActivity(), "网络连接错误",
                                                Toast.LENGTH_SHORT).show();
                                        mErrorView.hide();
                                    }
                                } else if (datas.size() == 0) {
                                    // The empty list still goes to the adapter before the empty
                                    // tip is shown.
                                    mAdapter.update(datas);
                                    mErrorView.showEmpty("您还没有该课程的笔记", "");
                                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                } else {
                                    mAdapter.update(datas);
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    mErrorView.hide();
                                }
                                // Runs on every outcome, so a pull that started this fetch always
                                // stops its indicator.
                                mListView.onRefreshComplete();
                                mIsLoadingData = false;
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i(TAG, "获取失败");
                                error.printStackTrace();
                                // Same split as a parse failure. The existing rows are kept, and
                                // only the toast signals the error.
                                if (mAdapter.getCount() == 0) {
                                    mErrorView.showError("加载失败", "网络连接错误");
                                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                } else {
                                    Toast.makeText(getActivity(), "网络连接错误",
                                            Toast.LENGTH_SHORT).show();
                                }

                                mListView.onRefreshComplete();
                                mIsLoadingData = false;
                            }
                        }) {
                    // Volley calls this when it builds the body, so the user id is read when the
                    // request is sent, not when it is queued. For example, courseId 12 and user 7
                    // give course_id=12 and user_id=7.
                    @Override
                    protected Map<String, String> getParams()
                            throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("course_id", String.valueOf(courseId));
                        params.put("user_id", String.valueOf(UserLoginTools
                                .getUserId(getActivity())));
                        Log.i(TAG, "参数为:" + params.toString());
                        return params;
                    }

                }, mRequestTag);
    }

}
