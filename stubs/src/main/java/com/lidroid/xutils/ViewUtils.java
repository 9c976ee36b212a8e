// Stand-in for xUtils' ViewUtils, written for this app's callers: fills @ViewInject fields and
// binds @OnClick methods (private ones too) by reflection; an id whose view is absent is skipped.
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

	public static void inject(final Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			try {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					View found = inject == null ? null : view.findViewById(inject.value());
					if (found != null) {
						field.setAccessible(true);
						field.set(handler, found);
					}
				}
			} catch (IllegalAccessException e) {
				// A failed field set throws here, unlike xUtils, which catches and logs errors
				// while injecting.
				throw new RuntimeException(e);
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View found = view.findViewById(id);
					if (found != null) {
						found.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(handler, v);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				}
			}
		}
	}
}
