// Stand-in for OkHttp's RequestBody under the short name the app uses; wraps okhttp3.RequestBody.
package g;

import okhttp3.RequestBody;

public final class b0 {
    final RequestBody body;

    private b0(RequestBody body) {
        this.body = body;
    }

    public static b0 a(v contentType, String content) {
        return new b0(RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }
}
