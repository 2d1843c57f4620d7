// Stand-in for OkHttp's TlsVersion under the short name the app uses; maps to okhttp3.TlsVersion.
package g;

import okhttp3.TlsVersion;

public enum f0 {
    /**
     * OkHttp's TlsVersion has more constants than these three, such as SSL_3_0.
     */
    TLS_1_2(TlsVersion.TLS_1_2), TLS_1_1(TlsVersion.TLS_1_1), TLS_1_0(TlsVersion.TLS_1_0);

    final TlsVersion version;

    f0(TlsVersion version) {
        this.version = version;
    }
}
