// Stand-in for the media player library's TrackGroup: formats of one track group.
package e.b.b.a.i1;

import e.b.b.a.d0;

public final class n0 {
    public final int b;
    private final d0[] formats;

    public n0(d0... formats) {
        this.formats = formats;
        b = formats.length;
    }

    public d0 a(int index) {
        return formats[index];
    }
}
