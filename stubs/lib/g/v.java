// Stand-in for OkHttp's MediaType under the short name the app uses; wraps okhttp3.MediaType.
package g;

import okhttp3.MediaType;

public final class v {
    final MediaType mediaType;

    private v(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static v a(String value) {
        MediaType parsed = MediaType.parse(value);
        return parsed == null ? null : new v(parsed);
    }
}
