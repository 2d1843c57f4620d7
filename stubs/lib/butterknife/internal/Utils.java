// Stand-in for ButterKnife's internal Utils under the short names the app's *_ViewBinding classes use.
package butterknife.internal;

import android.view.View;

public final class Utils {
    private Utils() {
    }

    /** findRequiredViewAsType: throws IllegalStateException naming who when the view is missing or of another type. */
    public static <T> T b(View source, int id, String who, Class<T> type) {
        View view = source.findViewById(id);
        // Messages give the raw id, where ButterKnife also names the id's resource.
        if (view == null) throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found.");
        try {
            return type.cast(view);
        } catch (ClassCastException wrongType) {
            throw new IllegalStateException("View with ID " + id + " for " + who + " was of the wrong type.", wrongType);
        }
    }
}
