// Stand-in for RxAndroid's AndroidSchedulers under the short name the app uses; hands on to AndroidSchedulers.mainThread().
package f.a.o.b;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a {
    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
