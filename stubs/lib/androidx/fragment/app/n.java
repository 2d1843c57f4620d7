// Stand-in for AndroidX FragmentTransaction under the short names the app uses; commit runs the replaces synchronously.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class n {
    private final FragmentManager manager;
    private final List<Runnable> operations = new ArrayList<>();

    n(FragmentManager manager) {
        this.manager = manager;
    }

    /** replace */
    public n a(int containerId, Fragment fragment) {
        operations.add(() -> manager.replace(containerId, fragment));
        return this;
    }

    /** setTransition: accepted, but nothing is animated. */
    public n a(int transition) {
        return this;
    }

    /** commit */
    public int a() {
        // Runs the replaces now, unlike AndroidX, which schedules the commit for later.
        for (Runnable operation : operations) operation.run();
        operations.clear();
        return -1;
    }
}
