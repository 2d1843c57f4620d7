// Stand-in for the media player library's TrackGroupArray.
package e.b.b.a.i1;

public final class o0 {
    public final int b;
    private final n0[] groups;

    public o0(n0... groups) {
        this.groups = groups;
        b = groups.length;
    }

    public n0 a(int index) {
        return groups[index];
    }
}
