// Stand-in for ButterKnife's entry point; runs the app's <TargetClass>_ViewBinding class for the target.
package butterknife;

import android.view.View;

public final class ButterKnife {
    private ButterKnife() {
    }

    public static Unbinder bind(Object target, View source) {
        Class<?> type = target.getClass();
        try {
            // A missing binding throws here; ButterKnife returns an empty Unbinder and also tries
            // superclasses.
            return (Unbinder) Class.forName(type.getName() + "_ViewBinding", true, type.getClassLoader())
                    .getConstructor(type, View.class).newInstance(target, source);
        } catch (ReflectiveOperationException failure) {
            throw new RuntimeException("Unable to bind " + type.getName(), failure);
        }
    }

    /** bind */
    public static Unbinder a(Object target, View source) {
        return bind(target, source);
    }
}
