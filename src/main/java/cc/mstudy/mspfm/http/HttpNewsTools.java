/*
 * Fetches the news list with a POST request and hands the result to an HttpDataListener. The body
 * is the caller's params map, and a response is parsed by NewsTools.parserNewsList. Null bodies,
 * JSON errors and Volley errors reach onError with HttpHelper codes. The request goes through
 * VolleyRequest.add, so a newer call with the same tag cancels an unfinished one.
 */
package cc.mstudy.mspfm.http;

import android.util.Log;

import cc.mstudy.mspfm.model.News;
import cc.mstudy.mspfm.tools.NewsTools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class HttpNewsTools {
	private final static String TAG = "HttpNewsTools";
	public static void getNewsList(final HttpDataListener<List<News>> datalistener, final Map<String,String> params, String tag){
		String url = HttpConstant.NEWS_INFO.NEWS_INFO_LIST;
		Log.i(TAG, "获取资讯信息:");
		Log.i(TAG, "url=" + url);
		// params is concatenated here rather than having toString called on it, so a null map logs
		// as null instead of throwing on this line.
		Log.i(TAG, "参数=" + params);
		Listener<String> listener = new Listener<String>(){
			
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "获取news json:"+response);
				if (response != null) {
					try{
						// Whatever parserNewsList returns goes straight to onDataChanged; only a
						// JsonSyntaxException from it is turned into the parse-failure code 1.
						datalistener.onDataChanged(NewsTools.parserNewsList(response));
					}catch(JsonSyntaxException e){
						datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_PARSE_FAILED), HttpHelper.ERROR_CODE_PARSE_FAILED);
						e.printStackTrace();
					}
				}else{
					datalistener.onError(HttpHelper.getErrorMessage(HttpHelper.ERROR_CODE_SERVER_PROBLEM), HttpHelper.ERROR_CODE_SERVER_PROBLEM);
				}
			}
		};
		ErrorListener errorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				int errorcode = HttpHelper.getVolleyErrorCode(error);
				datalistener.onError(HttpHelper.getErrorMessage(errorcode),errorcode);
			}
		};
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
			
		};
		VolleyRequest.add(request, tag);
	}
}
