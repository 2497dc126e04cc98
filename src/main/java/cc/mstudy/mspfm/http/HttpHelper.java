/*
 * Turns Volley failures into the app's integer error codes and maps those codes to messages for
 * the user; the request listeners call getVolleyErrorCode and then getErrorMessage on its result.
 */
package cc.mstudy.mspfm.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HttpHelper {
	public static final int ERROR_CODE_SERVER_PROBLEM = 2;
	public static final int ERROR_CODE_OTHER = 5;
	public static final int ERROR_CODE_PARSE_FAILED = 1;
	
	/**
	 * Checks ServerError or AuthFailureError first (code 2), then TimeoutError, then NetworkError
	 * including its subclasses; anything else keeps ERROR_CODE_OTHER.
	 */
	public static int getVolleyErrorCode(VolleyError error){
		int code = ERROR_CODE_OTHER;
		if(error != null){
			if(isServerProblem(error)){
				code = ERROR_CODE_SERVER_PROBLEM;
			}else if(error instanceof TimeoutError){
				code = HttpConstant.CODE_TIME_OUT;
			}else if(isNetworkProblem(error)){
				code = HttpConstant.CODE_NOT_NETWORK;
			}
		}else{
			// a missing error is reported as a server problem
			code = ERROR_CODE_SERVER_PROBLEM;
		}
		return code;
	}
	
	public static String getErrorMessage(int errorCode) {
		String errorMessage;
		// The HttpConstant cases must be compile-time constants distinct from 1 and 2 for this
		// switch to compile. A code with no case, such as ERROR_CODE_OTHER unless a constant
		// shares its value, gets the default message.
		switch (errorCode) {
		case ERROR_CODE_PARSE_FAILED:
			errorMessage = "数据解析异常";
			break;
		case ERROR_CODE_SERVER_PROBLEM:
			errorMessage = "服务器异常";
			break;
		case HttpConstant.CODE_NOT_NETWORK:
			errorMessage = "无网络连接";
			break;
		case HttpConstant.CODE_TIME_OUT:
			errorMessage = "连接服务器超时";
			break;
		default:
			errorMessage = "未知错误";
			break;
		}
		return errorMessage;
	}
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError);
	}
	
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}
}
