// Stand-in for ButterKnife's entry point; runs the app's <TargetClass>_ViewBinding class for the target or its nearest superclass.
package butterknife;

import android.view.View;
import java.lang.reflect.InvocationTargetException;

public final class ButterKnife {
    private ButterKnife() {
    }

    public static Unbinder bind(Object target, View source) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            Class<?> bindingClass;
            try {
                bindingClass = Class.forName(type.getName() + "_ViewBinding", true, type.getClassLoader());
            } catch (ClassNotFoundException notFound) {
                continue;
            }
            try {
                return (Unbinder) bindingClass.getConstructor(type, View.class).newInstance(target, source);
            } catch (InvocationTargetException failure) {
                Throwable cause = failure.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException("Unable to create binding instance.", cause);
            } catch (ReflectiveOperationException failure) {
                throw new RuntimeException("Unable to find binding constructor for " + bindingClass.getName(), failure);
            }
        }
        return new Unbinder() {
        };
    }

    /** bind */
    public static Unbinder a(Object target, View source) {
        return bind(target, source);
    }
}
