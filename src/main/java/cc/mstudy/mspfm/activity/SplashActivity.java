/*
 * Shows the splash layout, waits two seconds, then compares the version saved by LocalVersionTool
 * with the one VersionUtils reports for the app. A mismatch opens GuideActivity and saves the
 * current version in place of the old one. A match opens MainActivity. Either way the splash
 * closes itself after starting the next screen.
 */
package cc.mstudy.mspfm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cc.mstudy.mspfm.BaseActivity;
import cc.mstudy.mspfm.R;
import cc.mstudy.mspfm.tools.LocalVersionTool;
import cc.mstudy.mspfm.utils.VersionUtils;

/**
 * @ClassName: SplashActivity
 * @Description: 启动页
 */
public class SplashActivity extends BaseActivity {

	private final static String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The no-argument Handler binds to the looper of the thread running onCreate, so
		// redirectTo runs on the UI thread after the 2000 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 读取偏好，是否是第一次登入进行相关初始化操作
				redirectTo();
			}
		}, 2000);
	}

	/**
	 * @Title: redirectTo
	 * @Description: 读取偏好判断跳戏引导页还是直接跳转到主页
	 * @return void
	 */
	private void redirectTo() {
		LocalVersionTool localVersionTool = LocalVersionTool.getInstance(SplashActivity.this);
		String localversion = localVersionTool.getLocalVersion();
		String version = VersionUtils.getVersion(SplashActivity.this);
		Log.i(TAG, "localversion="+localversion);
		Log.i(TAG,"version="+version);
		Intent intent = null;
		// localversion must not be null here, or equals throws.
		if (!localversion.equals(version)) {
			intent  = new Intent(SplashActivity.this, GuideActivity.class);
			localVersionTool.savaLocalVersion(version);
		}else{
			intent = new Intent(SplashActivity.this, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash so Back from the next screen does not return to it.
		finish();
	}

}
