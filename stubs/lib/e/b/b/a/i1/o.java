// Stand-in for the media player library's BaseMediaSource: keeps a source's listeners and tells them its news.
package e.b.b.a.i1;

import android.os.Handler;
import android.util.Pair;

import e.b.b.a.l1.h0;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class o implements d0 {
    private final ArrayList<d0.b> listeners = new ArrayList<>();
    private final CopyOnWriteArrayList<Pair<Handler, e0>> eventListeners = new CopyOnWriteArrayList<>();
    private boolean refreshed;

    /** The first listener prepares the source; a later one hears at once if it is already ready. */
    @Override
    public final void a(d0.b listener, h0 transferListener) {
        // There is no looper check here, where the library's BaseMediaSource requires every caller
        // to prepare on the same thread.
        listeners.add(listener);
        if (listeners.size() == 1) {
            refreshed = false;
            a(transferListener);
        } else if (refreshed) {
            listener.onSourceInfoRefreshed(this);
        }
    }

    /** The last listener gone releases the source. */
    @Override
    public final void a(d0.b listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) b();
    }

    @Override
    public final void a(Handler handler, e0 eventListener) {
        eventListeners.add(Pair.create(handler, eventListener));
    }

    @Override
    public final void a(e0 eventListener) {
        eventListeners.removeIf(entry -> entry.second == eventListener);
    }

    @Override
    public Object o() {
        return c0.a(this);
    }

    protected final void refreshSourceInfo() {
        // No timeline is passed, so listeners hear only that the source changed.
        refreshed = true;
        for (d0.b listener : new ArrayList<>(listeners)) listener.onSourceInfoRefreshed(this);
    }

    /** May be called from any thread: each event listener hears on its own handler. */
    protected final void dispatchLoadProgress(long loadedBytes, long totalBytes) {
        for (Pair<Handler, e0> entry : eventListeners) {
            entry.first.post(() -> entry.second.onLoadProgress(this, loadedBytes, totalBytes));
        }
    }

    protected abstract void a(h0 transferListener);

    protected abstract void b();
}
