// Stand-in for the media player library's source helper that gives a source's default tag.
package e.b.b.a.i1;

public final class c0 {
    public static Object a(d0 source) {
        return null;
    }
}
