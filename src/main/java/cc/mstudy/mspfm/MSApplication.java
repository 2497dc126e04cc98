/*
 * Builds, once per process start, the shared Volley request queue on a HurlStack and the image
 * loader with default settings; code elsewhere reaches the queue through the static getter.
 */
package cc.mstudy.mspfm;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：全局的Volley请求队列和图片加载器
 */
public class MSApplication extends Application {

    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this, new HurlStack());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Returns null until onCreate has run.
     */
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
