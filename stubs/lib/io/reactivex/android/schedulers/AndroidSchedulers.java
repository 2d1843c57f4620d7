// Stand-in for RxAndroid's AndroidSchedulers (the real one ships only as an AAR); runs work on the main Looper through a Handler.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    /**
     * Delays are timed off the main thread and the task is posted afterwards, where RxAndroid uses
     * Handler.postDelayed.
     */
    private static final Scheduler MAIN_THREAD =
            Schedulers.from(task -> new Handler(Looper.getMainLooper()).post(task));

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
