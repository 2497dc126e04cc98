/*
 * Sends the two login requests, by account and by QQ, and reports the parsed User through an
 * HttpDataListener. Each method posts the caller's params as the form body and parses a non-null
 * response with UserTools.parserUser. Null responses, JSON syntax errors and Volley errors go to
 * onError, with codes and messages from HttpHelper. Requests are queued with VolleyRequest.add, so
 * a second login under the same tag cancels an unfinished first one.
 */
package cc.mstudy.mspfm.http;

import android.util.Log;

import cc.mstudy.mspfm.model.User;
import cc.mstudy.mspfm.tools.UserTools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class HttpUserTools {
	private final static String TAG = "HttpUserTools";
	
	/**
	 * Posts to USER_LOGIN. params must be non-null, since its key set is read for logging before
	 * the request is built. The map is not copied here: Volley reads it itself when it encodes the
	 * body.
	 */
	public static void userLogin(final HttpDataListener<User> datalistener, final Map<String,String> params, String tag) {
		String url = HttpConstant.USER.USER_LOGIN;
		Log.i(TAG, "用户进行登陆:");
		Log.i(TAG, "url=" + url);
		// only the keys are logged, the values hold login credentials
		Log.i(TAG, "参数:" + params.keySet().toString());
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String res) {
				Log.i(TAG, "登陆 json:" + res);
				if (res != null) {
					try{
						// onDataChanged gets whatever parserUser returns; only a
						// JsonSyntaxException from it is turned into error code 1. Telling a
						// failed login apart from a successful one is therefore not done here.
						datalistener.onDataChanged(UserTools.parserUser(res));
					}catch(JsonSyntaxException e){
						datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_PARSE_FAILED), HttpHelper.ERROR_CODE_PARSE_FAILED);
						e.printStackTrace();
					}
				} else {
					datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_SERVER_PROBLEM), HttpHelper.ERROR_CODE_SERVER_PROBLEM);
				}
			}

		};

		ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				int errorcode = HttpHelper.getVolleyErrorCode(error);
				datalistener.onError(HttpHelper.getErrorMessage(errorcode),errorcode);
			}
		};
		StringRequest loginRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		VolleyRequest.add(loginRequest, tag);
	}
	
	/**
	 * Same flow as userLogin but posted to USER_LOGIN_QQ. The two differ only in URL and log the
	 * same text, so their log lines alone do not tell them apart.
	 */
	public static void userLoginByQQ(final HttpDataListener<User> datalistener, final Map<String,String> params, String tag) {
		String url = HttpConstant.USER.USER_LOGIN_QQ;
		Log.i(TAG, "用户进行登陆:");
		Log.i(TAG, "url=" + url);
		// only the keys are logged, the values hold login credentials
		Log.i(TAG, "参数:" + params.keySet().toString());
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String res) {
				Log.i(TAG, "登陆 json:" + res);
				if (res != null) {
					try{
						datalistener.onDataChanged(UserTools.parserUser(res));
					}catch(JsonSyntaxException e){
						datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_PARSE_FAILED), HttpHelper.ERROR_CODE_PARSE_FAILED);
						e.printStackTrace();
					}
				} else {
					datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_SERVER_PROBLEM), HttpHelper.ERROR_CODE_SERVER_PROBLEM);
				}
			}

		};

		ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				int errorcode = HttpHelper.getVolleyErrorCode(error);
				datalistener.onError(HttpHelper.getErrorMessage(errorcode),errorcode);
			}
		};
		StringRequest loginRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		VolleyRequest.add(loginRequest, tag);
	}
}
