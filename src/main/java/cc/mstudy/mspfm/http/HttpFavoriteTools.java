/*
 * Sends the two favorite requests as POSTs and reports each outcome through an HttpDataListener.
 * Both methods build a StringRequest whose form body is the caller's params map and queue it
 * through VolleyRequest.add under the given tag. A non-null response is parsed with Gson into a
 * FavoriteBean and passed to onDataChanged. A null response, a JsonSyntaxException or a Volley
 * error instead becomes onError, with a message and code from HttpHelper.
 */
package cc.mstudy.mspfm.http;

import android.util.Log;

import cc.mstudy.mspfm.model.FavoriteBean;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

public class HttpFavoriteTools {
	private final static String TAG = "HttpFavoriteTools";
	
	/**
	 * Posts to DOFAVORITE. params must be non-null, because its toString runs at once. It is also
	 * not copied: Volley reads the map when it encodes the body, so it should stay unchanged until
	 * then.
	 */
	public static void doFavorite(final HttpDataListener<FavoriteBean> datalistener, final Map<String, String> params,
			String tag) {
		String url = HttpConstant.COLLECT.DOFAVORITE;
		Log.i(TAG, "doFavorite:");
		Log.i(TAG, "url=" + url);
		Log.i(TAG, "参数=" + params.toString());
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				Log.i(TAG, "doFavorite:" + res);
				if (res != null) {
					try {
						// A body that does not fit FavoriteBean throws JsonSyntaxException and
						// becomes error code 1 instead of reaching onDataChanged.
						datalistener.onDataChanged(new Gson().fromJson(res, FavoriteBean.class));
					} catch (JsonSyntaxException e) {
						datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_PARSE_FAILED),
								HttpHelper.ERROR_CODE_PARSE_FAILED);
						e.printStackTrace();
					}
				} else {
					datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_SERVER_PROBLEM),
							HttpHelper.ERROR_CODE_SERVER_PROBLEM);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				int errorcode = HttpHelper.getVolleyErrorCode(error);
				datalistener.onError(HttpHelper.getErrorMessage(errorcode), errorcode);
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		// VolleyRequest.add first cancels any pending request with the same tag, so calling again
		// under one tag leaves only the newest request to report.
		VolleyRequest.add(request, tag);
	}
	
	/**
	 * Same flow against IS_COLLECT, also parsed into FavoriteBean; it differs from doFavorite only
	 * in the URL and the opening log line.
	 */
	public static void checkFavorite(final HttpDataListener<FavoriteBean> datalistener, final Map<String, String> params,
			String tag) {
		String url = HttpConstant.COLLECT.IS_COLLECT;
		Log.i(TAG, "checkFavorite:");
		Log.i(TAG, "url=" + url);
		Log.i(TAG, "参数=" + params.toString());
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				Log.i(TAG, "doFavorite:" + res);
				if (res != null) {
					try {
						datalistener.onDataChanged(new Gson().fromJson(res, FavoriteBean.class));
					} catch (JsonSyntaxException e) {
						datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_PARSE_FAILED),
								HttpHelper.ERROR_CODE_PARSE_FAILED);
						e.printStackTrace();
					}
				} else {
					datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_SERVER_PROBLEM),
							HttpHelper.ERROR_CODE_SERVER_PROBLEM);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				int errorcode = HttpHelper.getVolleyErrorCode(error);
				datalistener.onError(HttpHelper.getErrorMessage(errorcode), errorcode);
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		VolleyRequest.add(request, tag);
	}
}
