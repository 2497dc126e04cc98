/*
 * Stand-in for the QQ sign-in SDK (Tencent Open SDK, com.tencent.tauth), which no registry serves
 * and whose sign-in runs through the QQ app. It rebuilds no part of that service: login() hands
 * back, on the main thread, the sign-in result of one local stand-in identity (its openid and
 * nickname), so that the app's own QQ login code runs.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The local stand-in identity. */
    private static final String OPENID = "STANDIN0000000000000000000000001";
    private static final String NICKNAME = "QQ用户";

    /** What the app hears of a sign-in: the result as a JSONObject (openid, nickname), or a cancel. */
    public interface IUiListener {
        void onComplete(Object response);

        void onError(String message);

        void onCancel();
    }

    private Tencent() {
    }

    public static Tencent createInstance(Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    result.put("openid", OPENID);
                    result.put("nickname", NICKNAME);
                    listener.onComplete(result);
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }
        });
    }
}
