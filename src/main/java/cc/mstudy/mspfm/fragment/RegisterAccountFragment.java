/*
 * Collects a phone number for sign-up and asks the server to send a verification code to it. Views
 * and click handlers are bound by xUtils injection. A text watcher keeps the clear icon, the
 * button's enabled state and the tip in step with the typed number, which is held in mPhoneNum. On
 * a tap the number is checked locally, then posted with type 1, and the button and field stay
 * disabled while the request runs. Success hands the account, type and code to the host activity
 * through OnClickAccountNextListener; every other outcome writes a tip and re-enables input.
 */
package cc.mstudy.mspfm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.MSApplication;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.model.CahptchaResult;
import cc.mstudy.mspfm.utils.StringUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册账号Fragment
 */
public class RegisterAccountFragment extends BaseFragment {
    /**
     * 获取验证码按钮
     */
    @ViewInject(R.id.register_get_captcha)
    Button mNextButton;
    /**
     * 提示信息TextView
     */
    @ViewInject(R.id.tip_view)
    TextView mTipTv;
    /**
     * 输入电话EditText
     */
    @ViewInject(R.id.register_phone_no)
    EditText mPhoneEt;
    /**
     * 清空手机号码icon的ImageView
     */
    @ViewInject(R.id.cancel_img)
    ImageView mCancelIv;
    /**
     * 获取的电话号码
     */
    String mPhoneNum;
    /**
     * 点击验证码按钮的监听器
     */
    private OnClickAccountNextListener onClickAccountNextListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_account, container, false);
        // Injection binds the annotated fields and the @OnClick methods, so it must run before
        // initView touches mPhoneEt.
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 监听手机号码EditText文本改变
        mPhoneEt.addTextChangedListener(mPhoneTextWatcher);
        // setText fires the watcher, so a number kept from an earlier view comes back with its
        // clear icon and button state. On first creation the field is null and the text starts
        // empty.
        mPhoneEt.setText(mPhoneNum);
    }

    /**
     * 手机号码EditText文本改变Listener
     */
    private TextWatcher mPhoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field always mirrors the text, so the click handlers read the latest number from
            // it.
            mPhoneNum = s.toString();
            mCancelIv.setVisibility(mPhoneNum.isEmpty() ? View.GONE : View.VISIBLE);
            // Only the length is checked here: 11 characters enable the button, while 10 or 12
            // leave it off; the format check waits for the tap.
            mNextButton.setEnabled(mPhoneNum.length() == 11);
            // 清空操作提示
            mTipTv.setText("");
        }
    };

    /**
     * 清空手机号码按钮点击监听
     */
    @OnClick(R.id.cancel_img)
    private void onCancelIvClick(View v) {
        mPhoneNum = "";
        // Going through setText lets the watcher hide the icon, disable the button and clear the
        // tip.
        mPhoneEt.setText(mPhoneNum);
    }

    /**
     * 获取验证码点击事件监听事件
     */
    @OnClick(R.id.register_get_captcha)
    private void onNextButtonClick(View v) {
        // StringUtils.isTel decides validity; a failing number only gets a tip, and no request is
        // sent.
        if (!StringUtils.isTel(mPhoneNum)) {
            mTipTv.setText("不是有效的手机号码");
        } else {
            checkAccountServer();
        }
    }

    /**
     * 检查用户账号是否可用，若可用则获取验证码
     */
    private void checkAccountServer() {
        // 设置界面为等待发送验证码状态
        mNextButton.setEnabled(false);
        mNextButton.setText("正在发送验证码...");
        // Disabling the button and the field stops a second request, or a changed number, while
        // this one is pending.
        mPhoneEt.setEnabled(false);
        // 获取参数
        String url = HttpConstant.USER.VERIFY_CAPTCHA;
        final Map<String, String> params = new HashMap<>();
        params.put("account", mPhoneNum);
        params.put("type", "1");
        // 发送请求
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // objectFromData returns null when the reply cannot be parsed, and that case is
                // reported as a data error.
                CahptchaResult verification = CahptchaResult.objectFromData(response);
                if (verification == null) {
                    mTipTv.setText("解析数据错误");
                    // 恢复界面为可以输入状态
                    mNextButton.setText("获取验证码");
                    mNextButton.setEnabled(true);
                    mPhoneEt.setEnabled(true);
                } else {
                    int error = verification.getError_code();
                    // On code 1 the input stays disabled and the host activity takes over with the
                    // account, type and code from the reply.
                    if (error == 1) {
                        // 如果成功则进入下一步
                        onClickAccountNextListener.onGetCode(verification.getAccount(), verification.getType(), verification.getCode());
                    } else {
                        // Codes -1, -2 and -3 map to an existing account, a bad account format and
                        // a send failure; any other code writes no new tip but still restores the
                        // inputs.
                        switch (error) {
                            case -1:
                                mTipTv.setText("该账号已存在");
                                break;
                            case -2:
                                mTipTv.setText("账号格式不合法");
                                break;
                            case -3:
                                mTipTv.setText("验证码发送失败");
                                break;
                        }
                        // 恢复界面为可以输入状态
                        mNextButton.setText("获取验证码");
                        mNextButton.setEnabled(true);
                        mPhoneEt.setEnabled(true);
                    }
                }
            }
        };
        // 错误处理
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server failures are turned into a code and then into a readable
                // message for the tip.
                int errorCode = HttpHelper.getVolleyErrorCode(volleyError);
                String errorString = HttpHelper.getErrorMessage(errorCode);
                mTipTv.setText(errorString);
                // 恢复界面为可以输入状态
                mNextButton.setText("获取验证码");
                mNextButton.setEnabled(true);
                mPhoneEt.setEnabled(true);
            }
        };
        /**
         * 以POST方式发送数据
         */
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Tagging the request with the fragment pairs it with cancelAll(this) in onDestroyView.
        request.setTag(this);
        MSApplication.getRequestQueue().add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a reply after the screen has gone would open the next step on a stopped activity
        MSApplication.getRequestQueue().cancelAll(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the interface; the cast fails at attach time,
            // naming the activity in the message, rather than on the first success.
            onClickAccountNextListener = (OnClickAccountNextListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnClickAccountNextListener");
        }
    }

    /**
     * 点击验证码按钮Listener接口
     */
    public interface OnClickAccountNextListener {
        /**
         * 点击验证码按钮时触发的事件
         */
        void onGetCode(String phone, int type, String checkCode);
    }
}
