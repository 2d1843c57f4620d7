// Stand-in for AndroidX DrawerLayout under the short names the app uses; drawers are side-gravity children shown only while open.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Drawers start hidden and only toggle visibility, unlike AndroidX, which slides them in
        // and out with animation and swipes.
        if (gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side == Gravity.LEFT || side == Gravity.RIGHT)) child.setVisibility(GONE);
    }

    /** closeDrawer */
    public void a(View drawer) {
        if (!h(drawer)) return;
        drawer.setVisibility(GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) listener.onDrawerClosed(drawer);
    }

    /** isDrawerOpen */
    public boolean h(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** openDrawer */
    public void k(View drawer) {
        if (h(drawer)) return;
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        for (DrawerListener listener : new ArrayList<>(listeners)) listener.onDrawerOpened(drawer);
    }

    /** addDrawerListener */
    public void a(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * Has no slide or state-change callbacks, unlike AndroidX's DrawerListener.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawer);

        void onDrawerClosed(View drawer);
    }
}
