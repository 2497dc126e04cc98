/*
 * Asks the user to type a verification code that was sent to an account, and on an exact match
 * hands the account and type to the host activity through OnClickNextSetPasswdListener.
 * newInstance packs account, type and expected code into the arguments, and onCreate reads them
 * back. onCreateView then injects the views and starts a countdown that keeps the resend button
 * disabled. A resend posts the account to the server, and a success reply replaces the expected
 * code and restarts the countdown. onDestroyView cancels the tagged requests and the running
 * countdown.
 */
package cc.mstudy.mspfm.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.MSApplication;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.model.CahptchaResult;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 要求用户输入验证码才能继续。
 */
public class RegisterCaptchaFragment extends BaseFragment {

    /**
     * 验证码长度，默认是6位
     */
    private static final int AUTH_CODE_LENGTH = 6;

    private static final String PARAM_ACCOUNT = "param_account";
    private static final String PARAM_CAPTCHA = "param_captcha";
    private static final String PARAM_TYPE = "param_type";

    /**
     * Countdown start in seconds; CountDownTask publishes 60 down to 0, so 61 updates about one
     * second apart.
     */
    private static final int COUNT_DOWN_S = 60;
    @ViewInject(R.id.tip_view_head)
    TextView mTipHeadTv;
    @ViewInject(R.id.captcha_et)
    EditText mCaptchaEt;
    @ViewInject(R.id.tip_view)
    TextView mTipTv;
    @ViewInject(R.id.send_captcha)
    Button mSendCaptchaBtn;
    @ViewInject(R.id.next_btn)
    Button mNextBtn;
    /**
     * Replaced on each successful resend; onDestroyView cancels only the task held here at that
     * moment.
     */
    CountDownTask countDownTask;

    private OnClickNextSetPasswdListener onClickNextSetPasswdListener;

    private String mAccount;

    /**
     * Expected code, first taken from the arguments and later overwritten by a successful resend
     * reply.
     */
    private String mCaptcha;

    private int mType;

    public RegisterCaptchaFragment() {
    }

