// Stand-in for OkHttp's OkHttpClient under the short name the app uses; wraps okhttp3.OkHttpClient.
package g;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public final class x {
    private final OkHttpClient client;

    private x(OkHttpClient client) {
        this.client = client;
    }

    public Call a(a0 request) {
        return new Call(client.newCall(request.request));
    }

    /**
     * This stub's Call offers only the blocking execute, as e(); OkHttp's Call also has enqueue,
     * cancel and more.
     */
    public static final class Call {
        private final okhttp3.Call call;

        private Call(okhttp3.Call call) {
            this.call = call;
        }

        public c0 e() throws IOException {
            return new c0(call.execute());
        }
    }

    public static final class b {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public b a(List<k> specs) {
            List<ConnectionSpec> realSpecs = new ArrayList<>();
            for (k spec : specs) {
                realSpecs.add(spec.spec);
            }
            builder.connectionSpecs(realSpecs);
            return this;
        }

        public b b(Interceptor interceptor) {
            builder.addNetworkInterceptor(chain -> interceptor.intercept(new Interceptor.Chain(chain)).response);
            return this;
        }

        public b a(okhttp3.Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
