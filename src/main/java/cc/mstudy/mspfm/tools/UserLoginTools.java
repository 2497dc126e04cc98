/*
 * Keeps the login flag, user id, login name, password and a player skin number in one private
 * SharedPreferences file. The public static methods take a Context, fetch the lazily created
 * single instance, and pass the call to a private instance method that reads or writes one key.
 * The SharedPreferences handle is kept in a static field when the instance is first built, so the
 * Context from the first call decides which handle every later call uses.
 */
package cc.mstudy.mspfm.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class UserLoginTools {
	private static final String SHARE_PREFERENCES_NAME = "user_login_sharePre";
	private static UserLoginTools instance;
	private static SharedPreferences sp;
	private static final String IS_LOGIN = "is_login";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_PASS = "user_pass";
	private static final String USER_PLAYER_SKIN = "USER_PLAYER_SKIN";

	private UserLoginTools(Context context) {
		sp = context.getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The instance is built only on the first call, and the Context given to any later call is
	 * ignored.
	 */
	public static UserLoginTools getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginTools(context);
		}
		return instance;
	}
public static int getSkinWhich(Context context){
	return getInstance(context).getSkinWhich();
}
private int getSkinWhich() {
	// Returns 0 when no skin has been stored yet.
	return sp.getInt(USER_PLAYER_SKIN, 0);
}
private void setSkinWhich(int which) {
	sp.edit().putInt(USER_PLAYER_SKIN, which).apply();
}
public static void setSkinWhich(Context context,int which){
	getInstance(context).setSkinWhich(which);
}
	/**
	 * 获取用户是否登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		return getInstance(context).isLogin();
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return
	 */
	private Boolean isLogin() {
		// Returns false when the flag was never written, as on a first launch.
		return sp.getBoolean(IS_LOGIN, false);
	}

	/**
	 * 设置用户是否登录
	 * 
	 * @param isLogin
	 */
	public static void setLogin(Context context, boolean isLogin) {
		getInstance(context).setLogin(isLogin);
	}

	private void setLogin(boolean islogin) {
		sp.edit().putBoolean(IS_LOGIN, islogin).apply();
	}

	public static int getUserId(Context context) {
		return getInstance(context).getUserId();
	}

	/**
	 * Each of the three fields is written with its own apply(), so they are saved as three
	 * separate edits rather than one.
	 */
	public static void setUserInfo(Context context, int userId,
			String loginName, String pwd) {
		UserLoginTools instance = getInstance(context);
		instance.setUserId(userId);
		instance.setUserName(loginName);
		instance.setUserPass(pwd);
	}

	public static void setUserPasswd(Context context, String newPasswd) {
		UserLoginTools instance = getInstance(context);
		instance.setUserPass(newPasswd);
	}
	public static String getLoginName(Context context) {
		return getInstance(context).getUserName();
	}

	public static String getUserPass(Context context) {
		return getInstance(context).getUserPass();
	}

	private int getUserId() {
		// -1 marks that no user id has been stored yet.
		return sp.getInt(USER_ID, -1);
	}

	private void setUserId(int userId) {
		sp.edit().putInt(USER_ID, userId).apply();
	}

	private String getUserName() {
		// Both the name and the password read back as an empty string when unset.
		return sp.getString(USER_NAME, "");
	}

	private void setUserName(String loginName) {
		sp.edit().putString(USER_NAME, loginName).apply();
	}

	private String getUserPass() {
		return sp.getString(USER_PASS, "");
	}

	private void setUserPass(String pwd) {
		sp.edit().putString(USER_PASS, pwd).apply();
	}

}
