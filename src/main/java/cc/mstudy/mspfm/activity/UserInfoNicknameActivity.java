/*
 * Lets the user edit the name from the user_name extra and post it for the user_id extra through
 * Volley. Submit is enabled only while the text is non-empty and differs from the old name. The
 * server's error_code decides the outcome: 0 writes the name to the local user row and returns it
 * to the caller as newNickName with RESULT_OK, and known failure codes show a toast. Dismissing
 * the loading HUD cancels requests under this screen's tag.
 */
package cc.mstudy.mspfm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.utils.StringUtils;
import cc.mstudy.mspfm.view.simplehud.SimpleHUD;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoNicknameActivity extends BaseActivity {
	private static final String TAG = "UserInfoNicknameActivity";
	/**
	 * Groups the rename request so VolleyRequest.cancelAll can drop it when the HUD is dismissed.
	 */
	private static final String ALTER_USER_NAME_TAG = TAG + "alter_user_name_tag";
	private EditText mNicknameView;
	private String mOldNickName;
	private Button mSubmitView;
	private ImageView mCancelView;
	private int mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_nickname);

		findViewById(R.id.navigationBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoNicknameActivity.this.finish();
					}
				});
		mOldNickName = getIntent().getStringExtra("user_name");
		mUserId = getIntent().getIntExtra("user_id", -1);
		mSubmitView = (Button) findViewById(R.id.submit);
		mSubmitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attempSubmit();
			}
		});
		// Starts disabled; setText below runs before the watcher is attached, so it stays off
		// until the user changes the text.
		mSubmitView.setEnabled(false);

		mNicknameView = (EditText) findViewById(R.id.user_info_nickname_modify);
		mNicknameView.setText(mOldNickName);
		mNicknameView.requestFocus();
		mNicknameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With old name "Tom", typing "Tom" again disables submit, "Tom2" enables it, and
				// clearing the field disables it and hides the clear icon.
				String nickname = mNicknameView.getText().toString();
				if (!StringUtils.isEmpty(nickname)) {
					if (!nickname.equals(mOldNickName)) {
						mSubmitView.setEnabled(true);
					} else {
						mSubmitView.setEnabled(false);
					}

					mCancelView.setVisibility(View.VISIBLE);
				} else {
					mCancelView.setVisibility(View.GONE);
					mSubmitView.setEnabled(false);
				}
			}
		});

		mCancelView = (ImageView) findViewById(R.id.user_info_modify_cancel_edit);
		// The clear icon starts visible; clicking it empties the field, which triggers the
		// watcher.
		mCancelView.setVisibility(View.VISIBLE);
		mCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNicknameView.setText("");
			}
		});
	}

	protected void attempSubmit() {
		final String newName = mNicknameView.getText().toString();
		// An unchanged name shows a toast and sends nothing.
		if (!newName.equals(mOldNickName)) {
			SimpleHUD.showLoadingMessage(UserInfoNicknameActivity.this, "正在提交", true);
			// Whoever dismisses the HUD, the response handlers or the user, all requests under
			// ALTER_USER_NAME_TAG are cancelled.
			SimpleHUD.setDissmissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					VolleyRequest.cancelAll(ALTER_USER_NAME_TAG);
				}
			});
			StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpConstant.USER.ALTER_NICK_NAME,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							SimpleHUD.dismiss();
							// A null body or unparsable JSON becomes -1 and shows a parse-error
							// toast; codes not listed below fall to default and show nothing.
							int res;
							if(response == null){
								res = -1;
							}else{
								try {
									res = new JSONObject(response).getInt("error_code");
								} catch (JSONException e) {
									e.printStackTrace();
									res =-1;
								}
							}
							switch (res) {
							case 0:
								// Only id and name are set, and update is limited to the user_name
								// column, so the row with that id keeps its other fields; a
								// database error is printed and the result is still returned.
								User user = new User();
								user.setUser_id(mUserId);
								user.setUser_name(newName);
								DbUtils dbUtils = DBManager.getDBUtils(UserInfoNicknameActivity.this);
								try {
									dbUtils.update(user, "user_name");
								} catch (DbException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent();
								intent.putExtra("newNickName", newName);
								setResult(RESULT_OK, intent);
								UserInfoNicknameActivity.this.finish();
								break;
							case -1:
								//数据解析错误
								Toast.makeText(UserInfoNicknameActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
								break;
							case 20101:
								Toast.makeText(UserInfoNicknameActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
								break;
							case 20111:
								Toast.makeText(UserInfoNicknameActivity.this, "用户名只能修改一次", Toast.LENGTH_SHORT).show();
								break;
							case 10002:
							case 10008:
								Toast.makeText(UserInfoNicknameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							SimpleHUD.dismiss();
							error.printStackTrace();
							// HttpHelper turns the Volley error into a code and then into the
							// toast text.
							int errorCode = HttpHelper.getVolleyErrorCode(error);
							String errMsg = HttpHelper.getErrorMessage(errorCode);
							Toast.makeText(UserInfoNicknameActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Form fields of the POST: the user id and the new name exactly as typed, not
					// trimmed.
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", String.valueOf(mUserId));
					map.put("user_name", newName);
					return map;
				}
			};
			VolleyRequest.add(stringRequest, ALTER_USER_NAME_TAG);
		} else {
			Toast.makeText(this, "无修改", Toast.LENGTH_SHORT).show();
		}
	}

}
