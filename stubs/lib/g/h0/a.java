// Stand-in for OkHttp's HttpLoggingInterceptor under the short name the app uses; hands on to okhttp3.logging.HttpLoggingInterceptor.
package g.h0;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class a implements Interceptor {
    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

    public a a(a_2 level) {
        logging.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logging.intercept(chain);
    }

    public enum a_2 {
        /**
         * The only level here; OkHttp's Level also has NONE, BASIC and HEADERS.
         */
        BODY
    }
}
