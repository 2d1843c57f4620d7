// Stand-in for the media player library's Assertions under the short names the app uses.
package e.b.b.a.m1;

public final class e_2 {
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