    private TextWatcher mCaptchaWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only at exactly 6 characters, e.g. the 5th character leaves it
            // disabled, the 6th enables it, a 7th disables it again; the tip is cleared so an old
            // error vanishes on edit.
            mNextBtn.setEnabled(s.length() == AUTH_CODE_LENGTH);
            mTipTv.setText("");
        }
    };


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RegisterCaptchaFragment.
     */
    public static RegisterCaptchaFragment newInstance(String account, int type, String captcha) {
        RegisterCaptchaFragment fragment = new RegisterCaptchaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_TYPE, type);
        bundle.putString(PARAM_CAPTCHA, captcha);
        bundle.putString(PARAM_ACCOUNT, account);
        // Arguments survive fragment recreation, which is why onCreate reads these values from the
        // bundle rather than from fields.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be built through newInstance, or there is no bundle to
        // read.
        Bundle bundle = getArguments();
        mAccount = bundle.getString(PARAM_ACCOUNT);
        mCaptcha = bundle.getString(PARAM_CAPTCHA);
        mType = bundle.getInt(PARAM_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_captcha, container, false);
        // Must run before initView, since it fills the @ViewInject fields and binds the @OnClick
        // methods.
        ViewUtils.inject(this, view);
        initView();
        // A countdown starts on each view creation, so the resend button is disabled for the first
        // 60 seconds.
        countDownTask = new CountDownTask();
        countDownTask.execute(COUNT_DOWN_S);
        return view;
    }

    @OnClick(R.id.next_btn)
    private void onNextButtonClick(View view) {
        String captcha = mCaptchaEt.getText().toString();
        // Case-sensitive exact comparison; a null expected code never matches, so the error tip is
        // shown.
        if (captcha.equals(mCaptcha)) {
            onClickNextSetPasswdListener.onNextSetPasswd(mAccount, mType);
        } else {
            mTipTv.setText("验证码填写错误");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // clearer message.
            onClickNextSetPasswdListener = (OnClickNextSetPasswdListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnClickNextSetPasswdListener");
        }
    }

    @OnClick(R.id.send_captcha)
    private void onSendCaptcha(View view) {
        String url = HttpConstant.USER.VERIFY_CAPTCHA;

        final Map<String, String> params = new HashMap<>();
        params.put("account", mAccount);
        // The type parameter is sent as the fixed string "1".
        params.put("type", "1");

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                CahptchaResult cahptchaResult = CahptchaResult.objectFromData(s);
                // A null parse result falls to the else branch below and shows a parse-error tip.
                if (cahptchaResult != null) {
                    int error_code = cahptchaResult.getError_code();
                    switch (error_code) {
                        // Success: the new code is also written into the arguments so a recreated
                        // fragment reads it in onCreate, and a fresh countdown disables the button
                        // again on its first tick.
                        case 1:
                            mCaptcha = cahptchaResult.getCode();
                            getArguments().putString(PARAM_CAPTCHA, mCaptcha);
                            countDownTask = new CountDownTask();
                            countDownTask.execute(COUNT_DOWN_S);
                            break;
                        // Failure codes only set a tip and reset the label; enabled state is left
                        // as onPostExecute of the last countdown set it.
                        case -1:
                            mTipTv.setText("该账号已存在");
                            mSendCaptchaBtn.setText("获取验证码");
                            break;
                        case -2:
                            mTipTv.setText("账号格式不合法");
                            mSendCaptchaBtn.setText("获取验证码");
                            break;
                        case -3:
                            mTipTv.setText("验证码发送失败");
                            mSendCaptchaBtn.setText("获取验证码");
                            break;
                        // Unlisted codes reset the label without any tip.
                        default:
                            mSendCaptchaBtn.setText("获取验证码");
                            break;
                    }
                } else {
                    mTipTv.setText("解析数据错误");
                    mSendCaptchaBtn.setText("获取验证码");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // HttpHelper maps the Volley error to a code and then to a display message.
                int errorCode = HttpHelper.getVolleyErrorCode(volleyError);
                String errorMessage = HttpHelper.getErrorMessage(errorCode);
                mTipTv.setText(errorMessage);
                mSendCaptchaBtn.setText("获取验证码");
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // The fragment itself is the tag, which lets cancelAll(this) in onDestroyView drop the
        // request.
        stringRequest.setTag(this);
        MSApplication.getRequestQueue().add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a reply after the screen has gone would start a countdown with no activity
        MSApplication.getRequestQueue().cancelAll(this);
        // cancel(true) interrupts the sleeping background thread, which ends its loop; a cancelled
        // AsyncTask skips onPostExecute.
        if (countDownTask != null && !countDownTask.isCancelled()) {
            countDownTask.cancel(true);
        }
    }

    private void initView() {

        // The resource format receives the account and the code length 6, and is rendered as HTML
        // so it may carry markup.
        String tipText = String.format(getString(R.string.register_tip_text), mAccount, AUTH_CODE_LENGTH);
        mTipHeadTv.setText(Html.fromHtml(tipText));
        mCaptchaEt.addTextChangedListener(mCaptchaWatcher);
        // Setting empty text after the watcher is attached fires afterTextChanged, which disables
        // Next (0 is not 6) and clears the tip.
        mCaptchaEt.setText("");

    }

    /**
     * 接口是用来通知activity进入下一步的
     */
    public interface OnClickNextSetPasswdListener {
        void onNextSetPasswd(String userName, int type);
    }


    /**
     * Counts down on a background thread, with each published value handled on the UI thread.
     */
    private class CountDownTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            LogUtils.i("doInBackground");
            // The loop includes 0, so a start of 60 publishes 60, 59, ..., 0.
            int time = params[0];
            while (time >= 0) {
                publishProgress(time);
                try {
                    Thread.sleep(1000);
                    time--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt from cancel(true) stops the count early.
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs only when the task finished uncancelled; restores the default label and
            // re-enables resend.
            mSendCaptchaBtn.setText("获取验证码");
            mSendCaptchaBtn.setEnabled(true);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int time = values[0];
            // Disabling on every tick keeps the button locked even if something enabled it
            // mid-count.
            mSendCaptchaBtn.setEnabled(false);
            mSendCaptchaBtn.setText(String.format(getString(R.string.register_down_count_time_tip), time));
        }
    }

}
