// Stand-in for AndroidX AppCompatActivity under the short names the app uses; builds on android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar: null when the window has no action bar. */
    public ActionBar g() {
        android.app.ActionBar actionBar = getActionBar();
        // Each call wraps a new ActionBar, whereas AppCompat returns the same instance each time.
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.destroyAll();
    }
}
