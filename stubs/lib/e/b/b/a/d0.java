// Stand-in for the media player library's Format: a track's MIME type, bitrate (bits per second) and language.
package e.b.b.a;

public final class d0 {
    public final String sampleMimeType;
    public final int bitrate;
    public final String B;

    public d0(String sampleMimeType, int bitrate, String language) {
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        B = language;
    }
}
