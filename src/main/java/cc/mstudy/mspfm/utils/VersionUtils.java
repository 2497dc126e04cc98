/*
 * Reads the app's own versionName from the package manager, giving an empty string if the lookup
 * fails.
 */
package cc.mstudy.mspfm.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

	/**
	 * 获取应用的版本名称，获取失败时返回""
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
