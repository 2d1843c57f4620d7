// Stand-in for AndroidX LinearLayoutManager under the short names the app uses; reads positions from the RecyclerView it is set on.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    private final int orientation;
    /**
     * Set only by RecyclerView.setLayoutManager; while it is null, H gives -1.
     */
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** The list always lays out vertically and in order; the orientation is only reported back. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /** getOrientation */
    public int J() {
        return orientation;
    }

    /** findLastVisibleItemPosition: -1 when no row is laid out. */
    public int H() {
        return recyclerView == null || recyclerView.getChildCount() == 0 ? -1 : recyclerView.getLastVisiblePosition();
    }
}
