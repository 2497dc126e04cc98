/*
 * Queues requests on the application-wide RequestQueue, first cancelling any pending request that
 * carries the same tag so only the latest one delivers; a null tag skips both the cancel and the
 * tagging.
 */
package cc.mstudy.mspfm.http;

import cc.mstudy.mspfm.MSApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class VolleyRequest {
	private final static String TAG = "VolleyRequest";
	public static <T> void add(Request<T> req,String tag){
		RequestQueue queue = MSApplication.getRequestQueue();
		if(tag != null){
			queue.cancelAll(tag);
			req.setTag(tag);
		}
		queue.add(req);
	}
	
	public static void cancelAll(String tag){
		if(tag != null){
			MSApplication.getRequestQueue().cancelAll(tag);
		}
	}
	
}
