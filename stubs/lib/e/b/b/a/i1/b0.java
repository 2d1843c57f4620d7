// Stand-in for the media player library's MediaPeriod: what the player reads of a prepared source.
package e.b.b.a.i1;

public interface b0 {
    o0 getTrackGroups();

    /** The length of the media in bytes, or -1 when unknown. */
    long getContentLength();
}
