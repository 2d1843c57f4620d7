// Stand-in for AndroidX ActionBarDrawerToggle under the short names the app uses; drives the toolbar's navigation button.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescriptionRes, closeDescriptionRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescriptionRes, int closeDescriptionRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescriptionRes = openDescriptionRes;
        this.closeDescriptionRes = closeDescriptionRes;
    }

    /** syncState: the navigation button toggles the start drawer. */
    public void b() {
        View drawer = findStartDrawer();
        toolbar.setNavigationContentDescription(drawer != null && drawerLayout.h(drawer) ? closeDescriptionRes : openDescriptionRes);
        // This stub sets the click listener in b(), so the button does nothing until b() runs,
        // whereas AndroidX's toggle sets it in the constructor; it also ignores drawer lock modes,
        // which AndroidX checks.
        toolbar.setNavigationOnClickListener(button -> {
            View startDrawer = findStartDrawer();
            if (startDrawer == null) return;
            if (drawerLayout.h(startDrawer)) drawerLayout.a(startDrawer);
            else drawerLayout.k(startDrawer);
        });
    }

    @Override
    public void onDrawerOpened(View drawer) {
        toolbar.setNavigationContentDescription(closeDescriptionRes);
    }

    @Override
    public void onDrawerClosed(View drawer) {
        toolbar.setNavigationContentDescription(openDescriptionRes);
    }

    private View findStartDrawer() {
        int direction = drawerLayout.getLayoutDirection();
        int startSide = Gravity.getAbsoluteGravity(Gravity.START, direction) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View child = drawerLayout.getChildAt(i);
            int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
            if (gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY && (Gravity.getAbsoluteGravity(gravity, direction) & Gravity.HORIZONTAL_GRAVITY_MASK) == startSide) return child;
        }
        return null;
    }
}
