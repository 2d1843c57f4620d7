// Stand-in for the media player library's ExoPlaybackException: why playback of an item failed.
package e.b.b.a;

public final class m0 extends Exception {
    public m0(Throwable cause) {
        // No error type is kept, unlike the library's exception.
        super(cause.getMessage(), cause);
    }
}
