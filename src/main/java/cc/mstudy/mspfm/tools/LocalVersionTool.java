/*
 * Stores one version string in private shared preferences so a later start can compare it with the
 * running app's version. Each getInstance call builds a new wrapper over the same preferences
 * file.
 */
package cc.mstudy.mspfm.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的版本号，用来判断是否第一次运行该版本
 */
public class LocalVersionTool {
	private static final String SHARE_PREFERENCES_NAME = "local_version_sharePre";
	private static final String LOCAL_VERSION = "local_version";
	private SharedPreferences sp;

	private LocalVersionTool(Context context) {
		sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static LocalVersionTool getInstance(Context context) {
		return new LocalVersionTool(context);
	}

	/**
	 * 没有保存过时返回""
	 */
	public String getLocalVersion() {
		return sp.getString(LOCAL_VERSION, "");
	}

	public void savaLocalVersion(String version) {
		// apply writes to disk in the background, but getLocalVersion sees the new value at once.
		sp.edit().putString(LOCAL_VERSION, version).apply();
	}
}
