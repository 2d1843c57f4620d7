// Stand-in for OkHttp's ConnectionSpec under the short name the app uses; wraps okhttp3.ConnectionSpec.
package g;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.TlsVersion;

public final class k {
    /**
     * Only the modern-TLS and cleartext specs are offered here, while OkHttp's ConnectionSpec also
     * provides others, such as COMPATIBLE_TLS, that this stub leaves out.
     */
    public static final k h = new k(ConnectionSpec.MODERN_TLS);
    public static final k i = new k(ConnectionSpec.CLEARTEXT);

    final ConnectionSpec spec;

    private k(ConnectionSpec spec) {
        this.spec = spec;
    }

    public static final class a {
        private final ConnectionSpec.Builder builder;

        public a(k spec) {
            builder = new ConnectionSpec.Builder(spec.spec);
        }

        public a a(boolean supportsTlsExtensions) {
            builder.supportsTlsExtensions(supportsTlsExtensions);
            return this;
        }

        public a a(f0... versions) {
            TlsVersion[] realVersions = new TlsVersion[versions.length];
            for (int index = 0; index < versions.length; index++) {
                realVersions[index] = versions[index].version;
            }
            builder.tlsVersions(realVersions);
            return this;
        }

        public a a(h_2... suites) {
            CipherSuite[] realSuites = new CipherSuite[suites.length];
            for (int index = 0; index < suites.length; index++) {
                realSuites[index] = suites[index].suite;
            }
            builder.cipherSuites(realSuites);
            return this;
        }

        public k a() {
            return new k(builder.build());
        }
    }
}
