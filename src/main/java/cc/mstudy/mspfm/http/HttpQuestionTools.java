/*
 * Fetches question lists and reply lists over POST and reports them through an HttpDataListener.
 * Both methods follow one pattern: log the URL and params, and build a StringRequest whose form
 * body is the caller's map. A non-null response is parsed with QuestionTools, and the request is
 * queued via VolleyRequest.add under the caller's tag. Null responses, JsonSyntaxException during
 * parsing and Volley errors all become onError calls, with code and message from HttpHelper.
 */
package cc.mstudy.mspfm.http;

import android.util.Log;

import cc.mstudy.mspfm.model.Question;
import cc.mstudy.mspfm.model.QuestionReplyBean;
import cc.mstudy.mspfm.tools.QuestionTools;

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

public class HttpQuestionTools {
	private static final String TAG = "HttpQuestionTools";
	
	/**
	 * Loads the question list from QUESTION_CENTER_LIST. params must be non-null, because its
	 * toString is called before any request is built. It is handed to Volley as is, so the map
	 * should stay unchanged until the request has been sent.
	 */
	public static void getQuestionList(final HttpDataListener<List<Question>> datalistener, final Map<String,String> params, String tag) {
		String url = HttpConstant.QUESTION.QUESTION_CENTER_LIST;
		Log.i(TAG, "获取问答列表信息:");
		Log.i(TAG, "url=" + url);
		Log.i(TAG, "参数:" + params.toString());
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "获取问答列表:"+response);
				if (response != null) {
					try{
						// Parsing runs inside the response callback, which Volley delivers on the
						// main thread, so the whole list is parsed there.
						datalistener.onDataChanged(QuestionTools.parserQuestionList(response));
					}catch (JsonSyntaxException e) {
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
		StringRequest questionListrequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		VolleyRequest.add(questionListrequest, tag);
	}

	/**
	 * Same flow for replies, posted to QUESTION_REPLY_LIST and parsed with
	 * parserQuestionReplyList. Giving this call the same tag as a pending getQuestionList call
	 * cancels that one, because VolleyRequest.add cancels by tag before queueing.
	 */
	public static void getQuestionReplyList(final HttpDataListener<List<QuestionReplyBean>> datalistener, final Map<String,String> params,
			String tag) {
		String url = HttpConstant.QUESTION.QUESTION_REPLY_LIST;
		Log.i(TAG, "获取问答回复列表信息:");
		Log.i(TAG, "url=" + url);
		Log.i(TAG, "参数:" + params.toString());
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "获取问答回复:" + response);
				if (response != null) {
					try{
						datalistener.onDataChanged(QuestionTools.parserQuestionReplyList(response));
					}catch (JsonSyntaxException e) {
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
		StringRequest replyListRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};
		VolleyRequest.add(replyListRequest, tag);
	}

}
