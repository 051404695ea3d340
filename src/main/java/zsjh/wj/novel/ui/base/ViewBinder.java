package zsjh.wj.novel.ui.base;

import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Binds a screen to its generated X_ViewBinding class (ButterKnife's scheme) and unbinds it.
 */
final class ViewBinder {
    private ViewBinder() {
    }

    /** Returns the binding object, or null when the class has no X_ViewBinding. */
    static Object bind(Object target, View source) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Class<?> binding = Class.forName(c.getName() + "_ViewBinding", true, c.getClassLoader());
                Constructor<?> ctor = binding.getConstructor(c, View.class);
                return ctor.newInstance(target, source);
            } catch (ClassNotFoundException e) {
                // try the superclass
            } catch (Exception e) {
                throw new RuntimeException("Unable to bind views for " + target.getClass().getName(), e);
            }
        }
        return null;
    }

    static void unbind(Object binding) {
        if (binding == null) {
            return;
        }
        try {
            Method unbind = binding.getClass().getMethod("unbind");
            unbind.invoke(binding);
        } catch (Exception e) {
            // already unbound
        }
    }
}
