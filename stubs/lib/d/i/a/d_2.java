// Stand-in for AndroidX SimpleCursorAdapter under the short names the app uses; builds on android.widget.SimpleCursorAdapter.
package d.i.a;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class d_2 extends SimpleCursorAdapter {
    public d_2(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /** swapCursor: the old cursor stays open, as MainActivity reuses its shared empty one. */
    public void b(Cursor cursor) {
        swapCursor(cursor);
    }

    /** getCursor */
    public Cursor a() {
        return getCursor();
    }
}
