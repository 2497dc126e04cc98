/*
 * Runs the phone-registration step: the user enters a phone number, requests an SMS code and types
 * it in. Whether the get-code and next buttons are enabled is recomputed from the phone format
 * (StringUtils.isTel), the agreement toggle, the code length and the isSendingCode flag. A
 * successful send stores the phone and a timestamp through SharedPreferencesManager and starts a
 * 60-second countdown. On view creation, a send under 60 seconds old restores that phone and
 * resumes the countdown with the seconds left. onDestroyView cancels tagged requests and the
 * countdown.
 */
package cc.mstudy.mspfm.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.MSApplication;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.tools.SharedPreferencesManager;
import cc.mstudy.mspfm.utils.StringUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterGetAuthCodeFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(R.id.register_phone_no)
    private EditText mPhoneNoView;
    @ViewInject(R.id.register_agree_protocol)
    private ImageView mAgreeProtocolView;
    @ViewInject(R.id.register_get_captcha)
    private Button mGetAuthCodeBtn;
    @ViewInject(R.id.register_next_step)
    private Button mNextBtn;
    @ViewInject(R.id.register_captcha)
    private EditText mAuthView;
    private OnClickNextButtonListener mOnClickNextButtonListener;
    /**
     * Starts true because initView toggles it once, so the screen opens in the unchecked state.
     */
    private boolean isAgreeProtocol = true;
    /**
     * Compared in onClick as its decimal string against the typed code.
     */
    private  int identifyingCode = -1;
    /**
     * True from a send request until a failure reply or the end of the countdown; while true,
     * isEnableGetCode returns false.
     */
    private boolean isSendingCode = false;

    /**
     * 使用手机号注册后要用的用户名
     */
    private String mUserName;
    /**
     * 验证码长度,默认是6位
     */
    private static final int AUTH_CODE_LENGTH = 6;

    private static final int COUNT_DOWN_S = 60;
    private CountDownTask countDownTask;


    public RegisterGetAuthCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_get_auth_code, container, false);
        ViewUtils.inject(this, view);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        mPhoneNoView.addTextChangedListener(phoneNoViewTextWatcher);
        mAuthView.addTextChangedListener(authViewTextWatcher);
        //切换为未同意协议状态
        onAgressProtocolViewClick(null);
        //判断验证码是否超时，超时时间是1分钟
        SharedPreferencesManager sharedPre = new SharedPreferencesManager(getActivity());
        // Example: a send 15 000 ms ago gives 15000 < 60000, so the phone is restored and the
        // countdown resumes at 60 - 15 = 45.
        long codeTimestamp = sharedPre.getAuthCodeTimestamp();
        long nowTimestamp = new Date().getTime();
        long elapsedMillis = nowTimestamp - codeTimestamp;
        if (elapsedMillis < COUNT_DOWN_S * 1000) {
            mUserName = sharedPre.getAuthCodePhone();
            mPhoneNoView.setText(mUserName);
            // Must follow setText: the phone watcher fires on setText while isSendingCode is still
            // false and could enable the button again.
            mGetAuthCodeBtn.setEnabled(false);
            isSendingCode = true;
            mPhoneNoView.setEnabled(false);
            countDownTask = new CountDownTask();
            // Integer division floors, so 15 999 ms counts as 15 s and the countdown starts at 45.
            countDownTask.execute(COUNT_DOWN_S - (int)(elapsedMillis/1000));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a reply after the screen has gone would find no activity
        MSApplication.getRequestQueue().cancelAll(this);
        if (countDownTask != null && !countDownTask.isCancelled()) {
            countDownTask.cancel(true);
            // Clearing the reference leaves no stale task behind for a later check.
            countDownTask = null;
        }
    }

    @OnClick(R.id.register_get_captcha)
    private void onGetCodeClick(View view) {
        // The phone is captured at click time and the field is locked right after, so the number
        // sent and the number stored stay the same.
        mUserName = mPhoneNoView.getText().toString();
        mGetAuthCodeBtn.setEnabled(false);
        // The flag is set before the request so watcher callbacks keep the get-code button
        // disabled meanwhile.
        isSendingCode = true;
        mPhoneNoView.setEnabled(false);
        mGetAuthCodeBtn.setText("正在发送...");
        sendPhoneCode();
    }

    private void sendPhoneCode() {
        String url = HttpConstant.USER.VERIFY_CAPTCHA;
        final Map<String, String> map = new HashMap<>();
        map.put("phoneNum", mUserName);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // -5 stays when the body is not JSON or lacks error_code, since getInt throws
                    // JSONException, and the generic failure message is then shown.
                    int error_code = -5;
                    try {
                        error_code = new JSONObject(response).getInt("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (error_code != 1) {
                        String msg = "发送失败";
                        // There is no default branch, so unlisted codes keep the generic message.
                        switch (error_code) {
                            case -1:
                                msg = "手机号为空";
                                break;
                            case -2:
                                msg = "手机号格式不正确";
                                break;
                            case -3:
                                msg = "手机号已被注册";
                                break;
                            case -4:
                                msg = "验证码发送失败";
                                break;

                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        // Clearing the flag first lets isEnableGetCode return true again for a
                        // valid phone.
                        isSendingCode = false;
                        mGetAuthCodeBtn.setEnabled(isEnableGetCode());
                        mGetAuthCodeBtn.setText("获取验证码");
                        mPhoneNoView.setEnabled(true);
                    } else {
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                        // Persisting phone and time lets initView resume the countdown if the
                        // screen is rebuilt within 60 seconds.
                        SharedPreferencesManager sharedPre = new SharedPreferencesManager(getActivity());
                        sharedPre.saveAuthCodePhone(mUserName);
                        sharedPre.saveAuthCodeTimestamp(new Date().getTime());
                        // isSendingCode stays true through the countdown; onPostExecute clears it.
                        countDownTask = new CountDownTask();
                        countDownTask.execute(COUNT_DOWN_S);
                    }
                } else {
                    // A null body is treated as a server failure and restores the same state as
                    // the error paths.
                    isSendingCode = false;
                    mGetAuthCodeBtn.setEnabled(isEnableGetCode());
                    mGetAuthCodeBtn.setText("获取验证码");
                    mPhoneNoView.setEnabled(true);
                    Toast.makeText(getActivity(), "发送失败:服务器错误", Toast.LENGTH_SHORT).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String msg = HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(volleyError));
                Toast.makeText(getActivity(), "发送失败:" + msg, Toast.LENGTH_SHORT).show();
                isSendingCode = false;
                mGetAuthCodeBtn.setEnabled(isEnableGetCode());
                mGetAuthCodeBtn.setText("获取验证码");
                mPhoneNoView.setEnabled(true);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // The fragment is the tag, matching cancelAll(this) in onDestroyView.
        stringRequest.setTag(this);
        MSApplication.getRequestQueue().add(stringRequest);
    }

    @OnClick(R.id.register_next_step)
    private void onNextBtnClick(View view) {

    }

    @OnClick(R.id.register_agree_protocol)
    private void onAgressProtocolViewClick(View view) {
        // Also called from initView with a null view, which is why the parameter is not read.
        isAgreeProtocol = !isAgreeProtocol;
        if(isAgreeProtocol) {
            mAgreeProtocolView.setImageResource(R.drawable.select_press);
        } else {
            mAgreeProtocolView.setImageResource(R.drawable.select);
        }
        // The Next button depends on agreement, so it is rechecked after each toggle.
        mNextBtn.setEnabled(isEnableNextBtn());
    }

    private TextWatcher phoneNoViewTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A phone edit can change both buttons, since both checks read the phone format.
            mGetAuthCodeBtn.setEnabled(isEnableGetCode());
            mNextBtn.setEnabled(isEnableNextBtn());
        }
    };
    private TextWatcher authViewTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Only the Next button depends on the code field.
            mNextBtn.setEnabled(isEnableNextBtn());
        }
    };

    private boolean isEnableGetCode() {
        return !isSendingCode && StringUtils.isTel(mPhoneNoView.getText().toString());
    }

    private boolean isEnableNextBtn() {
        // Example: a phone that passes isTel, agreement checked and 6 code characters enables
        // Next; 5 characters keep it off.
        return isAgreeProtocol && StringUtils.isTel(mPhoneNoView.getText().toString()) && mAuthView.getText().length() == AUTH_CODE_LENGTH;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // clearer message.
            mOnClickNextButtonListener = (OnClickNextButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnClickNextButtonListener");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_next_step://点击下一步按钮
                // Agreement is checked before the code, so an unchecked box only shows the
                // agreement toast.
                if(!isAgreeProtocol) {
                    Toast.makeText(getActivity(), "请勾选同意用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                String authStr = mAuthView.getText().toString();
                if (String.valueOf(identifyingCode).equals(authStr)) {//验证码输入正确
                    // The listener is called only when the host set one in onAttach.
                    if(mOnClickNextButtonListener != null) {
                        mOnClickNextButtonListener.onNext(mUserName);
                    }
                } else {
                    Toast.makeText(getActivity(), "验证码不正确", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public interface OnClickNextButtonListener {
        void onNext(String phone);
    }
    private class CountDownTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            LogUtils.i("doInBackground");
            int time = params[0];
            // The loop includes 0, so a start of 45 publishes 45 down to 0.
            while (time >= 0) {
                publishProgress(time);
                try {
                    Thread.sleep(1000);
                    time--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt from cancel(true) ends the count early, and onPostExecute is
                    // then skipped.
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LogUtils.i("onPostExecute");
            // Clearing the flag and unlocking the phone field returns the screen to its idle
            // state.
            isSendingCode = false;
            mGetAuthCodeBtn.setEnabled(isEnableGetCode());
            mGetAuthCodeBtn.setText("获取验证码");
            mPhoneNoView.setEnabled(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            LogUtils.i("onProgressUpdate");
            int time = values[0];
            // Only the label changes per tick; the button stays disabled because isSendingCode is
            // still true.
            mGetAuthCodeBtn.setText(time + "s后重新发送");
        }
    }
}
