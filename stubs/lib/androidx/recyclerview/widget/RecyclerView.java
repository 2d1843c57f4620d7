// Stand-in for AndroidX RecyclerView under the short names the app uses; a ListView that bridges the app's adapters and scroll listeners.
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ListView {
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private int lastFirstVisible, lastVisibleCount, lastScrollOffset;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrollStateChanged(RecyclerView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                View firstChild = getChildAt(0);
                // Estimates the offset as if every row had the first child's height: row 3 of 100
                // px with top -40 gives 3*100+40 = 340, so dy is exact only when rows share a
                // height, and dx is always 0.
                int offset = firstChild == null ? 0 : firstVisible * firstChild.getHeight() - firstChild.getTop();
                // Calls with nothing changed are dropped, so listeners never get the zero
                // onScrolled that RecyclerView sends after a layout.
                if (firstVisible == lastFirstVisible && visibleCount == lastVisibleCount && offset == lastScrollOffset) return;
                int dy = offset - lastScrollOffset;
                lastFirstVisible = firstVisible;
                lastVisibleCount = visibleCount;
                lastScrollOffset = offset;
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrolled(RecyclerView.this, 0, dy);
            }
        });
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        if (this.layoutManager != null) this.layoutManager.recyclerView = null;
        this.layoutManager = layoutManager;
        if (layoutManager != null) layoutManager.recyclerView = this;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Each call replaces the ListView divider, so only the last decoration shows, unlike
     * RecyclerView, which draws every decoration.
     */
    public void addItemDecoration(DividerItemDecoration decoration) {
        setDivider(decoration.drawable);
    }

    public void setAdapter(g_2<?> adapter) {
        setAdapter(adapter == null ? null : new ListAdapterBridge(adapter));
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    /** Adapter: a = item count, b(int) = view type, b(ViewGroup, int) = create holder, b(VH, int) = bind, d = notifyDataSetChanged. */
    public abstract static class g_2<VH extends d0> {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int a();

        public int b(int position) {
            return 0;
        }

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract void b(VH holder, int position);

        public final void d() {
            observable.notifyChanged();
        }
    }

    /** ViewHolder: f = getAdapterPosition, the position it was last bound at (-1 before). */
    public abstract static class d0 {
        public final View itemView;
        private int position = -1, viewType;

        public d0(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int f() {
            return position;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Serves the app adapter's rows to ListView, reusing a recycled row's holder when its view type matches. */
    private static final class ListAdapterBridge extends BaseAdapter {
        private final g_2<d0> adapter;
        private final Map<View, d0> holders = new HashMap<>();

        @SuppressWarnings("unchecked")
        ListAdapterBridge(g_2<?> adapter) {
            this.adapter = (g_2<d0>) adapter;
        }

        @Override
        public int getCount() {
            return adapter.a();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = adapter.b(position);
            d0 holder = convertView == null ? null : holders.get(convertView);
            // BaseAdapter reports a single view type, so ListView may hand back a row of another
            // type; a holder whose type differs is rebuilt, not rebound.
            if (holder == null || holder.viewType != viewType) {
                holder = adapter.b(parent, viewType);
                holder.viewType = viewType;
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            adapter.b(holder, position);
            return holder.itemView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.observable.unregisterObserver(observer);
        }
    }
}
