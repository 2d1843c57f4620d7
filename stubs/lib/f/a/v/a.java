// Stand-in for RxJava's Schedulers under the short name the app uses; hands on to io.reactivex.schedulers.Schedulers.
package f.a.v;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a {
    public static Scheduler b() {
        return Schedulers.io();
    }
}
