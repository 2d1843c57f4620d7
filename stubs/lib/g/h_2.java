// Stand-in for OkHttp's CipherSuite under the short name the app uses; each constant maps to one okhttp3.CipherSuite.
package g;

import okhttp3.CipherSuite;

/**
 * Only these twelve suites exist in this stub, while OkHttp's CipherSuite defines many more
 * constants.
 */
public enum h_2 {
    s(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256),
    u(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256),
    l(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384),
    o(CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384),
    n(CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256),
    q(CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256),
    r(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA),
    m(CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA),
    p(CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256),
    g(CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384),
    f(CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA),
    i(CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA);

    final CipherSuite suite;

    h_2(CipherSuite suite) {
        this.suite = suite;
    }
}
