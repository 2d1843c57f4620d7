// Stand-in for AndroidX's appcompat SearchView under the short names the app uses; hands on to android.widget.SearchView.
package androidx.appcompat.widget;

import android.content.Context;

/**
 * Extends the framework SearchView, unlike AndroidX, whose SearchView is its own
 * LinearLayoutCompat subclass, so every call here reaches the framework widget.
 */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    @Override
    public d.i.a.d_2 getSuggestionsAdapter() {
        return (d.i.a.d_2) super.getSuggestionsAdapter();
    }

    public void setOnSuggestionListener(n listener) {
        setOnSuggestionListener(listener == null ? null : new OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return listener.a(position);
            }

            @Override
            public boolean onSuggestionClick(int position) {
                return listener.b(position);
            }
        });
    }

    public void setOnQueryTextListener(m listener) {
        setOnQueryTextListener(listener == null ? null : new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.b(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.a(newText);
            }
        });
    }

    /** setQuery */
    public void a(CharSequence query, boolean submit) {
        setQuery(query, submit);
    }

    /** OnSuggestionListener: a = select, b = click. */
    public interface n {
        boolean a(int position);

        boolean b(int position);
    }

    /** OnQueryTextListener: a = text change, b = submit. */
    public interface m {
        boolean a(String newText);

        boolean b(String query);
    }
}
