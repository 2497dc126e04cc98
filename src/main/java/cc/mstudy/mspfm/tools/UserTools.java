/*
 * Turns a JSON response from registration or login into a User object with Gson, and gets a user
 * photo address from HttpConstant.
 */
package cc.mstudy.mspfm.tools;

import cc.mstudy.mspfm.http.HttpConstant;
import cc.mstudy.mspfm.model.User;

import com.google.gson.Gson;

public class UserTools {

	/**
	 * 解析新注册或登录用的JSON数据
	 * 
	 * @param result
	 * @return
	 */
	public static User parserUser(String result) {
		Gson gson = new Gson();
		return gson.fromJson(result, User.class);
	}

	/**
	 * 获取用户头像地址
	 * 
	 * @param photoUrl
	 * @return
	 */
	public static String getUserPhotoUrl(String photoUrl) {
		return HttpConstant.getUserPhotoUrl(photoUrl);
	}

}
