// Stand-in for the media player library's MediaSourceEventListener: load progress of a source.
package e.b.b.a.i1;

public interface e0 {
    void onLoadProgress(d0 source, long loadedBytes, long totalBytes);
}
