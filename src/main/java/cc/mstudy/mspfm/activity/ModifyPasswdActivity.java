/*
 * Lets a logged-in user change the password. The submit click checks the typed old password
 * against the one stored locally, then the new one with StringUtils.isPasswd, then against its
 * confirmation, and only then posts a Volley request. The request carries MD5 hashes of both
 * passwords plus the stored user id. It is queued under ALTER_PASSWD_TAG, so dismissing the
 * loading HUD cancels it. On error_code 0 the new plain password replaces the stored one and the
 * activity closes; every other outcome shows a toast and leaves the form open.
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
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.utils.MD5Utils;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ModifyPasswdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ModifyPasswdActivity";
    // 修改密码请求的标签，用于取消请求
    private static final String ALTER_PASSWD_TAG = TAG + "alter_passwd_tag";

    /**
     * Read only when submit is clicked; the three values are compared exactly as typed, with no
     * trimming.
     */
    private EditText mOldPasswdView, mNewPasswdView, mConfirmNewPasswdView;
    private TextView mSubmitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_passwd);

        findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswdActivity.this.finish();
            }
        });

        mSubmitView = (TextView) findViewById(R.id.submit);
        mSubmitView.setOnClickListener(this);

        mOldPasswdView = (EditText) findViewById(R.id.modify_passwd_old);
        mNewPasswdView = (EditText) findViewById(R.id.modify_passwd_new);
        mConfirmNewPasswdView = (EditText) findViewById(R.id.modify_passwd_confirm_new);
    }

    @Override
    public void onClick(View v) {
        // Only the submit view is routed here, since the back arrow has its own listener. The
        // checks run in a fixed order and stop at the first failure, so each click shows at most
        // one validation toast.
        if (v.equals(mSubmitView)) {
            String oldPasswd = mOldPasswdView.getText().toString();
            String newPasswd = mNewPasswdView.getText().toString();
            String confirmNewPasswd = mConfirmNewPasswdView.getText().toString();

            // 检查旧密码是否正确
            String pwd = UserLoginTools.getUserPass(this);
            // The old password is checked against the locally saved one before any network call,
            // so a mistyped old password never reaches the server.
            if (!pwd.equals(oldPasswd)) {
                Toast.makeText(this, "旧密码不正确", Toast.LENGTH_LONG).show();
            } else if (!StringUtils.isPasswd(newPasswd)) {
                // 检查新密码是是否符合标准
                Toast.makeText(this, "新密码格式不正确(6-16位数字或字母)", Toast.LENGTH_LONG).show();
            } else if (!newPasswd.equals(confirmNewPasswd)) {
                // 检查两次输入的新密码是否一致
                Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
            } else {
                SimpleHUD.showLoadingMessage(this, "正在修改...", true);
                // Set right after the HUD is shown: dismissing the loading dialog cancels every
                // queued request tagged ALTER_PASSWD_TAG, which abandons the change in flight.
                SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        VolleyRequest.cancelAll(ALTER_PASSWD_TAG);
                    }
                });
                modifyPwd(oldPasswd, newPasswd);
            }
        }
    }

    private void modifyPwd(final String oldPasswd, final String newPasswd) {
        String url = HttpConstant.USER.RESET_PASSWD;
        Log.i(TAG, "url:" + url);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                // The HUD is closed first, so it goes away whatever the body holds.
                SimpleHUD.dismiss();
                if (res != null) {
                    Log.i(TAG, "res：" + res);
                    try {
                        JSONObject json = new JSONObject(res);
                        // getInt throws JSONException when error_code is missing or not numeric,
                        // which ends in the parse-error toast below.
                        int errorCode = json.getInt("error_code");
                        switch (errorCode) {
                            // Saving the new password locally keeps the old-password check in
                            // onClick correct for the next change. For example, after changing
                            // abc123 to abc456, the next attempt must type abc456 as the old
                            // password.
                            case 0:
                                // 成功
                                Toast.makeText(ModifyPasswdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                                //更新用户密码
                                UserLoginTools.setUserPasswd(ModifyPasswdActivity.this, newPasswd);
                                finish();
                                break;
                            // Known server codes get their own messages; any other nonzero code
                            // falls to the default toast, and the form stays open.
                            case 10002:
                                Toast.makeText(ModifyPasswdActivity.this, "服务器异常，请稍后再试!", Toast.LENGTH_SHORT).show();
                                break;
                            case 20101:
                                Toast.makeText(ModifyPasswdActivity.this, "用户状态异常，修改密码失败!", Toast.LENGTH_SHORT).show();
                                break;
                            case 20102:
                                Toast.makeText(ModifyPasswdActivity.this, "密码错误!", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(ModifyPasswdActivity.this, "修改密码失败!", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ModifyPasswdActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ModifyPasswdActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SimpleHUD.dismiss();
                // HttpHelper turns the VolleyError into a code and then into a user message, so
                // all transport and HTTP failures share this one toast path.
                int code = HttpHelper.getVolleyErrorCode(error);
                String message = HttpHelper.getErrorMessage(code);
                Toast.makeText(ModifyPasswdActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        };

        // Subclassed so the POST form body can be supplied through getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String oldPasswdMD5 = MD5Utils.getMd5(oldPasswd);
                String newPasswdMD5 = MD5Utils.getMd5(newPasswd);
                Map<String, String> params = new HashMap<String, String>();
                params.put("oldpass", oldPasswdMD5);
                params.put("user_id", String.valueOf(UserLoginTools.getUserId(ModifyPasswdActivity.this)));
                params.put("user_pass", newPasswdMD5);
                // Only user_id is logged; the hashes stay out of the log.
                Log.i(TAG, "提交的参数: user_id=" + params.get("user_id"));
                return params;
            }
        };

        // onDismiss passes this same tag constant to cancelAll; the request can only be cancelled
        // there if both use it.
        VolleyRequest.add(stringRequest, ALTER_PASSWD_TAG);
    }

}
