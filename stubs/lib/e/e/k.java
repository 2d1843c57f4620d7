// Stand-in for AndroidX TransitionManager under the short names the app uses; hands on to android.transition.TransitionManager.
package e.e;

import android.transition.TransitionManager;
import android.view.ViewGroup;

public class k {
    /** beginDelayedTransition */
    public static void a(ViewGroup sceneRoot, j_2 transition) {
        TransitionManager.beginDelayedTransition(sceneRoot, transition == null ? null : transition.transition);
    }
}
