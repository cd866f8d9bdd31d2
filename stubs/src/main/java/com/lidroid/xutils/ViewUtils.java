// Stand-in for xUtils 2's ViewUtils: sets @ViewInject fields and binds @OnClick methods of an activity,
// fragment or holder to the views found under its root. Ids with no view, and views refusing a click
// listener (AdapterViews), are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        try {
            for (Field f : handler.getClass().getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                View v = vi == null ? null : root.findViewById(vi.value());
                if (v != null) {
                    f.setAccessible(true);
                    f.set(handler, v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        for (final Method m : handler.getClass().getDeclaredMethods()) {
            OnClick oc = m.getAnnotation(OnClick.class);
            if (oc == null) {
                continue;
            }
            m.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        m.invoke(handler, v);
                    } catch (Exception e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            };
            for (int id : oc.value()) {
                View v = root.findViewById(id);
                if (v == null) {
                    continue;
                }
                try {
                    v.setOnClickListener(listener);
                } catch (RuntimeException refused) {
                    // an AdapterView does not take a click listener
                }
            }
        }
    }
}
