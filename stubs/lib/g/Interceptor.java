// Stand-in for OkHttp's Interceptor as the app's lambdas use it (chain.d() = request, chain.a(request) = proceed); bridged to okhttp3.Interceptor by g.x.b.
package g;

import java.io.IOException;

public interface Interceptor {
    c0 intercept(Chain chain) throws IOException;

    final class Chain {
        private final okhttp3.Interceptor.Chain chain;

        Chain(okhttp3.Interceptor.Chain chain) {
            this.chain = chain;
        }

        /**
         * Every call wraps the request in a new a0, where OkHttp's Chain.request() returns the
         * same Request object each time.
         */
        public a0 d() {
            return new a0(chain.request());
        }

        public c0 a(a0 request) throws IOException {
            return new c0(chain.proceed(request.request));
        }
    }
}
