// Stand-in for AndroidX DividerItemDecoration; RecyclerView hands its drawable to the ListView divider.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration {
    Drawable drawable;

    /** Starts with the theme's listDivider; the orientation is always vertical on a ListView. */
    public DividerItemDecoration(Context context, int orientation) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        drawable = attributes.getDrawable(0);
        attributes.recycle();
    }

    public void setDrawable(Drawable drawable) {
        if (drawable == null) throw new IllegalArgumentException("Drawable cannot be null.");
        this.drawable = drawable;
    }
}
