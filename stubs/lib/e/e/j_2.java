// Stand-in for AndroidX Transition under the short names the app uses; wraps an android.transition.Transition.
package e.e;

import android.transition.Transition;
import android.view.View;

public abstract class j_2 {
    final Transition transition;

    j_2(Transition transition) {
        this.transition = transition;
    }

    /** setDuration */
    public j_2 a(long duration) {
        transition.setDuration(duration);
        return this;
    }

    /** addTarget */
    public j_2 a(View target) {
        transition.addTarget(target);
        return this;
    }
}
