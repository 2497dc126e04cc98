// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the handler's {@code @ViewInject} fields with views found by id and sets its {@code @OnClick}
 * methods (one View parameter) as click listeners. Private members work too. Only the members declared
 * in the handler's own class are looked at.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Views are looked up in the activity. */
    public static void inject(Activity activity) {
        inject(activity, activity, null);
    }

    /** Views are looked up under root. */
    public static void inject(Object handler, View root) {
        inject(handler, null, root);
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    private static void inject(Object handler, Activity activity, View root) {
        Class<?> type = handler.getClass();
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = find(activity, root, inject.value());
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = find(activity, root, id);
                if (view != null) {
                    view.setOnClickListener(new ClickListener(handler, method));
                }
            }
        }
    }

    private static final class ClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        ClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(handler, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
