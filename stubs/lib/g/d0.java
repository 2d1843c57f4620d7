// Stand-in for OkHttp's ResponseBody under the short name the app uses; wraps okhttp3.ResponseBody.
package g;

import java.io.IOException;
import okhttp3.ResponseBody;

public final class d0 {
    private final ResponseBody body;

    public d0(ResponseBody body) {
        this.body = body;
    }

    public String l() throws IOException {
        return body.string();
    }
}
