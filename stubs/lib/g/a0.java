// Stand-in for OkHttp's Request under the short name the app uses; wraps okhttp3.Request.
package g;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class a0 {
    final Request request;

    a0(Request request) {
        this.request = request;
    }

    public HttpUrl g() {
        return request.url();
    }

    public static final class a {
        private final Request.Builder builder = new Request.Builder();

        public a b(String url) {
            builder.url(url);
            return this;
        }

        public a a(b0 body) {
            builder.post(body.body);
            return this;
        }

        public a b() {
            builder.get();
            return this;
        }

        public a0 a() {
            return new a0(builder.build());
        }
    }
}
