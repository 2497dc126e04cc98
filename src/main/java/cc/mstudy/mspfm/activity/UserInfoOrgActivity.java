/*
 * Lets the user edit the name of their organisation and its department, switch the organisation
 * between school and company, and post the change to the server. onCreate fills the two fields
 * from the company, department and type extras, and setType keeps mCompanyType, the type label and
 * both hints in step. attempSubmit sends a Volley POST whose getParams reads the current fields
 * and mCompanyType. On error_code 0 the reply handler writes the three values to the local user
 * row, returns them in a RESULT_OK intent and closes the screen. The text watcher shows each clear
 * icon only while its field holds text.
 */
package cc.mstudy.mspfm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.mstudy.mspfm.AppConstant;
import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.http.HttpHelper;
import cc.mstudy.mspfm.http.VolleyRequest;
import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.sqlite.DBManager;
import cc.mstudy.mspfm.tools.UserLoginTools;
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

/**
 * <pre>
 * 修改单位/学校信息
 * </pre>
 */
public class UserInfoOrgActivity extends BaseActivity implements View.OnClickListener {

	protected static final int MSG_WHAT_UPDATE_COMPANY_FAIL = 1;
	protected static final int MSG_WHAT_UPDATE_COMPANY_SUCCESS = 0;

	private static final String TAG = "UserInfoOrgActivity";

	/**
	 * Held so the HUD and the request parameters can reach the activity from inside the anonymous
	 * listener classes.
	 */
	private Activity mThis;

	/**
	 * Type as passed in; after onCreate the live choice is mCompanyType, which toggling and
	 * submitting use.
	 */
	private int mType;
	private String mCompany;
	private String mDepartment;
	/**
	 * Row id for the local database update; -1 when the extra is absent.
	 */
	private int mUserId;

	private Button mSubmitView;

	private RelativeLayout mCompanyTypeLayout;
	private TextView mCompanyTypeTipView;

