/*
 * Keeps the phone number and time of the last verification-code request in private shared
 * preferences, so a reopened screen can resume the countdown. Phone and timestamp are saved by
 * separate calls, each applied in the background. The getters fall back to an empty phone and a
 * zero timestamp when nothing is stored.
 */
package cc.mstudy.mspfm.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存注册时获取验证码的手机号和时间，用来在一分钟内恢复倒计时
 */
public class SharedPreferencesManager {
	private static final String SHARE_PREFERENCES_NAME = "auth_code_sharePre";
	private static final String AUTH_CODE_PHONE = "auth_code_phone";
	private static final String AUTH_CODE_TIMESTAMP = "auth_code_timestamp";
	private SharedPreferences sp;

	public SharedPreferencesManager(Context context) {
		sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public String getAuthCodePhone() {
		return sp.getString(AUTH_CODE_PHONE, "");
	}

	public void saveAuthCodePhone(String phone) {
		sp.edit().putString(AUTH_CODE_PHONE, phone).apply();
	}

	/**
	 * 没有保存过时返回0
	 */
	public long getAuthCodeTimestamp() {
		return sp.getLong(AUTH_CODE_TIMESTAMP, 0);
	}

	public void saveAuthCodeTimestamp(long timestamp) {
		sp.edit().putLong(AUTH_CODE_TIMESTAMP, timestamp).apply();
	}
}
