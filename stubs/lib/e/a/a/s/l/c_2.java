// Stand-in for Glide's CustomTarget under the short name the app uses; com.pelnotra.abb.util.ImageLoader delivers to it.
package e.a.a.s.l;

import android.graphics.drawable.Drawable;

import e.a.a.s.m.b;

public abstract class c_2<R> {
    public abstract void a(R resource, b<? super R> transition);

    /** Load started, with the placeholder (may be null). */
    public void a(Drawable placeholder) {
    }

    /** Load failed, with the error drawable (may be null). */
    public void c(Drawable errorDrawable) {
    }

    /** Load cleared. */
    public void b(Drawable placeholder) {
    }
}