	private EditText mOrgNameView;
	private EditText mOrgDeptNameView;
	private ImageView mCancelOrgView;
	private ImageView mCancelDeptView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_org);

		findViewById(R.id.navigationBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mThis = this;
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", -1);
		mCompany = intent.getStringExtra("company");
		mDepartment = intent.getStringExtra("department");
		mUserId = intent.getIntExtra("user_id", -1);

		mSubmitView = (Button) findViewById(R.id.submit);
		mSubmitView.setOnClickListener(this);
		mSubmitView.setEnabled(true);

		mCompanyTypeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		mCompanyTypeLayout.setOnClickListener(this);
		mCompanyTypeTipView = (TextView) findViewById(R.id.company_type_text);

		mOrgNameView = (EditText) findViewById(R.id.user_info_org_name_modify);
		// Text is set before the watcher is attached, so the watcher does not run for it; that is
		// why both clear icons are made visible by hand below, even when an extra is null and the
		// field is empty.
		mOrgNameView.setText(mCompany);
		mOrgNameView.addTextChangedListener(textWatcher);
		mCancelOrgView = (ImageView) findViewById(R.id.user_info_modify_cancel1_edit);
		mCancelOrgView.setVisibility(View.VISIBLE);
		mCancelOrgView.setOnClickListener(this);

		mOrgDeptNameView = (EditText) findViewById(R.id.user_info_org_dept_name_modify);
		mOrgDeptNameView.setText(mDepartment);
		mOrgDeptNameView.addTextChangedListener(textWatcher);
		mCancelDeptView = (ImageView) findViewById(R.id.user_info_modify_cancel2_edit);
		mCancelDeptView.setVisibility(View.VISIBLE);
		mCancelDeptView.setOnClickListener(this);

		// The screen opens on the "type" extra it is handed.
		setType(mType);
	}

	@Override
	public void onClick(View v) {

		if (v.equals(mSubmitView)) {		//提交
			attempSubmit();
		} else if (v.equals(mCancelOrgView)) {
			mOrgNameView.setText("");
		} else if (v.equals(mCancelDeptView)) {
			mOrgDeptNameView.setText("");
		} else if (v.equals(mCompanyTypeLayout)) {
			// Any value other than the school constant, including the -1 default, toggles to
			// school; school toggles to company.
			if (mCompanyType == AppConstant.COMPANY_TYPE_COLLEGA) {
				setType(AppConstant.COMPANY_TYPE_COMPANY);
			} else {
				setType(AppConstant.COMPANY_TYPE_COLLEGA);
			}

		}

	}

	/**
	 * 公司类型,1=学校，2=企业
	 */
	private int mCompanyType;

	/**
	 * Every value other than the school constant gets the company label and hints, so a missing
	 * type extra (-1) opens the screen as company.
	 */
	private void setType(int type) {
		mCompanyType = type;

		if (mCompanyType == AppConstant.COMPANY_TYPE_COLLEGA) {
			mCompanyTypeTipView.setText("类型:   学校");
			mOrgDeptNameView.setHint("请输入学院名称");
			mOrgNameView.setHint("请输入学校名称");

		} else {
			mCompanyTypeTipView.setText("类型:   公司");
			mOrgDeptNameView.setHint("请输入部门名称");
			mOrgNameView.setHint("请输入公司名称");
		}
	}

	private void attempSubmit() {

		final String company = mOrgNameView.getText().toString();
		final String department = mOrgDeptNameView.getText().toString();
		// Only a filled department with an empty organisation is refused, silently and with no
		// message; both empty or both filled are submitted. For example, company "" with
		// department "Sales" returns here.
		if (TextUtils.isEmpty(company) && !TextUtils.isEmpty(department)) {
			return;
		}
		SimpleHUD.showLoadingMessage(mThis, "正在提交", false);

		StringRequest request = new StringRequest(Request.Method.POST, HttpConstant.USER.ALTER_COMPANY, new Response.Listener<String>() {

			@Override
			public void onResponse(String res) {
				// Dismissed first so that every outcome, including a parse error, removes the
				// loading message.
				SimpleHUD.dismiss();
				if (res != null) {
					Log.i(TAG, "res：" + res);
					try {
						final JSONObject json = new JSONObject(res);
						// getInt throws JSONException when error_code is missing or not a number,
						// which leads to the parse-error toast.
						int errorCode = json.getInt("error_code");
						switch (errorCode) {
						case 0:
							Toast.makeText(UserInfoOrgActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

							// 保存到数据库
							User user = new User();
							user.setUser_id(mUserId);
							user.setUser_company(company);
							user.setUser_department(department);
							user.setUser_company_type(mCompanyType);

							DbUtils dbUtils = DBManager.getDBUtils(UserInfoOrgActivity.this);
							try {
								// Updates only the three named columns of the row whose id is
								// mUserId. A DbException is only printed, and the result is still
								// returned to the caller.
								dbUtils.update(user, "user_company", "user_department", "user_company_type");
							} catch (DbException e) {
								e.printStackTrace();
							}
							// The caller gets the new values back under the same extra keys this
							// screen was opened with.
							Intent intent = new Intent();

							intent.putExtra("department", department);
							intent.putExtra("company", company);
							intent.putExtra("type", mCompanyType);
							UserInfoOrgActivity.this.setResult(RESULT_OK, intent);
							UserInfoOrgActivity.this.finish();
							break;
						case 10002:
							Toast.makeText(UserInfoOrgActivity.this, "服务器异常，请稍后再试!", Toast.LENGTH_SHORT).show();
							break;
						case 20101:
							Toast.makeText(UserInfoOrgActivity.this, "用户状态异常，修改密码失败!", Toast.LENGTH_SHORT).show();
							break;

						// Other codes leave the screen open and show nothing, since the HUD is
						// already gone.
						default:
							break;
						}
					} catch (JSONException e) {
						Toast.makeText(UserInfoOrgActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(UserInfoOrgActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SimpleHUD.dismiss();
				// HttpHelper maps the Volley error to a code and then to a message text.
				String errorMsg = HttpHelper.getErrorMessage(HttpHelper.getVolleyErrorCode(error));
				Toast.makeText(UserInfoOrgActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The posted user_id is read from the login store when the request is sent, not
				// taken from the user_id extra that the local update uses.
				int userId = UserLoginTools.getUserId(mThis);
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", String.valueOf(userId));
				map.put("user_company", company);
				map.put("user_department", department);
				map.put("user_company_type", String.valueOf(mCompanyType));
				Log.i(TAG, "参数:" + map.toString());
				return map;
			}
		};

		VolleyRequest.add(request, null);

	}

	/**
	 * One instance serves both fields: whichever field changes, it rechecks both and shows or
	 * hides each clear icon to match.
	 */
	private class RegisterTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			String company = mOrgNameView.getText().toString();
			String department = mOrgDeptNameView.getText().toString();

			if (!StringUtils.isEmpty(company)) {
				mCancelOrgView.setVisibility(View.VISIBLE);
			} else {
				mCancelOrgView.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(department)) {
				mCancelDeptView.setVisibility(View.VISIBLE);
			} else {
				mCancelDeptView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * A field initializer runs before onCreate, so the watcher already exists when onCreate
	 * attaches it.
	 */
	RegisterTextWatcher textWatcher = new RegisterTextWatcher();
}
