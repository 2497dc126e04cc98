/*
 * Collects a feedback text and a contact string, checks that both are non-empty, and POSTs them
 * with the user id to the feedback endpoint. The request goes through a Volley queue owned by this
 * screen. A loading HUD covers the request; the response and error listeners dismiss it, and any
 * dismissal cancels requests tagged "submitContent". A reply with error_code 0 closes the screen.
 * Error codes 10002 and 20101, parse failures and network errors are shown as toasts.
 */
package cc.mstudy.mspfm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉建议提交
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivity";
    private EditText mOpinionView;
    private EditText mContactInfoView;
    private TextView mSubmitView;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // A queue private to this activity, created here and stopped in onDestroy, so its requests
        // do not outlive the screen.
        requestQueue = Volley.newRequestQueue(this);
        initActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // 停止本页自己的请求队列，释放它的线程
        requestQueue.stop();
        super.onDestroy();
    }

    private void initView() {
        mSubmitView = (TextView) findViewById(R.id.submit);
        mSubmitView.setVisibility(View.VISIBLE);
        mSubmitView.setText("提交");
        // The submit tap goes to this activity's onClick, which switches on the view id.
        mSubmitView.setOnClickListener(this);
        mOpinionView = (EditText) findViewById(R.id.feedback_opinion);
        mContactInfoView = (EditText) findViewById(R.id.feekback_contact_info);
    }


    /**
     * 设置Actionbar
     */
    private void initActionBar() {
        /*返回*/
        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.submit:
                //获取输入内容
                String opinion = mOpinionView.getText().toString();
                String contact = mContactInfoView.getText().toString();
                // The opinion is checked before the contact, so only the first empty field is
                // reported.
                if (StringUtils.isEmpty(opinion)) {
                    Toast.makeText(this, "您的宝贵意见不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(contact)) {
                    Toast.makeText(this, "您的联系方式不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    SimpleHUD.showLoadingMessage(this, "正在提交...", true);
                    //设置监听
                    SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //取消请求队列
                            requestQueue.cancelAll("submitContent");
                        }
                    });
                    //提交
                    submitContent(opinion, contact);
                }
                break;
        }
    }

    /**
     * Both strings are final because the anonymous getParams reads them later, when Volley builds
     * the request body.
     */
    private void submitContent(final String opinion, final String contact) {

        String url = HttpConstant.SETTING.FEED_BACK;
        Log.i(TAG, "url:" + url);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // Dismissed first in both listeners, which also fires the cancel listener set in
                // onClick.
                SimpleHUD.dismiss();
                if (res != null) {
                    LogUtils.i("提交内容返回结果:" + res);
                    try {
                        JSONObject jObj = new JSONObject(res);
                        // getInt throws JSONException when error_code is missing or not a number,
                        // which leads to the parse-error toast.
                        int errorCode = jObj.getInt("error_code");
                        // Codes other than 10002, 20101 and 0 show nothing and leave the screen
                        // open.
                        switch (errorCode) {
                            case 10002:
                                Toast.makeText(FeedbackActivity.this, "服务器异常，请稍后再试!", Toast.LENGTH_SHORT).show();
                                break;
                            case 20101:
                                Toast.makeText(FeedbackActivity.this, "用户状态异常，提交失败!", Toast.LENGTH_SHORT).show();
                                break;
                            case 0:
                                Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                FeedbackActivity.this.finish();
                                break;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(FeedbackActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeedbackActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SimpleHUD.dismiss();
                // The VolleyError is first reduced to an error code, then mapped to a user-facing
                // message.
                String errorMessage = HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(volleyError));
                Toast.makeText(FeedbackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        };
        // getParams is called by Volley when it sends the POST, and the map is sent as form
        // fields.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", String.valueOf(1));
                // A guest submits with userId -1.
                int userID = -1;
                if (UserLoginTools.isLogin(FeedbackActivity.this))
                    userID = UserLoginTools.getUserId(FeedbackActivity.this);
                params.put("userId", String.valueOf(userID));
                params.put("content", opinion);
                params.put("contact", contact);
                Log.i(TAG, "提交的参数:" + params.toString());
                return params;
            }
        };
        //设置标志
        request.addMarker("submitContent");
        // The tag is what cancelAll("submitContent") matches, so it must be set before the request
        // is queued.
        request.setTag("submitContent");
        requestQueue.add(request);
    }
}
