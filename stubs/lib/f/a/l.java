// Stand-in for RxJava's Observable under the short name the app uses; hands on to io.reactivex.Observable.
package f.a;

import f.a.p.b;
import f.a.r.e_2;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;

public class l<T> extends Observable<T> implements n<T> {
    private final Observable<T> source;

    l(Observable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }

    public static <T> l<T> a(T item) {
        return new l<>(Observable.just(item));
    }

    public static <T> l<T> a(d_2<? extends T> publisher) {
        return new l<>(Observable.fromPublisher(publisher));
    }

    public <R> l<R> a(e_2<? super T, ? extends n<? extends R>> mapper) {
        return new l<>(flatMap(mapper));
    }

    public <R> l<R> b(e_2<? super T, ? extends R> mapper) {
        return new l<>(map(mapper));
    }

    public l<T> c(e_2<? super Throwable, ? extends T> fallback) {
        return new l<>(onErrorReturn(fallback));
    }

    public l<T> a(BooleanSupplier stop) {
        return new l<>(repeatUntil(stop));
    }

    public l<T> a() {
        return new l<>(takeLast(1));
    }

    public l<T> b(Scheduler scheduler) {
        return new l<>(subscribeOn(scheduler));
    }

    public l<T> a(Scheduler scheduler) {
        return new l<>(observeOn(scheduler));
    }

    public b a(Consumer<? super T> onNext) {
        return wrap(subscribe(onNext));
    }

    public b a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return wrap(subscribe(onNext, onError));
    }

    /**
     * The app gets a new b around RxJava's Disposable, not that Disposable itself as RxJava's
     * subscribe returns; disposing either one ends the same subscription.
     */
    private static b wrap(Disposable disposable) {
        return new b() {
            @Override
            public void dispose() {
                disposable.dispose();
            }

            @Override
            public boolean isDisposed() {
                return disposable.isDisposed();
            }
        };
    }
}
