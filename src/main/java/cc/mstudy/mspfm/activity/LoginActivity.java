/*
 * Signs the user in with account and password or through the QQ SDK; both routes show a loading
 * HUD and send a request tagged LOGIN_TAG through HttpUserTools, whose reply goes to a
 * LoginListener. The listener either turns the reply into an error message or calls
 * onLoginSuccess, which stores the user, saves the login state, broadcasts the login and closes
 * the screen.
 */
package cc.mstudy.mspfm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.mstudy.mspfm.AppConstant;
import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpDataListener;
import cc.mstudy.mspfm.http.HttpUserTools;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.UserLoginTools;
import cc.mstudy.mspfm.utils.MD5Utils;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.lidroid.xutils.exception.DbException;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录：账号密码登录或QQ登录，登录成功后保存用户信息并通知各页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	// 登录请求的标签，用于取消请求
	private static final String LOGIN_TAG = TAG + "login_tag";

	private EditText mAccountView;
	private EditText mPasswdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.navigationBack).setOnClickListener(this);
		mAccountView = (EditText) findViewById(R.id.login_account);
		mPasswdView = (EditText) findViewById(R.id.login_passwd);
		findViewById(R.id.login_submit).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationBack:
			finish();
			break;
		case R.id.login_submit:
			attempLogin();
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_qq:
			loginByQQ();
			break;
		default:
			break;
		}
	}

	/**
	 * Account is checked before password, so with both empty only the account prompt appears. The
	 * server gets the MD5 hash of the password, while the listener keeps the plain text to save on
	 * success; replies that match no known code show the account-or-password message.
	 */
	private void attempLogin() {
		String account = mAccountView.getText().toString();
		String passwd = mPasswdView.getText().toString();
		if (StringUtils.isEmpty(account)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(passwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			showLoading();
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_name", account);
			params.put("user_pass", MD5Utils.getMd5(passwd));
			HttpUserTools.userLogin(new LoginListener(account, passwd, "账号或密码错误"), params, LOGIN_TAG);
		}
	}

	/**
	 * optString gives an empty string for a missing openid or nickname, so the request is still
	 * sent then; the nickname becomes the saved login name and the saved password is empty.
	 */
	private void loginByQQ() {
		Tencent.createInstance(getApplicationContext()).login(this, "all", new Tencent.IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				String nickname = json.optString("nickname");
				showLoading();
				Map<String, String> params = new HashMap<String, String>();
				params.put("openid", json.optString("openid"));
				params.put("nickname", nickname);
				// QQ账号没有本应用的密码
				HttpUserTools.userLoginByQQ(new LoginListener(nickname, "", "QQ登录失败"), params, LOGIN_TAG);
			}

			@Override
			public void onError(String message) {
				Toast.makeText(LoginActivity.this, "QQ登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "已取消QQ登录", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showLoading() {
		SimpleHUD.showLoadingMessage(this, "正在登录...", true);
		// Any dismissal cancels all requests under LOGIN_TAG, so closing the HUD before the reply
		// arrives stops the login from completing.
		SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				VolleyRequest.cancelAll(LOGIN_TAG);
			}
		});
	}

	/**
	 * 服务器登录失败时返回的JSON只有error_code，解析出的User没有user_id
	 */
	private class LoginListener implements HttpDataListener<User> {
		private String mLoginName;
		private String mPasswd;
		private String mFailMessage;

		LoginListener(String loginName, String passwd, String failMessage) {
			mLoginName = loginName;
			mPasswd = passwd;
			mFailMessage = failMessage;
		}

		/**
		 * Success is a positive user_id; otherwise error_code picks the message, checked in the
		 * order 20101, 20102, 10002. A reply holding only error_code 20102 parses with user_id 0
		 * and shows the wrong-password message; a null user or any other code falls back to
		 * mFailMessage.
		 */
		@Override
		public void onDataChanged(User user) {
			SimpleHUD.dismiss();
			if (user != null && user.getUser_id() > 0) {
				onLoginSuccess(user, mLoginName, mPasswd);
			} else if (user != null && user.getError_code() == 20101) {
				SimpleHUD.showErrorMessage(LoginActivity.this, "用户不存在");
			} else if (user != null && user.getError_code() == 20102) {
				SimpleHUD.showErrorMessage(LoginActivity.this, "密码错误");
			} else if (user != null && user.getError_code() == 10002) {
				SimpleHUD.showErrorMessage(LoginActivity.this, "服务器异常，请稍后再试");
			} else {
				SimpleHUD.showErrorMessage(LoginActivity.this, mFailMessage);
			}
		}

		@Override
		public void onError(String msg, int errorCode) {
			// Transport failures show the message from the HTTP layer as it is, with no fallback
			// text.
			SimpleHUD.dismiss();
			SimpleHUD.showErrorMessage(LoginActivity.this, msg);
		}
	}

	private void onLoginSuccess(User user, String loginName, String passwd) {
		try {
			// A database failure is only printed: the login flag, the credentials and the
			// broadcast still follow, so the user counts as logged in without a stored row.
			DBManager.getDBUtils(this).saveOrUpdate(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
		UserLoginTools.setLogin(this, true);
		// 修改密码时用保存的明文密码核对旧密码
		UserLoginTools.setUserInfo(this, user.getUser_id(), loginName, passwd);
		sendBroadcast(new Intent(AppConstant.ACTION_USER_LOGIN_SUCCESS));
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
