/*
 * Static helpers that each fetch one kind of course data with a Volley POST and pass the parsed
 * result, or an error, to a caller-supplied HttpDataListener. Every method follows the same path.
 * It takes a URL from HttpConstant.COURSE and logs it. It builds a success listener that parses
 * the body with a CourseTools parser, and an error listener that turns the VolleyError into a
 * code. It then queues the request through VolleyRequest.add. The listener hears back through
 * onDataChanged with the parsed value, or through onError with a message and a numeric code.
 */
package cc.mstudy.mspfm.http;

import android.util.Log;

import cc.mstudy.mspfm.model.Course;
import cc.mstudy.mspfm.model.CourseMenu;
import cc.mstudy.mspfm.model.CourseVersion;
import cc.mstudy.mspfm.model.Section;
import cc.mstudy.mspfm.tools.CourseTools;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class HttpCourseTools {
    private static final String TAG = "HttpCourseTools";

    /**
     * Unlike the other helpers, this returns the queued request so the caller can keep a handle on
     * it as well as its tag. params must not be null: it is logged with toString before anything
     * is sent, and getParams returns it as the POST form body.
     */
    public static StringRequest getCourseChapterList(final HttpDataListener<List<Section>> datalistener,
                                                     final Map<String, String> params, String tag) {
        String url = HttpConstant.COURSE.COURSE_CHAPTER_LIST;
        Log.i(TAG, "获取课程的章节信息:");
        Log.i(TAG, "url=" + url);
        Log.i(TAG, "参数=" + params.toString());
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Three outcomes: a body that parses goes to onDataChanged, a JsonSyntaxException
                // from the parser becomes CODE_DATA_ERROR (1), and a null body is reported as
                // CODE_SERVER_ERROR (2). Both error paths pass HttpHelper's message for the code
                // together with the code itself, so callers can branch on the number.
                if (response != null) {
                    try {
                        datalistener.onDataChanged(CourseTools.parserSectionList(response));
                    } catch (JsonSyntaxException e) {
                        datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_DATA_ERROR), HttpConstant.CODE_DATA_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_SERVER_ERROR), HttpConstant.CODE_SERVER_ERROR);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures reported by Volley arrive here instead of onResponse.
                // HttpHelper.getVolleyErrorCode maps them to a code, which is passed on unchanged
                // with its message.
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                datalistener.onError(HttpHelper.getErrorMessage(errorCode), errorCode);
            }
        };
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // The request is queued before it is returned, so the caller receives one that is already
        // pending.
        VolleyRequest.add(jsonRequest, tag);
        return jsonRequest;
    }

    /**
     * Convenience overload that passes a null tag to the tagged version.
     */
    public static void getRecommdCourseList(final HttpDataListener<List<Course>> datalistener) {
        getRecommdCourseList(datalistener, null);
    }

    /**
     * Posts without form parameters, since there is no getParams override. It parses the reply
     * with parserCourse, the same parser getCourseList uses, so both deliver List<Course>.
     */
    public static void getRecommdCourseList(final HttpDataListener<List<Course>> datalistener, String tag) {
        String url = HttpConstant.COURSE.RECOMD_COURSE_LIST;
        Log.i(TAG, "获取课程的章节信息:");
        Log.i(TAG, "url=" + url);
        Log.i(TAG, "参数无");
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        datalistener.onDataChanged(CourseTools.parserCourse(response));
                    } catch (JsonSyntaxException e) {
                        datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_DATA_ERROR), HttpConstant.CODE_DATA_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_SERVER_ERROR), HttpConstant.CODE_SERVER_ERROR);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                datalistener.onError(HttpHelper.getErrorMessage(errorCode), errorCode);
            }
        };
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, listener, errorListener);
        VolleyRequest.add(jsonRequest, tag);
    }

    /**
     * Same flow as getRecommdCourseList, with no parameters; the reply is parsed by
     * parserCourseMenu into the menu list.
     */
    public static void getCourseMenu(final HttpDataListener<List<CourseMenu>> datalistener, String tag) {
        String url = HttpConstant.COURSE.COURSE_MENU_LIST;
        Log.i(TAG, "获取课程的菜单:");
        Log.i(TAG, "url=" + url);
        Log.i(TAG, "参数无");
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        datalistener.onDataChanged(CourseTools.parserCourseMenu(response));
                    } catch (JsonSyntaxException e) {
                        datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_DATA_ERROR), HttpConstant.CODE_DATA_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_SERVER_ERROR), HttpConstant.CODE_SERVER_ERROR);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                datalistener.onError(HttpHelper.getErrorMessage(errorCode), errorCode);
            }
        };
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, listener, errorListener);
        VolleyRequest.add(jsonRequest, tag);
    }

    /**
     * The caller's params select the category listing and are returned by getParams as the POST
     * body. params must be non-null because it is logged first.
     */
    public static void getCourseList(final HttpDataListener<List<Course>> datalistener,
                                     final Map<String, String> params, String tag) {
        String url = HttpConstant.COURSE.COURSE_LIST_BY_CATEGORY;
        Log.i(TAG, "获取课程信息:");
        Log.i(TAG, "url=" + url);
        Log.i(TAG, "参数=" + params.toString());
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        datalistener.onDataChanged(CourseTools.parserCourse(response));
                    } catch (JsonSyntaxException e) {
                        datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_DATA_ERROR), HttpConstant.CODE_DATA_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_SERVER_ERROR), HttpConstant.CODE_SERVER_ERROR);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                datalistener.onError(HttpHelper.getErrorMessage(errorCode), errorCode);
            }
        };
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        VolleyRequest.add(jsonRequest, tag);
    }

    /**
     * The course id travels in the URL rather than the body: COURSE_VERSION ends with its query
     * key, so id 42 gives a URL ending in coruse_id=42, sent as a POST with no form parameters. No
     * caller tag is taken here; null is passed to VolleyRequest.add.
     */
    public static void getCourseVersion(final HttpDataListener<CourseVersion> datalistener, int course_id) {
        String url = HttpConstant.COURSE.COURSE_VERSION + course_id;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is logged before the null check, so a null reply is logged as the text
                // null.
                Log.i(TAG, "获取课程版本json:" + response);
                if (response != null) {
                    try {
                        datalistener.onDataChanged(CourseTools.parserCourseVersion(response));
                    } catch (JsonSyntaxException e) {
                        datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_DATA_ERROR), HttpConstant.CODE_DATA_ERROR);
                        e.printStackTrace();
                    }
                } else {
                    datalistener.onError(HttpHelper.getErrorMessage(HttpConstant.CODE_SERVER_ERROR), HttpConstant.CODE_SERVER_ERROR);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int errorCode = HttpHelper.getVolleyErrorCode(error);
                datalistener.onError(HttpHelper.getErrorMessage(errorCode), errorCode);
            }
        };
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, listener, errorListener);
        VolleyRequest.add(jsonRequest, null);
    }
}
