// Stand-in for AndroidX's support ActionBar under the short names the app uses; hands on to android.app.ActionBar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void d(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /** setHomeButtonEnabled */
    public void e(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** setHomeAsUpIndicator */
    public void b(int drawableRes) {
        actionBar.setHomeAsUpIndicator(drawableRes);
    }
}
