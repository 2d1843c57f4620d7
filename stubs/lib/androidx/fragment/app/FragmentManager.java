// Stand-in for AndroidX FragmentManager under the short names the app uses; runs transactions at once on the activity's views.
package androidx.fragment.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    private final Activity activity;
    private final Map<Integer, Fragment> fragmentsByContainer = new LinkedHashMap<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** beginTransaction */
    public n a() {
        return new n(this);
    }

    /**
     * Runs at once with no back stack, animation or saved state, unlike AndroidX, where committed
     * work runs later on the main thread.
     */
    void replace(int containerId, Fragment fragment) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId) + " for fragment " + fragment);
        Fragment old = fragmentsByContainer.put(containerId, fragment);
        if (old != null) {
            if (old.view != null) container.removeView(old.view);
            if (old != fragment) destroy(old);
        }
        fragment.activity = activity;
        View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
        fragment.view = view;
        if (view != null) {
            container.addView(view);
            fragment.onViewCreated(view, null);
        }
    }

    /** Called by the activity on its destroy. */
    public void destroyAll() {
        for (Fragment fragment : new ArrayList<>(fragmentsByContainer.values())) destroy(fragment);
        fragmentsByContainer.clear();
    }

    private static void destroy(Fragment fragment) {
        fragment.K();
        fragment.view = null;
        fragment.activity = null;
    }
}
