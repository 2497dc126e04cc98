/*
 * Hosts a three-step registration flow in one fragment container, swapping pages as each step's
 * callback fires. The account page is added first, onGetCode brings in the captcha page, and
 * onNext or onNextSetPasswd bring in the password page. Each step replaces the previous one
 * without a back stack entry, so both the system back key and the navigation back button leave the
 * whole activity.
 */
package cc.mstudy.mspfm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.fragment.RegisterAccountFragment;
import cc.mstudy.mspfm.fragment.RegisterCaptchaFragment;
import cc.mstudy.mspfm.fragment.RegisterSettingPasswdFragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册Activity<br>
 * 该Activity由三个Fragment构成<br>
 * 包含：
 * <li/>用户账号填写Fragment
 * <li/>验证码填写Fragment
 * <li/>注册密码设置Fragment
 *
 */
public class RegisterActivity extends BaseActivity implements
		RegisterAccountFragment.OnClickAccountNextListener,
		RegisterCaptchaFragment.OnClickNextSetPasswdListener {
	/**
	 * Filled in by ViewUtils.inject in onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.actionBarTitle)
	TextView mActionBarTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Injection has to follow setContentView because ViewUtils looks up the annotated views
		// and the @OnClick target in the inflated layout.
		ViewUtils.inject(this);
		// The account step is the first page. It is added, not replaced, because the container
		// starts empty; a re-created activity keeps the step its fragment manager restored.
		if (savedInstanceState == null) {
			RegisterAccountFragment fragment = new RegisterAccountFragment();
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.fragment_layout, fragment).commit();
		}
	}

	@OnClick(R.id.navigationBack)
	private void onBackActionClick(View v) {
		finish();
	}

	/**
	 * Goes straight from the account step to the password step, passing only the user name and
	 * skipping the captcha page.
	 */
	public void onNext(String userName) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RegisterSettingPasswdFragment fgmt = RegisterSettingPasswdFragment
				.newInstance(userName);
		ft.replace(R.id.fragment_layout, fgmt).commit();
	}

	@Override
	public void onGetCode(String account, int type, String code) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The account, type and code received here are passed unchanged to the captcha page as its
		// arguments.
		RegisterCaptchaFragment fgmt = RegisterCaptchaFragment.newInstance(
				account, type, code);
		ft.replace(R.id.fragment_layout, fgmt).commit();
	}


	@Override
	public void onNextSetPasswd(String account, int type) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Only the account is handed on; the type argument is not forwarded to the password page.
		RegisterSettingPasswdFragment fgmt = RegisterSettingPasswdFragment
				.newInstance(account);
		ft.replace(R.id.fragment_layout, fgmt).commit();
	}
}
