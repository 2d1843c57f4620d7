// Stand-in for AndroidX Fragment under the short names the app uses; attached to its activity by FragmentManager.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps only the activity and view, with no lifecycle state, arguments or saved state, unlike
 * AndroidX; every callback comes from this package's FragmentManager.
 */
public class Fragment {
    Activity activity;
    View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** onDestroy */
    public void K() {
    }

    /** getActivity: null while not attached. */
    public final Activity b() {
        return activity;
    }

    /** getContext */
    public final Context i() {
        return activity;
    }

    /** getResources */
    public final Resources u() {
        return attachedActivity().getResources();
    }

    public final String getString(int resId) {
        return attachedActivity().getString(resId);
    }

    public void startActivity(Intent intent) {
        attachedActivity().startActivity(intent);
    }

    private Activity attachedActivity() {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return activity;
    }
}
