// Stand-in for AndroidX DividerItemDecoration; RecyclerView hands its drawable to the ListView divider.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration {
    /**
     * Null until setDrawable, unlike AndroidX, which starts from the theme's list divider.
     */
    Drawable drawable;

    /** The orientation is always vertical on a ListView. */
    public DividerItemDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) throw new IllegalArgumentException("Drawable cannot be null.");
        this.drawable = drawable;
    }
}
