// Stand-in for OkHttp's Response under the short name the app uses; wraps okhttp3.Response.
package g;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class c0 {
    final Response response;

    c0(Response response) {
        this.response = response;
    }

    public d0 d() {
        ResponseBody body = response.body();
        return body == null ? null : new d0(body);
    }
}
