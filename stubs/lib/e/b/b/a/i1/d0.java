// Stand-in for the media player library's MediaSource interface under the short names the app uses.
package e.b.b.a.i1;

import android.os.Handler;

import e.b.b.a.l1.e_2;
import e.b.b.a.l1.h0;

import java.io.IOException;

public interface d0 {
    /** Prepares the source; the listener hears when its information (and so its periods) is ready. */
    void a(b listener, h0 transferListener);

    /** Throws the error that keeps the source from becoming ready, if there is one. */
    void a() throws IOException;

    b0 a(a id, e_2 allocator, long startPositionUs);

    void a(b0 period);

    void a(b listener);

    void a(Handler handler, e0 eventListener);

    void a(e0 eventListener);

    Object o();

    /** Identifies a period: the index of its item in the player's playlist. */
    final class a {
        public final int index;

        public a(int index) {
            this.index = index;
        }
    }

    interface b {
        void onSourceInfoRefreshed(d0 source);
    }
}
