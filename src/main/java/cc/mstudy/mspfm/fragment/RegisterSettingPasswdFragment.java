/*
 * Second step of sign-up: takes the user name handed to newInstance, collects a password typed
 * twice plus an optional promoter code, and posts them to the sign-up endpoint. onCreateView wires
 * both password fields to one shared watcher that toggles their clear icons, and wires the code
 * field to its own watcher. onClick handles the clear icons and the submit button. Submit runs
 * check first and calls register only when it passes; register's listeners then close the activity
 * on a positive status or show an error. The request carries a fixed tag so that onDestroyView can
 * cancel it.
 */
package cc.mstudy.mspfm.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseFragment;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.utils.MD5Utils;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSettingPasswdFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RegisterSettingPasswd";
    /**
     * Shared by register and onDestroyView so the pending sign-up request can be found and
     * cancelled. It is static, so every instance of this fragment uses the same tag.
     */
    private static String requestRegisterTag = "requestRegisterTag";

    /**
     * Read from the arguments in onCreate and sent as user_name. Create the fragment through
     * newInstance, because onCreate reads getArguments without a null check.
     */
    private String mUserName;
    private ImageView mPasswdCancelView;
    private ImageView mConfirmPasswdCancelView;
    private EditText mPasswdView;
    private EditText mConfirmPasswdView;
    private Button mSubmitBtn;


    /**
     * Filled by ViewUtils.inject in onCreateView, unlike the fields above, which are looked up
     * with findViewById. Injection must run before either injected view is touched.
     */
    @ViewInject(R.id.code_edit)
    private EditText mCodeEt;
    @ViewInject(R.id.code_edit_cancel)
    private ImageView mCodeCancelIv;

    public static final String USER_NAME = "user_name";

    /**
     * Stores the user name under USER_NAME in the arguments Bundle, which the system keeps when it
     * re-creates the fragment, so onCreate can read it back.
     */
    public static RegisterSettingPasswdFragment newInstance(String userName) {
        RegisterSettingPasswdFragment fragment = new RegisterSettingPasswdFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to re-instantiate the fragment; state comes
     * only through the arguments set in newInstance.
     */
    public RegisterSettingPasswdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserName = getArguments().getString(USER_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_register_setting_passwd, container, false);
        // This fills mCodeEt and mCodeCancelIv; the two listener hookups at the end of this method
        // depend on it.
        ViewUtils.inject(this, rootView);
        mPasswdView = (EditText) rootView.findViewById(R.id.register_passwd);
        // Both password fields share textWatcher, which rechecks both fields on any change, so an
        // edit in one also refreshes the other's clear icon.
        mPasswdView.addTextChangedListener(textWatcher);
        mPasswdCancelView = (ImageView) rootView.findViewById(R.id.register_cancel_edit1);
        mPasswdCancelView.setOnClickListener(this);
        mConfirmPasswdView = (EditText) rootView.findViewById(R.id.register_confirm_passwd);
        mConfirmPasswdView.addTextChangedListener(textWatcher);
        mConfirmPasswdCancelView = (ImageView) rootView.findViewById(R.id.register_cancel_edit2);
        mConfirmPasswdCancelView.setOnClickListener(this);
        mSubmitBtn = (Button) rootView.findViewById(R.id.register_submit);
        mSubmitBtn.setOnClickListener(this);
        mCodeEt.addTextChangedListener(mCodeTextViewWatcher);
        mCodeCancelIv.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_cancel_edit1:
                // setText fires textWatcher, which already hides the icon for empty text; the next
                // line sets the same state directly.
                mPasswdView.setText("");
                mPasswdCancelView.setVisibility(View.GONE);
                break;
            case R.id.register_cancel_edit2:
                mConfirmPasswdView.setText("");
                mConfirmPasswdCancelView.setVisibility(View.GONE);
                break;
            case R.id.code_edit_cancel:
                // Only the text is cleared here; mCodeTextViewWatcher hides the icon once the
                // field becomes empty.
                mCodeEt.setText("");
                break;
            case R.id.register_submit:
                String passwd = mPasswdView.getText().toString();
                String confirm_passwd = mConfirmPasswdView.getText().toString();
                // check shows its own toast on failure, so a false result simply ends the click.
                // Once check passes the two strings are equal, so sending confirm_passwd is the
                // same as sending passwd.
                if (check(passwd, confirm_passwd)) {
                    register(mUserName, confirm_passwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the form parameters, logs them without the hash, and queues a POST whose reply goes
     * to one of the two listeners below. phone is the user name that came from newInstance.
     */
    private void register(String phone, final String passwd) {
        String url = HttpConstant.USER.USER_SIGN_UP;
        final Map<String, String> map = new HashMap<String, String>();
        // Only the MD5 hash of the password goes into the request map; the raw text is never
        // added.
        String passwdMD5 = MD5Utils.getMd5(passwd);
        map.put("user_name", phone);
        map.put("user_pass", passwdMD5);
        map.put("register_type", "2");

        final String code = mCodeEt.getText().toString();
        // The promoter code is optional: an empty field leaves the key out of the map instead of
        // sending an empty value.
        if (!code.isEmpty()) {
            map.put("promoter_code", code);
        }

        Log.i(TAG, "登陆的url:" + url);
        // the password hash is kept out of the log
        Map<String, String> logParams = new HashMap<String, String>(map);
        logParams.remove("user_pass");
        Log.i(TAG, "参数为:" + logParams.toString());
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SimpleHUD.dismiss();
                Log.i(TAG, response);
                // -3 covers both a null body and a body that is not JSON or lacks an integer
                // registerst. Any value above zero counts as success.
                int status;
                if (response == null) {
                    status = -3;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        status = jsonObject.getInt("registerst");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = -3;
                    }
                }
                if (status > 0) {
                    Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                    // Finishing the host activity ends the whole sign-up screen, not just this
                    // fragment.
                    getActivity().finish();
                } else {
                    // Example: registerst 0 shows the retry message, while a body that fails to
                    // parse (status -3) shows the plain failure message.
                    switch (status) {
                        case -3:
                            SimpleHUD.showErrorMessage(getActivity(), "注册失败");
                            break;
                        default:
                            SimpleHUD.showErrorMessage(getActivity(), "注册失败，请稍后再试");
                            break;
                    }
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both listeners dismiss the HUD first, so it is taken down on the success path
                // and on the failure path.
                SimpleHUD.dismiss();
                // HttpHelper reduces the Volley error to a code and then to a message.
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                String errorMsg = HttpHelper.getErrorMessage(errorCode);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        stringRequest.setTag(requestRegisterTag);
        VolleyRequest.add(stringRequest, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a reply after the screen has gone would find no activity
        VolleyRequest.cancelAll(requestRegisterTag);
    }

    /**
     * Returns false at the first failing rule, after toasting the reason: the StringUtils.isPasswd
     * format rule first, then equality. A password that fails isPasswd gets only the format toast,
     * whatever the confirmation holds. One that passes but differs from the confirmation gets the
     * mismatch toast.
     */
    private Boolean check(String passwd, String againPasswd) {
        if (!StringUtils.isPasswd(passwd)) {
            Toast.makeText(getActivity(), "密码必须是6-16位数字或字母", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!passwd.equals(againPasswd)) {
            Toast.makeText(getActivity(), "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Ignores which field changed (s is unused) and re-evaluates both fields, so one instance can
     * serve both EditTexts. Each icon is visible exactly when StringUtils.isEmpty reports its
     * field as non-empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!StringUtils.isEmpty(mPasswdView.getText().toString())) {
                mPasswdCancelView.setVisibility(View.VISIBLE);
            } else {
                mPasswdCancelView.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(mConfirmPasswdView.getText().toString())) {
                mConfirmPasswdCancelView.setVisibility(View.VISIBLE);
            } else {
                mConfirmPasswdCancelView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the clear icon while the code field holds text. beforeTextChanged sees the text before
     * the edit, and afterTextChanged then sets the final state from the result. Example: deleting
     * the last character gives length 1 before and 0 after, so the icon ends hidden.
     */
    private TextWatcher mCodeTextViewWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s.length() <= 0) {
                mCodeCancelIv.setVisibility(View.GONE);
            } else {
                mCodeCancelIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                mCodeCancelIv.setVisibility(View.GONE);
            } else {
                mCodeCancelIv.setVisibility(View.VISIBLE);
            }
        }
    };
}
