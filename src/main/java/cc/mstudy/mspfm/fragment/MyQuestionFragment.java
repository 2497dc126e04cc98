/*
 * Shows a paged list of questions loaded from the server by POST, with a tip view standing in when
 * the list is empty. getQuestionListFromNet fetches one page: page 1 replaces the adapter contents
 * and later pages are appended. mCurPage records the last page that returned rows. Pull-down
 * reloads page 1 and pull-up asks for mCurPage + 1. Pulling is disabled during the first load and
 * while the list is empty, and enabled once a page with rows arrives. onDestroy cancels pending
 * requests by their tag.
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
import cc.mstudy.mspfm.adapter.QuestionCenterAdapter;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.tools.QuestionTools;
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

public class MyQuestionFragment extends BaseFragment {
    protected static final String TAG = "MyQuestionFragment";

    // 当前页数
    private int mCurPage = -1;
    private PullToRefreshListView mListView;
    private QuestionCenterAdapter mAdapter;
    private TipView mErrorView;
    private int id;

    /** Tag of this fragment's requests: onDestroy cancels those still pending. */
    private final String mRequestTag = TAG + "@" + hashCode();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so loaded rows survive a view rebuild; onViewCreated then shows them without a
        // new request.
        mAdapter=new QuestionCenterAdapter(getActivity());
        // Requires an arguments Bundle; without one getArguments returns null and this line
        // throws.
        id=getArguments().getInt("id");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_question_list, container, false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView=(PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listView);
        initListViewListener();
        mListView.setAdapter(mAdapter);

        mErrorView=(TipView)view.findViewById(R.id.tipView);
        mErrorView.setImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pulling is turned off while the retry loads page 1, so a pull gesture can't
                // start a second load at the same time.
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mErrorView.showLoading("请稍后...", "正在加载问答列表");
                getQuestionListFromNet(1);
            }
        });


        // An empty adapter means first display: pulls stay off and page 1 loads. Otherwise
        // existing rows are shown with both pull directions on.
        if (mAdapter.getCount()==0){
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            mErrorView.showLoading("请稍后...", "正在加载问答列表");
            getQuestionListFromNet(1);
        }else{
            mErrorView.hide();
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }


    @Override
    public void onDestroy() {
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(mRequestTag);
        super.onDestroy();
    }

    private void initListViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 1 is treated as the adapter's first item, so one is subtracted.
                Question item = (Question) mAdapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(),
                        QuestionDetailActivity.class);
                intent.putExtra("question",item);
                startActivity(intent);
            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getQuestionListFromNet(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After pages 1 and 2 have loaded, mCurPage is 2 and this requests page 3.
				getQuestionListFromNet(mCurPage + 1);
			}

		});
    }

    private void getQuestionListFromNet(final int page) {
        String url =HttpConstant.QUESTION.QUESTION_CENTER_LIST;

        final Map<String,String> params=new HashMap<String, String>();
        // type is fixed at 1, pageIndex is the requested page and pageSize comes from
        // AppConstant.PAGE_SIZE.
        params.put("type", String.valueOf(1));
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(AppConstant.PAGE_SIZE));

        Log.i(TAG, "获取问答中心列表:");
        Log.i(TAG, "url:"+url);
        Log.i(TAG, "参数为:"+params.toString());

        Response.Listener<String> listener=new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "获取数据成功:"+response);
                // The parser's null is treated as a server fault and an empty list as no data.
                // Each shows the tip when nothing is on screen, otherwise a toast appears and the
                // current rows stay.
                List<Question> questions=QuestionTools.parserQuestionList(response);

                if (questions==null){
                    if (mAdapter.getCount()==0){
                        mErrorView.showError("服务器异常", "点击重试");
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }else{
                        Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                    }
                }else if (questions.isEmpty()){
                    if (mAdapter.getCount()==0){
                        mErrorView.showEmpty("暂无该类问答", "点击可重新刷新列表");
                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }else{
                        Toast.makeText(getActivity(), "暂无问答", Toast.LENGTH_SHORT).show();
                    }
                } else{
                    mErrorView.hide();
                    // Page 1 replaces all rows, so a pull-down refresh drops any pages appended
                    // before.
                    if (page == 1) {
                        mAdapter.update(questions);
                    } else {
                        mAdapter.updateAppend(questions);
                    }

                    // Moved only on a reply with rows, so the next pull-up continues after this
                    // page.
                    mCurPage = page;
                    // Re-enables both pull directions, which the empty and error branches had
                    // turned off.
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Every success branch reaches this to stop the pull indicator; the error listener
                // does the same.
                mListView.onRefreshComplete();

            }
        };
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "获取数据失败"+ volleyError.getMessage());

                // Turns the Volley error into a code and the code into message text.
                String errorMsg=HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(volleyError));
                // With nothing on screen the error fills the tip and pulls are disabled until the
                // retry tap succeeds.
                if (mAdapter.getCount() == 0) {
                    mErrorView.showError(errorMsg, "点击重试");
                    mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                mListView.onRefreshComplete();
            }
        };

        StringRequest request=new StringRequest(Request.Method.POST, url, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // The tag ties this request to the cancelAll call in onDestroy.
        VolleyRequest.add(request, mRequestTag);
    }
}
